/*
 * Reads a source stream through a 1024-byte buffer: position marks the next unread byte and
 * available counts those left. fillBuffer refills only when none remain, and read, skip and
 * writeTo all serve bytes from the buffer. After the source reports end, these return end without
 * reading it again; after close they throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PrefetchInputStream extends InputStream {
    private InputStream source;
    private byte [] buffer;
    private int available;
    private int position;
    private boolean endOfStream;
    private boolean closed;

    public PrefetchInputStream(InputStream source) {
        this.source = source;
        this.buffer = new byte[1024];
    }

    private void fillBuffer() throws IOException {
        if (closed) {
            throw new IOException("InputStream closed");
        }

        if (endOfStream) {
            return;
        }

        // The loop retries a source read that returns 0 bytes, so it is not mistaken for end of
        // stream.
        while (available == 0) {
            position = 0;

            available = source.read(buffer, 0, buffer.length);

            if (available == -1) {
                available = 0;
                endOfStream = true;
                return;
            }
        }
    }

    public final int read() throws IOException {
        fillBuffer();

        if (endOfStream) {
            return -1;
        }

        available--;
        // Masking maps the signed byte to 0..255, keeping -1 free for end of stream.
        return buffer[position++] & 0xFF;
    }


    public final int read(byte [] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public final int read(byte [] bytes, int offset, int length) throws IOException {
        fillBuffer();

        if (endOfStream) {
            return -1;
        }

        // Returns at most what is buffered, so a read can be shorter than length even before end
        // of stream.
        int bytesToCopy = Math.min(length, available);
        System.arraycopy(buffer, position, bytes, offset, bytesToCopy);

        available -= bytesToCopy;
        position += bytesToCopy;

        return bytesToCopy;
    }

    public final long skip(long bytes) throws IOException {
        long requested = bytes;
        // Example: skip(3000) on a 2500-byte source takes 1024, 1024 and 452, then reaches end and
        // returns 2500.
        while (bytes > 0) {
            fillBuffer();

            int bytesToSkip = Math.min((int)bytes, available);
            available -= bytesToSkip;
            position += bytesToSkip;
            bytes -= bytesToSkip;

            if (endOfStream) {
                break;
            }
        }

        return requested - bytes;
    }

    public final int available() {
        // Counts only bytes already buffered, without asking the source.
        return available;
    }


    public final void close() throws IOException {
        closed = true;

        if (source != null) {
            source.close();
            source = null;
        }

        buffer = null;
    }

    public final synchronized void mark(int readLimit) {
    }

    public final synchronized void reset() {
    }

    public final boolean markSupported() {
        return false;
    }

    public final int writeTo(OutputStream out) throws IOException {
        fillBuffer();

        if (endOfStream) {
            return -1;
        }

        int bytes = available;

        if (bytes > 0) {
            out.write(buffer, position, bytes);
            available = 0;
            position = 0;
        }

        return bytes;
    }
}
