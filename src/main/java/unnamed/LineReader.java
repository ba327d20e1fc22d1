package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads text line by line. A line's terminator ("\n", "\r" or "\r\n") is not part of the line
 * and stays unread until the next line is asked for. When no line follows it, readLine returns
 * null and the terminator is still there for read(), so the caller can tell whether the text
 * ended with a line break.
 */
public class LineReader implements Closeable {

    private final Reader in;
    private final char[] buffer;
    private int position;
    private int limit;

    /**
     * The terminator of the last line returned, from terminatorStart to terminatorEnd while unread.
     */
    private final char[] terminator = new char[2];
    private int terminatorStart;
    private int terminatorEnd;
    /** The terminator of the first line, or null while no line has ended with one. */
    private String firstLineBreak;

    public LineReader(Reader in, int bufferSize) {
        this.in = in;
        this.buffer = new char[bufferSize];
    }

    /**
     * Returns the next line without its terminator, or null at the end of the text.
     */
    public String readLine() throws IOException {
        if (terminatorStart < terminatorEnd) {
            if (!fill()) {
                // Only the terminator is left: keep it for read().
                return null;
            }
            terminatorStart = terminatorEnd = 0;
        }
        if (!fill()) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        while (fill()) {
            int i = position;
            while (i < limit && buffer[i] != '\n' && buffer[i] != '\r') {
                i++;
            }
            line.append(buffer, position, i - position);
            if (i < limit) {
                char c = buffer[i];
                position = i + 1;
                terminatorStart = 0;
                terminator[0] = c;
                terminatorEnd = 1;
                if (c == '\r' && fill() && buffer[position] == '\n') {
                    terminator[1] = '\n';
                    terminatorEnd = 2;
                    position++;
                }
                if (firstLineBreak == null) {
                    firstLineBreak = new String(terminator, 0, terminatorEnd);
                }
                return line.toString();
            }
            position = limit;
        }
        // The last line has no terminator.
        return line.toString();
    }

    /**
     * Returns the next character, starting with an unread line terminator, or -1 at the end of
     * the text.
     */
    public int read() throws IOException {
        if (terminatorStart < terminatorEnd) {
            return terminator[terminatorStart++];
        }
        if (!fill()) {
            return -1;
        }
        return buffer[position++];
    }

    /**
     * The terminator ("\n", "\r" or "\r\n") of the first line read, or null when none had one.
     */
    public String getFirstLineBreak() {
        return firstLineBreak;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /**
     * Makes sure unread characters are buffered; false at the end of the text.
     */
    private boolean fill() throws IOException {
        while (position >= limit) {
            int count = in.read(buffer, 0, buffer.length);
            if (count < 0) {
                return false;
            }
            position = 0;
            limit = count;
        }
        return true;
    }
}
