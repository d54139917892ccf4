/*
 * Decodes packed frame records into Tile arrays, and passes image, byte and stream requests to one
 * shared ResourceCache. To decode, openStream opens a record and decodeFrames reads a header, a
 * pixel block and two bit fields. It turns those bits into per-field byte widths, then reads each
 * tile's ten short fields from the block column by column. The scratch arrays, lastChar and offset
 * are static and reused on every call, so two decodes or swaps must not overlap. swapBytes walks a
 * list of length-and-tag chunks and exchanges a caller array with the bytes after a matching chunk
 * header.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class Assets {
    /**
     * Every loader method here goes through this one cache, and its pack state is static, so reset
     * clears it for all callers.
     */
    private static final ResourceCache resourceCache = new ResourceCache();
    /**
     * Scratch filled by decodeFrames: flags[0..15] are the dimension bits (true when the bit is
     * clear) and flags[16..19] the top four format bits; bytes holds one width code per field;
     * shorts holds one tile's decoded fields.
     */
    private static boolean[] flags;
    private static byte[] bytes;
    private static short[] shorts;
    /**
     * Key of the last decoded record: its first char with the id's pack bits ORed in.
     */
    private static char lastChar;
    /**
     * Position reached by the chunk walk in swapBytes, counted from the start of the image data.
     */
    private static int offset = 0;

    public static Tile[] loadFrames(int id) {
        return loadRecordData(id, null);
    }

    public static Frames loadRecord(int id) {
        Frames frames = new Frames();
        frames.tiles = loadRecordData(id, null);

        int maskType = (Assets.flags[3] ? 2 : 0)
                | (Assets.flags[4] ? 1 : 0);
        return frames;
    }

    private static Tile[] loadRecordData(int id, byte[] mask) {
        DataInputStream stream = openStream(id);
        return decodeFrames(id, mask, stream, null);
    }

    private static Tile[] decodeFrames(int id, byte[] driver, DataInputStream stream, DataInputStream parent) {
        try {
            // Keeps the id bits above the low ten and ORs them into the stored char, e.g. id
            // 0x0C05 with stored 0x0012 gives 0x0C12.
            int high = id & 0xFC00;
            lastChar = (char)(stream.readChar() | high);
            stream.readByte();

            // The stored length also covers the two chars read next (4 bytes), so the pixel block
            // is that length minus 4.
            byte[] pixels = new byte[stream.readShort() - 4];
            char dims = stream.readChar();
            char format = stream.readChar();
            stream.readFully(pixels);
            // The scratch arrays are created on the first decode and reused after that.
            if (flags == null) {
                flags = new boolean[20];
                bytes = new byte[10];
                shorts = new short[10];
            }

            // Copies the top four format bits, highest first, into flags[16..19]; e.g. format
            // 0xA000 sets flags[16] and flags[18] only.
            int mask = 0x8000;
            int channels = 4;
            for(int i = 0; i < channels; ++i) {
                flags[i + 16] = (format & mask) != 0;
                mask >>= 1;
            }

            // The low twelve bits give the tile count, so a record holds at most 4095 tiles.
            int total = format & 4095;
            for(int i = 0; i < 16; ++i) {
                flags[i] = ((dims >> i) & 1) == 0;
            }

            // Builds ten width codes: row 0 gives two entries and rows 1 and 2 give four each. If
            // flags[row] is false, the row's entries are 0 (field absent); otherwise each entry
            // takes the next unread flag from flags[5] upward, giving 2 for a two-byte field or 1
            // for a one-byte field.
            int rowCount = 5;
            int idx;
            idx = 0;

            int row;
            int col;
            for(row = 0; row < 3; ++row) {
                col = row == 0 ? 2 : 4;

                for(int i = 0; i < col; ++i) {
                    bytes[idx++] = flags[row] ?
                            (flags[rowCount++] ? (byte) 2 : (byte) 1) : (byte) 0;
                }
            }

            Tile[] tiles = new Tile[total];

            for(row = 0; row < total; ++row) {
                tiles[row] = new Tile();
            }

            // Tiles are initialised with the record key and driver before any field data is set.
            Tile.init(tiles, lastChar, driver);
            idx = 0;
            while (idx < total) {
                int pos = 0;

                int size;
                // The fields are stored column-wise. Tile idx's value sits at the column start
                // plus idx times the width (1 << log), and the next column begins after all total
                // values. E.g. with total 3 and a two-byte field, the column takes 6 bytes and
                // tile 1 reads at offset 2.
                for(int i = 0; i < shorts.length; ++i) {
                    size = 0;
                    // A width code of 0 gives log -1, so the field stays 0 and pos does not move.
                    int log = bytes[i] - 1;
                    if (log >= 0) {
                        int start = pos + (idx << log);
                        if (log == 0) {
                            size = pixels[start];
                            // Only fields 0, 1, 6 and 7 keep the sign of a one-byte value; e.g.
                            // byte 0xF0 gives -16 there and 240 for the other fields.
                            if (i > 1 && i != 6 && i != 7) {
                                size = size & 0xFF;
                            }
                        } else {
                            // Two-byte fields are read big-endian and unsigned.
                            size = pixels[start] & 0xFF;
                            size <<= 8;
                            size |= pixels[start + 1] & 0xFF;
                        }

                        pos = start + ((total - idx) << log);
                    }

                    col = size;
                    // The short cast keeps the low 16 bits, so two-byte values from 32768 up are
                    // stored as negative.
                    shorts[i] = (short)col;
                }

                // The same shorts array is refilled for each tile and passed to setData once per
                // tile.
                tiles[idx].setData(shorts);
                ++idx;
            }

            return tiles;
        } catch (Exception e) {
            return null;
        }
    }

    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static Image loadImage(int id) {
        return loadImageData(id, null);
    }

    public static Image loadImageData(int id, byte[] driver) {
        return resourceCache.getImage(id, driver);
    }

    // Swaps the data of the PNG "PLTE" chunk with the given bytes; stops at the "IEND" chunk.
    public static void swapBytes(byte[] data, int offset, byte[] driver) {
        // A null driver leaves data untouched.
        if (driver != null) {
            int start = offset;
            DataInputStream stream = wrapStream(data, start, data.length - start);

            try {
                // Skips the 8-byte signature; Assets.offset then counts from the start of the data
                // at offset.
                stream.skipBytes(8);
                Assets.offset = 8;
                int paletteLength = -1;

                while (true) {
                    // Each chunk is a 4-byte length, a 4-byte tag, its data and a 4-byte trailer;
                    // the data and trailer are skipped together.
                    int length = stream.readInt();
                    int tag = stream.readInt();
                    Assets.offset += 8;

                    if (1347179589 == tag) {
                        paletteLength = length;
                        break;
                    }

                    if (1229278788 == tag) {
                        break;
                    }

                    stream.skipBytes(length + 4);
                    Assets.offset += length + 4;
                }

                // The swap starts right after the matched chunk's length and tag and runs for
                // driver.length bytes. Afterwards driver holds the old bytes, so a second call
                // with the same array restores the data.
                if (paletteLength != -1) {
                    int idx = 0;
                    idx = start + Assets.offset;

                    for(int i = 0; i < driver.length; ++i) {
                        byte tmp = data[idx];
                        int pos = idx++;
                        data[pos] = driver[i];
                        driver[i] = tmp;
                    }
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    public static byte[] getBytes(int id) {
        return resourceCache.getBytes(id);
    }

    public static DataInputStream openStream(int id) {
        DataInputStream stream = resourceCache.getStream(id);
        // Marks the record start when the stream supports it, so readers can reset to it.
        if (stream.markSupported()) {
            stream.mark(0);
        }

        return stream;
    }

    public static byte getByte(int id) {
        return resourceCache.getByte(id);
    }

    public static void reset() {
        resourceCache.clear();
    }

    public static Palette getHandle(int id) {
        return Palette.get(id);
    }

    public static DataInputStream wrapStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static Chunk openChunk(int id) {
        DataInputStream stream = openStream(id);
        // The chunk is given the entry size recorded in the pack index.
        int size = resourceCache.getSize(id);
        return new Chunk(stream, size);
    }

    public static void noop() {
    }
}
