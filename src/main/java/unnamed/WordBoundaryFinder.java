package unnamed;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * BreakIterator wrapper
 *
 * @see android.text.method.WordIterator
 * @see java.text.BreakIterator
 */
public class WordBoundaryFinder {
    private BreakIterator breaker;
    private String text;
    private int offset;

    public WordBoundaryFinder() {
        this(Locale.getDefault());
    }

    public WordBoundaryFinder(Locale locale) {
        breaker = BreakIterator.getWordInstance(locale);
    }

    /**
     * Copies only 50 characters either side of the range, clamped to the content. Later positions
     * must lie inside that window and are mapped through offset.
     */
    public void setRange(LineTrackingText content, int start, int end) {
        // For example, start 120 gives offset 70, so position 130 is index 60 of the copy.
        offset = Math.max(0, start - 50);
        int last = Math.min(content.length(), end + 50);
        text = content.substring(offset, last);
        breaker.setText(text);
    }

    /* Methods below forward to BreakIterator */

    public int previousWordStart(int pos) {
        // Steps back through boundaries until one starts with a letter or digit; DONE when the
        // window holds none.
        int idx = pos - offset;
        do {
            idx = breaker.preceding(idx);
            if (idx == BreakIterator.DONE)
                return BreakIterator.DONE;
        } while (!isWordStartAt(idx));
        return idx + offset;
    }

    public int nextWordEnd(int pos) {
        int idx = pos - offset;
        do {
            // Steps forward until a boundary follows a letter or digit.
            idx = breaker.following(idx);
            if (idx == BreakIterator.DONE)
                return BreakIterator.DONE;
        } while (!isWordEndAt(idx));

        return idx + offset;
    }

    /**
     * Return true if the character before the position is a letter or digit.
     */
    private boolean isWordEndAt(int i) {
        return  i >= 1 && i <= text.length() && Character.isLetterOrDigit(text.codePointBefore((i)));
    }

    /**
     * Return true if the character at the position is a letter or digit.
     */
    private boolean isWordStartAt(int i) {
        return i >= 0 && i < text.length() && Character.isLetterOrDigit(text.codePointAt(i));
    }
}
