/*
 * Decodes a GIF stream into fully composed frame Images. read parses the header and global colour
 * table, then readFrames walks the blocks in order. Each graphic control extension sets disposal,
 * transparency and delay for the next image. Each image descriptor is LZW-decoded into indexBuffer
 * and painted by composeFrame over what the previous frame's disposal leaves. The result is stored
 * with its delay in frames. status is 0 while all is well, 1 on a format or read error and 2 for
 * null input; every reader checks it and stops once it is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder {
	private DataInputStream input;
	private int status;
	private int width;
	private int height;
	private boolean hasGlobalTable;
	private int globalTableSize;
	private int[] globalTable;
	private int[] localTable;
	private int[] activeTable;
	private int bgIndex;
	private int bgColor;
	private int prevBgColor;
	private boolean hasLocalTable;
	private boolean interlaced;
	private int localTableSize;
	private int frameLeft;
	private int frameTop;
	private int frameWidth;
	private int frameHeight;
	private int prevLeft;
	private int prevTop;
	private int prevWidth;
	private int prevHeight;
	/**
	 * Static, so shared by all GifDecoder instances: the frame being built and the one before it.
	 */
	private static Image frameImage;
	private static Image prevImage;
	/**
	 * A data sub-block's length is a single byte, so 256 bytes hold any sub-block.
	 */
	private byte[] blockBuffer = new byte[256];
	private int blockLength = 0;
	private int disposalMethod = 0;
	private int prevDisposal = 0;
	private boolean hasTransparent = false;
	private int delay = 0;
	private int transparentIndex;
	private short[] prefixes;
	private byte[] suffixes;
	private byte[] stack;
	private byte[] indexBuffer;
	private int[] pixels;
	private int[] prevPixels;
	private Vector frames;
	private int frameCount;

	/**
	 * Returns -1 when n is out of range.
	 */
	public final int getFrameDelay(int n) {
		this.delay = -1;

		if (n >= 0 && n < this.frameCount) {
			this.delay = ((ImageEntry)this.frames.elementAt(n)).delay;
		}

		return this.delay;
	}

	public final int getFrameCount() {
		return this.frameCount;
	}

	public final Image getFirstFrame() {
		return this.getFrame(0);
	}

	public final Image getFrame(int n) {
		Image image = null;

		if (n >= 0 && n < this.frameCount) {
			image = ((ImageEntry)this.frames.elementAt(n)).image;
		}

		return image;
	}

	/**
	 * Starts from the pixels of frameImage (a blank image made just before the call), then applies
	 * the previous frame's disposal and paints this frame's indices on top. The result replaces
	 * frameImage.
	 */
	private void composeFrame() {
		int end;
		int index;
		try {
			this.pixels = new int[this.width * this.height];
			frameImage.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
		} catch (Exception ex) {}

		if (this.prevDisposal > 0) {
			if (this.prevDisposal == 3) {
				// Disposal 3 restores the frame before the previous one. frameCount already counts
				// this frame, so on the third frame index is 1 and frame 0 is used. Before the
				// third frame nothing is restored.
				if ((index = this.frameCount - 2) > 0) {
					prevImage = this.getFrame(index - 1);
				} else {
					prevImage = null;
				}
			}

			if (prevImage != null) {
				try {
					this.prevPixels = new int[this.width * this.height];
					prevImage.getRGB(this.prevPixels, 0, this.width, 0, 0, this.width, this.height);
				} catch (Exception ex) {}

				System.arraycopy(this.prevPixels, 0, this.pixels, 0, this.width * this.height);

				// Disposal 2 fills the previous frame's rectangle with its background colour, or
				// with 0, a clear pixel, when transparency is on. Each row is clipped to the image
				// bounds.
				if (this.prevDisposal == 2) {
					int fillColor = 0;

					if (!this.hasTransparent) {
						fillColor = this.prevBgColor;
					}

					for (int i = 0; i < this.prevHeight; ++i) {
						final int row = this.prevTop + i;

						if (row < 0 || row >= this.height || this.prevLeft >= this.width) {
							continue;
						}

						index = row * this.width + Math.max(this.prevLeft, 0);
						end = row * this.width + Math.min(this.prevLeft + this.prevWidth, this.width);
						int k = index;

						while (k < end) {
							this.pixels[k] = fillColor;
							++k;
						}
					}
				}
			}
		}
      
         // interlaced frames store their rows in four passes
         int pass = 1;
         int inc = 8;
         int iline = 0;
         for (int i = 0; i < this.frameHeight; ++i) {
            int line = i;
            if (this.interlaced) {
               if (iline >= this.frameHeight) {
                  ++pass;
                  switch (pass) {
                     case 2:
                        iline = 4;
                        break;
                     case 3:
                        iline = 2;
                        inc = 4;
                        break;
                     case 4:
                        iline = 1;
                        inc = 2;
                        break;
                     default:
                        break;
                  }
               }
               line = iline;
               iline += inc;
            }
            if ((line += this.frameTop) < this.height && line >= 0) {
               int rowStart = line * this.width;
               int dx = rowStart + this.frameLeft;
               int dlim = dx + this.frameWidth;
               // Clips the frame's right edge to the image width.
               if (rowStart + this.width < dlim) {
                  dlim = rowStart + this.width;
               }
               int sx = i * this.frameWidth;
               // A negative frameLeft skips the source pixels left of the image.
               if (dx < rowStart) {
                  sx += rowStart - dx;
                  dx = rowStart;
               }
               while (dx < dlim) {
                  final int colorIndex = this.indexBuffer[sx++] & 0xFF;
                  int color = this.activeTable[colorIndex];
                  // Table entries always carry alpha 0xFF, so 0 appears only for the transparent
                  // index zeroed in readFrames or for slots past the table's colour count. Those
                  // pixels keep what lies beneath.
                  if (color != 0) {
                     this.pixels[dx] = color;
                  }
                  ++dx;
               }
            }
         }
		

		frameImage = Image.createRGBImage(this.pixels, this.width, this.height, true);
	}

	/**
	 * Returns the final status. The stream is closed on every path where it is not null.
	 */
	public final int read(final DataInputStream dataInputStream) {
		this.status = 0;
		this.frameCount = 0;
		this.prevDisposal = 0;
		this.frames = new Vector();
		this.globalTable = null;
		this.localTable = null;

		if (dataInputStream != null) {
			this.input = dataInputStream;
			this.readHeader();

			if (!this.hasError()) {
				this.readFrames();

				if (this.frameCount < 0) {
					this.status = 1;
				}
			}
		} else {
			this.status = 2;
		}

		try {
			if (dataInputStream != null) {
				dataInputStream.close();
			}
		} catch (IOException ex) {}

		return this.status;
	}

	private boolean hasError() {
		if (this.status != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns -1 at end of stream, as InputStream.read does. On an IOException it returns 0 and
	 * sets status to 1.
	 */
	private int readByte() {
		int read = 0;

		try {
			read = this.input.read();
		} catch (IOException ex) {
			this.status = 1;
		}

		return read;
	}

	/**
	 * Reads one length-prefixed sub-block into blockBuffer and returns the bytes read. A short
	 * read sets status 1, and a length of 0 or -1 reads nothing.
	 */
	private int readBlock() {
		this.blockLength = this.readByte();
		int i = 0;

		if (this.blockLength > 0) {
			try {
				int len = 0;

				while (i < this.blockLength && (len = this.input.read(this.blockBuffer, i, this.blockLength - i)) != -1) {
					i += len;
				}
			} catch (IOException ex) {}

			if (i < this.blockLength) {
				this.status = 1;
			}
		}

		return i;
	}

	/**
	 * Always allocates 256 slots so any 8-bit index is in range; slots past colors stay 0. Bytes
	 * 0x10 0x20 0x30 become 0xFF102030.
	 */
	private int[] readColorTable(int colors) {
		int length = colors * 3;
		int[] table = null;
		final byte[] raw = new byte[length];
		int i = 0;

		try {
			while (i < length) {
				raw[i] = this.input.readByte();
				++i;
			}
		} catch (IOException ex) {}

		if (i < length) {
			this.status = 1;
		} else {
			int j = 0;
			table = new int[256];
			int k = 0;

			while (j < colors) {
				final int red = raw[k++] & 0xFF;
				final int green = raw[k++] & 0xFF;
				final int blue = raw[k++] & 0xFF;
				table[j++] = (0xFF000000 | red << 16 | green << 8 | blue);
			}
		}

		return table;
	}

	private void readFrames() {
		boolean done = false;

		while (!done && !this.hasError()) {
			int i;
			// Block introducers from the GIF format: 0 is a stray terminator and is skipped, 33
			// starts an extension, 44 an image descriptor and 59 the trailer. Any other value is
			// an error.
			switch (i = this.readByte()) {
			case 0:
				break;

			case 33:
				switch (i = this.readByte()) {
				// Graphic control extension: the block-size byte is skipped and disposal comes
				// from bits 2-4. Disposal 0 is treated as 1, so no restore happens. Delay is read
				// in hundredths of a second and stored in ms.
				case 249:
					this.readByte();
					final int packed = this.readByte();
					this.disposalMethod = (packed & 0x1C) >> 2;

					if (this.disposalMethod == 0) {
						this.disposalMethod = 1;
					}

					this.hasTransparent = ((packed & 0x1) != 0x0);
					this.delay = this.readShort() * 10;
					this.transparentIndex = this.readByte();
					this.readByte();
					break;

				// Application extension: the first sub-block holds an 11-byte identifier.
				case 255:
					this.readBlock();
					String string = "";

					for (int n = 0; n < 11; ++n) {
						string = string + (char)this.blockBuffer[n];
					}

					if (string.equals("NETSCAPE2.0")) {
						this.readAppExtension();
					} else {
						this.skipBlocks();
					}
					break;

				default:
					this.skipBlocks();
					break;
				}
				break;

			default:
				switch (i) {
				case 44:
					this.frameLeft = this.readShort();
					this.frameTop = this.readShort();
					this.frameWidth = this.readShort();
					this.frameHeight = this.readShort();
					final int packed = this.readByte();
					this.hasLocalTable = ((packed & 0x80) != 0x0);

					this.interlaced = ((packed & 0x40) != 0x0);
					// Example: low bits 3 give 2 << 3 = 16 colours.
					this.localTableSize = 2 << (packed & 0x7);

					if (this.hasLocalTable) {
						this.localTable = this.readColorTable(this.localTableSize);
						this.activeTable = this.localTable;
					} else {
						this.activeTable = this.globalTable;

						if (this.bgIndex == this.transparentIndex) {
							this.bgColor = 0;
						}
					}

					// Rejects a frame with no colour table, negative size, more pixels than an int
					// can index, or a transparent index outside the table.
					if (this.activeTable == null || this.frameWidth < 0 || this.frameHeight < 0
							|| (long)this.frameWidth * this.frameHeight > Integer.MAX_VALUE
							|| (this.hasTransparent && (this.transparentIndex < 0 || this.transparentIndex >= this.activeTable.length))) {
						this.status = 1;
					}

					int savedColor = 0;

					// The transparent entry is zeroed only while this frame is composed. It is
					// restored after composing because the global table is reused by later frames.
					if (this.hasTransparent && !this.hasError()) {
						savedColor = this.activeTable[this.transparentIndex];
						this.activeTable[this.transparentIndex] = 0;
					}

					if (!this.hasError()) {
						final int pixelTotal = this.frameWidth * this.frameHeight;

						// Buffers are kept across frames, and indexBuffer only ever grows.
						if (this.indexBuffer == null || this.indexBuffer.length < pixelTotal) {
							this.indexBuffer = new byte[pixelTotal];
						}

						if (this.prefixes == null) {
							this.prefixes = new short[4096];
						}

						if (this.suffixes == null) {
							this.suffixes = new byte[4096];
						}

						if (this.stack == null) {
							// Holds the longest code chain of 4096 entries plus one extra byte for
							// the repeated first byte.
							this.stack = new byte[4097];
						}

						// LZW decoding of the frame's image data
						int dataSize = this.readByte();

						// Keeps every code within the 12-bit, 4096-entry table.
						if (dataSize < 0 || dataSize > 11) {
							this.status = 1;
							break;
						}

						// Example with dataSize 8: clear is 256, end is 257, the first free code
						// is 258, codes start 9 bits wide and the mask is 511.
						final int clear = 1 << dataSize;
						final int endOfInfo = clear + 1;
						int available = clear + 2;
						int oldCode = -1;
						int codeSize = dataSize + 1;
						int codeMask = (1 << codeSize) - 1;

						for (int code = 0; code < clear; ++code) {
							this.prefixes[code] = 0;
							this.suffixes[code] = (byte)code;
						}

						int blockIndex = 0;
						int pixelIndex = 0;
						int top = 0;
						int first = 0;
						int count = 0;
						int bits = 0;
						int datum = 0;
						int pixelCount = 0;

						while (pixelCount < pixelTotal) {
							// An empty stack means the next code must be read. Bits are gathered
							// low-first from successive sub-blocks until a whole code is held.
							if (top == 0) {
								if (bits < codeSize) {
									if (count == 0) {
										// Running out of data ends decoding; the pixels left over
										// are padded with 0 below.
										if ((count = this.readBlock()) <= 0) {
											break;
										}

										blockIndex = 0;
									}

									datum += (this.blockBuffer[blockIndex] & 0xFF) << bits;
									bits += 8;
									++blockIndex;
									--count;
									continue;
								}

								int code = datum & codeMask;
								datum >>= codeSize;
								bits -= codeSize;

								// A code beyond the next free entry cannot be decoded, so decoding
								// stops, as it does at the end code.
								if (code > available || code == endOfInfo) {
									break;
								}

								if (code == clear) {
									codeSize = dataSize + 1;
									codeMask = (1 << codeSize) - 1;
									available = clear + 2;
									oldCode = -1;
									continue;
								}

								// The first code after a clear is output directly and becomes the
								// previous code.
								if (oldCode == -1) {
									this.stack[top++] = this.suffixes[code];
									oldCode = code;
									first = code;
									continue;
								}

								int inCode = code;

								// A code equal to the next free entry is not in the table yet. Its
								// string is the previous string plus that string's first byte.
								if (code == available) {
									this.stack[top++] = (byte)first;
									code = oldCode;
								}

								// Walks the prefix chain pushing suffixes; popping the stack later
								// yields them in the right order.
								while (code > clear) {
									this.stack[top++] = this.suffixes[code];
									code = this.prefixes[code];
								}

								first = (this.suffixes[code] & 0xFF);

								this.stack[top++] = (byte)first;

								// A full table takes no new entry; codes stay 12 bits wide until a
								// clear code.
								if (available < 4096) {
									this.prefixes[available] = (short)oldCode;
									this.suffixes[available] = (byte)first;
									++available;
								}

								// Widens codes when the next free entry reaches a power of two.
								// For example, at 9 bits with mask 511, reaching 512 gives 10 bits
								// with mask 1023.
								if ((available & codeMask) == 0x0 && available < 4096) {
									++codeSize;
									codeMask += available;
								}

								oldCode = inCode;
							}

							// One pixel is popped per iteration, so a decoded string spreads over
							// several passes of the loop.
							this.indexBuffer[pixelIndex++] = this.stack[--top];
							++pixelCount;
						}

						int k = pixelIndex;

						while (k < pixelTotal) {
							this.indexBuffer[k] = 0;
							++k;
						}

						// Skips any remaining sub-blocks up to the frame's terminator.
						this.skipBlocks();

						if (!this.hasError()) {
							++this.frameCount;
							// A fresh blank image per frame; composeFrame reads its pixels and
							// then replaces it.
							frameImage = Image.createImage(this.width, this.height);
							this.composeFrame();
							this.frames.addElement(new ImageEntry(frameImage, this.delay));

							if (this.hasTransparent) {
								this.activeTable[this.transparentIndex] = savedColor;
							}

							// Saved so the next frame's composeFrame can apply this frame's
							// disposal.
							this.prevDisposal = this.disposalMethod;
							this.prevLeft = this.frameLeft;
							this.prevTop = this.frameTop;
							this.prevWidth = this.frameWidth;
							this.prevHeight = this.frameHeight;
							prevImage = frameImage;
							this.prevBgColor = this.bgColor;
							this.localTable = null;
							// A graphic control extension holds for one image only; without one,
							// disposal is 0, taken as 1 as above.
							this.disposalMethod = 1;
							this.hasTransparent = false;
							this.delay = 0;
						}
					}
					break;

				case 59:
					done = true;
					break;

				default:
					this.status = 1;
					break;
				}
				break;
			}
		}
	}

	/**
	 * Reads the 6-byte signature, of which only the "GIF" prefix is checked. Then come screen
	 * size, packed flags and background index; the aspect byte is skipped.
	 */
	private void readHeader() {
		String s = "";

		for (int i = 0; i < 6; ++i) {
			s += (char)this.readByte();
		}

		if (!s.startsWith("GIF")) {
			this.status = 1;
		} else {
			this.width = this.readShort();
			this.height = this.readShort();

			if (this.width <= 0 || this.height <= 0 || (long)this.width * this.height > Integer.MAX_VALUE) {
				this.status = 1;
			}

			final int packed = this.readByte();
			this.hasGlobalTable = ((packed & 0x80) != 0x0);
			this.globalTableSize = 2 << (packed & 0x7);
			this.bgIndex = this.readByte();
			this.readByte();

			if (this.hasGlobalTable && !this.hasError()) {
				this.globalTable = this.readColorTable(this.globalTableSize);

				if (this.globalTable != null && this.bgIndex >= 0 && this.bgIndex < this.globalTable.length) {
					this.bgColor = this.globalTable[this.bgIndex];
				}
			}
		}
	}

	/**
	 * Reads sub-blocks until a zero-length one or an error.
	 */
	private void readAppExtension() {
		do {
			this.readBlock();

			if (this.blockBuffer[0] == 1) {
				// loop count sub-block; its value is not used
			}
		} while (this.blockLength > 0 && !this.hasError());
	}

	/**
	 * Little-endian: bytes 0x40 0x01 give 320.
	 */
	private int readShort() {
		return this.readByte() | this.readByte() << 8;
	}

	private void skipBlocks() {
		do {
			this.readBlock();
		} while (this.blockLength > 0 && !this.hasError());
	}

	final void close() {
		try {
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
		} catch (Exception ex) {}
	}
}
