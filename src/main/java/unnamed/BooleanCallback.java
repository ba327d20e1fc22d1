/*
 * Callback that receives an on or off state when something is toggled.
 */
package unnamed;

public interface BooleanCallback {

    void onToggled(boolean enabled);
}
