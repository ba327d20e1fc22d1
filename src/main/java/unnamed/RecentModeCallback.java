package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.fragment.RecentFragment;

public class RecentModeCallback implements ActionModeCallback {

    private RecentFragment recentFragment;

    private final MainActivity activity;

    public RecentModeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.a(AppResources.StringIds.recent);
        mode.a((CharSequence) null);
        mode.a((Object) "recent_mode");

        FragmentTransaction ft = activity.g().a();

        // Created once and reused each time this mode opens, so the fragment keeps its instance
        // across openings.
        if (recentFragment == null) {
            recentFragment = new RecentFragment();
        }

        ft.a(AppResources.IdRes.container, recentFragment);
        // Hides the editors while the recent list occupies the container.
        activity.getEditorStack().setVisibility(View.GONE);

        ft.a(0);
        ft.a((String) null);
        ft.c();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The editors are shown again first, so they come back even if the call below throws. Any
        // error from that call is ignored.
        activity.getEditorStack().setVisibility(View.VISIBLE);
        FragmentManager fm = activity.g();
        try {
            fm.c();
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
