package unnamed;

import java.io.Serializable;
import java.io.Writer;

/**
 * A {@link Writer} which can be used to obtain the characters written to it as
 * a String. The method {@link #toString()} returns the contents of the
 * {@link StringBuilder} used to capture the output.
 */
public class StringBuilderWriter extends Writer implements Serializable {

    /** The builder */
    private final StringBuilder buffer;
    
    /**
     * Creates a new instance.
     */
    public StringBuilderWriter() {
        this.buffer = new StringBuilder();
    }

    /**
     * Append a single character to this Writer.
     * @param value The character to append
     * @return this writer instance
     */
    @Override
    public Writer append(final char value) {
    	buffer.append(value);
        return this;
    }

    /**
     * Append a character sequence to this Writer.
     * @param value The character sequence to append
     * @return this writer instance
     */
    @Override
    public Writer append(final CharSequence value) {
        // A null sequence appends the four characters "null", as StringBuilder does, unlike
        // write(String).
        buffer.append(value);
        return this;
    }

    /**
     * Append a portion of a character sequence to the {@link StringBuilder}.
     * @param value The character sequence to append
     * @param start The index of the first character
     * @param end The index of the last character +1
     * @return this writer instance
     */
    @Override
    public Writer append(final CharSequence value, final int start, final int end) {
    	// A null sequence is read as "null"; start and end outside it throw
    	// IndexOutOfBoundsException.
    	buffer.append(value, start, end);
        return this;
    }

    /**
     * Closing a {@link StringBuilderWriter} has no effect. The methods in this
     * class can be called after the stream has been closed without generating
     * an IOException.
     */
    @Override
    public void close() {
        // no-op
    }

    /**
     * Flushing has no effect.
     */
    @Override
    public void flush() {
        // no-op
    }

    /**
     * Write a String to the buffer.
     * @param value The value to write
     */
    @Override
    public void write(final String value) {
        // Null is dropped silently here rather than written as "null".
        if (value != null) {
        	this.buffer.append(value);
        }
    }

    /**
     * Write a portion of a character array to the {@link StringBuilder}.
     * @param value The value to write
     * @param offset The index of the first character
     * @param length The number of character to write
     */
    @Override
    public void write(final char[] value, final int offset, final int length) {
        // Writer's inherited write(int) and write(String, int, int) also reach the buffer through
        // this method; a bad offset or length still throws.
        if (value != null) {
        	this.buffer.append(value, offset, length);
        }
    }

    /**
     * Returns {@link StringBuilder} string representation.
     */
    @Override
    public String toString() {
        // Returns a snapshot; later writes do not change a string already returned.
        return this.buffer.toString();
    }

}
