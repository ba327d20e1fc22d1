package unnamed;

import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.draravel.edit.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Action provider of a toolbar item that opens a sub menu. The sub menu is rebuilt each time it
 * opens from the rows that populateItems gives, so each row's enabled state is current.
 */
public abstract class MenuAction extends ActionProvider {
    protected final MainActivity activity;
    private final int iconRes;

    /**
     * @param activity the main screen the rows act on
     * @param iconRes  drawable of the toolbar item
     */
    public MenuAction(MainActivity activity, int iconRes) {
        super(activity);
        this.activity = activity;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Adds the rows of the sub menu, in the order they are shown.
     */
    protected abstract void populateItems(List<EditorMenuItem> items);

    /**
     * Empties the sub menu and adds one entry per row: its title, its icon for the current theme,
     * its enabled state, and a click that runs the row.
     */
    public void buildMenu(SubMenu menu) {
        menu.clear();
        List<EditorMenuItem> items = new ArrayList<EditorMenuItem>();
        populateItems(items);
        for (final EditorMenuItem item : items) {
            MenuItem menuItem = menu.add(item.getTitleRes());
            menuItem.setIcon(item.getIconRes());
            menuItem.setEnabled(item.isEnabled());
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    item.onClick(null);
                    return true;
                }
            });
        }
    }

    @Override
    public View onCreateActionView() {
        // No view of its own: the toolbar shows the item's icon and opens the sub menu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        buildMenu(subMenu);
    }
}
