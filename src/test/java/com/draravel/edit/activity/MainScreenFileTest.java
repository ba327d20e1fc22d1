package com.draravel.edit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.draravel.edit.view.EditorStack;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import unnamed.EditDatabaseHelper;
import unnamed.R;
import unnamed.RecentFileDao;
import unnamed.ThemeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's start, files handed in by other apps and shared text.
 */
public class MainScreenFileTest extends MainScreenTestBase {

    /**
     * Builds a RecentFileDao on a new helper over the activity and collects each entry's path.
     * Judging by the two open tests, file entries are stored by file path and content entries by
     * the full Uri string.
     */
    private List<String> recentPaths() {
        RecentFileDao dao = new RecentFileDao(new EditDatabaseHelper(activity));
        List<String> paths = new java.util.ArrayList<String>();
        for (android.util.Pair<unnamed.FileEntry, Long> pair : dao.getRecentFiles(activity)) {
            paths.add(pair.first.getPath());
        }
        return paths;
    }

    /** A plain launch shows one blank untitled tab, the toolbar with its menus and the drawer. */
    @Test
    public void startShowsBlankUntitledTabToolbarDrawerAndMenus() {
        launch();
        assertEquals("", text());
        assertFalse(activity.getEditorStack().getActiveFile().hasSource());
        assertEquals(activity.getEditorStack().getActiveFile().getName(), String.valueOf(title()));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar holds three items, and the third is the More entry, matched by its title
        // resource.
        assertEquals(3, toolbar.getMenu().size());
        assertEquals(activity.getString(R.string.more), toolbar.getMenu().getItem(2).getTitle().toString());
        // The Light theme's bar is light, so the dark icons and title it picks read clearly.
        assertTrue(ThemeUtils.isLightTheme(activity));
        // The cast requires the toolbar background to be a ColorDrawable. Both the theme's
        // textColor2 and each TextView child, such as the title, must reach a contrast ratio of at
        // least 4.5 against it.
        int bar = ((ColorDrawable) toolbar.getBackground()).getColor();
        assertTrue(contrast(bar, ThemeUtils.getThemeAttrData(activity, R.attr.textColor2)) >= 4.5);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                assertTrue(contrast(bar, ((TextView) toolbar.getChildAt(i)).getCurrentTextColor()) >= 4.5);
            }
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        android.support.design.widget.NavigationView nav = (android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view);
        assertNotNull(nav.getMenu().findItem(R.id.menu_recent));
        assertNotNull(nav.getMenu().findItem(R.id.menu_exit));
        assertFalse(drawer.isDrawerOpen(nav));
    }

    /**
     * Computes the WCAG contrast ratio: each relative luminance plus 0.05, larger over smaller.
     * Example: white (1.0) against black (0.0) gives 1.05 / 0.05 = 21, and two equal colours give
     * 1.
     */
    private static double contrast(int a, int b) {
        double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    /** A VIEW intent with a file:// Uri at launch opens a highlighted tab and records the file. */
    @Test
    public void viewIntentWithFileUriOpensHighlightedTab() throws Exception {
        File file = file("page.html", "<p>hello</p>\n");
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // The text is compared in a wait loop rather than right after launch, because the file's
        // contents reach the editor only while the looper idles.
        assertTrue(idleUntil(() -> "<p>hello</p>\n".equals(text())));
        assertEquals("page.html", String.valueOf(title()));
        assertFalse(editor().getText().getSpansInRange(0, text().length()).isEmpty());
        assertTrue(recentPaths().contains(file.getPath()));
    }

    /** A content:// Uri handed in through onNewIntent opens in its own tab. */
    @Test
    public void newIntentWithContentUriOpensSecondTab() throws Exception {
        launch();
        Uri uri = Uri.parse("content://com.example.files/doc/notes.java");
        // Robolectric's content resolver serves this stream for the Uri, so the activity reads it
        // as it would from another app's provider.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("class A {}\n".getBytes("UTF-8")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, uri));
        assertTrue(idleUntil(() -> "class A {}\n".equals(text())));
        assertEquals("notes.java", activity.getEditorStack().getActiveFile().getName());
        assertFalse(editor().getText().getSpansInRange(0, text().length()).isEmpty());
        // A content entry is recorded by its full Uri string, since there is no file path to
        // store.
        assertTrue(recentPaths().contains(uri.toString()));
    }

    /** Shared text goes into the blank tab, or into a new tab when the active one has text. */
    @Test
    public void sharedTextLandsInTab() {
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "one\r\ntwo"));
        // The CRLF in the shared text must arrive as a single LF. The only tab is blank, so it is
        // reused and the file source count stays at 1.
        assertTrue(idleUntil(() -> "one\ntwo".equals(text())));
        EditorStack stack = activity.getEditorStack();
        assertEquals(1, stack.getFileSources().size());
        // The active tab now holds text, so this share must open a new tab, taking the count from
        // 1 to 2.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "three"));
        assertTrue(idleUntil(() -> "three".equals(text())));
        assertEquals(2, stack.getFileSources().size());
    }

    /** Ctrl+S writes the file, shows the save status dialog with success and leaves the tab clean. */
    @Test
    public void ctrlSWritesFileShowsStatusAndCleansTab() throws Exception {
        final File file = file("a.txt", "abc");
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertTrue(idleUntil(() -> "abc".equals(text())));
        type("def");
        assertTrue(editor().getCommandStack().isDirty());
        ctrl(android.view.KeyEvent.KEYCODE_S, 0);
        // The status dialog is taken at once, before the save finishes, and its message is read
        // only after the tab turns clean, when it must show success.
        final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof unnamed.SaveStatusDialog);
        assertTrue(idleUntil(() -> !editor().getCommandStack().isDirty()));
        assertEquals("abcdef", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(activity.getString(R.string.saving_success),
                ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    /** The File menu's Save As starts SaveActivity; its result writes there in its charset, re-highlights and retitles; Save keeps that charset. */
    @Test
    public void saveAsResultWritesRehighlightsAndRetitles() throws Exception {
        launch();
        type("class \u00dc {}");
        assertTrue(editor().getText().getSpansInRange(0, text().length()).isEmpty());
        // The call takes a null argument and starts SaveActivity for a result, and the suggested
        // name it passes ends in .txt.
        activity.showSaveDialog(null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("name").endsWith(".txt"));
        // The result fed back carries the folder, name and charset extras that the activity reads
        // to pick the target.
        Intent result = new Intent().putExtra("folder", folder.getRoot().getPath()).putExtra("name", "B.java")
                .putExtra("charset", "ISO-8859-1");
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, result);
        final File target = new File(folder.getRoot(), "B.java");
        assertTrue(idleUntil(() -> !editor().getCommandStack().isDirty()));
        // Decoding the bytes as ISO-8859-1 gives back the same string, which shows the chosen
        // charset was used to write them.
        assertEquals("class \u00dc {}", new String(java.nio.file.Files.readAllBytes(target.toPath()), "ISO-8859-1"));
        assertEquals("B.java", String.valueOf(title()));
        assertFalse(editor().getText().getSpansInRange(0, text().length()).isEmpty());
        type("!");
        ctrl(android.view.KeyEvent.KEYCODE_S, 0);
        assertTrue(idleUntil(() -> !editor().getCommandStack().isDirty()));
        // A later plain Ctrl+S must write in ISO-8859-1 again, and the active file must still
        // report that charset.
        assertEquals(text(), new String(java.nio.file.Files.readAllBytes(target.toPath()), "ISO-8859-1"));
        assertEquals("ISO-8859-1", activity.getEditorStack().getActiveFile().getCharset());
    }
}
