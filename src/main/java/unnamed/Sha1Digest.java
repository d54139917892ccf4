/*
 * Computes SHA-1 on top of Digest: input arrives as big-endian 32-bit words through processWord,
 * and every sixteenth word triggers processBlock, which folds the block into the state words h0 to
 * h4. processLength puts the 64-bit message length in words 14 and 15. digestInto runs the
 * inherited finish, writes the state as 20 big-endian bytes and resets, so one instance can hash
 * one message after another.
 */
package unnamed;

public final class Sha1Digest extends Digest {
	private int h0;
	private int h1;
	private int h2;
	private int h3;
	private int h4;
	/**
	 * 80 words: the first 16 are block input, the rest are rebuilt by processBlock for each block.
	 */
	private int[] messageSchedule;
	/**
	 * Block words filled so far, 0 to 16.
	 */
	private int wordCount;

	public Sha1Digest() {
		this.messageSchedule = new int[80];

		this.reset();
	}

	public final String getAlgorithm() {
		return "SHA-1";
	}

	protected final void processWord(byte[] input, int offset) {
		int word = (input[offset] & 255) << 24 | (input[offset + 1] & 255) << 16
				| (input[offset + 2] & 255) << 8 | input[offset + 3] & 255;
		this.messageSchedule[this.wordCount++] = word;
		if (this.wordCount == 16) {
			this.processBlock();
		}
	}

	/**
	 * Writes value most significant byte first; the byte casts drop the high bits, so >> and >>>
	 * give the same bytes.
	 */
	private static void writeInt(int value, byte[] out, int offset) {
		out[offset++] = (byte) (value >> 24);
		out[offset++] = (byte) (value >>> 16);
		out[offset++] = (byte) (value >>> 8);
		out[offset] = (byte) value;
	}

	protected final void processLength(long bitLength) {
		// The length needs words 14 and 15; if more than 14 words are filled, that block is
		// compressed first and the length goes into the next, zeroed one.
		if (this.wordCount > 14) {
			this.processBlock();
		}

		this.messageSchedule[14] = (int) (bitLength >>> 32);
		this.messageSchedule[15] = (int) bitLength;
	}

	public final int digestInto(byte[] out, int offset) {
		this.finish();
		writeInt(this.h0, out, offset);
		writeInt(this.h1, out, offset + 4);
		writeInt(this.h2, out, offset + 8);
		writeInt(this.h3, out, offset + 12);
		writeInt(this.h4, out, offset + 16);
		this.reset();
		return 20;
	}

	/**
	 * Restores the standard SHA-1 initial values after the base class reset and clears all 80
	 * schedule words.
	 */
	public final void reset() {
		super.reset();
		this.h0 = 1732584193;
		this.h1 = -271733879;
		this.h2 = -1732584194;
		this.h3 = 271733878;
		this.h4 = -1009589776;
		this.wordCount = 0;

		for (int i = 0; i != this.messageSchedule.length; ++i) {
			this.messageSchedule[i] = 0;
		}

	}

	private static int choose(int x, int y, int z) {
		return x & y | ~x & z;
	}

	private static int majority(int x, int y, int z) {
		return x & y | x & z | y & z;
	}

	protected final void processBlock() {
		// Expands 16 input words to 80: each new word is the XOR of words i-3, i-8, i-14 and i-16,
		// rotated left one bit.
		for (int i = 16; i < 80; ++i) {
			int w = this.messageSchedule[i - 3]
					^ this.messageSchedule[i - 8]
					^ this.messageSchedule[i - 14]
					^ this.messageSchedule[i - 16];
			this.messageSchedule[i] = w << 1 | w >>> 31;
		}

		int a = this.h0;
		int b = this.h1;
		int c = this.h2;
		int d = this.h3;
		int e = this.h4;
		int idx = 0;

		// Each group is 20 steps, unrolled five per pass; the working variables swap roles from
		// step to step, so no shuffling is needed and after five steps they are back in place.
		// This group uses choose.
		for (int round = 0; round < 4; ++round) {
			int t1 = e + ((a << 5 | a >>> 27) + choose(b, c, d)
					+ this.messageSchedule[idx++] + 1518500249);
			int rb = b << 30 | b >>> 2;
			int t2 = d + ((t1 << 5 | t1 >>> 27) + choose(a, rb, c)
					+ this.messageSchedule[idx++] + 1518500249);
			int ra = a << 30 | a >>> 2;
			int t3 = c + ((t2 << 5 | t2 >>> 27) + choose(t1, ra, rb)
					+ this.messageSchedule[idx++] + 1518500249);
			e = t1 << 30 | t1 >>> 2;
			b = rb + ((t3 << 5 | t3 >>> 27) + choose(t2, e, ra)
					+ this.messageSchedule[idx++] + 1518500249);
			d = t2 << 30 | t2 >>> 2;
			a = ra + ((b << 5 | b >>> 27) + choose(t3, d, e)
					+ this.messageSchedule[idx++] + 1518500249);
			c = t3 << 30 | t3 >>> 2;
		}

		// Steps 20 to 39 use parity, b ^ c ^ d.
		for (int round = 0; round < 4; ++round) {
			int t1 = e + ((a << 5 | a >>> 27) + (b ^ c ^ d)
					+ this.messageSchedule[idx++] + 1859775393);
			int rb = b << 30 | b >>> 2;
			int t2 = d + ((t1 << 5 | t1 >>> 27) + (a ^ rb ^ c)
					+ this.messageSchedule[idx++] + 1859775393);
			int ra = a << 30 | a >>> 2;
			int t3 = c + ((t2 << 5 | t2 >>> 27) + (t1 ^ ra ^ rb)
					+ this.messageSchedule[idx++] + 1859775393);
			e = t1 << 30 | t1 >>> 2;
			b = rb + ((t3 << 5 | t3 >>> 27) + (t2 ^ e ^ ra)
					+ this.messageSchedule[idx++] + 1859775393);
			d = t2 << 30 | t2 >>> 2;
			a = ra + ((b << 5 | b >>> 27) + (t3 ^ d ^ e)
					+ this.messageSchedule[idx++] + 1859775393);
			c = t3 << 30 | t3 >>> 2;
		}

		// Steps 40 to 59 use majority; the round constant is added as a negative int, its
		// two's-complement form.
		for (int round = 0; round < 4; ++round) {
			int t1 = e + ((a << 5 | a >>> 27) + majority(b, c, d)
					+ this.messageSchedule[idx++] - 1894007588);
			int rb = b << 30 | b >>> 2;
			int t2 = d + ((t1 << 5 | t1 >>> 27) + majority(a, rb, c)
					+ this.messageSchedule[idx++] - 1894007588);
			int ra = a << 30 | a >>> 2;
			int t3 = c + ((t2 << 5 | t2 >>> 27) + majority(t1, ra, rb)
					+ this.messageSchedule[idx++] - 1894007588);
			e = t1 << 30 | t1 >>> 2;
			b = rb + ((t3 << 5 | t3 >>> 27) + majority(t2, e, ra)
					+ this.messageSchedule[idx++] - 1894007588);
			d = t2 << 30 | t2 >>> 2;
			a = ra + ((b << 5 | b >>> 27) + majority(t3, d, e)
					+ this.messageSchedule[idx++] - 1894007588);
			c = t3 << 30 | t3 >>> 2;
		}

		// Steps 60 to 79 use parity again with the last round constant.
		for (int round = 0; round <= 3; ++round) {
			int t1 = e + ((a << 5 | a >>> 27) + (b ^ c ^ d)
					+ this.messageSchedule[idx++] - 899497514);
			int rb = b << 30 | b >>> 2;
			int t2 = d + ((t1 << 5 | t1 >>> 27) + (a ^ rb ^ c)
					+ this.messageSchedule[idx++] - 899497514);
			int ra = a << 30 | a >>> 2;
			int t3 = c + ((t2 << 5 | t2 >>> 27) + (t1 ^ ra ^ rb)
					+ this.messageSchedule[idx++] - 899497514);
			e = t1 << 30 | t1 >>> 2;
			b = rb + ((t3 << 5 | t3 >>> 27) + (t2 ^ e ^ ra)
					+ this.messageSchedule[idx++] - 899497514);
			d = t2 << 30 | t2 >>> 2;
			a = ra + ((b << 5 | b >>> 27) + (t3 ^ d ^ e)
					+ this.messageSchedule[idx++] - 899497514);
			c = t3 << 30 | t3 >>> 2;
		}

		this.h0 += a;
		this.h1 += b;
		this.h2 += c;
		this.h3 += d;
		this.h4 += e;
		// Only words 0 to 15 need clearing; 16 to 79 are overwritten by the next expansion.
		this.wordCount = 0;

		for (int i = 0; i < 16; ++i) {
			this.messageSchedule[i] = 0;
		}

	}
}
