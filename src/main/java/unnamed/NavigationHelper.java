package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.draravel.edit.activity.HelpActivity;
import com.draravel.edit.activity.StorageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the navigation drawer of the main screen and of the file screens: the storages (internal
 * storage, the SD card when there is one, the saved network accounts and "add storage"), the
 * bookmarks, and exit. The main screen also gets recent files, bookmarks and settings. The items
 * with fixed ids (menu_recent, menu_bookmarks, menu_settings, menu_exit) are handled by the
 * activity itself; every other item goes to handleMenuItem.
 */
public class NavigationHelper {

    /**
     * Sections in drawer order; items of a lower order come first whatever the order of building.
     */
    private static final int ORDER_MAIN = 0;
    private static final int ORDER_STORAGE = 1;
    private static final int ORDER_BOOKMARKS = 2;
    private static final int ORDER_OTHER = 3;

    /**
     * Top-level items of different groups are set apart by a divider.
     */
    private static final int GROUP_MAIN = 1;
    private static final int GROUP_OTHER = 2;

    /**
     * StorageActivity's request code; its "path" result comes back to the activity's
     * onActivityResult.
     */
    private static final int REQUEST_STORAGE = 5;

    /**
     * The location (local path or account address) of each storage and bookmark item.
     */
    private final Map<MenuItem, String> locations = new HashMap<MenuItem, String>();

    private SubMenu storageMenu;
    private SubMenu bookmarkMenu;
    private MenuItem bookmarkHeader;
    private MenuItem addStorageItem;

    /**
     * Draws the theme's topShadow over the top edge of the drawer.
     */
    public void applyTopShadow(NavigationView view) {
        int shadowRes = ThemeUtils.getThemeAttrResourceId(view.getContext(), R.attr.topShadow);
        if (shadowRes != 0) {
            view.setForeground(DrawableUtils.getDrawable(view.getContext(), shadowRes));
        }
    }

    /**
     * Builds the whole drawer menu anew. isMain adds recent files, bookmarks and settings, which
     * only the main screen handles.
     */
    public void setupMenu(Activity activity, NavigationView view, NetworkDao networks, boolean isMain) {
        Menu menu = view.getMenu();
        menu.clear();
        locations.clear();
        bookmarkMenu = null;
        bookmarkHeader = null;

        if (isMain) {
            menu.add(GROUP_MAIN, R.id.menu_recent, ORDER_MAIN, R.string.recent);
            menu.add(GROUP_MAIN, R.id.menu_bookmarks, ORDER_MAIN, R.string.bookmarks)
                    .setIcon(R.drawable.ic_star_on_24dp);
        }

        storageMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, ORDER_STORAGE, R.string.storage_manager);
        fillStorageMenu(activity, networks);

        if (isMain) {
            menu.add(GROUP_OTHER, R.id.menu_settings, ORDER_OTHER, R.string.settings);
            menu.add(GROUP_OTHER, Menu.NONE, ORDER_OTHER, R.string.help).setIntent(new Intent(activity, HelpActivity.class));
        }
        menu.add(GROUP_OTHER, R.id.menu_exit, ORDER_OTHER, R.string.exit);
    }

    /**
     * Lists the storages again, e.g. after StorageActivity added or removed an account.
     */
    public void updateStorageMenu(Activity activity, NavigationView view, NetworkDao networks, boolean isMain) {
        if (storageMenu == null) {
            setupMenu(activity, view, networks, isMain);
            return;
        }

        for (int i = 0; i < storageMenu.size(); i++) {
            locations.remove(storageMenu.getItem(i));
        }
        storageMenu.clear();
        fillStorageMenu(activity, networks);
    }

    /**
     * Lists the bookmarks again; the section is hidden while there are none.
     */
    public void updateBookmarksMenu(NavigationView view, BookmarkDao bookmarks) {
        Context context = view.getContext();
        if (bookmarkMenu == null) {
            bookmarkMenu = view.getMenu().addSubMenu(Menu.NONE, Menu.NONE, ORDER_BOOKMARKS,
                    R.string.bookmarks);
            bookmarkHeader = bookmarkMenu.getItem();
        } else {
            for (int i = 0; i < bookmarkMenu.size(); i++) {
                locations.remove(bookmarkMenu.getItem(i));
            }
            bookmarkMenu.clear();
        }

        List<BookmarkEntry> entries = bookmarks.getBookmarks();
        for (int i = 0; i < entries.size(); i++) {
            BookmarkEntry entry = entries.get(i);
            MenuItem item = bookmarkMenu.add(Menu.NONE, Menu.NONE, i, entry.getName())
                    .setIcon(SourceResolver.iconFor(context, entry.path));
            locations.put(item, entry.path);
        }
        bookmarkHeader.setVisible(!entries.isEmpty());
    }

    /**
     * A storage or bookmark item hands its location to the activity's StringCallback.onResult;
     * "add storage" starts StorageActivity for request 5.
     */
    public void handleMenuItem(Activity activity, MenuItem item) {
        if (item.getIntent() != null) {
            activity.startActivity(item.getIntent());
            return;
        }
        if (item == addStorageItem) {
            activity.startActivityForResult(new Intent(activity, StorageActivity.class), REQUEST_STORAGE);
            return;
        }

        String location = locations.get(item);
        if (location != null && activity instanceof StringCallback) {
            ((StringCallback) activity).onResult(location);
        }
    }

    /**
     * Same order as StorageActivity: internal storage, the SD card if one is reported, the
     * network accounts, then "add storage".
     */
    private void fillStorageMenu(Activity activity, NetworkDao networks) {
        int order = 0;
        MenuItem item = storageMenu.add(Menu.NONE, Menu.NONE, order++, R.string.internal_storage)
                .setIcon(R.drawable.ic_phone_24dp);
        locations.put(item, Environment.getExternalStorageDirectory().getPath());

        String externalStorage = FileUtils.getExternalStoragePath(activity);
        if (!TextUtils.isEmpty(externalStorage)) {
            item = storageMenu.add(Menu.NONE, Menu.NONE, order++, FileUtils.getExternalStorageLabel(activity))
                    .setIcon(R.drawable.ic_sd_24dp);
            locations.put(item, externalStorage);
        }

        for (NetworkAccount account : networks.getAllNetworks()) {
            item = storageMenu.add(Menu.NONE, Menu.NONE, order++, account.accountName)
                    .setIcon(account.getIconRes());
            locations.put(item, account.getAddress());
        }

        addStorageItem = storageMenu.add(Menu.NONE, Menu.NONE, order, R.string.add_storage)
                .setIcon(R.drawable.ic_add_24dp);
    }
}
