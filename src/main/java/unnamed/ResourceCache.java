/*
 * Loads resource packs from the classpath as /RP<n>.rp files and serves their entries as images,
 * byte copies, streams, single bytes and sizes. Each public accessor first calls ensureLoaded,
 * which on a pack change clears state and reads that pack's index: a size table, one byte per
 * entry and, because indexed is set, all entry data in memoryData. An entry's offset is the sum of
 * the sizes before it. When data is not in memory, getBytes reads a separate /RP<n>part<k>.rp file
 * instead.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Holds one pack at a time. The bits of an id above the low ten pick the pack and the low ten pick
 * the entry. currentPack is static and shared by all instances.
 */
public final class ResourceCache {
   private static int currentPack = -1;
   /**
    * Shared, reused buffer for buildPath; each call returns a new String.
    */
   private static StringBuffer pathBuilder = new StringBuffer(8);
   private boolean indexed;
   private boolean inMemory;
   /**
    * Entry sizes in bytes, indexed by slot.
    */
   private int[] sizes;
   private byte[] memoryData;
   /**
    * One byte per entry, returned by getByte.
    */
   private byte[] data;

   public final Image getImage(int id, byte[] palette) {
      this.ensureLoaded(id);
      // Swaps palette into the image bytes, decodes, then swaps back, so the cached data ends
      // unchanged.
      int slot = id & 1023;
      byte[] source = this.getData(slot);
      int offset = this.getOffset(slot);
      ResourceLoader.swapChunkData(source, offset, palette);
      Image image = ResourceLoader.createImage(source, offset, this.sizes[slot]);
      ResourceLoader.swapChunkData(source, offset, palette);
      return image;
   }

   public final byte[] getBytes(int id) {
      this.ensureLoaded(id);
      int slot = id & 1023;
      ResourceLoader.release();
      // A fresh array, so callers can change it without touching the cached pack.
      byte[] copy = new byte[this.sizes[slot]];
      if (this.inMemory) {
         System.arraycopy(this.memoryData, this.getOffset(slot), copy, 0, copy.length);
      } else {
         // When data is not in memory, each entry is its own part file.
         DataInputStream stream = this.openResource(this.buildPath(currentPack, slot));

         try {
            stream.readFully(copy, 0, copy.length);
         } catch (Exception e) {
            // A read failure surfaces as an unchecked exception carrying the original message.
            throw new RuntimeException(e.toString());
         } finally {
            try {
               stream.close();
            } catch (Exception e) {
            }

         }
      }

      return copy;
   }

   public final DataInputStream getStream(int id) {
      this.ensureLoaded(id);
      int slot = id & 1023;
      byte[] source = this.getData(slot);
      int offset = this.getOffset(slot);
      return ResourceLoader.wrapStream(source, offset, this.sizes[slot]);
   }

   /**
    * Called with a masked slot, whose pack bits are 0, so ensureLoaded changes nothing. In memory,
    * the offset is the sum of all lower slots' sizes, e.g. sizes {10, 20, 5} give slot 2 offset
    * 30; otherwise each entry starts at 0.
    */
   private int getOffset(int id) {
      this.ensureLoaded(id);
      int slot = id & 1023;
      int offset = 0;
      if (this.inMemory) {
         while (--slot >= 0) {
            offset += this.sizes[slot];
         }

         return offset;
      } else {
         return offset;
      }
   }

   public final byte getByte(int id) {
      this.ensureLoaded(id);
      return this.data[id & 1023];
   }

   public final int getSize(int id) {
      this.ensureLoaded(id);
      return this.sizes[id & 1023];
   }

   /**
    * In memory this returns the whole pack buffer, read at getOffset; otherwise it returns a fresh
    * copy of that one entry.
    */
   private byte[] getData(int id) {
      this.ensureLoaded(id);
      return this.inMemory ? this.memoryData : this.getBytes(id);
   }

   private void ensureLoaded(int index) {
      int id = index >> 10;
      DataInputStream stream = null;
      // Pack 0 or the already loaded pack leaves state as is. After a load attempt, currentPack
      // becomes id whether reading succeeded or not.
      if (id != 0 && id != currentPack) {
         this.clear();
         // A negative id gives a negative pack number, which is cleared but never loaded.
         if (id > 0) {
            try {
               ResourceLoader.release();
               // Set before reading, so readIndex also loads the entry data into memory.
               this.indexed = this.inMemory = true;
               // A missing pack file gives null, leaving the cache empty.
               if ((stream = this.openResource(this.buildPath(id, -1))) != null) {
                  this.readIndex(stream);
                  stream.close();
               }

               ResourceLoader.release();
               ResourceLoader.release();
            } catch (Exception e) {
            }

            currentPack = id;
         }

      }
   }

   /**
    * Reads one byte whose low bit picks the size width, a char entry count, the size table and
    * count data bytes. If indexed, it then reads an int length and that many bytes of entry data.
    * On failure everything is cleared and false is returned.
    */
   private boolean readIndex(DataInputStream stream) {
      this.clear();
      currentPack = 0;

      boolean loaded;
      try {
         // each entry size takes 2 or 4 bytes, chosen by the low bit of the first byte
         int entryWidth = (1 + (stream.read() & 1)) << 1;
         char count = stream.readChar();
         byte[] table = new byte[entryWidth * count];
         stream.readFully(table);
         this.sizes = new int[count];
         int pos = 0;

         for(int i = 0; i < count; ++i) {
            for(int shift = entryWidth - 1; shift >= 0; --shift) {
               // Sizes are big-endian; e.g. two-byte entry bytes 0x01 0x2C give 300.
               this.sizes[i] |= (255 & table[pos++]) << (shift << 3);
            }
         }

         this.data = new byte[count];
         stream.readFully(this.data);
         if (this.indexed) {
            this.memoryData = new byte[stream.readInt()];
            stream.readFully(this.memoryData);
         }

         return true;
      } catch (Exception e) {
         this.clear();
         loaded = false;
      }

      return loaded;
   }

   /**
    * Leaves indexed and inMemory as they are.
    */
   public final void clear() {
      this.sizes = null;
      this.data = null;
      this.memoryData = null;
      currentPack = -1;
      ResourceLoader.release();
   }

   private DataInputStream openResource(String path) {
      InputStream stream = this.getClass().getResourceAsStream(path);
      // A missing resource gives null rather than an exception.
      return stream != null ? new DataInputStream(stream) : null;
   }

   /**
    * E.g. (3, -1) gives /RP3.rp and (3, 7) gives /RP3part7.rp.
    */
   private String buildPath(int id, int subId) {
      pathBuilder.setLength(0);
      pathBuilder.append('/');
      pathBuilder.append("RP");
      pathBuilder.append(id);
      if (subId != -1) {
         pathBuilder.append("part");
         pathBuilder.append(subId);
      }

      pathBuilder.append('.');
      pathBuilder.append("rp");
      return pathBuilder.toString();
   }
}
