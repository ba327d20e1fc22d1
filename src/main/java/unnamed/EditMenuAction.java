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
        super(activity, AppResources.DrawableIds.ic_edit_24dp);
    }

    @Override
    protected void populateItems(List<EditorMenuItem> items) {
        items.add(new EditorMenuItem(activity, AppResources.StringIds.undo, AppResources.DrawableIds.l_undo, AppResources.DrawableIds.d_undo) {
            @Override
            public boolean isEnabled() {
                TextEditor editor = getActiveEditor();
                return editor != null && editor.canUndo() && editor.getCommandStack().canUndo();
            }

            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    getActiveEditor().getCommandStack().undo();
                }
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.redo, AppResources.DrawableIds.l_redo, AppResources.DrawableIds.d_redo) {
            @Override
            public boolean isEnabled() {
                TextEditor editor = getActiveEditor();
                return editor != null && editor.canUndo() && editor.getCommandStack().canRedo();
            }

            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    getActiveEditor().getCommandStack().redo();
                }
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.select_all, AppResources.DrawableIds.l_select_all, AppResources.DrawableIds.d_select_all) {
            @Override
            public void onClick(View v) {
                TextEditor editor = getActiveEditor();
                if (editor != null) {
                    editor.selectAll();
                }
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.cut, AppResources.DrawableIds.l_cut, AppResources.DrawableIds.d_cut) {
            @Override
            public void onClick(View v) {
                sendShortcut(KeyEvent.KEYCODE_X);
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.copy, AppResources.DrawableIds.l_copy, AppResources.DrawableIds.d_copy) {
            @Override
            public void onClick(View v) {
                sendShortcut(KeyEvent.KEYCODE_C);
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.paste, AppResources.DrawableIds.l_paste, AppResources.DrawableIds.d_paste) {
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
