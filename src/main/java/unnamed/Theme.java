/*
 * Three theme variants, which ThemeUtils maps from the theme's name attribute.
 */
package unnamed;

public enum Theme {
    LIGHT(),
    DARK(),
    BLACK()
}
