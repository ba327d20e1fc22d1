/*
 * Hosts the settings screen and reports which editor settings changed. onCreate copies the current
 * preference values into fields before SettingsFragment is shown. finish reads the preferences
 * again with the same keys and defaults and compares each group with its copy. It returns
 * RESULT_OK with a boolean extra for each changed group, or RESULT_CANCELED when nothing changed.
 * A setting changed and then set back during the same visit counts as unchanged.
 */
package com.draravel.edit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.draravel.edit.fragment.SettingsFragment;

import unnamed.BaseActivity;
import unnamed.FileUtils;
import unnamed.R;
import unnamed.SuggestionPrefs;
import unnamed.ThemeUtils;

public class SettingsActivity extends BaseActivity {

    /**
     * Each copied field must use the same key and default here and in finish; otherwise an
     * untouched setting would read as changed.
     */
    private boolean lineNumbers;

    private int fontSize;
    private int lineSpacing;
    private String fontType;
    private String fontPath;

    private boolean autoSave;
    private String autoSaveInterval;

    private boolean lineWrap;
    private String imeBehavior;
    private boolean autoCap;
    private boolean accessoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the old values
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lineNumbers = prefs.getBoolean("lineNumbers", true);

        fontSize = prefs.getInt("fontSize", 16);
        lineSpacing = prefs.getInt("lineSpacing", 2);
        fontType = prefs.getString("fontType", "FONT_NORMAL");
        fontPath = prefs.getString("fontPath", null);

        autoSave = prefs.getBoolean("autoSave", false);
        autoSaveInterval = prefs.getString("autoSaveInterval", "60");

        lineWrap = prefs.getBoolean("lineWrap", false);
        // The default comes from SuggestionPrefs.getSuggestionState, which finish calls again in
        // the same way, so an unset imeBehavior compares equal as long as that call returns the
        // same value.
        imeBehavior = prefs.getString("imeBehavior", SuggestionPrefs.getSuggestionState(prefs));
        autoCap = prefs.getBoolean("autoCap", false);
        accessoryView = prefs.getBoolean("accessoryView", false);

        setContentView(R.layout.settings);

        View splitter = findViewById(R.id.splitter);
        splitter.setVisibility(ThemeUtils.hasSplitter(this) ? View.VISIBLE : View.GONE);

        // setup the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // initialize settings fragment
        SettingsFragment settingsFragment = new SettingsFragment();
        // replace installs a new SettingsFragment in the settings frame each time onCreate runs.
        getFragmentManager().beginTransaction().replace(R.id.settings_frame, settingsFragment).commit();

        // Before Lollipop the back arrow is tinted by hand: the saved theme "THEME_LIGHT" gets the
        // light secondary text color, and every other theme the dark one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable navDrawable = getResources().getDrawable(R.drawable.ic_back_24dp);
            String theme = ThemeUtils.getSavedTheme(this);

            navDrawable.setColorFilter(getResources().getColor("THEME_LIGHT".equals(theme) ?
                            R.color.secondaryTextColorLight : R.color.secondaryTextColorDark),
                    PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(navDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is consumed, but only home does anything.
        return true;
    }

    /**
     * The result is set inside finish, so every path that closes through finish reports changes,
     * the home button included.
     */
    @Override
    public void finish() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent data = new Intent();

        boolean lineNumbersChanged = prefs.getBoolean("lineNumbers", true) != lineNumbers;
        if (lineNumbersChanged) {
            data.putExtra("lineNumbersChanged", true);
        }

        boolean editorStyleChanged = false;
        int size = prefs.getInt("fontSize", 16);
        int spacing = prefs.getInt("lineSpacing", 2);
        String type = prefs.getString("fontType", "FONT_NORMAL");
        String path = prefs.getString("fontPath", null);
        // Font size, line spacing, font type and font path form one group. Any one differing, for
        // example size 16 becoming 18, sets editorStyleChanged. The strings are compared with
        // FileUtils.isEqualNullable, since fontPath defaults to null.
        if (size != fontSize || spacing != lineSpacing || !FileUtils.isEqualNullable(type, fontType) || !FileUtils.isEqualNullable(path, fontPath)) {
            editorStyleChanged = true;
        }
        if (editorStyleChanged) {
            data.putExtra("editorStyleChanged", true);
        }

        boolean autoSaveChanged = false;
        boolean newAutoSave = prefs.getBoolean("autoSave", false);
        String newAutoSaveInterval = prefs.getString("autoSaveInterval", "60");
        // Turning auto-save on or off, or changing its interval string (for example "60" to
        // "120"), sets autoSaveChanged.
        if (newAutoSave != autoSave || !FileUtils.isEqualNullable(newAutoSaveInterval, autoSaveInterval)) {
            autoSaveChanged = true;
        }
        if (autoSaveChanged) {
            data.putExtra("autoSaveChanged", true);
        }

        boolean lineWrapChanged = prefs.getBoolean("lineWrap", false) != lineWrap;
        if (lineWrapChanged) {
            data.putExtra("lineWrapChanged", true);
        }

        String newImeBehavior = prefs.getString("imeBehavior", SuggestionPrefs.getSuggestionState(prefs));
        boolean imeBehaviorChanged = !FileUtils.isEqualNullable(newImeBehavior, imeBehavior);
        if (imeBehaviorChanged) {
            data.putExtra("imeBehaviorChanged", true);
        }

        boolean autoCapChanged = prefs.getBoolean("autoCap", false) != autoCap;
        if (autoCapChanged) {
            data.putExtra("autoCapChanged", true);
        }

        boolean accessoryViewChanged = prefs.getBoolean("accessoryView", false) != accessoryView;
        if (accessoryViewChanged) {
            data.putExtra("accessoryViewChanged", true);
        }

        // When any flag is set, the result carries only the true flags as extras.
        if (lineNumbersChanged || editorStyleChanged || autoSaveChanged || lineWrapChanged
                || imeBehaviorChanged || autoCapChanged || accessoryViewChanged) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }

        // super.finish comes last, so the result is already set when the activity closes.
        super.finish();
    }
}
