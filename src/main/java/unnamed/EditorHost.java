package unnamed;

/**
 * A view that shows a LineTrackingText and is told when the text or its renderer changed.
 */
public interface EditorHost {

    /**
     * The layout is no longer valid: measure and draw again.
     */
    void invalidateLayout();
}
