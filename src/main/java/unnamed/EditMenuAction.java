package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import java.util.List;

/**
 * The toolbar's Edit menu: undo, redo, select all, cut, copy and paste on the active editor.
 * Undo and redo run the editor's command stack as the Ctrl+Z and Ctrl+Y keys do; cut, copy and
 * paste send the Ctrl+X, Ctrl+C and Ctrl+V shortcuts that the focused text view handles.
 */
public class EditMenuAction extends MenuAction {
    public EditMenuAction(MainActivity activity) {
        super(activity, R.drawable.ic_edit_24dp);
    }

    @Override
    protected void populateItems(List<EditorMenuItem> items) {
        items.add(new EditorMenuItem(activity, R.string.undo, R.drawable.l_undo, R.drawable.d_undo) {
            @Override
            public boolean isEnabled() {
                TextEditor editor = getActiveEditor();
                return editor != null && editor.isEditable() && editor.getCommandStack().canUndo();
            }

            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    getActiveEditor().getCommandStack().undo();
                }
            }
        });
        items.add(new EditorMenuItem(activity, R.string.redo, R.drawable.l_redo, R.drawable.d_redo) {
            @Override
            public boolean isEnabled() {
                TextEditor editor = getActiveEditor();
                return editor != null && editor.isEditable() && editor.getCommandStack().canRedo();
            }

            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    getActiveEditor().getCommandStack().redo();
                }
            }
        });
        items.add(new EditorMenuItem(activity, R.string.select_all, R.drawable.l_select_all, R.drawable.d_select_all) {
            @Override
            public void onClick(View v) {
                TextEditor editor = getActiveEditor();
                if (editor != null) {
                    editor.selectAll();
                }
            }
        });
        items.add(new EditorMenuItem(activity, R.string.cut, R.drawable.l_cut, R.drawable.d_cut) {
            @Override
            public void onClick(View v) {
                sendShortcut(KeyEvent.KEYCODE_X);
            }
        });
        items.add(new EditorMenuItem(activity, R.string.copy, R.drawable.l_copy, R.drawable.d_copy) {
            @Override
            public void onClick(View v) {
                sendShortcut(KeyEvent.KEYCODE_C);
            }
        });
        items.add(new EditorMenuItem(activity, R.string.paste, R.drawable.l_paste, R.drawable.d_paste) {
            @Override
            public void onClick(View v) {
                sendShortcut(KeyEvent.KEYCODE_V);
            }
        });
    }

    private TextEditor getActiveEditor() {
        return activity.getEditorStack().getActiveEditor();
    }

    /**
     * Sends Ctrl+key to the focused view inside the active editor; the read-only checks stay the
     * text view's own.
     */
    private void sendShortcut(int keyCode) {
        TextEditor editor = getActiveEditor();
        if (editor != null) {
            editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
        }
    }
}
