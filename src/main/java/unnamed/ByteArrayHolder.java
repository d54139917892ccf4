/*
 * Keeps its own copy of a byte range, the whole array by default; getData returns that internal
 * array itself.
 */
package unnamed;

public class ByteArrayHolder {
	
	private byte[] data;
	
	public ByteArrayHolder(byte[] origin){
		this(origin, 0, origin.length);
	}
	
    public ByteArrayHolder(byte[] origin, int offset, int length){
    	this.data = new byte[length];
    	System.arraycopy(origin, offset, data, 0, length);
    }

	public byte[] getData() {
		return data;
	}

}
