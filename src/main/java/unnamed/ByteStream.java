/*
 * Named byte channel: write a slice of a buffer, read into a buffer, then close.
 */
package unnamed;

public interface ByteStream {
    public String getName();

    public void write(byte[] buffer, int offset, int length);

    public int read(byte[] buffer, int length);

    public void close();
}
