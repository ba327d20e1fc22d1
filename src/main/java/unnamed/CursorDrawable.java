package unnamed;

/**
 * Receives the caret and selection positions that SelectableTextView computes, in view pixels, to
 * paint them.
 */
public interface CursorDrawable {

    /**
     * The caret line starts at (x, y); negative values mean no caret.
     */
    void setCursor(float x, float y, float lineHeight);

    /**
     * The selection runs from (x1, y1) to (x2, y2), each the top of its line.
     */
    void setSelection(float x1, float y1, float x2, float y2, float lineHeight);
}
