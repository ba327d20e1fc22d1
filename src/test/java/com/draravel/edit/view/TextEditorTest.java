/*
 * Exercises the editor widget end to end. Each test writes a file into the app's cache directory,
 * starts MainActivity with a view intent on it, polls until the active TextEditor holds the text,
 * then lays the window out at 1080×1920 so sizes and positions are real. The tests drive the inner
 * SelectableTextView through its InputConnection, key events, key shortcuts, the selection action
 * mode (read from MainActivity's private currentMode field) and touch events sent to the decor
 * view. They then check the text, the selection and rendered pixels. Because the looper is paused,
 * each step that posts work is followed by idling the main looper before the assertions.
 */
package com.draravel.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.draravel.edit.activity.MainScreenTestBase.find;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import java.time.Duration;
import unnamed.ListPopup;
import unnamed.TextLayoutRenderer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.activity.MainScreenTestBase;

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
 * The editor widget, through the TextEditor that EditorStack builds when
 * MainActivity opens a file from an ACTION_VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TextEditorTest {

    /**
     * Three lines holding a keyword, a number and a line comment, so the Java highlighter has
     * several token kinds to colour.
     */
    static final String JAVA = "class A {\n    int x = 1; // c\n}\n";

    /**
     * open sets this, and the instance helpers (layout, currentMode, touch, tap) read it, so each
     * test must call open first.
     */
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

    public static ActivityController<MainActivity> openController(String name, final String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        ActivityController<MainActivity> controller = MainScreenTestBase.start(MainScreenTestBase.viewIntent(file));
        final MainActivity activity = controller.get();
        // Loading is asynchronous, so the test polls until the active editor exists and holds the
        // content. idleUntil's result is ignored here; the assertEquals below fails instead if the
        // wait timed out.
        MainScreenTestBase.idleUntil(new MainScreenTestBase.Condition() {
            @Override
            public boolean holds() {
                TextEditor editor = activity.getEditorStack().getActiveEditor();
                return editor != null && content.equals(editor.getText().toString());
            }
        });
        assertEquals(content, activity.getEditorStack().getActiveEditor().getText().toString());
        // Gives the window a fixed 1080×1920 size, so widths, heights and screen positions are the
        // same in every run.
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
        // Work posted during measure and layout runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void key(View view, int keyCode, int meta) {
        // Down then up with the same key and meta state make one key press; a meta such as
        // META_CTRL_ON or META_SHIFT_ON turns it into a chord.
        view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    static int caret(TextEditor editor) {
        // The selection end is taken as the caret; with no selection, start and end are equal.
        return Selection.getSelectionEnd(editor.getText());
    }

    @Test
    public void e1_textIsDrawnWithGutterNumbersAndSpanColours() throws Exception {
        TextEditor editor = open("a.java", JAVA);
        LineTrackingText text = editor.getText();
        List<TokenSpan> spans = text.getSpansInRange(0, text.length());
        assertFalse("the java highlighter gives spans", spans.isEmpty());

        // Renders the editor into an offscreen ARGB bitmap at its laid-out size; reading real
        // pixels relies on the class's NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(bitmap));
        EditorView gutter = find(editor, EditorView.class);
        int gutterWidth = gutter.getWidth();
        assertTrue(gutterWidth > 0);
        // The gutter shows a number on the first rows.
        assertTrue("gutter number drawn", countOther(bitmap, 0, gutterWidth, 0, 80, bitmap.getPixel(1, 1)) > 0);
        // Each span's colour is found among the text's pixels.
        SelectableTextView view = find(editor, SelectableTextView.class);
        // The search runs only to the right of the gutter and in the top 200 px, where the three
        // short lines are drawn.
        int left = gutterWidth;
        int colours = 0;
        for (TokenSpan span : spans) {
            // The span's styleId is used directly as the colour to look for.
            if (containsColour(bitmap, left, editor.getWidth(), 0, 200, span.style.styleId)) {
                colours++;
            }
        }
        // At least two spans must find their colour in the drawn text.
        assertTrue("span colours drawn: " + colours, colours >= 2);
        assertNotNull(view);
    }

    /**
     * Counts the pixels in the half-open box [x0,x1)×[y0,y1) that differ from colour. The caller
     * passes the pixel at (1,1) as the background, so any count above zero means something was
     * drawn there.
     */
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
                // OR-ing 0xff000000 makes both alphas opaque, so only RGB is compared, and a
                // colour stored without alpha still matches a drawn pixel.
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
        // IME text arrives through this connection; hardware keys go through dispatchKeyEvent
        // instead.
        InputConnection ic = view.onCreateInputConnection(new EditorInfo());
        assertNotNull(ic);
        editor.moveCursor(0, true);
        // The caret is at 0, so "ab" goes in front; newCursorPosition 1 leaves the caret after the
        // committed text.
        ic.commitText("ab", 1);
        key(view, KeyEvent.KEYCODE_Z, 0);
        // 13 characters: "abz" plus the 10 of "class A {\n".
        assertEquals("abzclass A {\n", editor.getText().toString().substring(0, 13));
        key(view, KeyEvent.KEYCODE_DEL, 0);
        assertTrue(editor.getText().toString().startsWith("abclass A {\n"));

        // Enter at the end of "class A {" opens an indented line.
        editor.moveCursor("abclass A {".length(), true);
        // A newline after an unindented "{" adds one unit of indent, which by default is a tab
        // (e10 sets 4 spaces instead).
        ic.commitText("\n", 1);
        assertTrue(editor.getText().toString(), editor.getText().toString().startsWith("abclass A {\n\t\n    int"));
        // "abclass A {" is 11 characters; the newline and the tab bring the caret to 13.
        assertEquals("abclass A {\n\t".length(), caret(editor));
        // The typing is one undo history.
        assertTrue(editor.getCommandStack().canUndo());
    }

    @Test
    public void e3_wordWrapChangesTheLineLayout() throws Exception {
        StringBuilder longLine = new StringBuilder();
        // 60 words of "wordN " form one line wider than the 1080 px window.
        for (int i = 0; i < 60; i++) {
            longLine.append("word").append(i).append(' ');
        }
        TextEditor editor = open("c.txt", longLine + "\nshort\n");
        SelectableTextView view = find(editor, SelectableTextView.class);
        // Unwrapped, the text view is as wide as its longest line, and the editor scrolls it
        // sideways.
        int unwrappedWidth = view.getWidth();
        int unwrappedHeight = view.getHeight();
        assertTrue("one long row scrolls sideways", unwrappedWidth > editor.getWidth());

        editor.setWordWrap(true, true);
        // Wrapping can take several posted passes, so the window is laid out 20 times with 20 ms
        // sleeps and not just once.
        for (int i = 0; i < 20; i++) {
            layout();
            Thread.sleep(20);
        }
        assertTrue("wrapped to the viewport", view.getWidth() <= editor.getWidth());
        // Either the wrapped text is taller, or it already filled the editor's height unwrapped,
        // so any growth need not show.
        assertTrue("wrapped rows make it taller", view.getMeasuredHeight() > unwrappedHeight
                || unwrappedHeight >= editor.getHeight());

        editor.setWordWrap(false, true);
        layout();
        // Turning wrap off restores exactly the first width.
        assertEquals(unwrappedWidth, view.getWidth());
    }

    @Test
    public void e4e5_selectCopyCutPasteAndSelectAll() throws Exception {
        TextEditor editor = open("d.txt", "alpha beta gamma");
        SelectableTextView view = find(editor, SelectableTextView.class);
        view.requestFocus();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Offsets 6 to 10 are "beta" in "alpha beta gamma".
        view.selectRange(6, 10);
        // The action mode starts from posted work, so the looper is idled before the mode is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The selection action bar: Select all, Cut, Copy, Paste, Share.
        ActionMode mode = currentMode();
        assertEquals("selection_mode", mode.getTag());
        Menu menu = mode.getMenu();
        assertEquals(5, menu.size());
        assertTrue(menu.findItem(2).isVisible());
        assertTrue(menu.getItem(4).getTitle().toString().contains(activity.getString(unnamed.R.string.share)));
        // Id 3 copies: the clipboard then holds "beta", and the mode closes.
        menu.performIdentifierAction(3, 0);
        assertEquals("beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull("copy ends the mode", currentMode());

        // The Edit menu's cut and paste send Ctrl+X / Ctrl+V to the editor.
        view.selectRange(0, 6);
        // Offsets 0 to 6 are "alpha " with its space, so Ctrl+X leaves "beta gamma".
        editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_CTRL_ON));
        assertEquals("beta gamma", editor.getText().toString());
        assertEquals("alpha ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "X"));
        // Offset 4 is just after "beta", so the paste gives "betaX gamma".
        editor.moveCursor(4, false);
        editor.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
        assertEquals("betaX gamma", editor.getText().toString());

        view.selectRange(1, 2);
        // In the new mode, id 1 selects everything: start 0, caret at the end.
        currentMode().getMenu().performIdentifierAction(1, 0);
        assertEquals(0, Selection.getSelectionStart(editor.getText()));
        assertEquals(editor.getText().length(), caret(editor));
    }

    @Test
    public void e5_shareSendsTheSelectedTextThroughAChooser() throws Exception {
        TextEditor editor = open("s.txt", "alpha beta gamma");
        SelectableTextView view = find(editor, SelectableTextView.class);
        view.requestFocus();
        view.selectRange(6, 10);
        shadowOf(Looper.getMainLooper()).idle();

        // performIdentifierAction returns true when the item was handled; id 5 shares.
        assertTrue(currentMode().getMenu().performIdentifierAction(5, 0));
        // The share goes out wrapped in a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getText(unnamed.R.string.share_via), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("beta", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    ActionMode currentMode() throws Exception {
        return currentMode(activity);
    }

    /** The support action mode MainActivity keeps while one is shown. */
    public static ActionMode currentMode(MainActivity activity) throws Exception {
        // The field is private, so it is read by reflection. The name must match MainActivity's
        // field or getDeclaredField throws NoSuchFieldException. It holds null while no mode is
        // shown.
        Field field = MainActivity.class.getDeclaredField("currentMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    @Test
    public void e6_navigationKeysMoveTheCaret() throws Exception {
        // "one two\n" covers offsets 0 to 7; the second line starts at 8 with a tab, so 10 falls
        // inside "three".
        TextEditor editor = open("e.txt", "one two\n\tthree four\nfive\n");
        SelectableTextView view = find(editor, SelectableTextView.class);
        view.requestFocus();
        editor.moveCursor(10, true);
        key(view, KeyEvent.KEYCODE_MOVE_END, 0);
        // End goes to the end of the second line: 8 + 11 = 19.
        assertEquals("\tthree four".length() + 8, caret(editor));
        key(view, KeyEvent.KEYCODE_MOVE_HOME, 0);
        // Home from 19 lands at 9, after the leading tab, not at the line start 8.
        assertEquals(9, caret(editor));

        editor.moveCursor(0, true);
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON);
        // Ctrl+Right from 0 stops at 3, the end of "one".
        assertEquals(3, caret(editor));

        key(view, KeyEvent.KEYCODE_PAGE_DOWN, 0);
        // Line numbers are 1-based.
        assertEquals("page down goes to the last line", 4, editor.getText().lineOfOffset(caret(editor)));
        key(view, KeyEvent.KEYCODE_PAGE_UP, 0);
        assertEquals(1, editor.getText().lineOfOffset(caret(editor)));

        // Shift+Tab removes the tab before the caret.
        editor.moveCursor(9, true);
        // The caret at 9 sits just after the tab, which Shift+Tab deletes.
        key(view, KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON);
        assertEquals("one two\nthree four\nfive\n", editor.getText().toString());
    }

    @Test
    public void e7_readOnlyRefusesInput() throws Exception {
        TextEditor editor = open("f.txt", "fixed");
        SelectableTextView view = find(editor, SelectableTextView.class);
        view.requestFocus();
        editor.setEditable(false);
        // A read-only view hands out no InputConnection, so an IME cannot type into it.
        assertNull(view.onCreateInputConnection(new EditorInfo()));
        assertFalse(editor.isEditable());
        editor.moveCursor(2, true);
        // Each edit path is tried in turn (a typed key, a paste, and a cut over everything), and
        // the text must still read "fixed" after all of them.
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
        // The value is committed to the default preferences, then loadIndentation is called so it
        // is picked up before the file opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("indentation", 4).commit();
        FileUtils.loadIndentation(RuntimeEnvironment.getApplication());
        String content = "class A {\n    void f() {\n}\n";
        TextEditor editor = open("g.java", content);
        SelectableTextView view = find(editor, SelectableTextView.class);
        InputConnection ic = view.onCreateInputConnection(new EditorInfo());
        // The caret goes after the "{" of the already indented "void f() {" line.
        int end = "class A {\n    void f() {".length();
        editor.moveCursor(end, true);
        ic.commitText("\n", 1);
        // The new line gets that line's 4 spaces plus one 4-space unit: 8 spaces.
        assertEquals("class A {\n    void f() {\n        \n}\n", editor.getText().toString());
        view.requestFocus();
        key(view, KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON);
        // Shift+Tab takes off one unit, 4 spaces, leaving 4.
        assertEquals("class A {\n    void f() {\n    \n}\n", editor.getText().toString());
        // An unindented "{" gets the setting's unit too.
        editor.moveCursor("class A {".length(), true);
        ic.commitText("\n", 1);
        assertEquals("class A {\n    \n    void f() {\n    \n}\n", editor.getText().toString());
    }

    /** Screen position of a point given in a view's own coordinates. */
    static float[] onScreen(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new float[]{location[0] + x, location[1] + y};
    }

    /** A finger event at a screen point, sent to the window as the system sends it. */
    void touch(long downTime, int action, float[] point) {
        // Each event's time is now, while downTime stays the press time, so all events of one
        // gesture share a downTime as the framework expects.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        // Dispatch starts at the decor view, so normal hit-testing picks the target view from the
        // screen point.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Touches down at a point, waits, and lifts the finger. */
    long tap(float[] point) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, point);
        // 50 ms between down and up keeps this a tap, well under Android's default long-press
        // delay, which longPress exceeds by holding 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(down, MotionEvent.ACTION_UP, point);
        return down;
    }

    /** Moves a pressed finger from one point to another in steps, then lifts it. */
    void drag(float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, from);
        // Ten moves, each a further tenth of the way, 10 ms apart: from x=100 to x=200 they go
        // 110, 120, … up to 200.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(down, MotionEvent.ACTION_MOVE, new float[]{from[0] + (to[0] - from[0]) * i / 10,
                    from[1] + (to[1] - from[1]) * i / 10});
        }
        touch(down, MotionEvent.ACTION_UP, to);
        // Anything the up event posted runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared on
        // that class and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Screen point in the middle of the character at the offset. */
    float[] atOffset(TextEditor editor, SelectableTextView view, int offset) throws Exception {
        // Reads the editor's private layout helper to find where each character is drawn.
        TextLayoutRenderer renderer = (TextLayoutRenderer) field(editor, "layoutHelper");
        TextLayoutRenderer.CaretPosition start = renderer.getCaretPosition(view, offset);
        // The right edge comes from offset+1, so offset must be less than the text length.
        TextLayoutRenderer.CaretPosition end = renderer.getCaretPosition(view, offset + 1);
        // x lies halfway between the caret before and after the character; y is the row's top plus
        // half a line height, then converted to screen coordinates.
        return onScreen(view, (start.positionX + end.positionX) / 2, start.positionY + renderer.getLineHeight() / 2);
    }

    void draw(TextEditor editor) {
        // Renders into a throwaway bitmap; tests call it before reading the handle and thumb
        // bounds.
        editor.draw(new Canvas(Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void e4_tapPlacesCaretDoubleTapSelectsWordAndHandleDragMovesTheEnd() throws Exception {
        TextEditor editor = open("t.txt", "alpha beta gamma\nsecond line\n");
        SelectableTextView view = find(editor, SelectableTextView.class);

        // "alpha beta gamma\n" is 17 characters, so offset 19 lies in "second line".
        tap(atOffset(editor, view, 19));
        // The 400 ms idle lets delayed tap handling run before the caret is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("a tap on the second line puts the caret there", 19, Selection.getSelectionStart(editor.getText()));
        assertEquals(19, caret(editor));

        float[] beta = atOffset(editor, view, 7);
        // Two taps on "beta", 100 ms apart, count as a double tap.
        tap(beta);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(beta);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("double tap selects the word", 6, Selection.getSelectionStart(editor.getText()));
        // The word "beta" spans 6 to 10.
        assertEquals(10, caret(editor));
        assertEquals("selection_mode", currentMode().getTag());

        // The right handle, as drawn below the end of the word, is dragged onto "gamma".
        draw(editor);
        // The right handle's bounds are read from a private field after the draw above.
        Rect handle = (Rect) field(view, "rightHandleBounds");
        assertFalse("right handle drawn", handle.isEmpty());
        float[] from = onScreen(view, handle.exactCenterX(), handle.exactCenterY());
        float[] to = atOffset(editor, view, 14);
        // Only x moves, to offset 14's point; y stays at the handle's own height.
        drag(from, new float[]{to[0], from[1]});
        assertEquals(6, Selection.getSelectionStart(editor.getText()));
        assertEquals("the selection end follows the handle", 14, caret(editor));
    }

    @Test
    public void e4_longPressPopupSelectsPastesAndSelectsAll() throws Exception {
        TextEditor editor = open("u.txt", "alpha beta gamma");
        SelectableTextView view = find(editor, SelectableTextView.class);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "X"));

        // The press lands at offset 7, inside "beta".
        ListView list = longPress(editor, view, 7);
        assertEquals(4, list.getCount());
        String[] titles = {"select", "paste", "select_all", "input_method"};
        for (int i = 0; i < 4; i++) {
            // Each item's code is the resource id of its title string, looked up by name so no ids
            // are hard-coded.
            assertEquals(activity.getResources().getIdentifier(titles[i], "string", activity.getPackageName()),
                    ((ListPopup.ActionItem) list.getItemAtPosition(i)).code);
        }
        assertEquals("the caret goes where the finger pressed", 7, caret(editor));
        click(list, 0);
        assertEquals(6, Selection.getSelectionStart(editor.getText()));
        assertEquals("Select selects the pressed word", 10, caret(editor));
        // The popup is reached through two private fields, the view's contextMenu and its
        // popupWindow.
        assertFalse("the popup closes", ((PopupWindow) field(field(view, "contextMenu"), "popupWindow")).isShowing());
        currentMode().finish();

        // Position 1 is Paste. The press is at offset 11, the start of "gamma", so "X" lands
        // before it.
        click(longPress(editor, view, 11), 1);
        assertEquals("Paste inserts the clipboard at the pressed point", "alpha beta Xgamma", editor.getText().toString());

        // Position 2 is Select all.
        click(longPress(editor, view, 2), 2);
        assertEquals(0, Selection.getSelectionStart(editor.getText()));
        assertEquals("Select all", editor.getText().length(), caret(editor));
        currentMode().finish();

        // Input method opens the system's keyboard picker (Robolectric keeps no record of it).
        click(longPress(editor, view, 2), 3);
        assertFalse(((PopupWindow) field(field(view, "contextMenu"), "popupWindow")).isShowing());

        // With nothing on the clipboard, Paste is left out.
        clipboard.clearPrimaryClip();
        // Three items remain: select, select_all and input_method.
        assertEquals(3, longPress(editor, view, 2).getCount());
    }

    /** Presses and holds on the character at the offset until the popup shows; returns its list. */
    ListView longPress(TextEditor editor, SelectableTextView view, int offset) throws Exception {
        float[] point = atOffset(editor, view, offset);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, point);
        // The finger is held 1000 ms, past the long-press delay, before it lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(down, MotionEvent.ACTION_UP, point);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = (PopupWindow) field(field(view, "contextMenu"), "popupWindow");
        assertTrue("long press shows the popup", popup.isShowing());
        View content = popup.getContentView();
        // The content is measured and laid out by hand at the popup's size, so the list creates
        // the child rows that click() passes to performItemClick.
        content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, popup.getWidth(), popup.getHeight());
        return find(content, ListView.class);
    }

    static void click(ListView list, int position) {
        // The child at the same index as the position is used, which matches only while the list
        // shows from its first row.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void e1_draggingTheFastScrollThumbScrollsTheEditor() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 300; i++) {
            lines.append("line ").append(i).append('\n');
        }
        TextEditor editor = open("v.txt", lines.toString());
        SelectableTextView view = find(editor, SelectableTextView.class);
        // The scroll range is the content height minus the viewport height; half of it is the
        // expected result of the drag.
        int range = view.getHeight() - editor.getHeight();
        assertTrue("content taller than the editor", range > 0);

        // A scroll shows the thumb at the right edge; the finger then takes it down to mid-track.
        editor.scrollTo(0, 1);
        draw(editor);
        Rect thumb = (Rect) field(editor, "verticalThumbBounds");
        assertFalse("thumb shown after scrolling", thumb.isEmpty());
        // The thumb bounds include the scroll, so scrollY is subtracted to get a point in the
        // editor's visible area.
        float[] from = onScreen(editor, thumb.exactCenterX(), thumb.exactCenterY() - editor.getScrollY());
        int thumbHeight = thumb.height();
        // The finger moves from the thumb's centre to y = (height − thumbHeight) / 2, taken as
        // mid-track.
        float[] to = onScreen(editor, thumb.exactCenterX(), (editor.getHeight() - thumbHeight) / 2f);
        int caret = caret(editor);
        drag(from, to);
        // The allowed error is 2% of the range.
        assertEquals("half the track is half the text", range / 2f, editor.getScrollY(), range / 50f);
        assertEquals("the thumb drag moves no caret", caret, caret(editor));
    }
}
