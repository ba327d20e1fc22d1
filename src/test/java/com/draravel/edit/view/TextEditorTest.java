package com.draravel.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.draravel.edit.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import unnamed.EditorView;
import unnamed.FileUtils;
import unnamed.LineTrackingText;
import unnamed.SelectableTextView;
import unnamed.TokenSpan;

/**
 * Jobs E1-E7 and E10 of the editor widget, through the TextEditor that EditorStack builds when
 * MainActivity opens a file from an ACTION_VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TextEditorTest {

    static final String JAVA = "class A {\n    int x = 1; // c\n}\n";

    MainActivity activity;

    /** Opens a file holding the text, as a file manager's "open with" does, and lays the window out. */
    TextEditor open(String name, String content) throws Exception {
        activity = openActivity(name, content);
        return activity.getEditorStack().getActiveEditor();
    }

    /** Starts MainActivity on a new file holding the text and waits until its editor shows it. */
    public static MainActivity openActivity(String name, String content) throws Exception {
        return openController(name, content).get();
    }

    public static ActivityController<MainActivity> openController(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        TextEditor editor = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            editor = activity.getEditorStack().getActiveEditor();
            if (editor != null && content.equals(editor.getText().toString())) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(content, editor.getText().toString());
        layout(activity);
        return controller;
    }

    void layout() {
        layout(activity);
    }

    static void layout(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void key(View view, int keyCode, int meta) {
        view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    static int caret(TextEditor editor) {
        return Selection.getSelectionEnd(editor.getText());
    }

    @Test
    public void e1_textIsDrawnWithGutterNumbersAndSpanColours() throws Exception {
        TextEditor editor = open("a.java", JAVA);
        LineTrackingText text = editor.getText();
        List<TokenSpan> spans = text.getSpansInRange(0, text.length());
        assertFalse("the java highlighter gives spans", spans.isEmpty());

        Bitmap bitmap = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(bitmap));
        EditorView gutter = find(editor, EditorView.class);
        int gutterWidth = gutter.getWidth();
        assertTrue(gutterWidth > 0);
        // The gutter shows a number on the first rows.
        assertTrue("gutter number drawn", countOther(bitmap, 0, gutterWidth, 0, 80, bitmap.getPixel(1, 1)) > 0);
        // Each span's colour is found among the text's pixels.
        SelectableTextView view = find(editor, SelectableTextView.class);
        int left = gutterWidth;
        int colours = 0;
        for (TokenSpan span : spans) {
            if (containsColour(bitmap, left, editor.getWidth(), 0, 200, span.style.styleId)) {
                colours++;
            }
        }
        assertTrue("span colours drawn: " + colours, colours >= 2);
        assertNotNull(view);
    }

    static int countOther(Bitmap bitmap, int x0, int x1, int y0, int y1, int colour) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (bitmap.getPixel(x, y) != colour) {
                    n++;
                }
            }
        }
        return n;
    }

    static boolean containsColour(Bitmap bitmap, int x0, int x1, int y0, int y1, int colour) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if ((bitmap.getPixel(x, y) | 0xff000000) == (colour | 0xff000000)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void e2_typedTextLandsInTextAndEnterAfterBraceIndents() throws Exception {
        TextEditor editor = open("b.java", JAVA);
        SelectableTextView view = find(editor, SelectableTextView.class);
        InputConnection ic = view.onCreateInputConnection(new EditorInfo());
        assertNotNull(ic);
        editor.moveCursor(0, true);
        ic.commitText("ab", 1);
        key(view, KeyEvent.KEYCODE_Z, 0);
        assertEquals("abzclass A {\n", editor.getText().toString().substring(0, 13));
        key(view, KeyEvent.KEYCODE_DEL, 0);
        assertTrue(editor.getText().toString().startsWith("abclass A {\n"));

        // Enter at the end of "class A {" opens an indented line.
        editor.moveCursor("abclass A {".length(), true);
        ic.commitText("\n", 1);
        assertTrue(editor.getText().toString(), editor.getText().toString().startsWith("abclass A {\n\t\n    int"));
        assertEquals("abclass A {\n\t".length(), caret(editor));
        // The typing is one undo history.
        assertTrue(editor.getCommandStack().canUndo());
    }

    @Test
    public void e3_wordWrapChangesTheLineLayout() throws Exception {
        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            longLine.append("word").append(i).append(' ');
        }
        TextEditor editor = open("c.txt", longLine + "\nshort\n");
        SelectableTextView view = find(editor, SelectableTextView.class);
        int unwrappedWidth = view.getWidth();
        int unwrappedHeight = view.getHeight();
        assertTrue("one long row scrolls sideways", unwrappedWidth > editor.getWidth());

        editor.setWordWrap(true, true);
        for (int i = 0; i < 20; i++) {
            layout();
            Thread.sleep(20);
        }
        assertTrue("wrapped to the viewport", view.getWidth() <= editor.getWidth());
        assertTrue("wrapped rows make it taller", view.getMeasuredHeight() > unwrappedHeight
                || unwrappedHeight >= editor.getHeight());

        editor.setWordWrap(false, true);
        layout();
        assertEquals(unwrappedWidth, view.getWidth());
    }

    @Test
    public void e4e5_selectCopyCutPasteAndSelectAll() throws Exception {
        TextEditor editor = open("d.txt", "alpha beta gamma");
        SelectableTextView view = find(editor, SelectableTextView.class);
        view.requestFocus();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        view.selectRange(6, 10);
        shadowOf(Looper.getMainLooper()).idle();

        // The selection action bar: Select all, Cut, Copy, Paste, Share.
        ActionMode mode = currentMode();
        assertEquals("selection_mode", mode.getTag());
        Menu menu = mode.getMenu();
        assertEquals(5, menu.size());
        assertTrue(menu.findItem(2).isVisible());
        assertTrue(menu.getItem(4).getTitle().toString().contains(activity.getString(unnamed.R.string.share)));
        menu.performIdentifierAction(3, 0);
        assertEquals("beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull("copy ends the mode", currentMode());

        // The Edit menu's cut and paste send Ctrl+X / Ctrl+V to the editor.
        view.selectRange(0, 6);
        editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_CTRL_ON));
        assertEquals("beta gamma", editor.getText().toString());
        assertEquals("alpha ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "X"));
        editor.moveCursor(4, false);
        editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
        assertEquals("betaX gamma", editor.getText().toString());

        view.selectRange(1, 2);
        currentMode().getMenu().performIdentifierAction(1, 0);
        assertEquals(0, Selection.getSelectionStart(editor.getText()));
        assertEquals(editor.getText().length(), caret(editor));
    }

    ActionMode currentMode() throws Exception {
        return currentMode(activity);
    }

    /** The support action mode MainActivity keeps while one is shown. */
    public static ActionMode currentMode(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("currentMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    @Test
    public void e6_navigationKeysMoveTheCaret() throws Exception {
        TextEditor editor = open("e.txt", "one two\n\tthree four\nfive\n");
        SelectableTextView view = find(editor, SelectableTextView.class);
        view.requestFocus();
        editor.moveCursor(10, true);
        key(view, KeyEvent.KEYCODE_MOVE_END, 0);
        assertEquals("\tthree four".length() + 8, caret(editor));
        key(view, KeyEvent.KEYCODE_MOVE_HOME, 0);
        assertEquals(9, caret(editor));

        editor.moveCursor(0, true);
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON);
        assertEquals(3, caret(editor));

        key(view, KeyEvent.KEYCODE_PAGE_DOWN, 0);
        // Line numbers are 1-based.
        assertEquals("page down goes to the last line", 4, editor.getText().lineOfOffset(caret(editor)));
        key(view, KeyEvent.KEYCODE_PAGE_UP, 0);
        assertEquals(1, editor.getText().lineOfOffset(caret(editor)));

        // Shift+Tab removes the tab before the caret.
        editor.moveCursor(9, true);
        key(view, KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON);
        assertEquals("one two\nthree four\nfive\n", editor.getText().toString());
    }

    @Test
    public void e7_readOnlyRefusesInput() throws Exception {
        TextEditor editor = open("f.txt", "fixed");
        SelectableTextView view = find(editor, SelectableTextView.class);
        view.requestFocus();
        editor.setEditable(false);
        assertNull(view.onCreateInputConnection(new EditorInfo()));
        assertFalse(editor.canUndo());
        editor.moveCursor(2, true);
        key(view, KeyEvent.KEYCODE_Z, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "X"));
        editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
        editor.selectAll();
        editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_CTRL_ON));
        assertEquals("fixed", editor.getText().toString());
        // Copy still works.
        editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON));
        assertEquals("fixed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void e10_indentationSettingUsedByAutoIndentAndShiftTab() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("indentation", 4).commit();
        FileUtils.loadIndentation(RuntimeEnvironment.getApplication());
        String content = "class A {\n    void f() {\n}\n";
        TextEditor editor = open("g.java", content);
        SelectableTextView view = find(editor, SelectableTextView.class);
        InputConnection ic = view.onCreateInputConnection(new EditorInfo());
        int end = "class A {\n    void f() {".length();
        editor.moveCursor(end, true);
        ic.commitText("\n", 1);
        assertEquals("class A {\n    void f() {\n        \n}\n", editor.getText().toString());
        view.requestFocus();
        key(view, KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON);
        assertEquals("class A {\n    void f() {\n    \n}\n", editor.getText().toString());
    }
}
