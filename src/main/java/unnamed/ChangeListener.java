/*
 * A no-argument callback that UndoManager fires whenever its undo state changes.
 */
package unnamed;

public interface ChangeListener {
    void onChanged();
}
