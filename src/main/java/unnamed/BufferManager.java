/*
 * Holds the whole image in memory and hands it out in order. position only grows, so each byte is
 * read once.
 */
package unnamed;

/**
 * The firmware image being sent, read chunk by chunk.
 */
public class BufferManager {

    private final byte[] data;
    private int position;

    public BufferManager(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    public int position() {
        return position;
    }

    /** Copies the next bytes into chunk; returns how many, 0 at the end. */
    public int read(byte[] chunk) {
        // A 1000-byte image read with 256-byte chunks yields 256, 256, 256, 232, then 0.
        int n = Math.min(chunk.length, data.length - position);
        System.arraycopy(data, position, chunk, 0, n);
        position += n;
        return n;
    }
}
