package unnamed;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} implementation that outputs to a {@link StringBuilder}.
 * <p>
 * <strong>NOTE:</strong> This implementation, as an alternative to
 * <code>StringBuffer</code>, are not synchronized.
 *
 */
public class StringBuilderWriter2 extends Writer implements Serializable {

    /** The <code>StringBuilder</code> */
    private final StringBuilder buffer;

    /**
     * Constructs a new <code>StringBuilderWriter</code> with a default capacity.
     */
    public StringBuilderWriter2() {
        buffer = new StringBuilder();
    }

    /**
     * Append a single character to this Writer.
     *
     * @param value character to append
     * @return this writer instance
     */
    @Override
    public Writer append(char value) {
        buffer.append(value);
        return this;
    }

    /**
     * Append a character sequence to this Writer.
     *
     * @param value character to append
     * @return this writer instance
     */
    @Override
    public Writer append(CharSequence value) {
        // A null sequence is appended as "null", as StringBuilder.append does.
        buffer.append(value);
        return this;
    }

    /**
     * Append a portion of a character sequence to the <code>StringBuilder</code>.
     *
     * @param value The character to append
     * @param start The index of the first character
     * @param end  The index of the last character + 1
     * @return this writer instance
     */
    @Override
    public Writer append(CharSequence value, int start, int end) {
        // end is exclusive; bounds are checked by StringBuilder.
        buffer.append(value, start, end);
        return this;
    }

    /**
     * Does nothing, so the writer stays usable after close and toString still returns everything
     * written.
     */
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    /**
     * Write a String to the <code>StringBuilder</code>.
     *
     * @param value The value to write
     */
    @Override
    public void write(String value) {
        // A null string is ignored rather than written.
        if (value != null) {
            buffer.append(value);
        }
    }

    /**
     * Write a portion of a character array to the <code>StringBuilder</code>.
     *
     * @param value The value to write
     * @param offset The index of the first character
     * @param length The number of characters to write
     */
    @Override
    public void write(char[] value, int offset, int length) {
        // A null array is ignored; offset and length must still fit the array.
        if (value != null) {
            buffer.append(value, offset, length);
        }
    }

    /**
     * Returns {@link StringBuilder#toString()}.
     *
     * @return The contents of the <code>StringBuilder</code>
     */
    @Override
    public String toString() {
        // Copies the current contents; later writes do not change the returned string.
        return buffer.toString();
    }

}
