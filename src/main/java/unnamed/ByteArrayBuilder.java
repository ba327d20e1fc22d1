package unnamed;

/**
 * Growable byte buffer that appends whole arrays.
 */
public class ByteArrayBuilder {

    private byte[] buffer;
    private int size;

    /**
     * capacity is the initial buffer length; the buffer grows as needed.
     */
    public ByteArrayBuilder(int capacity) {
        buffer = new byte[capacity];
    }

    public void append(byte[] bytes) {
        int needed = size + bytes.length;
        if (needed > buffer.length) {
            byte[] grown = new byte[Math.max(needed, buffer.length * 2)];
            System.arraycopy(buffer, 0, grown, 0, size);
            buffer = grown;
        }
        System.arraycopy(bytes, 0, buffer, size, bytes.length);
        size = needed;
    }

    /**
     * Returns the internal buffer, not a copy: only its first size() bytes are the content.
     */
    public byte[] toByteArray() {
        return buffer;
    }

    /**
     * The number of bytes appended.
     */
    public int size() {
        return size;
    }
}
