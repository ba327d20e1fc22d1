/*
 * Main editing screen: it hosts an EditorStack of open documents beside a navigation drawer and
 * routes saving, closing, search, shortcuts and shared text to the active editor. On creation it
 * restores documents from saved instance state, then from the persisted last session, and
 * otherwise opens the launching intent. onSaveInstanceState writes dirty buffers to numbered cache
 * files and stores path/cache pairs that onCreate reads back, while finish stores source paths as
 * a JSON array for a later session resume. Settings, open and save-as screens report back through
 * onActivityResult by request code. currentMode tracks the support action mode and controls the
 * accessory bar, and restoring with pendingIntent holds back incoming intents until the
 * asynchronous restore completes.
 */
package com.draravel.edit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.edit.view.EditorStack;
import com.draravel.edit.view.TextEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.BaseDialog;
import unnamed.BookmarkModeCallback;
import unnamed.BooleanCallback;
import unnamed.EditDatabaseHelper;
import unnamed.EditorPlugin;
import unnamed.FileDocument;
import unnamed.FileEntry;
import unnamed.FileUtils;
import unnamed.LanguageSupport;
import unnamed.LineTrackingText;
import unnamed.LoadingAsyncTask;
import unnamed.MainMenuBuilder;
import unnamed.NavigationHelper;
import unnamed.NetworkDao;
import unnamed.PerTaskExecutor;
import unnamed.PreviewModeCallback;
import unnamed.R;
import unnamed.RecentFileDao;
import unnamed.RecentModeCallback;
import unnamed.RemoteConnectionManager;
import unnamed.RootShell;
import unnamed.SearchDialog;
import unnamed.SourceResolver;
import unnamed.SuggestionPrefs;
import unnamed.SymbolBar;
import unnamed.SymbolBar.OnSymbolListener;
import unnamed.SyntaxLanguage;
import unnamed.TextFileIo;
import unnamed.ThemeUtils;
import unnamed.TokenSpan;
import unnamed.FileChangeListener;
import unnamed.StringCallback;

/**
 * Serves as the StringCallback whose onResult opens a path in OpenActivity, and as the
 * FileChangeListener that keeps the toolbar title and subtitle in step with the changed document.
 */
public class MainActivity extends DocumentActivity implements StringCallback, FileChangeListener {

    /**
     * Looked up in onCreate and used for every document operation, so it is null until onCreate
     * has set the content view.
     */
    private EditorStack editorStack;

    /**
     * One helper is shared by the recent-files and bookmarks DAOs; onDestroy closes it, and
     * getDatabaseHelper exposes it to other code.
     */
    private SQLiteOpenHelper databaseHelper;

    private RecentFileDao recentFiles;
    private NetworkDao bookmarks;

    /**
     * A value of -1 means no pending exit press; otherwise it holds the currentTimeMillis of the
     * first back press that showed the exit toast.
     */
    private long lastBackPressTime = -1;

    private MainMenuBuilder optionsMenuHelper;

    /**
     * Set in onSupportActionModeStarted and cleared in onSupportActionModeFinished; its tag
     * decides whether a drawer entry restarts a mode and whether the accessory bar is hidden.
     */
    private ActionMode currentMode;

    /**
     * Each mode callback is created once per activity and reused every time its mode is started.
     */
    private final PreviewModeCallback defaultMode = new PreviewModeCallback(
            this);
    private final RecentModeCallback recentMode = new RecentModeCallback(this);
    private final BookmarkModeCallback bookmarkMode = new BookmarkModeCallback(this);

    /**
     * Builds the drawer menu from the bookmarks DAO, and its storage section is rebuilt after open
     * and save-as results.
     */
    private NavigationHelper menuHandler;

    /**
     * Holds the caller's callback from showSaveDialog until the save-as result arrives; the
     * save-as completion calls it and then resets it to null.
     */
    private BooleanCallback saveCallback;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created on the first search request and reused for later ones.
     */
    private SearchDialog searchDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // The soft input mode is derived from the current configuration here and recomputed with
        // the new configuration in onConfigurationChanged.
        window.setSoftInputMode(FileUtils.getToolbarHeight(getResources().getConfiguration()));

        setContentView(R.layout.main);

        // init database
        databaseHelper = new EditDatabaseHelper(this);
        // Both DAOs share the one helper, and bookmarks has to exist before setupMenu below reads
        // it to build the drawer.
        recentFiles = new RecentFileDao(databaseHelper);
        bookmarks = new NetworkDao(databaseHelper);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        menuHandler = new NavigationHelper();
        menuHandler.applyTopShadow(navigationView);
        menuHandler.setupMenu(this, navigationView, bookmarks, true);

        // The listener always returns true so the tapped item is shown as selected, while the real
        // work is deferred into the Runnable below.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                // Recent and bookmark entries start their action mode only when that mode is not
                // already the active one; settings opens with request code 2; exit asks about
                // unsaved changes; any other entry goes to menuHandler.
                final Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        final int id = item.getItemId();
                        if (id == R.id.menu_recent) {
                            if (currentMode == null || !"recent_mode".equals(currentMode.getTag())) {
                                startSupportActionMode(recentMode);
                            }
                        } else if (id == R.id.menu_settings) {
                            final Intent intent = new Intent();
                            intent.setClass(MainActivity.this, SettingsActivity.class);
                            startActivityForResult(intent, 2);
                        } else if (id == R.id.menu_bookmarks) {
                            if (currentMode == null || !"bookmark_mode".equals(currentMode.getTag())) {
                                startSupportActionMode(bookmarkMode);
                            }
                        } else if (id == R.id.menu_exit) {
                            // On a positive answer the exit is handed to the application's storage
                            // plugin when one exists; without a plugin the activity simply
                            // finishes.
                            final BooleanCallback destroyCallback = new BooleanCallback() {

                                @Override
                                public void onToggled(final boolean ok) {
                                    if (ok) {
                                        if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getStorage() != null) {
                                            BaseApplication.getInstance().getStorage().onDestroy(MainActivity.this);
                                        } else {
                                            finish();
                                        }
                                    }
                                }
                            };
                            // Finishes the activity when the save step reports success; a false
                            // result leaves the screen open.
                            final BooleanCallback callback = new BooleanCallback() {

                                @Override
                                public void onToggled(final boolean saved) {
                                    if (saved) {
                                        finish();
                                    }
                                }
                            };
                            // The argument order matches the back-key path: the first callback
                            // finishes on success, the second hands the exit to the plugin or
                            // finishes.
                            getEditorStack().promptSaveChanges(callback, destroyCallback);
                        } else {
                            menuHandler.handleMenuItem(MainActivity.this, item);
                        }
                    }

                };
                // The drawer is told to close first, and the chosen action runs 300 ms later
                // through postDelayed instead of while the drawer is still on screen.
                drawerLayout.closeDrawer(navigationView);

                drawerLayout.postDelayed(action, 300);

                return true;
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both drawer transitions call finishMode, so the active mode or the options menu is
        // rebuilt and onPrepareOptionsMenu can hide or restore the action items.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                finishMode();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                finishMode();
            }
        };

        setSupportActionBar(toolbar);

        // Registering the toggle as a drawer listener is what delivers the open and closed
        // callbacks above.
        drawerLayout.addDrawerListener(drawerToggle);

        optionsMenuHelper = new MainMenuBuilder(this);

        editorStack = (EditorStack) findViewById(R.id.editor);
        // From here on the stack reports document changes to onFileChanged, which updates the
        // toolbar title.
        editorStack.setFileChangedListener(this);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The readOnly preference is inverted into the editable flag, and imeBehavior falls back
        // to the suggestion state read through SuggestionPrefs.
        editorStack.setEditable(!pref.getBoolean("readOnly", false));
        editorStack.setImeBehavior(pref.getString("imeBehavior", SuggestionPrefs.getSuggestionState(pref)));
        editorStack.setAutoCap(pref.getBoolean("autoCap", false));

        final View accessoryContainer = findViewById(R.id.accessory_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Converts 2 dp to pixels and rounds by adding 0.5 before the int cast. For example,
            // density 1.5 gives 3.0 + 0.5 = 3.5, which becomes 3, and density 2.625 gives 5.25 +
            // 0.5 = 5.75, which becomes 5. View.setScrollBarSize exists only from Jelly Bean, so
            // older systems just disable the horizontal scroll bar.
            final int scrollBarSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()) + 0.5);
            accessoryContainer.setScrollBarSize(scrollBarSize);
        } else {
            accessoryContainer.setHorizontalScrollBarEnabled(false);
        }

        // Init symbol buttons
        final LinearLayout accessoryContent = (LinearLayout) findViewById(R.id.accessory_content);
        final SymbolBar symbolBar = new SymbolBar();
        // The bar's buttons are inflated into accessoryContent, and each tap reaches onSymbol with
        // that button's text.
        symbolBar.populate(this, accessoryContent);
        symbolBar.setListener(new OnSymbolListener() {
            @Override
            public void onSymbol(final String symbol) {
                final TextEditor editor = editorStack.getActiveEditor();
                // A symbol is inserted only when the editor's isEditable() returns true. It replaces
                // the current selection, or inserts at the caret when start equals end.
                if (editor != null && editor.isEditable()) {
                    final LineTrackingText text = editor.getText();
                    if (text != null) {
                        final int selectionStart = Selection.getSelectionStart(text);
                        final int selectionEnd = Selection.getSelectionEnd(text);
                        // The full symbol string is inserted through the 0..length range of its
                        // source, so a selection from 4 to 9 becomes the symbol and a caret at 4
                        // gets it inserted there.
                        text.replace(selectionStart, selectionEnd, symbol, 0, symbol.length());
                    }
                }
            }
        });

        // Sets the bar's first state from preferences before any action mode exists.
        updateAccessoryView();

        // Collects documents from the first source that yields any: saved instance state first,
        // then the persisted session.
        final List<FileDocument> files = new ArrayList<FileDocument>();

        // Both arrays are written together by onSaveInstanceState and matched by index; if either
        // is missing or their lengths differ, nothing is restored from them.
        if (savedInstanceState != null && savedInstanceState.containsKey("param_uris") && savedInstanceState.containsKey("param_caches")) {
            final String[] uris = savedInstanceState.getStringArray("param_uris");
            final String[] caches = savedInstanceState.getStringArray("param_caches");

            if (uris != null && caches != null && uris.length == caches.length) {
                for (int i = 0; i < uris.length; i++) {
                    final String uri = uris[i];
                    final String cache = caches[i];
                    if (AppLog.debugMode) {
                        AppLog.logInfo("Restoring file from " + uri + " when cache is " + (TextUtils.isEmpty(cache) ? "null" : cache));
                    }

                    // An empty uri stands for an untitled buffer with no source. For example, the
                    // pair ("", ".../cache2") restores an untitled document whose text exists only
                    // in cache2.
                    final FileDocument file = new FileDocument(this, TextUtils.isEmpty(uri) ? null : SourceResolver.resolve(this, uri));
                    // The cache path is kept as the document's tag, and an empty entry becomes
                    // null, meaning the document has no cached text.
                    file.setTag(TextUtils.isEmpty(cache) ? null : cache);

                    files.add(file);
                }
            }
        }

        // restore session
        if (files.isEmpty() && pref.getBoolean("resumeSession", false)) {
            try {
                final String lastSession = pref.getString("lastSession", null);
                if (lastSession != null) {
                    // The session is a JSON array of path strings in the form finish writes, such
                    // as ["/sdcard/a.txt","/sdcard/b.md"]; empty entries are skipped.
                    final JSONArray array = new JSONArray(lastSession);
                    final int length = array.length();
                    for (int i = 0; i < length; i++) {
                        final String path = array.getString(i);
                        if (!TextUtils.isEmpty(path)) {
                            files.add(new FileDocument(this, SourceResolver.resolve(this, path)));
                        }
                    }
                }
            } catch (final Exception e) {
                // Any parse or resolve failure is reported, and the documents collected before the
                // failure are still loaded.
                AppLog.reportException(e);
            }
        }

        if (files.isEmpty()) {
            // With nothing to restore, the launching intent itself becomes the document, and for a
            // send intent its text is then added.
            openFile(new FileDocument(this, getIntent()));

            if (isSendIntent(getIntent())) {
                insertSharedText(getIntent());
            }
        } else {
            // Keep the incoming intent until the files are restored; a recreated screen gets its
            // first intent again, which the first instance has already opened.
            if (savedInstanceState == null && (isViewIntent(getIntent()) || isSendIntent(getIntent()))) {
                pendingIntent = getIntent();
            }

            // While this flag is set, onNewIntent only stores view and send intents in
            // pendingIntent, and the completion callback below acts on them.
            restoring = true;
            // Loading runs asynchronously with the restoring message, and the callback reports
            // whether the files opened.
            loadFiles(files, getString(R.string.restoring), new BooleanCallback() {

                @Override
                public void onToggled(final boolean ok) {
                    if (ok) {
                        // Recent-file and analytics records are written only after a successful
                        // load, because loadFiles, unlike openFile, does not record them.
                        for (final FileDocument file : files) {
                            recordFileOpen(file);
                        }
                        // pendingIntent may have been replaced by onNewIntent during the load, so
                        // the latest view or send intent is the one handled, with a view intent
                        // taking precedence.
                        if (isViewIntent(pendingIntent)) {
                            openFile(new FileDocument(MainActivity.this, pendingIntent));
                        } else if (isSendIntent(pendingIntent)) {
                            insertSharedText(pendingIntent);
                        }
                    } else {
                        // When loading fails, a pending view intent is opened, or else a new empty
                        // document, so a document is open before any shared text is added.
                        if (isViewIntent(pendingIntent)) {
                            openFile(new FileDocument(MainActivity.this, pendingIntent));
                        } else {
                            openFile(new FileDocument(MainActivity.this));
                        }

                        if (isSendIntent(pendingIntent)) {
                            insertSharedText(pendingIntent);
                        }
                    }
                    // The flag is cleared only after the pending intent has been handled, so an
                    // intent arriving during the callback is still held rather than handled out of
                    // turn.
                    restoring = false;
                }
            });
        }
    }

    @Override
    public final void onResult(final String path) {
        // show open activity
        final Intent intent = new Intent(this, OpenActivity.class);
        // OpenActivity gets the path as its "path" extra, and its result comes back under request
        // code 4.
        intent.putExtra("path", path);
        startActivityForResult(intent, 4);
    }

    /**
     * Show or hide the accessory buttons according to the preferences and the current action mode, adjusting the
     * background as well.
     */
    public void updateAccessoryView() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The bar is wanted only when accessoryView is on and readOnly is off, and it is still
        // hidden during preview, recent or bookmark mode. For example, accessoryView true with
        // recent_mode active gives false.
        boolean desiredState = pref.getBoolean("accessoryView", false) && !pref.getBoolean("readOnly", false);
        if (desiredState && currentMode != null
                && ("preview_mode".equals(currentMode.getTag()) || "recent_mode".equals(currentMode.getTag()) || "bookmark_mode".equals(currentMode.getTag()))) {
            desiredState = false;
        }

        final View container = findViewById(R.id.container);
        final View accessoryContainer = findViewById(R.id.accessory_view);

        if (desiredState) {
            if (container != null) {
                // The background comes from the theme's accessoryBackground attribute, and the
                // TypedArray is recycled as soon as the drawable has been read.
                final TypedArray typedArray = obtainStyledAttributes(new int[] { R.attr.accessoryBackground });
                final Drawable bg = typedArray.getDrawable(0);
                typedArray.recycle();
                container.setBackgroundDrawable(bg);
            }

            if (accessoryContainer != null) {
                accessoryContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (container != null) {
                // When the bar is hidden the container background is made transparent, so the
                // accessory background does not stay behind.
                container.setBackgroundColor(Color.TRANSPARENT);
            }

            if (accessoryContainer != null) {
                accessoryContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFileChanged(final FileDocument file) {
        // Nothing is updated without an action bar or a document.
        if (getSupportActionBar() != null && file != null) {
            boolean dirty = false;

            // show dirty indication in title bar when the tab strip is hidden
            if (!getEditorStack().isTabStripVisible()) {
                // The document is mapped to its editor by position in the stack, and a missing
                // editor counts as clean.
                final int index = getEditorStack().indexOfFile(file);
                final TextEditor editor = getEditorStack().getEditor(index);

                dirty = editor != null && editor.getCommandStack().isDirty();
            }

            // A dirty document named notes.txt is titled "*notes.txt", and the subtitle shows its
            // uri.
            getSupportActionBar().setTitle((dirty ? "*" : "") + file.getName());
            getSupportActionBar().setSubtitle(file.getUri());
        }
    }

    public EditorStack getEditorStack() {
        return editorStack;
    }

    /**
     * Opening a single document also records it in recent files and analytics.
     */
    public void openFile(final FileDocument fileToLoad) {
        getEditorStack().openFile(fileToLoad);
        recordFileOpen(fileToLoad);
    }

    public void loadFiles(final List<FileDocument> files, final String message, final BooleanCallback callback) {
        // No recent-file record is made here; callers record the documents in the callback once
        // loading succeeds.
        getEditorStack().openFiles(files, message, callback);
    }

    private void recordFileOpen(final FileDocument file) {
        // Only documents with a source are recorded, and the source protocol is logged only when
        // getSource returns a document source.
        if (file.hasSource()) {
            recentFiles.addRecentFile(file.getPath());

            AnalyticsTracker.logEvent(this, "open file", "file extension", FileUtils.getFileExtension(file.getName()));
            if (file.getSource() != null) {
                AnalyticsTracker.logEvent(this, "open file", "file source", file.getSource().getProtocol(this));
            }
        }
    }

    public void saveFile(final BooleanCallback callback) {
        final TextEditor editor = getEditorStack().getActiveEditor();
        final FileDocument file = getEditorStack().getActiveFile();

        // Without an active editor, text or document the method returns early and the callback is
        // never called, so callers must not wait on it in that case.
        if (editor == null || editor.getText() == null || file == null) {
            return;
        }

        // A document with a source is written in place, while an untitled one goes through the
        // save-as screen.
        if (file.hasSource()) {
            if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getStorage() != null) {
                // When the application provides a storage plugin, the plugin does the save and
                // receives the caller's callback.
                BaseApplication.getInstance().getStorage().onEditorCreated(this, file, editor, callback);
            } else {
                FileUtils.executeTask(new LoadingAsyncTask<Void, Throwable>(this, false) {
                    @Override
                    protected void onResult(final Throwable result) {
                        finishSave(result);
                    }

                    @Override
                    protected Throwable doInBackground(final Void... params) {
                        // Every Throwable from the write is caught and returned, so onResult gets
                        // null on success and the failure otherwise.
                        try {
                            final LineTrackingText text = editor.getText();
                            TextFileIo.writeText(MainActivity.this, file, text, file.getCharset());
                        } catch (final Throwable e) {
                            return e;
                        }

                        return null;
                    }

                    protected void finishSave(final Throwable result) {
                        if (result != null) {
                            FileUtils.showErrorResource(MainActivity.this, R.string.error_saving, result, true);
                        } else {
                            // Only a successful write marks the command stack as saved and shows
                            // the success message; a failure shows the error resource with the
                            // exception.
                            editor.getCommandStack().markSaved();

                            FileUtils.showErrorResource(MainActivity.this, R.string.save_success, null, false);
                            AnalyticsTracker.logEvent(MainActivity.this, "save file", "save", file.getName());
                        }

                        if (callback != null) {
                            // The callback gets true only when the write succeeded.
                            callback.onToggled(result == null);
                        }
                    }
                }, new Void[0]);
            }
        } else {
            showSaveDialog(callback);
        }
    }

    /**
     * Open default preview mode action bar mode.
     */
    public void openDefaultMode() {
        // Starts the preview action mode with the shared defaultMode callback; while it is active
        // the accessory bar stays hidden.
        startSupportActionMode(defaultMode);
    }

    public void showSaveDialog(final BooleanCallback callback) {
        final TextEditor editor = getEditorStack().getActiveEditor();
        final FileDocument document = getEditorStack().getActiveFile();
        if (editor == null || editor.getText() == null || document == null) {
            return;
        }

        // Stored for the request-code 6 result, because the outcome of save-as is known only after
        // SaveActivity returns.
        saveCallback = callback;

        final Intent intent = new Intent(this, SaveActivity.class);
        // A document with a source keeps its name. An untitled one gets an extension from
        // FileUtils.getMimeType of the highlighter's language name, falling back to "txt", so a
        // document named doc with no highlighter is offered as doc.txt.
        if (document.hasSource()) {
            intent.putExtra("name", document.getName());
        } else {
            String ext = null;
            if (editor.getText().getHighlighter() != null) {
                final String lang = editor.getText().getHighlighter().getLanguageName();
                if (!TextUtils.isEmpty(lang)) {
                    ext = FileUtils.getMimeType(lang);
                }
            }
            if (TextUtils.isEmpty(ext)) {
                ext = "txt";
            }

            intent.putExtra("name", document.getName() + "." + ext);
        }

        // The current charset goes along, and the chosen one comes back in the "charset" extra of
        // the result.
        intent.putExtra("charset", document.getCharset());
        startActivityForResult(intent, 6);
    }

    @Override
    public boolean onSearchRequested() {
        final TextEditor editor = getEditorStack().getActiveEditor();
        // Without an active editor or text, no dialog is shown and false is returned.
        if (editor == null || editor.getText() == null) {
            return false;
        }

        if (searchDialog == null) {
            searchDialog = new SearchDialog(this);
        }
        searchDialog.show();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenuHelper.populateMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // When the drawer is open, every item is hidden. The drawer callbacks invalidate the menu,
        // so this method runs again on each open and close.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            // Hide action buttons when the drawer is open.
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle's own result is ignored, and every item is reported as handled.
        drawerToggle.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Refresh the active action mode, or the options menu when no mode is active.
     */
    public void finishMode() {
        // An active mode is invalidated so its menu is rebuilt; with no mode, the options menu is
        // rebuilt through supportInvalidateOptionsMenu() instead.
        if (currentMode != null) {
            currentMode.invalidate();
        } else {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Received an intent.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // While a restore is running, view and send intents are only stored in pendingIntent, and
        // a later intent replaces an earlier one.
        if (isViewIntent(intent)) {
            if (restoring) {
                pendingIntent = intent;
            } else {
                openFile(new FileDocument(this, intent));
            }
        } else if (isSendIntent(intent)) {
            if (restoring) {
                pendingIntent = intent;
            } else {
                insertSharedText(intent);
            }
        }
    }

    private boolean isViewIntent(final Intent intent) {
        // A view intent needs a data uri together with ACTION_VIEW or ACTION_EDIT; a null intent
        // is not one.
        if (intent != null && intent.getData() != null) {
            final String action = intent.getAction();

            return Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action);
        }
        return false;
    }

    private boolean isSendIntent(final Intent intent) {
        // A send intent needs ACTION_SEND and a non-empty EXTRA_TEXT, and insertSharedText depends
        // on that text being present.
        return intent != null && Intent.ACTION_SEND.equals(intent.getAction()) && !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Holds the most recent view or send intent that arrived while restoring, and the restore
     * callback reads it.
     */
    private Intent pendingIntent = null;
    /**
     * Set during the asynchronous restore in onCreate and cleared at the end of its callback.
     */
    private boolean restoring = false;

    /**
     * Handle os request to share text
     */
    private void insertSharedText(final Intent intent) {
        if (intent == null) {
            return;
        }

        FileDocument file = getEditorStack().getActiveFile();
        TextEditor editor = getEditorStack().getActiveEditor();
        // The active document is reused only when it is untitled and empty; otherwise a new
        // untitled document is opened and its editor fetched again.
        if (file == null || editor == null || file.hasSource() || !TextUtils.isEmpty(editor.getText())) {
            file = new FileDocument(this);
            openFile(file);

            editor = getEditorStack().getActiveEditor();
        }

        if (editor != null && editor.getText() != null) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);

            // The detected line break is replaced with "\n" throughout, so "a\r\nb" becomes "a\nb"
            // before it is appended.
            final String lineBreak = TextFileIo.detectLineBreak(text);

            // Always align to "\n"
            if (!"\n".equals(lineBreak)) {
                text = text.replace(lineBreak, "\n");
            }

            final LineTrackingText lineText = editor.getText();
            // The detected separator becomes the document's line separator only when the editor
            // was empty, so appending to existing text leaves its separator unchanged.
            if (lineText.length() == 0) {
                file.setLineSeparator(lineBreak);
            }

            lineText.append(text);
        }
    }

    @Override
    public void onSupportActionModeStarted(final ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        // The mode is stored before the accessory bar is updated, because updateAccessoryView
        // reads its tag.
        currentMode = mode;
        updateAccessoryView();
    }

    @Override
    public void onSupportActionModeFinished(final ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // Clearing the mode first lets finishMode rebuild the options menu and updateAccessoryView
        // show the bar again if the preferences allow it.
        currentMode = null;
        finishMode();
        updateAccessoryView();
    }

    public void closeCurrentMode() {
        if (currentMode != null) {
            // The field is set to null here as well as in onSupportActionModeFinished, so it is
            // null after this call even if finish does not call back.
            currentMode.finish();
        }
        currentMode = null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle, the menu and the soft input mode are refreshed for the new configuration,
        // and any storage plugin is told about it too.
        drawerToggle.onConfigurationChanged(newConfig);
        finishMode();

        final Window window = getWindow();
        window.setSoftInputMode(FileUtils.getToolbarHeight(newConfig));

        if (getApplication() instanceof BaseApplication && ((BaseApplication) getApplication()).getStorage() != null) {
            ((BaseApplication) getApplication()).getStorage().onConfigChanged(this, newConfig);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle's indicator is synced after state restoration, as ActionBarDrawerToggle
        // requires from onPostCreate.
        drawerToggle.syncState();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings result: each changed flag reapplies only its own preference to the stack.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("lineNumbersChanged", false)) {
                    editorStack.setGutterVisible(PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("lineNumbers", true));
                }

                final boolean styleChanged = data.getBooleanExtra("editorStyleChanged", false);
                // A line-wrap change takes precedence, so when wrap and style both changed only
                // applyWordWrap runs.
                if (data.getBooleanExtra("lineWrapChanged", false)) {
                    editorStack.applyWordWrap();
                } else if (styleChanged) {
                    editorStack.refreshEditors();
                }

                if (data.getBooleanExtra("autoSaveChanged", false)) {
                    editorStack.reapplyAutoSave();
                }

                if (data.getBooleanExtra("imeBehaviorChanged", false)) {
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    editorStack.setImeBehavior(pref.getString("imeBehavior", SuggestionPrefs.getSuggestionState(pref)));
                }

                if (data.getBooleanExtra("autoCapChanged", false)) {
                    editorStack.setAutoCap(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autoCap", false));
                }

                if (data.getBooleanExtra("accessoryViewChanged", false)) {
                    updateAccessoryView();
                }
            }

            // The theme check runs for every settings result, including a cancelled one.
            final String currentThemeName = ThemeUtils.getThemeName(this);
            final String savedThemeName = ThemeUtils.getSavedTheme(this);

            if (!currentThemeName.equals(savedThemeName)) {
                // With unsaved edits only a dialog is shown and the theme waits. Otherwise the
                // screen finishes, which saves the session when resumeSession is on, and
                // relaunches itself with CLEAR_TOP and NEW_TASK and no transition animation.
                if (editorStack.hasUnsavedEdits()) {
                    final View view = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
                    ((TextView) view.findViewById(R.id.name)).setText(R.string.theme);

                    new BaseDialog.Builder(this).setCustomTitle(view).setMessage(getString(R.string.apply_theme)).setPositiveButton(R.string.ok, null).create().show();
                } else {
                    finish();

                    final Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(this, getClass());

                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        } else if (requestCode == 4) { // Open Activity
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String path = data.getStringExtra("path");

                // An empty or missing path opens nothing, but the storage menu is still rebuilt
                // for any result.
                if (!TextUtils.isEmpty(path)) {
                    openFile(new FileDocument(this, SourceResolver.resolve(this, path)));
                }
            }

            menuHandler.updateStorageMenu(this, navigationView, bookmarks, true);
        } else if (requestCode == 5) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                final String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    // The path is passed to onResult, which starts OpenActivity with request code
                    // 4.
                    onResult(path);
                }
            }

            menuHandler.updateStorageMenu(this, navigationView, bookmarks, true);
        } else if (requestCode == 6) { // SaveActivity
            // Save-as result: it needs a non-empty folder and name and an active document and
            // editor; if any is missing, saveCallback is not called and stays set.
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String newFolder = data.getStringExtra("folder");
                final String newName = data.getStringExtra("name");
                final String newCharset = data.getStringExtra("charset");

                final FileDocument file = editorStack.getActiveFile();
                final TextEditor editor = editorStack.getActiveEditor();

                if (!TextUtils.isEmpty(newFolder) && !TextUtils.isEmpty(newName) && file != null && editor != null) {
                    if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getStorage() != null) {
                        // The storage plugin, when present, does the save-as, and its result is
                        // forwarded once to saveCallback, which is then cleared.
                        BaseApplication.getInstance().getStorage().onFileOpened(this, file, editor, newFolder, newName, newCharset, new BooleanCallback() {

                            @Override
                            public void onToggled(final boolean ok) {
                                if (saveCallback != null) {
                                    saveCallback.onToggled(ok);
                                    saveCallback = null;
                                }
                            }
                        });
                    } else {
                        // The old extension is taken before the save renames the document, so the
                        // background step can tell whether highlighting must change.
                        final String oldExt = FileUtils.getFileExtension(file.getName());

                        new LoadingAsyncTask<Object, Object>(this, false) {
                            private List<TokenSpan> highlights = null;

                            @Override
                            protected Object doInBackground(final Object... params) {
                                final FileDocument file = (FileDocument) params[0];
                                final LineTrackingText text = (LineTrackingText) params[1];

                                try {
                                    // If the extension differs, for example a.txt saved as a.java,
                                    // a new SyntaxLanguage is built for the new name and the text
                                    // is re-parsed in the background; a parse failure is only
                                    // logged, with gc requested on OutOfMemoryError, and the save
                                    // still counts as successful.
                                    final FileEntry result = TextFileIo.saveAs(MainActivity.this, file, text, SourceResolver.resolve(MainActivity.this, newFolder), newName, newCharset);

                                    if (!oldExt.equals(FileUtils.getFileExtension(newName))) {
                                        final LanguageSupport highlighter = new SyntaxLanguage(MainActivity.this, newName, null);
                                        text.setHighlighter(highlighter);

                                        try {
                                            // Reparse to update syntax highlighting.
                                            highlights = highlighter.getHighlightSpans(text.toString());
                                        } catch (final Throwable e) {
                                            AppLog.logException("Error when parsing appended text: ", e);

                                            if (e instanceof OutOfMemoryError) {
                                                System.gc();
                                            }
                                        }
                                    }

                                    return result;
                                } catch (final Throwable e) {
                                    return e;
                                }
                            }

                            @Override
                            protected void onResult(final Object result) {
                                // doInBackground returns either the saved FileEntry or the
                                // Throwable that stopped it, and this method branches on that
                                // type.
                                if (result instanceof Throwable) {
                                    FileUtils.showErrorResource(MainActivity.this, R.string.error_saving, (Throwable) result, true);
                                } else if (result instanceof FileEntry) {
                                    FileUtils.showErrorResource(MainActivity.this, R.string.save_success, null, false);
                                    final FileEntry resultEntry = (FileEntry) result;

                                    if (getSupportActionBar() != null) {
                                        getSupportActionBar().setTitle(newName);
                                        getSupportActionBar().setSubtitle(resultEntry.getUri());
                                    }

                                    editor.getCommandStack().markSaved();

                                    final LineTrackingText text = editor.getText();
                                    // New highlight spans are applied only when the re-parse
                                    // succeeded, in the order clearText, insertSpans, fireUpdate.
                                    if (text != null && highlights != null) {
                                        text.clearText();
                                        text.insertSpans(highlights, false);
                                        text.fireUpdate();
                                    }

                                    AnalyticsTracker.logEvent(MainActivity.this, "save file", "save as", newName);
                                }
                                if (saveCallback != null) {
                                    // saveCallback receives true only for a FileEntry result and
                                    // is cleared after one call.
                                    saveCallback.onToggled(result instanceof FileEntry);
                                    saveCallback = null;
                                }
                            }
                        }.executeOnExecutor(PerTaskExecutor.PER_TASK, file, editor.getText());
                    }
                }
            }

            menuHandler.updateStorageMenu(this, navigationView, bookmarks, true);
        } else if (requestCode == 10) {
            // for analytics
            AnalyticsTracker.logEvent(this, "invite", "invite friends", resultCode == Activity.RESULT_OK ? "success" : "canceled");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the stack may show its file-changed dialog, and a storage plugin that is
        // not enabled is initialized.
        getEditorStack().showFileChangedDialog();

        if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getStorage() != null) {
            final EditorPlugin plugin = BaseApplication.getInstance().getStorage();
            if (!plugin.isEnabled()) {
                plugin.onInit(this);
            }
        }
    }

    @Override
    protected void onPause() {
        if (editorStack != null) {
            // Cursor positions are saved before super.onPause, and the null check covers a pause
            // before the stack was found.
            editorStack.saveAllCursorPositions();
        }

        super.onPause();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles the drawer and is consumed only when both drawer views exist;
            // otherwise it falls through to super.
            if (drawerLayout != null && navigationView != null) {
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }

                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While an action mode is active, back goes to the default handling instead of the
            // exit logic.
            if (currentMode != null) {
                return super.onKeyDown(keyCode, event);
            }

            if (drawerLayout != null && navigationView != null && drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
                return true;
            }

            final TextEditor editor = getEditorStack().getActiveEditor();

            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // With backKeyUndo on and an undo available, back undoes one step and resets the exit
            // timer.
            if (pref.getBoolean("backKeyUndo", false) && editor != null && editor.getCommandStack().canUndo()) {
                editor.getCommandStack().undo();
                lastBackPressTime = -1;
            } else {
                final BooleanCallback finishCallback = new BooleanCallback() {

                    @Override
                    public void onToggled(final boolean ok) {
                        if (ok) {
                            finish();
                        } else {
                            lastBackPressTime = -1;
                        }
                    }
                };
                final BooleanCallback destroyCallback = new BooleanCallback() {

                    @Override
                    public void onToggled(final boolean ok) {
                        if (ok) {
                            if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getStorage() != null) {
                                BaseApplication.getInstance().getStorage().onDestroy(MainActivity.this);
                            } else {
                                // Double press to exit: the first press shows exitDesc and stores
                                // the time. For example, a press at 10000 ms followed by one at
                                // 11500 ms gives 1500 < 2000 and finishes, while one at 12500 ms
                                // gives 2500, shows the toast again and restarts timing from
                                // 12500.
                                if (lastBackPressTime != -1 && System.currentTimeMillis() - lastBackPressTime < 2000) {
                                    if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                                        finish();
                                    } else {
                                        lastBackPressTime = -1;
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.exitDesc), Toast.LENGTH_SHORT).show();
                                    lastBackPressTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                };

                // The same pair of callbacks as the drawer's exit entry: the first finishes, or on
                // failure resets the timer; the second goes to the plugin or the double-press
                // check.
                getEditorStack().promptSaveChanges(finishCallback, destroyCallback);
            }

            // Back is always consumed here once no action mode is active.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
        int metaState = event.getMetaState();
        // Ctrl is cleared from the meta state, so Ctrl+S and plain S both count as having no
        // modifiers, while Ctrl+Shift+Z keeps Shift and reaches the redo branch below.
        metaState &= ~(KeyEvent.META_CTRL_MASK);

        if (KeyEvent.metaStateHasNoModifiers(metaState)) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_S:
                saveFile(null);
                return true;
            // Undo and redo need both an editable editor and a command stack that allows the step,
            // and the key is consumed even when nothing happens.
            case KeyEvent.KEYCODE_Z: {
                final TextEditor editor = getEditorStack().getActiveEditor();

                // Undo and redo need both the editor's isEditable() and the command stack's own
                // check. The key is consumed even when nothing happens.
                if (editor != null && editor.isEditable() && editor.getCommandStack().canUndo()) {
                    editor.getCommandStack().undo();
                }
                return true;
            }
            case KeyEvent.KEYCODE_Y: {
                final TextEditor editor = getEditorStack().getActiveEditor();

                if (editor != null && editor.isEditable() && editor.getCommandStack().canRedo()) {
                    editor.getCommandStack().redo();
                }
                return true;
            }
            case KeyEvent.KEYCODE_F:
                onSearchRequested();
                return true;
            case KeyEvent.KEYCODE_W:
                // Ctrl+W closes the active tab through closeFile, which asks about unsaved
                // changes.
                closeFile();
                return true;
            }
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_SHIFT_ON) && keyCode == KeyEvent.KEYCODE_Z) {
            final TextEditor editor = getEditorStack().getActiveEditor();

            if (editor != null && editor.isEditable() && editor.getCommandStack().canRedo()) {
                editor.getCommandStack().redo();
            }
            return true;
        }

        return super.onKeyShortcut(keyCode, event);
    }

    public void closeFile() {
        final TextEditor editor = getEditorStack().getActiveEditor();
        final FileDocument file = getEditorStack().getActiveFile();
        if (editor != null && file != null) {
            // A dirty document gets Yes/No/Cancel. Yes saves and closes the tab only if the save
            // succeeds, but logs the close in both cases; No closes without saving; Cancel does
            // nothing.
            if (editor.getCommandStack().isDirty()) {
                final View view = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
                ((TextView) view.findViewById(R.id.name)).setText(R.string.save);

                new BaseDialog.Builder(this).setCustomTitle(view)
                .setMessage(R.string.save_file).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        saveFile(new BooleanCallback() {
                            @Override
                            public void onToggled(final boolean ok) {
                                if (ok) {
                                    getEditorStack().closeCurrentTab();
                                }

                                AnalyticsTracker.logEvent(MainActivity.this, "close file", "close with save", file.getName());
                            }
                        });
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        getEditorStack().closeCurrentTab();

                        if (file.hasSource()) {
                            AnalyticsTracker.logEvent(MainActivity.this, "close file", "close", file.getName());
                        }
                    }
                }).setNeutralButton(R.string.cancel, null).create().show();
            } else {
                // A clean document closes straight away, and analytics records it only when it has
                // a source.
                getEditorStack().closeCurrentTab();

                if (file.hasSource()) {
                    AnalyticsTracker.logEvent(this, "close file", "close", file.getName());
                }
            }

            return;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Documents and editors are matched by index in the stack.
        final List<FileDocument> files = getEditorStack().getFileSources();
        final List<String> uris = new ArrayList<String>();
        final List<String> caches = new ArrayList<String>();

        File cacheRoot = null;
        try {
            // Cache files go to the external files directory when there is one, otherwise to
            // internal storage; a failure leaves rootPath null and turns off caching.
            cacheRoot = getExternalFilesDir(null);
            if (cacheRoot == null) {
                cacheRoot = getFilesDir();
            }
        } catch (final Throwable e) {
            AppLog.reportException(e);
        }
        final String rootPath = cacheRoot == null ? null : cacheRoot.getPath() + File.separator;

        // Numbers only successful cache writes. For example, a dirty "/a", a clean "/b" and a
        // dirty untitled buffer give uris ["/a", "/b", ""] and caches [".../cache1", "",
        // ".../cache2"].
        int cacheId = 1;
        for (int i = 0; i < files.size(); i++) {
            final FileDocument file = files.get(i);
            final TextEditor editor = getEditorStack().getEditor(i);
            if (editor.getCommandStack().isDirty() && rootPath != null) {
                final String cachePath = rootPath + "cache" + cacheId;
                if (TextFileIo.writeToFile(this, file, cachePath, editor.getText())) {
                    cacheId++;

                    // A dirty untitled buffer is stored with an empty uri, so onCreate restores it
                    // from its cache alone.
                    uris.add(file.hasSource() ? file.getPath() : "");
                    caches.add(cachePath);

                    continue;
                }
            }

            // A document without a dirty cache is kept only when it has a source, with an empty
            // cache entry; a clean untitled buffer is dropped.
            if (file.hasSource()) {
                uris.add(file.getPath());
                caches.add("");
            }
        }

        // Both lists always grow together, so the lengths match the check in onCreate, and nothing
        // is written when no document qualified.
        if (!uris.isEmpty() && !caches.isEmpty()) {
            outState.putStringArray("param_uris", uris.toArray(new String[uris.size()]));
            outState.putStringArray("param_caches", caches.toArray(new String[caches.size()]));
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Back is handled entirely in onKeyDown, which consumes KEYCODE_BACK, and this override does
     * nothing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }

        // The root shell is closed on the calling thread, while remote connections are closed on a
        // new thread that onDestroy starts but does not wait for.
        RootShell.INSTANCE.closeShell();

        final Thread thread = new Thread() {
            @Override
            public void run() {
                RemoteConnectionManager.INSTANCE.closeAll();
            }
        };
        thread.start();

        super.onDestroy();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void finish() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // With resumeSession on, only documents with a source are saved, as a JSON array of paths
        // under lastSession; onCreate reads it back when nothing came from saved state.
        if (pref.getBoolean("resumeSession", false)) {
            final List<FileDocument> files = getEditorStack().getFileSources();

            final JSONArray array = new JSONArray();
            for (final FileDocument file : files) {
                if (file.hasSource()) {
                    array.put(file.getPath());
                }
            }

            // apply() writes the preference asynchronously, so finishing does not wait for the
            // disk write.
            pref.edit().putString("lastSession", array.toString()).apply();
        }

        super.finish();
    }

    /**
     * Returns the helper shared by the recent-files and bookmarks DAOs, which stays open until
     * onDestroy.
     */
    public SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }
}
