package unnamed;

import android.view.View;

import com.draravel.edit.activity.MainActivity;

import java.util.List;

/**
 * The toolbar's File menu: new, open, save, save as and close, each run by the main screen.
 */
public class FileMenuAction extends MenuAction {
    public FileMenuAction(MainActivity activity) {
        super(activity, R.drawable.ic_folder_24dp);
    }

    @Override
    protected void populateItems(List<EditorMenuItem> items) {
        items.add(new EditorMenuItem(activity, R.string.new_file, R.drawable.l_new, R.drawable.d_new) {
            @Override
            public void onClick(View v) {
                // A document with no source opens in a new untitled tab.
                FileMenuAction.this.activity.openFile(new FileDocument(FileMenuAction.this.activity));
            }
        });
        items.add(new EditorMenuItem(activity, R.string.open_file, R.drawable.l_open, R.drawable.d_open) {
            @Override
            public void onClick(View v) {
                // With no path, the open screen starts at its own initial folder.
                FileMenuAction.this.activity.onResult(null);
            }
        });
        items.add(new EditorMenuItem(activity, R.string.save, R.drawable.l_save, R.drawable.d_save) {
            @Override
            public void onClick(View v) {
                FileMenuAction.this.activity.saveFile(null);
            }
        });
        items.add(new EditorMenuItem(activity, R.string.save_as, R.drawable.l_save_as, R.drawable.d_save_as) {
            @Override
            public void onClick(View v) {
                FileMenuAction.this.activity.showSaveDialog(null);
            }
        });
        items.add(new EditorMenuItem(activity, R.string.close, R.drawable.l_close, R.drawable.d_close) {
            @Override
            public void onClick(View v) {
                FileMenuAction.this.activity.closeFile();
            }
        });
    }
}
