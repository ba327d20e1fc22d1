/*
 * Fills the main activity's options menu with three action items, File, Edit and More, each backed
 * by a MenuAction set as the item's action provider. Every icon is tinted with the theme's
 * textColor2 colour, and all three are always shown as action items.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.draravel.edit.activity.MainActivity;

public class MainMenuBuilder {

    private MainActivity activity;
    private int iconColor;

    public MainMenuBuilder(MainActivity activity) {
        this.activity = activity;
        // Resolved once here, so the colour reflects the activity's theme at construction time.
        this.iconColor = ThemeUtils.getThemeAttrData(activity, R.attr.textColor2);
    }

    public void populateMenu(Menu menu) {
        int showAsActionFlags;
        boolean allowActionItemText = activity.getResources().getBoolean(R.bool.allowActionItemText);
        // When the resource allows text beside icons, WITH_TEXT is added to ALWAYS so the title
        // shows next to the icon.
        if (allowActionItemText) {
            showAsActionFlags = MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS;
        } else {
            showAsActionFlags = MenuItem.SHOW_AS_ACTION_ALWAYS;
        }

        MenuItem fileItem;
        if (allowActionItemText) {
            // In this mode the title gets a leading space; the More item below never does.
            fileItem = menu.add(" " + activity.getString(R.string.file));
        } else {
            fileItem = menu.add(R.string.file);
        }
        MenuAction fileMenuAction = new FileMenuAction(activity);
        Drawable menuDrawable = DrawableUtils.getDrawable(activity, fileMenuAction.getIconRes());
        // SRC_ATOP paints the colour over the drawable's opaque pixels only, keeping its shape.
        menuDrawable.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
        fileItem.setIcon(menuDrawable);
        // The action provider supplies the item's behaviour; MenuItemCompat lets this work through
        // the support library on older platform versions.
        MenuItemCompat.setActionProvider(fileItem, fileMenuAction);
        MenuItemCompat.setShowAsAction(fileItem, showAsActionFlags);

        MenuItem editItem;
        if (allowActionItemText) {
            editItem = menu.add(" " + activity.getString(R.string.edit));
        } else {
            editItem = menu.add(R.string.edit);
        }
        MenuAction updateMenuAction = new EditMenuAction(activity);
        menuDrawable = DrawableUtils.getDrawable(activity, updateMenuAction.getIconRes());
        menuDrawable.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
        editItem.setIcon(menuDrawable);
        MenuItemCompat.setActionProvider(editItem, updateMenuAction);
        MenuItemCompat.setShowAsAction(editItem, showAsActionFlags);

        MenuItem item = menu.add(R.string.more);
        MenuAction more = new EditorOverflowMenu(activity);
        menuDrawable = DrawableUtils.getDrawable(activity, more.getIconRes());
        menuDrawable.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
        item.setIcon(menuDrawable);
        MenuItemCompat.setActionProvider(item, more);
        MenuItemCompat.setShowAsAction(item, showAsActionFlags);
    }
}
