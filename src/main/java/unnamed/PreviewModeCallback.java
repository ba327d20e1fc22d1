/*
 * Opens a preview screen inside an action mode. Starting the mode adds a PreviewFragment to the
 * container as a back stack entry and hides the editor stack; ending it restores the editors and
 * pops the entry. When an editor file is active, its URI becomes the subtitle and the preview is
 * logged with the file's extension.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.fragment.PreviewFragment;

public class PreviewModeCallback implements ActionMode.Callback {

    private PreviewFragment previewFragment;

    private final MainActivity activity;

    public PreviewModeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.preview);
        mode.setTag((Object) "preview_mode");

        // With no active file the subtitle is left as it is and nothing is logged.
        FileDocument file = activity.getEditorStack().getActiveFile();
        if (file != null) {
            mode.setSubtitle(file.getUri());

            // log it
            AnalyticsTracker.logEvent(activity, "file preview", "preview", FileUtils.getFileExtension(file.getName()));
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // The fragment is created once and reused by every later start of this mode.
        if (previewFragment == null) {
            previewFragment = new PreviewFragment();
        }

        ft.add(R.id.container, previewFragment);
        activity.getEditorStack().setVisibility(View.GONE);

        ft.setTransition(0);
        ft.addToBackStack((String) null);
        ft.commit();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.getEditorStack().setVisibility(View.VISIBLE);
        FragmentManager fm = activity.getSupportFragmentManager();
        try {
            // Any failure of the pop is swallowed, so ending the mode never throws from here.
            fm.popBackStack();
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

}
