package unnamed;

import com.draravel.edit.view.TextEditor;

import java.util.Stack;

/**
 * undoStack holds applied commands and redoStack holds reverted ones. undo() reverts and redo()
 * re-applies, as documented on each.
 */
public class UndoManager {

    private ChangeListener listener;
    private Stack<EditCommand> redoStack = new Stack<>();
    private Stack<EditCommand> undoStack = new Stack<>();
    /**
     * undoStack size at the last save. After markDirty, -1 never equals a size, so the
     * content reads as modified until markSaved or reset.
     */
    private int savedDepth = 0;
    /**
     * True while a command runs asynchronously; pushCommand drops commands during that time.
     */
    private boolean busy = false;
    private final TextEditor editor;

    public UndoManager(TextEditor editor) {
        this.editor = editor;
    }

    /**
     * @return true if the content is modified, false otherwise
     */
    public boolean isModified() {
        // Example: saved at depth 3, one push gives 4, which is modified; one revert returns to 3,
        // which is unmodified.
        return undoStack.size() != savedDepth;
    }

    /** The name the editor stack and the activity call isModified by. */
    public boolean isDirty() {
        return isModified();
    }

    /**
     * Records the current state as the saved one
     */
    public void markSaved() {
        savedDepth = undoStack.size();
        notifyChanged();
    }

    /**
     * Tell the manager that the saved marker is no longer valid
     */
    public void markDirty() {
        savedDepth = -1;
        notifyChanged();
    }

    /**
     * set a change listener to monitor the list status
     */
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the most recently reverted command again.
     * On failure the error is shown and the command is put back.
     */
    public void redo() {
        if (!canRedo()) {
            return;
        }

        busy = true;
        final EditCommand command = redoStack.pop();
        command.applyEdit(this.editor, new EditCallback() {
            @Override
            public void onSuccess() {
                undoStack.push(command);
                busy = false;
                notifyChanged();
            }

            @Override
            public void onError(Throwable error) {
                FileUtils.showErrorResource(editor.getContext(), R.string.operation_failed, error, true);

                // On failure the command returns to its stack, so no change is notified.
                redoStack.push(command);
                busy = false;
            }
        });
    }

    /**
     * Reverts the most recently pushed command.
     * On failure the error is shown and the command is put back.
     */
    public void undo() {
        if (!canUndo()) {
            return;
        }

        busy = true;
        final EditCommand action = undoStack.pop();
        action.revertEdit(this.editor, new EditCallback() {
            @Override
            public void onSuccess() {
                redoStack.push(action);
                busy = false;
                notifyChanged();
            }

            @Override
            public void onError(Throwable error) {
                FileUtils.showErrorResource(editor.getContext(), R.string.operation_failed, error, true);

                undoStack.push(action);
                busy = false;
            }
        });
    }

    /**
     * @return true if there are reverted commands to apply again
     */
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * @return true if there are pushed commands to revert
     */
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * Records a new command. While the content is modified, it is first
     * offered to the latest command for merging; otherwise it is pushed.
     * Commands waiting to be applied again are dropped.
     * Ignored while a command is running.
     */
    public void pushCommand(EditCommand command) {
        if (command == null || busy) {
            return;
        }

        // The saved state lies among the reverted commands, which are about to be dropped.
        if (savedDepth > undoStack.size()) {
            savedDepth = -1;
        }
        // Merging happens only while modified, so a command pushed right after a save never folds
        // into the saved-state command.
        if (undoStack.isEmpty() || !isModified()) {
            undoStack.push(command);
        } else {
            if (!undoStack.peek().mergeWith(command)) {
                undoStack.push(command);
            }
        }
        // A new edit invalidates the commands waiting to be re-applied.
        redoStack.clear();
        notifyChanged();
    }

    /**
     * reset and clear undo/redo list
     */
    public void reset() {
        redoStack.clear();
        undoStack.clear();
        // An empty history counts as saved.
        savedDepth = 0;
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }
}
