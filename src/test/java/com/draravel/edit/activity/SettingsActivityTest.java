/*
 * Exercises the preferences screen under Robolectric. Each test starts SettingsActivity, finds its
 * PreferenceFragment in settings_frame and taps rows the way the list does, then reads the default
 * SharedPreferences to see what each row wrote. When the activity finishes, it returns RESULT_OK
 * with boolean extras naming the kinds of settings that changed. One test feeds that result into
 * MainActivity to check that it applies the flags and restarts itself after a theme change. Dialog
 * rows are driven through the latest dialog, with looper and real-time waits so background work
 * such as file listings can finish.
 */
package com.draravel.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import unnamed.R;
import java.time.Duration;


/** Each preference writes its key, and closing the screen returns the flags MainActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by start(), or by hand in the MainActivity test, and shared by the helpers below.
     */
    private SettingsActivity activity;
    private PreferenceFragment fragment;
    private SharedPreferences prefs;

    private void start() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_frame);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Each of the ten rounds advances the main looper clock by 50 ms and sleeps 30 ms. Posts
     * delayed by up to 500 ms of looper time therefore run, and background threads get real time
     * to post.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    /** Taps the preference as its row in the list does. */
    private Dialog tap(String key) throws Exception {
        // performClick(PreferenceScreen) is not public, so it is called by reflection with the
        // fragment's root screen, which is the call a row tap makes.
        Preference preference = fragment.findPreference(key);
        Method click = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
        click.setAccessible(true);
        click.invoke(preference, fragment.getPreferenceScreen());
        idle();
        // Switch rows show no dialog, so this can return an older dialog; callers that toggle
        // switches ignore the value.
        return ShadowDialog.getLatestDialog();
    }

    private static void pickRow(Dialog dialog, int row) throws InterruptedException {
        ListView list = findList(dialog);
        // The row view is built from the adapter because the dialog's list is never laid out; the
        // row index also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    private static ListView findList(Dialog dialog) {
        return MainScreenTestBase.find(dialog.getWindow().getDecorView(), ListView.class);
    }

    private static void press(Dialog dialog, int which) throws InterruptedException {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    @Test
    public void choicesAndSwitchesWriteKeysAndCloseReturnsFlags() throws Exception {
        start();
        // A saved session path that turning resume-session off is expected to clear.
        prefs.edit().putString("lastSession", "/sdcard/a.txt").apply();

        // Row 2 of the line-break choices stores "CRLF".
        pickRow(tap("lineBreak"), 2);
        assertEquals("CRLF", prefs.getString("lineBreak", null));

        // The encoding needs OK: a tap only marks the row.
        Dialog encoding = tap("defaultEncoding");
        pickRow(encoding, 1);
        assertNull(prefs.getString("defaultEncoding", null));
        press(encoding, DialogInterface.BUTTON_POSITIVE);
        // Whatever charset row 1 holds, OK stores it, and the stored value is not the auto-detect
        // default.
        assertTrue(prefs.getString("defaultEncoding", "autoDetect").length() > 0);
        assertFalse("autoDetect".equals(prefs.getString("defaultEncoding", "autoDetect")));

        pickRow(tap("imeBehavior"), 0);
        assertEquals("ON", prefs.getString("imeBehavior", null));
        // The interval is offered only while auto-save is on.
        tap("autoSave");
        // The interval row, offered once the tap above turned auto-save on, stores "300" for row 3
        // as a string.
        pickRow(tap("autoSaveInterval"), 3);
        assertEquals("300", prefs.getString("autoSaveInterval", null));

        // One tap flips each switch: lineWrap ends true and lineNumbers ends false.
        tap("lineWrap");
        assertTrue(prefs.getBoolean("lineWrap", false));
        tap("lineNumbers");
        assertFalse(prefs.getBoolean("lineNumbers", true));
        // Two taps leave resumeSession off, and turning it off removes lastSession.
        tap("resumeSession");
        tap("resumeSession");
        assertFalse(prefs.getBoolean("resumeSession", true));
        assertNull(prefs.getString("lastSession", null));

        // finish() builds the result: changed groups get a true flag, while untouched ones such as
        // autoCap and editor style get no extra at all.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("lineWrapChanged", false));
        assertTrue(result.getBooleanExtra("lineNumbersChanged", false));
        assertTrue(result.getBooleanExtra("imeBehaviorChanged", false));
        assertTrue(result.getBooleanExtra("autoSaveChanged", false));
        assertFalse(result.hasExtra("autoCapChanged"));
        assertFalse(result.hasExtra("editorStyleChanged"));
    }

    @Test
    public void mainActivityAppliesReturnedFlagsAndRestartsForTheme() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.navigation_view);
        // Settings is opened from the navigation menu; the 400 ms idle lets any delayed handling
        // run before the started intent is read.
        nav.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.requestCode);

        // The settings screen is built from the very intent MainActivity started with request code
        // 2, so its action bar title can be checked too.
        activity = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        assertEquals(activity.getString(R.string.settings), activity.getSupportActionBar().getTitle().toString());
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_frame);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        tap("lineNumbers");
        activity.finish();
        // Passing the same intent routes the result to MainActivity's handling for that request,
        // with lineNumbersChanged set.
        shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        android.view.ViewGroup editor = main.getEditorStack().getActiveEditor();
        // Applying the flag hides this view inside the active editor without restarting the main
        // screen.
        assertEquals(android.view.View.GONE, ((android.view.ViewGroup) editor.getChildAt(0)).getChildAt(0).getVisibility());
        assertFalse(main.isFinishing());

        // A new theme restarts the main screen (nothing is unsaved).
        prefs.edit().putString("theme", "THEME_BLACK").apply();
        // The theme is written directly and the result is cancelled with no intent, so the restart
        // comes from the stored theme and not from any returned flag.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seekBarsWithDefaultAndIndentation() throws Exception {
        start();
        Dialog size = tap("fontSize");
        ((SeekBar) size.findViewById(R.id.seek)).setProgress(20);
        press(size, DialogInterface.BUTTON_POSITIVE);
        // Font size is stored as progress plus 8: progress 20 gives 28.
        assertEquals(28, prefs.getInt("fontSize", 16));

        Dialog spacing = tap("lineSpacing");
        ((SeekBar) spacing.findViewById(R.id.seek)).setProgress(5);
        // The neutral button resets the bar to 2 and keeps the dialog open instead of dismissing
        // it.
        press(spacing, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(spacing.isShowing());
        assertEquals(2, ((SeekBar) spacing.findViewById(R.id.seek)).getProgress());
        press(spacing, DialogInterface.BUTTON_POSITIVE);
        // OK stores the reset value 2, not the 5 set before.
        assertEquals(2, prefs.getInt("lineSpacing", -1));

        Dialog indent = tap("indentation");
        ((RadioButton) indent.findViewById(unnamed.R.id.spaceRadio)).performClick();
        ((EditText) indent.findViewById(unnamed.R.id.spaceText)).setText("2");
        press(indent, DialogInterface.BUTTON_POSITIVE);
        // With the space option selected, the count typed in the field is stored as an int.
        assertEquals(2, prefs.getInt("indentation", 0));

        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Font size, spacing and indentation changes all raise editorStyleChanged.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("editorStyleChanged", false));
    }

    @Test
    public void themeRestartsScreenAndExternalFontIsChosenFromFile() throws Exception {
        // The font file is created under external storage before the screen starts, so the chooser
        // can list it.
        File font = new File(Environment.getExternalStorageDirectory(), "Mono.ttf");
        font.getParentFile().mkdirs();
        font.createNewFile();
        start();

        // Row 4 of the type choices opens a file chooser instead of storing a value.
        pickRow(tap("fontType"), 4);
        // The font file chooser stores the type, not the list.
        assertNull(prefs.getString("fontType", null));
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView files = findList(chooser);
        // Waits up to 20 idle rounds for the background listing to fill the chooser.
        for (int i = 0; i < 20 && files.getAdapter().getCount() == 0; i++) {
            idle();
        }
        int row = -1;
        // The chooser's items are File objects, matched by name; row stays -1 if the file is not
        // listed.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("Mono.ttf".equals(((File) files.getAdapter().getItem(i)).getName())) {
                row = i;
            }
        }
        files.performItemClick(null, row, row);
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        // OK stores the external type together with the chosen file's full path, and the row's
        // summary then shows the file name.
        assertEquals("FONT_EXTERNAL", prefs.getString("fontType", null));
        assertEquals(font.getPath(), prefs.getString("fontPath", null));
        assertTrue(fragment.findPreference("fontType").getSummary().toString().contains("Mono.ttf"));

        // Row 1 of the theme list stores "THEME_DARK". The screen then finishes and starts
        // SettingsActivity again, and its result still carries editorStyleChanged.
        pickRow(tap("theme"), 1);
        assertEquals("THEME_DARK", prefs.getString("theme", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("editorStyleChanged", false));
    }

    /** Clicks the About row with this title and returns the intent it starts. */
    private Intent clickAbout(int title) throws Exception {
        // Finds the group whose title is the About string, taking the last match if several exist.
        // It then clicks the row with the given title through the same reflective call as tap and
        // returns the next started intent.
        android.preference.PreferenceGroup about = null;
        PreferenceScreen root = fragment.getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            if (activity.getString(R.string.about).equals(String.valueOf(root.getPreference(i).getTitle()))) {
                about = (android.preference.PreferenceGroup) root.getPreference(i);
            }
        }
        for (int i = 0; i < about.getPreferenceCount(); i++) {
            Preference row = about.getPreference(i);
            if (activity.getString(title).equals(String.valueOf(row.getTitle()))) {
                Method click = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
                click.setAccessible(true);
                click.invoke(row, root);
                idle();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // Reached only when no row in the group has the given title.
        throw new AssertionError("no About row " + activity.getString(title));
    }

    @Test
    public void aboutRowsOpenStorePagesAndFeedback() throws Exception {
        start();
        // Robolectric resolves no activity check by default, so the market:// intent is started
        // and the web fallback is not needed.
        Intent version = clickAbout(R.string.version);
        // The version row opens the store page for this app's own package.
        assertEquals(Intent.ACTION_VIEW, version.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), version.getDataString());

        // The developer row opens a store search for the publisher's name.
        Intent developer = clickAbout(R.string.developer);
        assertEquals(Intent.ACTION_VIEW, developer.getAction());
        assertEquals("http://market.android.com/search?q=pub:\"Sample Studio\"", developer.getData().toString());

        // The feedback row opens a fixed forum page.
        Intent feedback = clickAbout(R.string.send_feedback);
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("http://forum.example/android/apps-games/app-quickedit-text-editor-t2899385", feedback.getDataString());

        // This build is not the ad-free package, so the remove-ad row offers that one.
        Intent removeAd = clickAbout(R.string.remove_ad);
        assertEquals("market://details?id=com.draravel.editt", removeAd.getDataString());
    }
}
