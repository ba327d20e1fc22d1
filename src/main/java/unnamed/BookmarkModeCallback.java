/*
 * Shows a bookmarks screen while a support-library action mode is open. Starting the mode pushes a
 * BookmarkFragment into the activity's container as a back stack entry and hides the editor stack.
 * Ending the mode shows the editors again and pops that entry. The mode offers no menu actions.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.fragment.BookmarkFragment;

public class BookmarkModeCallback implements ActionMode.Callback {

    /**
     * Created on the first start and kept, so every later start of the mode adds this same
     * instance again.
     */
    private BookmarkFragment bookmarkFragment;

    private final MainActivity activity;

    public BookmarkModeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.bookmarks);
        mode.setSubtitle((CharSequence) null);
        mode.setTag((Object) "bookmark_mode");

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        if (bookmarkFragment == null) {
            bookmarkFragment = new BookmarkFragment();
        }

        ft.add(R.id.container, bookmarkFragment);
        activity.getEditorStack().setVisibility(View.GONE);

        // 0 selects no transition animation; the back stack entry is what lets onDestroyActionMode
        // undo this add with a single pop.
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
