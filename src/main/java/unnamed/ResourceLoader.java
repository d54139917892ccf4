/*
 * Loads sprites, images, raw bytes and streams by resource id through one shared static
 * ResourceCache. parseSprites reads a header from the resource stream, turns two flag words into
 * headerFlags and derives a width code for each of ten fields. It then decodes each sprite's
 * fields from a column-ordered block into the shared shorts buffer and passes that to
 * Sprite.setData. swapChunkData exchanges the bytes after a palette chunk header in a PNG-style
 * byte array with a caller's buffer. Each parse overwrites the static buffers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    private static final ResourceCache cache = new ResourceCache();
    private static short[] shorts;
    private static byte[] bytes;
    /**
     * Entries 0 to 15 are set when the matching bit of the first flag word is 0. Entries 16 to 19
     * copy the top four bits of the second word, most significant first.
     */
    private static boolean headerFlags[];
    private static char imageId;
    /**
     * Byte position inside the chunk scan of swapChunkData; parseSprites uses a local of the same
     * name instead.
     */
    private static int offset;

    public static Sprite[] loadSprites(int resourceId) {
        return readSprites(resourceId, null);
    }

    public static QuestionHolder loadQuestions(int resourceId) {
        Sprite[] questions;
        QuestionHolder questionHolder;
        (questionHolder = new QuestionHolder()).questions = questions = readSprites(resourceId, null);
        // This value is computed but never used; the call still needs headerFlags set by
        // readSprites.
        int mode = (headerFlags[3] ? 2 : 0) | (headerFlags[4] ? 1 : 0);
        return questionHolder;
    }

    private static Sprite[] readSprites(int resourceId, byte[] palette) {
        DataInputStream dataInputStream = openStream(resourceId);
        return parseSprites(resourceId, palette, dataInputStream, null);
    }

    private static Sprite[] parseSprites(int resourceId, byte[] palette, DataInputStream dataInputStream, DataInputStream dataInputStream2) {
        Sprite[] sprites;
        try {
            // Keeps the top six bits of resourceId (mask 0xfc00) and ORs in the char read.
            // Example: resourceId 0x0C05 and a read of 0x0012 give 0x0C12.
            imageId = (char) (resourceId & 0xfc00 | dataInputStream.readChar());
            dataInputStream.readByte();
            // The short minus 4 sizes the data block. A value below 4 gives a negative size, and
            // the catch then returns null.
            byte[] spriteData = new byte[(dataInputStream.readShort() - 4)];
            int flags = dataInputStream.readChar();
            int flags2;
            // The low 12 bits give the sprite count; the high four bits feed headerFlags 16 to 19.
            int spriteCount = (flags2 = dataInputStream.readChar()) & 0xfff;
            dataInputStream.readFully(spriteData);
            // The buffers are allocated once, on the first parse, and reused afterwards.
            if (headerFlags == null) {
                headerFlags = new boolean[20];
                bytes = new byte[10];
                shorts = new short[10];
            }
            int mask = 0x8000;
            for (int i = 0; i < 4; i++) {
                headerFlags[i + 16] = (flags2 & mask) != 0;
                mask >>= 1;
            }
            for (int i = 0; i < 16; i++) {
                headerFlags[i] = (flags >> i & 1) == 0;
            }
            // Fills width codes for ten fields in groups of 2, 4 and 4. A group is 0 when
            // headerFlags[i] is false; otherwise each field reads the next flag from index 5 and
            // gets 2 if that flag is true, else 1. Example: flags 0 and 6 true and flag 5 false
            // give fields 0 and 1 widths 1 and 2.
            int j = 5;
            int offset = 0;
            for (int i = 0; i < 3; i++) {
                for (int k = 0; k < (i == 0 ? 2 : 4); k++) {
                    bytes[offset++] = (byte) (!headerFlags[i] ? 0 : !headerFlags[j++] ? 1 : 2);
                }
            }
            sprites = new Sprite[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                sprites[i] = new Sprite();
            }
            Sprite.setImage(sprites, imageId, palette);
            for (int i = 0; i < spriteCount; i++) {
                int idx = 0;
                // The block is stored field by field, with every sprite's value for one field
                // together. Example: 3 sprites, field 0 one byte and field 1 two bytes: sprite 1
                // reads field 0 at offset 1 and field 1 at 3 + 2 = 5.
                for (int elem = 0; elem < shorts.length; elem++) {
                    int val = 0;
                    int b;
                    if ((b = bytes[elem] - 1) >= 0) {
                        int i2;
                        if (b == 0) {
                            val = spriteData[i2 = idx + (i << b)];
                            // One-byte values stay sign-extended for fields 0, 1, 6 and 7 and are
                            // read as 0 to 255 for the rest. Two-byte values are big-endian, and
                            // the short cast turns those above 32767 negative.
                            if (elem > 1 && elem != 6 && elem != 7) {
                                val &= 0xff;
                            }
                        } else {
                            val = (spriteData[i2 = idx + (i << b)] & 0xff) << 8 | spriteData[i2 + 1] & 0xff;
                        }
                        // Adds the rest of the column, so idx moves past spriteCount values of
                        // this width to the start of the next field.
                        idx = i2 + (spriteCount - i << b);
                    }
                    // Fields with width code 0 are stored as 0.
                    shorts[elem] = (short) val;
                }
                sprites[i].setData(shorts);
            }
            return sprites;
        } catch (Exception e) {
            sprites = null;
        }
        return sprites;
    }

    public static Image createImage(byte[] imageData, int offset, int length) {
        return Image.createImage(imageData, offset, length);
    }

    public static Image loadImage(int resourceId) {
        return loadImage(resourceId, null);
    }

    public static Image loadImage(int resourceId, byte[] palette) {
        return cache.getImage(resourceId, palette);
    }

    /**
     * Skips the first 8 bytes, then walks length and type headers until the PLTE or IEND type. On
     * PLTE it swaps targetData.length bytes from the start of that chunk's data with targetData,
     * so a second call restores both arrays. Example: a first chunk of length 13 puts the next
     * header at 8 + 8 + 13 + 4 = 33 and its data at 41.
     */
    public static void swapChunkData(byte[] data, int start, byte[] targetData) {
        if (targetData != null) {
            DataInputStream stream = wrapStream(data, start, data.length - start);
            try {
                stream.skipBytes(8);
                offset = 8;         
                int chunkSize = -1;
                while (true) {
                    int length = stream.readInt();
                    int chunkType = stream.readInt();
                    offset += 8;
                    if (1347179589 == chunkType) { // PLTE chunk
                        chunkSize = length;
                        break;
                    }
                    if (1229278788 == chunkType) { // IEND chunk
                        break;
                    }
                    // The extra 4 skips the 4 bytes that follow each chunk's data.
                    stream.skipBytes(length + 4);
                    offset += length + 4;
                }
                if (chunkSize != -1) {
                    byte val;
                    // The swap length comes from targetData, not from chunkSize. A scan that runs
                    // out of data ends in the catch and leaves both arrays unchanged.
                    for (int i = 0, j = start + offset; i < targetData.length; i++, j++) {
                        val = data[j];
                        data[j] = targetData[i];
                        targetData[i] = val;
                    }
                }
            } catch (Exception ex) {
                // fall through    
            }
        }
    }

    public static byte[] loadBytes(int resourceId) {
        return cache.getBytes(resourceId);
    }

    public static DataInputStream openStream(int resourceId) {
        DataInputStream stream;
        if ((stream = cache.getStream(resourceId)).markSupported()) {
            // A later reset() on this stream returns to the position marked here.
            stream.mark(0);
        }

        return stream;
    }

    public static byte readByte(int resourceId) {
        return cache.getByte(resourceId);
    }

    public static void clear() {
        cache.clear();
    }

    public static void release() {
    }

    public static SpriteBank loadModel(int resourceId) {
        return SpriteBank.load(resourceId);
    }

    public static DataInputStream wrapStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }
}
