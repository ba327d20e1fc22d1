/*
 * One undoable text change: at position, oldText was replaced by newText. applyEdit performs the
 * replacement and revertEdit swaps it back, each reporting through the callback, and mergeWith
 * folds a following one-character typing or backspace step into this action.
 */
package unnamed;

import com.draravel.edit.view.TextEditor;

public class TextEditAction extends EditCommand {

    private int position;
    private String oldText;
    private String newText;

    public TextEditAction(int position, String oldText, String newText) {
        this.position = position;
        this.oldText = oldText;
        this.newText = newText;
    }

    @Override
    void applyEdit(TextEditor editor, EditCallback callback) {
        try {
            LineTrackingText fileText = editor.getText();
            if (fileText != null) {
                // Replaces oldText.length() characters from position with newText; a missing text
                // buffer is skipped but still reported as success.
                fileText.replace(position, position + oldText.length(), newText, 0, newText.length());
            }
            callback.onSuccess();
        } catch (Throwable e) {
            callback.onError(e);
        }
    }

    @Override
    void revertEdit(TextEditor editor, EditCallback callback) {
        try {
            LineTrackingText fileText = editor.getText();
            if (fileText != null) {
                // The span to undo is newText's length, because that is what now sits at position.
                fileText.replace(position, position + newText.length(), oldText, 0, oldText.length());
            }

            callback.onSuccess();
        } catch (Throwable e) {
            callback.onError(e);
        }
    }

    @Override
    public boolean mergeWith(EditCommand old) {
        if (!(old instanceof TextEditAction))
            return false;

        TextEditAction oldAction = (TextEditAction) old;

        // Here the argument is the edit that follows this one: e.g. this deleted "b" at 5 and the
        // argument deleted "a" at 4, so this becomes deleting "ab" at 4.
        if (oldAction.newText.length() == 0 && oldAction.oldText.length() == 1) {// single character removed
            if (newText.length() == 0) {
                if (position - oldAction.position == 1) {// backspace
                    position = oldAction.position;
                    oldText = oldAction.oldText + oldText;
                    return true;
                }
            }
        } else if (oldAction.newText.length() == 1 && oldAction.oldText.length() == 0) {    // insert
            if (oldText.length() == 0) {
                // Typing right after this insertion extends it: this inserted "he" at 10 and the
                // argument inserted "y" at 12, giving "hey" at 10.
                if (oldAction.position == position + newText.length()) {
                    newText = newText + oldAction.newText;
                    return true;
                }
            }
        }

        return false;
    }
}
