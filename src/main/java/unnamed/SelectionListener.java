package unnamed;

/**
 * Listener for selection changes of a LineTrackingText.
 */
public interface SelectionListener {

    /**
     * Called after the selection start or end span is set without SPAN_INTERMEDIATE; both are
     * character offsets, equal when there is only a caret.
     */
    void onSelectionChanged(int selStart, int selEnd);
}
