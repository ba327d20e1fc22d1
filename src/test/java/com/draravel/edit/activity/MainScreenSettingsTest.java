/*
 * Checks the symbol bar on the main screen and how MainActivity handles the result of
 * SettingsActivity (request 2). Each test starts the activity through the base's start helper. The
 * settings tests do not run SettingsActivity: they change a preference directly, then feed a
 * result through Robolectric's ShadowActivity.receiveResult. The outcome then depends only on the
 * preference and on the result's extras: the bar is shown in place when "accessoryViewChanged" is
 * set, and the screen restarts when the theme has changed.
 */
package com.draravel.edit.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravel.edit.view.TextEditor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FileUtils;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The symbol bar and the settings result (request 2) on the main screen. */
public class MainScreenSettingsTest extends MainScreenTestBase {

    /**
     * Clicks the first TextView child whose text equals label. It throws when no child matches, so
     * a renamed or missing symbol fails the test by name instead of inserting nothing.
     */
    private static void click(LinearLayout bar, String label) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no symbol " + label);
    }

    @Test
    public void symbolBarInsertsSymbolsAndTheIndent() {
        // Set before start so the bar is already visible when the activity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("accessoryView", true).commit();
        MainActivity activity = start(mainIntent()).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accessory_view).getVisibility());

        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.accessory_content);
        TextEditor editor = activity.getEditorStack().getActiveEditor();
        // Puts the caret at offset 0 of the new editor's empty text, where the clicked symbols
        // will be inserted.
        Selection.setSelection(editor.getText(), 0);
        click(bar, "{");
        // Per the assertion below, this symbol inserts FileUtils.getIndentString() rather than its
        // own character.
        click(bar, "\u21e5");
        click(bar, "}");
        // Each insert goes at the caret and moves it on, so "{", the indent and "}" end up in
        // click order, with nothing else around them.
        assertEquals("{" + FileUtils.getIndentString() + "}", editor.getText().toString());
    }

    @Test
    public void settingsResultAppliesTheSymbolBar() {
        MainActivity activity = start(mainIntent()).get();
        View bar = activity.findViewById(R.id.accessory_view);
        // The preference was not set, so the bar starts hidden.
        assertEquals(View.GONE, bar.getVisibility());

        // Changing the preference alone does nothing; the bar should change only once the settings
        // result arrives.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("accessoryView", true).commit();
        // The drawer's Settings item starts SettingsActivity for request 2.
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 2);
        ShadowActivity shadow = shadowOf(activity);
        // receiveResult passes the result to the activity's onActivityResult for request 2. The
        // "accessoryViewChanged" extra makes it show the bar in place, on the same view object
        // taken before.
        shadow.receiveResult(new Intent(activity, SettingsActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("accessoryViewChanged", true));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Showing the bar must not restart the screen, unlike the theme change in the next test.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void themeChangeRestartsTheScreen() {
        MainActivity activity = start(mainIntent()).get();
        // Only the theme changes here, and the result carries no extras, so the restart follows
        // from the stored theme alone.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("theme", "THEME_DARK").commit();
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 2);
        shadowOf(activity).receiveResult(new Intent(activity, SettingsActivity.class), Activity.RESULT_OK, new Intent());

        // The activity finishes itself and starts a new MainActivity. The next started intent
        // names MainActivity, which is the restart.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
