package unnamed;

/** HMAC (RFC 2104) over a Digest with 64-byte blocks and a 20-byte result. */
public final class MacEngine {
	private static final int BLOCK = 64;
	private static final int SIZE = 20;
	private Digest digest;
	private byte[] innerPad = new byte[BLOCK];
	private byte[] outerPad = new byte[BLOCK];

	public MacEngine(Digest digest) {
		this.digest = digest;
	}

	public Digest getDigest() {
		return digest;
	}

	public String getAlgorithmName() {
		return digest.getAlgorithm() + "/HMAC";
	}

	public int getMacSize() {
		return SIZE;
	}

	public void init(ByteArrayHolder key) {
		byte[] k = key.getData();
		digest.reset();
		if (k.length > BLOCK) {
			digest.update(k, 0, k.length);
			k = new byte[SIZE];
			digest.digestInto(k, 0);
		}
		for (int i = 0; i < BLOCK; i++) {
			byte b = i < k.length ? k[i] : 0;
			innerPad[i] = (byte) (b ^ 0x36);
			outerPad[i] = (byte) (b ^ 0x5c);
		}
		digest.update(innerPad, 0, BLOCK);
	}

	public void update(byte[] in, int offset, int length) {
		digest.update(in, offset, length);
	}

	/** Writes the MAC at out[offset] and makes ready for the next message under the same key. */
	public int doFinal(byte[] out, int offset) {
		byte[] inner = new byte[SIZE];
		digest.digestInto(inner, 0);
		digest.update(outerPad, 0, BLOCK);
		digest.update(inner, 0, SIZE);
		int length = digest.digestInto(out, offset);
		digest.update(innerPad, 0, BLOCK);
		return length;
	}
}
