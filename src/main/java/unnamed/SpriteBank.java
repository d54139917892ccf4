/*
 * Loads a packed sprite bank from a resource and turns it into drawable groups, composite parts
 * and collision boxes. load reads the stream once, in a fixed section order, into packed int and
 * char tables, using the static input stream and the readUnsigned, readSigned, readPrefixSums and
 * readShiftedBits helpers. A group is a run of partIndices entries, and each entry names one of
 * the Sprite frames plus an offset and flip bits. A part is a run of partData entries, and each
 * entry names a group plus an offset. getGroupFrame and getPartFrame work out bounding boxes on
 * demand and cache them, paint draws a group's frames, and collectParts unpacks a group's boxes
 * into Colliders. setFrames must be called before getGroupFrame, getPartFrame or paint, because
 * they all index frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteBank {

    private int resourceId;
    /**
     * Frames that partIndices entries point at through their top 10 bits; only setFrames fills
     * this.
     */
    private Sprite[] frames;

    // Each entry packs a start index (high 16 bits), six flag bits at bit 10
    // and a part count (low 10 bits)
    int[] partRanges;

    byte[] partFlags;

    int[] partData;

    /**
     * Position of each group's first box in vertexPacks and vertexFlags, a running sum of the
     * per-group box counts built in load.
     */
    private char[] startIndices;
    // Each entry packs a start index (high 16 bits), a vertex count (bits 8-15)
    // and a part count (low 8 bits)
    private int[] groups;
    /**
     * Per group entry: frame index in the top 10 bits, signed x offset in bits 12-21, signed y
     * offset in bits 2-11, and two flip bits at the bottom, where bit 2 mirrors horizontally and
     * bit 1 vertically.
     */
    private int[] partIndices;

    /**
     * One collision box per entry: signed x in the top 11 bits, signed y in bits 10-20 and width
     * in the low 10 bits.
     */
    private int[] vertexPacks;

    /**
     * Matches vertexPacks index for index, holding the height from bit 6 up, a mirror bit at bit 5
     * and a 5-bit box type in the low bits.
     */
    private char[] vertexFlags;

    char[] names;

    /**
     * Built on demand: the array is sized on first use from groups or partRanges, and each slot is
     * filled on the first request for that index.
     */
    private TileSprite[] groupCache;

    private TileSprite[] partCache;

    // shared scratch buffer holding x, y, width and height
    private static int[] bounds = new int[4];

    /**
     * load sets this before reading and clears it afterwards, and the read helpers take their
     * bytes from it.
     */
    private static DataInputStream input;

    SpriteBank() {
    }

    /**
     * Builds the box that encloses every group placed by this part, each group moved from its own
     * box by its 10-bit offset; a part with no entries gets width and height 0. The TileSprite is
     * given -index rather than index, unlike the group frames built by getGroupFrame.
     */
    final TileSprite getPartFrame(int index) {

        TileSprite result;

        if (partCache == null) {
            partCache = new TileSprite[partRanges.length];
        }

        if ((result = partCache[index]) == null) {
            int partCount = partRanges[index] & 1023;      // & 3ff
            int xMin = 2147483647;
            int yMin = 2147483647;
            int xMax = -2147483648;
            int yMax = -2147483648;
            int start = partRanges[index] >>> 16;

            for (int i = 0; i < partCount; ++i) {
                // top 10 bits: group index, then 10-bit x and y offsets
                int val = partData[start + i];
                // The unsigned shift makes the group index the top 10 bits, in the range 0..1023.
                int groupIndex = val >>> 22;
                // Shifting left and then arithmetically right sign-extends each 10-bit field, so
                // offsets run from -512 to 511.
                int offsetX = val << 10 >> 22;
                int offsetY = val << 20 >> 22;

                // Goes through the group cache, so each group is measured once however many parts
                // use it.
                TileSprite partSprite = getGroupFrame(groupIndex);
                int px = partSprite.getX(0);
                int py = partSprite.getY(0);
                px += offsetX;
                py += offsetY;

                xMin = Math.min(xMin, px);
                yMin = Math.min(yMin, py);
                xMax = Math.max(
                    xMax,
                    px + partSprite.getWidth(0)
                );
                yMax = Math.max(
                    yMax,
                    py + partSprite.getHeight(0)
                );
            }

            bounds[0] = xMin;
            bounds[1] = yMin;
            // With no entries the extremes stay untouched and the size becomes 0 instead of an
            // overflowed difference, while x and y stay at Integer.MAX_VALUE.
            bounds[2] = (xMin != 2147483647 || xMax != -2147483648)
                ? xMax - xMin
                : 0;
            bounds[3] = (yMin != 2147483647 || yMax != -2147483648)
                ? yMax - yMin
                : 0;

            // bounds is the shared static buffer, so the next getPartFrame or getGroupFrame call
            // that builds a frame overwrites its contents.
            result = new TileSprite(this, -index, bounds);
            partCache[index] = result;
        }

        return result;
    }

    /**
     * Unions the rectangles of the frames listed for this group, each placed at the frame origin
     * plus the entry offset, and caches the result by index. A flip bit mirrors a rectangle about
     * the axis: with tx 3 and regionWidth 10, bit 2 gives tx -13, so the span 3..13 becomes
     * -13..-3.
     */
    public final TileSprite getGroupFrame(int index) {
        TileSprite result;

        if (groupCache == null) {
            groupCache = new TileSprite[groups.length];
        }

        if ((result = groupCache[index]) == null) {

            int start = groups[index] >>> 16;
            int end = start + (groups[index] & 255);
            int xMin = 2147483647;
            int yMin = 2147483647;
            int xMax = -2147483648;
            int yMax = -2147483648;

            while (start < end) {

                int val = partIndices[start++];
                int flag = val & 3;
                Sprite frame = frames[val >>> 22];
                int tx = frame.originX + (val << 10 >> 22);
                int ty = frame.originY + (val << 20 >> 22);
                if ((flag & 2) != 0) {
                    tx = -(tx + frame.regionWidth);
                }

                if ((flag & 1) != 0) {
                    ty = -(ty + frame.regionHeight);
                }

                xMin = Math.min(xMin, tx);
                yMin = Math.min(yMin, ty);
                xMax = Math.max(
                    xMax,
                    tx + frame.regionWidth
                );
                yMax = Math.max(
                    yMax,
                    ty + frame.regionHeight
                );
            }

            bounds[0] = xMin;
            bounds[1] = yMin;
            bounds[2] = (xMin != 2147483647 || xMax != -2147483648)
                ? xMax - xMin
                : 0;
            bounds[3] = (yMin != 2147483647 || yMax != -2147483648)
                ? yMax - yMin
                : 0;

            result = new TileSprite(this, index, bounds);
            groupCache[index] = result;
        }

        return result;
    }

    /**
     * Fills colliders with this group's collision boxes and returns how many were written. It
     * stops early once the array is full. A group of 0 or more keeps only boxes of that type,
     * and a negative one keeps all of them.
     */
    public final int collectParts(int groupIndex, int flags, Collider[] colliders, int group) {

        Collider collider;

        // startIndices gives the first box and bits 8-15 of groups give the number of boxes, so
        // the loop walks at most that many entries.
        int vertexIndex = startIndices[groupIndex];
        int end = vertexIndex + (groups[groupIndex] >> 8 & 255);      // & 0xff
        int valid = 0;

        while (vertexIndex < end && valid < colliders.length) {

            // signed 11-bit x and y, 10-bit width
            int packed = vertexPacks[vertexIndex];
            int x = packed >> 21;
            int y = packed << 11 >> 21;
            int w = packed & 1023;      // 0x3ff
            // vertexIndex moves on here, before the type filter, so a skipped box still advances
            // the loop, while valid counts only the colliders actually written.
            char bits = vertexFlags[vertexIndex++];
            // load shifted the height left by 6, so bits 6 and up hold it.
            int h = bits >> 6;
            int type = bits & 31;        // 0x1f
            boolean isMirrored = (bits & 32) != 0; // 0x20

            if (group >= 0 && type != group) {
                continue;
            }

            collider = colliders[valid];

            // Bit 4 of flags rotates, bit 2 mirrors horizontally and bit 1 mirrors vertically;
            // mirroring the span x..x+w gives -(x+w)..-x.
            if (flags != 0) {
                // Example: a box at x 2, y 5 with w 4, h 3 and flags 4 becomes x 5, y 2, width 3,
                // height 4; with flags 5 its x becomes -(5+3) = -8.
                if ((flags & 4) != 0) {
                    // rotated: the axes swap
                    if ((flags & 4) != 0) {
                        collider.x = (flags & 1) == 0 ? y : -(y + h);
                    } else {
                        collider.x = (flags & 2) == 0 ? x : -(x + w);
                    }

                    if ((flags & 4) != 0) {
                        collider.y = (flags & 2) == 0 ? x : -(x + w);
                    } else {
                        collider.y = (flags & 1) == 0 ? y : -(y + h);
                    }

                    int swap = w;
                    w = h;
                    h = swap;
                } else {
                    collider.x = (flags & 2) == 0 ? x : -(x + w);
                    collider.y = (flags & 1) == 0 ? y : -(y + h);
                }
            } else {
                collider.x = x;
                collider.y = y;
            }

            collider.width = w;
            collider.height = h;
            collider.group = type;
            collider.shape = isMirrored ? 4 : 3;
            ++valid;
        }

        return valid;
    }

    /**
     * Returns the number of collision boxes stored for the group (bits 8-15), the same count
     * collectParts walks, not the number of frames the group draws.
     */
    public final int getGroupCount(int index) {
        return groups[index] >> 8 & 255;
    }

    /**
     * Draws each frame of the group at x, y. It shifts the shared Sprite's origin by the entry
     * offset, paints, then undoes the shift, so the Sprite is left as it was for other groups and
     * later calls. The entry's two flip bits are XORed with flags, so a flip the caller asks for
     * toggles any flip already stored.
     */
    public final void paint(Graphics g, int index, int x, int y, int flags) {
        int idx;

        // count is the start position in partIndices, and max adds the frame count taken from the
        // low 8 bits.
        int count = groups[index] >>> 16;
        int max = count + (groups[index] & 255);

        for (idx = count; idx < max; ) {
            int packed = partIndices[idx++];
            int offsetX = packed << 10 >> 22;
            int offsetY = packed << 20 >> 22;
            Sprite frame = frames[packed >>> 22];
            frame.originX += offsetX;
            frame.originY += offsetY;
            frame.paint(g, x, y, packed & 3 ^ flags);
            frame.originX -= offsetX;
            frame.originY -= offsetY;
        }
    }

    public final void setFrames(Sprite[] sprites) {
        this.frames = sprites;
    }

    /**
     * Reads the sections in the order the stream stores them, and each loop consumes exactly the
     * values its section holds, so reordering any step misaligns everything after it. Any
     * exception stops the reading, the partly filled bank is still returned, and the static stream
     * is cleared either way.
     */
    static SpriteBank load(int resourceId) {

        SpriteBank instance = new SpriteBank();

        try {

            int partCount;
            int groupCount;
            int groupPackedIdx;
            int idx;
            int runningIdx;
            int totalVertices;
            int vertexOffset;
            int vertexIdx;
            int nameCount;
            int nameIdx;
            int packedFrame = 0;

            input = ResourceLoader.openStream(resourceId);

            instance.resourceId = resourceId;

            // The first byte is read and discarded.
            input.read();
            partCount = input.readChar();
            instance.partRanges = new int[partCount];
            // Gives each part its start and count; the returned total sizes partData.
            groupCount = readPrefixSums(instance.partRanges);

            for (idx = 0; idx < partCount; ++idx) {

                // Six more bits per part go into bits 10-15, above the 10-bit count that
                // getPartFrame reads back.
                instance.partRanges[idx] |= (readSigned() & 63) << 10;      // 03f << 0a
            }

            instance.partFlags = new byte[groupCount];
            instance.partData = new int[groupCount];

            for (idx = 0; idx < groupCount; ++idx) {

                packedFrame = readUnsigned();
                instance.partFlags[idx] = (byte) (packedFrame);
                instance.partData[idx] = packedFrame >> 8;
            }

            // Adds the group index and both offsets to every part entry, in three passes.
            readShiftedBits(instance.partData);

            int index = input.readChar();       // # group entries

            instance.startIndices = new char[index];
            instance.groups = new int[index];

            // Gives each group its start and frame count; the total sizes partIndices.
            groupPackedIdx = readPrefixSums(instance.groups);

            instance.partIndices = new int[groupPackedIdx];

            idx = 0;
            runningIdx = 0;

            // four 2-bit flag values are packed into each byte read
            while (idx < groupPackedIdx) {
                // Each byte is used from the high bits down: a byte 0xB4 (binary 10 11 01 00)
                // yields 2, 3, 1, 0.
                if (runningIdx == 0) {
                    packedFrame = readUnsigned();
                    runningIdx = 8;
                }

                runningIdx -= 2;
                instance.partIndices[idx] = packedFrame >> runningIdx & 3;

                ++idx;
            }

            readShiftedBits(instance.partIndices);

            totalVertices = 0;

            // Stores each group's box count in bits 8-15 of groups and the running sum of counts
            // in startIndices.
            for (vertexOffset = 0; vertexOffset < index; ++vertexOffset) {
                vertexIdx = readUnsigned();
                instance.groups[vertexOffset] |= vertexIdx << 8;
                instance.startIndices[vertexOffset] = (char) totalVertices;
                totalVertices += vertexIdx;
            }

            instance.vertexPacks = new int[totalVertices];
            instance.vertexFlags = new char[totalVertices];

            // Box fields arrive column by column: all x values first, then all y values, widths,
            // heights, and finally the type and mirror bits.
            for (nameCount = 0; nameCount < totalVertices; ++nameCount) {
                instance.vertexPacks[nameCount] = readSigned() << 21;
            }

            for (nameIdx = 0; nameIdx < totalVertices; ++nameIdx) {
                idx = readSigned();
                // (idx << 21) >>> 11 keeps the low 11 bits of y and places them at bits 10-20,
                // where collectParts sign-extends them.
                instance.vertexPacks[nameIdx] |= (idx << 21) >>> 11;
            }

            for (idx = 0; idx < totalVertices; ++idx) {
                int vertex = readUnsigned();
                instance.vertexPacks[idx] |= vertex;
            }

            for (packedFrame = 0; packedFrame < totalVertices; ++packedFrame) {
                // The height goes above bit 6, which leaves the low six bits for the type and
                // mirror bit ORed in next.
                instance.vertexFlags[packedFrame] = (char) (readUnsigned() << 6);
            }

            for (vertexOffset = 0; vertexOffset < totalVertices; ++vertexOffset) {
                instance.vertexFlags[vertexOffset] |= readUnsigned();
            }

            nameCount = input.readChar();
            instance.names = new char[nameCount];

            for (nameIdx = 0; nameIdx < nameCount; ++nameIdx) {
                instance.names[nameIdx] = (char) readUnsigned();
            }

        } catch (Exception e) {
        }

        input = null;
        return instance;
    }

    // reads one byte, or a following char when the byte is 255
    private static int readUnsigned() throws IOException {
        int b;
        return (b = input.read()) == 255
                ? input.readChar()
                : b;
    }

    // reads one signed byte, or a following short when the byte is -128
    private static int readSigned() throws IOException {
        int b;
        return (b = input.readByte()) == -128
                ? input.readShort()
                : b;
    }

    /**
     * Reads one count per slot, stores the running start in the high 16 bits beside it and returns
     * the total. Counts 3, 2, 4 give 0<<16|3, 3<<16|2, 5<<16|4 and a total of 9.
     */
    private static int readPrefixSums(int[] arr) throws IOException {
        int offset = 0;
        int i = 0;
        while (i < arr.length) {
            int count = readUnsigned();
            arr[i++] = offset << 16 | count;
            offset += count;
        }
        return offset;
    }

    /**
     * ORs three fields into every entry, one full pass per field: an unsigned index into bits
     * 22-31, then a signed 10-bit value into bits 12-21, then another into bits 2-11. The stream
     * therefore holds all the indices before any offsets.
     */
    private static void readShiftedBits(int[] arr) throws IOException {
        int idx = 0;
        int n = arr.length;
        for (; idx < n; ) {
            arr[idx++] |= readUnsigned() << 22;
        }

        for (idx = 0; idx < n; ) {
            arr[idx++] |= (readSigned() << 22) >>> 10;
        }

        for (idx = 0; idx < n; ) {
            arr[idx++] |= (readSigned() << 22) >>> 20;
        }

    }

    public final int getResourceId() {
        return resourceId;
    }
}
