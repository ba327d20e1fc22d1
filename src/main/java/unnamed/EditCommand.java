package unnamed;

import com.draravel.edit.view.TextEditor;

/**
 * A reversible edit. Both operations may finish asynchronously and report only through the
 * callback.
 */
public abstract class EditCommand {

    EditCommand() {}

    /**
     * Applies this edit to the editor.
     */
    abstract void applyEdit(TextEditor editor, EditCallback callback);

    /**
     * Reverts this edit in the editor.
     */
    abstract void revertEdit(TextEditor editor, EditCallback callback);

    /**
     * Tries to merge the given command into this one.
     *
     * @return true if the merge was successful; this default never merges
     */
    public boolean mergeWith(EditCommand cmd) {
        return false;
    }
}
