package unnamed;

/**
 * Base of a digest over 64-byte blocks of big-endian 32-bit words (the MD4 family): gathers bytes
 * into words for processWord and pads the message in finish.
 */
public abstract class Digest {
	private byte[] word = new byte[4];
	private int wordOffset;
	private long byteCount;

	public void update(byte in) {
		word[wordOffset++] = in;
		if (wordOffset == 4) {
			processWord(word, 0);
			wordOffset = 0;
		}
		byteCount++;
	}

	public void update(byte[] in, int offset, int length) {
		while (length-- > 0) {
			update(in[offset++]);
		}
	}

	/** Appends 0x80, zeros to a word boundary and the bit length, and processes the last block. */
	public void finish() {
		long bitLength = byteCount << 3;
		update((byte) 0x80);
		while (wordOffset != 0) {
			update((byte) 0);
		}
		processLength(bitLength);
		processBlock();
	}

	public void reset() {
		byteCount = 0;
		wordOffset = 0;
	}

	public abstract String getAlgorithm();

	/** Finishes the digest, writes it at out[offset] and resets; returns its length. */
	public abstract int digestInto(byte[] out, int offset);

	protected abstract void processWord(byte[] in, int offset);

	protected abstract void processLength(long bitLength);

	protected abstract void processBlock();
}
