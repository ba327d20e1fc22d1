package unnamed;

/**
 * Editor measures shared by all views.
 */
public class EditorSettings {

    /**
     * Pixel width of a tab (four spaces), as the last configured renderer measured it.
     */
    public static float spaceWidth;
}
