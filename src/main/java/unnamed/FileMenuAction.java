package unnamed;

import android.view.View;

import com.draravel.edit.activity.MainActivity;

import java.util.List;

/**
 * The toolbar's File menu: new, open, save, save as and close, each run by the main screen.
 */
public class FileMenuAction extends MenuAction {
    public FileMenuAction(MainActivity activity) {
        super(activity, AppResources.DrawableIds.ic_folder_24dp);
    }

    @Override
    protected void populateItems(List<EditorMenuItem> items) {
        items.add(new EditorMenuItem(activity, AppResources.StringIds.new_file, AppResources.DrawableIds.l_new, AppResources.DrawableIds.d_new) {
            @Override
            public void onClick(View v) {
                // A document with no source opens in a new untitled tab.
                FileMenuAction.this.activity.openFile(new FileDocument(FileMenuAction.this.activity));
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.open_file, AppResources.DrawableIds.l_open, AppResources.DrawableIds.d_open) {
            @Override
            public void onClick(View v) {
                // With no path, the open screen starts at its own initial folder.
                FileMenuAction.this.activity.onResult(null);
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.save, AppResources.DrawableIds.l_save, AppResources.DrawableIds.d_save) {
            @Override
            public void onClick(View v) {
                FileMenuAction.this.activity.saveFile(null);
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.save_as, AppResources.DrawableIds.l_save_as, AppResources.DrawableIds.d_save_as) {
            @Override
            public void onClick(View v) {
                FileMenuAction.this.activity.showSaveDialog(null);
            }
        });
        items.add(new EditorMenuItem(activity, AppResources.StringIds.close, AppResources.DrawableIds.l_close, AppResources.DrawableIds.d_close) {
            @Override
            public void onClick(View v) {
                FileMenuAction.this.activity.closeFile();
            }
        });
    }
}
