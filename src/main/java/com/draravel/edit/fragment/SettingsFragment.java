/*
 * Builds a settings screen entirely in code, grouping preferences into general, input, view,
 * auto-save, look-and-feel and about categories, all backed by the default shared preferences.
 * onCreate fills parallel label and value arrays, then buildScreen creates each preference. It
 * uses ChoicePreference for single-choice lists and opens seek-bar or other dialogs for numeric
 * and compound settings. Summaries for font, suggestion behaviour and auto-save interval are
 * computed from stored values when the screen is built. After that they are recomputed by
 * onSharedPreferenceChanged, which is registered only between onResume and onPause. Below
 * Lollipop, categories and items get custom layouts, and check items become restyled check boxes
 * instead of switches.
 */
package com.draravel.edit.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draravel.edit.activity.SettingsActivity;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

import unnamed.AppLog;
import unnamed.BaseDialog;
import unnamed.EncodingList;
import unnamed.FileUtils;
import unnamed.FontFileDialog;
import unnamed.IndentationDialog;
import unnamed.R;
import unnamed.SeekBarDialog;
import unnamed.SuggestionPrefs;
import unnamed.ThemeUtils;

/**
 * Acts as its own shared-preference listener, so summaries and the interval's enabled state follow
 * writes made by any dialog, not only by its own preference objects.
 */
public class SettingsFragment extends PreferenceFragment implements
        OnSharedPreferenceChangeListener {

    /**
     * Kept as a field because updateFontSummary rewrites its summary whenever fontType or fontPath
     * changes.
     */
    private Preference fontTypePref;
    /**
     * fontLabels[i] is the display text for fontValues[i]; updateFontSummary relies on the two
     * arrays lining up index by index.
     */
    private String[] fontValues, fontLabels;
    /**
     * Non-null only while the external font file dialog is open; onConfigurationChanged forwards
     * configuration changes to it, and its dismiss listener clears it.
     */
    private FontFileDialog externalFontDialog;

    private Preference imePref;
    /**
     * imeLabels[i] matches imeValues[i]; updateImeSummary does not read these arrays but rebuilds
     * the same label text for each state.
     */
    private String[] imeValues, imeLabels;

    private Preference autoSaveIntervalPref;
    /**
     * autoSaveValues hold the interval in seconds as strings, for example "180" pairs with the
     * three-minutes label at index 2.
     */
    private String[] autoSaveValues, autoSaveLabels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Labels are built here because they need string resources and are shared with the summary
        // updaters; the first label in each list marks the default.
        fontLabels = new String[]{getString(R.string.normal) + " (" + getString(R.string.default_value) + ")",
                "Sans Serif", "Serif", "Monospace", getString(R.string.external)};
        fontValues = new String[]{"FONT_NORMAL", "FONT_SANS_SERIF", "FONT_SERIF",
                "FONT_MONOSPACE", "FONT_EXTERNAL"};
        imeLabels = new String[]{getString(R.string.on),
                getString(R.string.off) + " (" + getString(R.string.default_value) + ")",
                getString(R.string.off) + " (" + getString(R.string.aggressive) + ")"};
        imeValues = new String[]{"ON", "OFF", "AGGRESSIVE"};

        String minute = getString(R.string.minute);
        String minutes = getString(R.string.minutes);
        autoSaveLabels = new String[]{"30 " + getString(R.string.seconds),
                "1 " + minute + " (" + getString(R.string.default_value) + ")",
                "3 " + minutes, "5 " + minutes, "10 " + minutes};
        autoSaveValues = new String[]{"30", "60", "180", "300", "600"};

        // Must run last: buildScreen reads every array above, directly and through the summary
        // updaters.
        setPreferenceScreen(buildScreen());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super may return null, so the themed top-shadow background is applied only to a real
        // view.
        if (view != null)
            view.setBackgroundResource(ThemeUtils.getThemeAttrResourceId(view.getContext(), R.attr.topShadow));
        return view;
    }

    private PreferenceScreen buildScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        PreferenceCategory generalCat = new PreferenceCategory(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            generalCat.setLayoutResource(R.layout.pref_category);
        generalCat.setTitle(R.string.general_settings);
        root.addPreference(generalCat);

        // The chooser has one more slot than there are encodings: index 0 is the auto-detect
        // choice and entry i comes from list item i - 1, so three encodings give arrays of length
        // four.
        List<EncodingList.EncodingEntry> list = EncodingList.getEncodings();
        int size = list.size();
        String[] entries = new String[size + 1];
        String[] values = new String[size + 1];
        entries[0] = getString(R.string.auto_detect) + " (" + getString(R.string.default_value) + ")";
        values[0] = "autoDetect";
        for (int i = 1; i <= size; i++) {
            EncodingList.EncodingEntry entry = list.get(i - 1);
            // An entry whose labelRes is -1 shows just its name; otherwise the localized label is
            // followed by the name in parentheses.
            entries[i] = entry.labelRes == -1 ? entry.name : getString(entry.labelRes) + " (" + entry.name + ")";
            values[i] = entry.name;
        }
        // true means this list uses an OK button, so tapping a row only marks it and the choice is
        // stored when OK is pressed.
        Preference defaultEncodingPref = new ChoicePreference(getActivity(), entries, values, true);
        defaultEncodingPref.setKey("defaultEncoding");
        defaultEncodingPref.setTitle(R.string.default_encoding);
        defaultEncodingPref.setSummary(R.string.default_encoding_desc);
        defaultEncodingPref.setDefaultValue("autoDetect");
        generalCat.addPreference(defaultEncodingPref);

        // The line-break labels come from a resource array and must stay in the same order as the
        // four values on the next line.
        entries = getResources().getStringArray(R.array.line_breaks);
        values = new String[]{"AUTO", "LF", "CRLF", "CR"};
        Preference lineBreakPref = new ChoicePreference(getActivity(), entries, values, false);
        lineBreakPref.setKey("lineBreak");
        lineBreakPref.setTitle(R.string.line_break);
        lineBreakPref.setSummary(R.string.line_break_desc);
        lineBreakPref.setDefaultValue("AUTO");
        generalCat.addPreference(lineBreakPref);

        // This item only opens IndentationDialog; this fragment reads and writes nothing for it.
        Preference indentation = createItemPreference();
        indentation.setKey("indentation");
        indentation.setTitle(R.string.indentation);
        indentation.setSummary(R.string.indentation_desc);
        indentation.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                IndentationDialog dialog = new IndentationDialog(getActivity());
                dialog.show();
                return true;
            }
        });

        generalCat.addPreference(indentation);

        generalCat.addPreference(createCheckPreference("lineWrap",
                R.string.word_wrap, R.string.word_wrap_desc, false));
        generalCat.addPreference(createCheckPreference("autoIndent", R.string.auto_indent,
                R.string.auto_indent_desc, true));
        generalCat.addPreference(createCheckPreference("backKeyUndo", R.string.back_btn_undo,
                R.string.back_btn_undo_desc, false));
        generalCat.addPreference(createCheckPreference("fileFilter", R.string.file_filter,
                R.string.file_filter_desc, true));

        Preference resumeSession = createCheckPreference("resumeSession", R.string.resume_session,
                R.string.resume_session_desc, false);
        // Turning resume-session off also drops the stored last session, since putting null into a
        // SharedPreferences editor removes the key. Returning true lets the new value be stored
        // either way.
        resumeSession.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (Boolean.FALSE.equals(newValue)) {
                    getPreferenceManager().getSharedPreferences().edit().putString("lastSession", null).apply();
                }
                return true;
            }
        });
        generalCat.addPreference(resumeSession);

        PreferenceCategory inputCat = new PreferenceCategory(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            inputCat.setLayoutResource(R.layout.pref_category);
        inputCat.setTitle(R.string.input_method);
        root.addPreference(inputCat);

        imePref = new ChoicePreference(getActivity(), imeLabels, imeValues, false);
        imePref.setKey("imeBehavior");
        // The default comes from SuggestionPrefs.getSuggestionState, the same fallback
        // updateImeSummary uses when imeBehavior is missing, so the checked row and the summary
        // agree before anything is stored.
        imePref.setDefaultValue(SuggestionPrefs.getSuggestionState(preferences));
        imePref.setTitle(R.string.show_suggestions);
        // imePref must be assigned before this call, because updateImeSummary writes into that
        // field.
        updateImeSummary(preferences);

        inputCat.addPreference(imePref);

        inputCat.addPreference(createCheckPreference("autoCap", R.string.auto_cap, R.string.auto_cap_desc, false));
        inputCat.addPreference(createCheckPreference("accessoryView", R.string.accessory_view,
                R.string.accessory_view_desc, false));

        PreferenceCategory viewCat = new PreferenceCategory(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            viewCat.setLayoutResource(R.layout.pref_category);
        viewCat.setTitle(R.string.view_settings);
        root.addPreference(viewCat);

        viewCat.addPreference(createCheckPreference("lineNumbers", R.string.line_number,
                R.string.line_number_desc, true));

        fontTypePref = new ChoicePreference(getActivity(), fontLabels, fontValues, false);
        fontTypePref.setKey("fontType");
        fontTypePref.setDefaultValue("FONT_NORMAL");
        fontTypePref.setTitle(R.string.font_type);
        // fontTypePref must already be assigned here, as updateFontSummary sets its summary.
        updateFontSummary(preferences);
        fontTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {

                // An external font is picked through a file dialog, which stores the value itself
                if ("FONT_EXTERNAL".equals(value) && getActivity() instanceof AppCompatActivity) {
                    // The dialog is kept in the field so that configuration changes can be
                    // forwarded to it while it is open.
                    externalFontDialog = new FontFileDialog(getActivity());
                    externalFontDialog.show();
                    externalFontDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            externalFontDialog = null;
                        }
                    });
                    // Returning false makes ChoicePreference.applySelection skip storing
                    // FONT_EXTERNAL. Any later write to fontType or fontPath reaches
                    // onSharedPreferenceChanged, which refreshes the summary.
                    return false;
                }

                return true;
            }
        });
        viewCat.addPreference(fontTypePref);

        Preference fontSizePref = createItemPreference();
        fontSizePref.setKey("fontSize");
        fontSizePref.setTitle(R.string.font_size);

        // 16 sp is the fallback both here and in the click handler, so the summary and the dialog
        // start from the same size when none is stored.
        int fontSize = preferences.getInt("fontSize", 16);
        fontSizePref.setSummary(MessageFormat.format(getString(R.string.font_size_desc),
                fontSize + "sp"));
        fontSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Read at click time rather than reused from above, so the dialog opens at the
                // latest stored size.
                int prog = PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getInt("fontSize", 16);
                new SeekBarDialog(getActivity(), R.string.font_size, 8, 56, prog,
                        16) {

                    @Override
                    protected void onValueConfirmed(int value) {
                        // The value is written and the summary updated here by hand, because this
                        // plain item stores nothing itself and onSharedPreferenceChanged has no
                        // case for fontSize.
                        PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity()).edit().putInt("fontSize", value).apply();
                        fontSizePref.setSummary(MessageFormat.format(SettingsFragment.this.getString(R.string.font_size_desc), value + "sp"));
                    }
                }.show();
                return true;
            }
        });
        viewCat.addPreference(fontSizePref);

        Preference lineSpacingPref = createItemPreference();
        lineSpacingPref.setKey("lineSpacing");
        lineSpacingPref.setTitle(R.string.line_spacing);

        // Line spacing falls back to 2 sp, matching the value read in the click handler.
        int lineSpacing = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
                "lineSpacing", 2);
        lineSpacingPref.setSummary(MessageFormat.format(getString(R.string.line_spacing_desc),
                lineSpacing + "sp"));

        lineSpacingPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                int prog = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
                        "lineSpacing", 2);
                new SeekBarDialog(getActivity(), R.string.line_spacing, 0, 6, prog,
                        2) {

                    @Override
                    protected void onValueConfirmed(int value) {
                        // As with font size, the write and the summary update are both done here;
                        // onSharedPreferenceChanged ignores lineSpacing.
                        PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity()).edit()
                                .putInt("lineSpacing", value).apply();
                        lineSpacingPref.setSummary(MessageFormat.format(SettingsFragment.this.getString(R.string.line_spacing_desc), value + "sp"));
                    }
                }.show();
                return true;
            }
        });
        viewCat.addPreference(lineSpacingPref);

        PreferenceCategory saveCat = new PreferenceCategory(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            saveCat.setLayoutResource(R.layout.pref_category);
        saveCat.setTitle(R.string.auto_save);
        root.addPreference(saveCat);

        saveCat.addPreference(createCheckPreference("autoSave", R.string.auto_save, R.string.auto_save_desc, false));
        // false: interval choices apply as soon as a row is tapped, with no OK button.
        autoSaveIntervalPref = new ChoicePreference(getActivity(), autoSaveLabels, autoSaveValues, false);
        autoSaveIntervalPref.setKey("autoSaveInterval");
        autoSaveIntervalPref.setDefaultValue("60");
        autoSaveIntervalPref.setTitle(R.string.auto_save_interval);
        saveCat.addPreference(autoSaveIntervalPref);

        // The interval can be edited only while auto-save is on; onSharedPreferenceChanged keeps
        // this in step when the autoSave switch is toggled.
        autoSaveIntervalPref.setEnabled(preferences.getBoolean("autoSave", false));
        updateAutoSaveSummary(preferences);

        PreferenceCategory feelCat = new PreferenceCategory(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            feelCat.setLayoutResource(R.layout.pref_category);
        feelCat.setTitle(R.string.look_feel);
        root.addPreference(feelCat);

        entries = getResources().getStringArray(R.array.themes);

        values = new String[]{"THEME_LIGHT", "THEME_DARK", "THEME_BLACK"};

        Preference theme = new ChoicePreference(getActivity(), entries, values, false);
        theme.setKey("theme");
        theme.setTitle(R.string.theme);
        theme.setSummary(R.string.theme_desc);
        theme.setDefaultValue("THEME_LIGHT");

        theme.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Restart the settings screen so the new theme is applied
                if (getActivity() != null) {
                    // getActivity is checked first because the fragment may be detached. After
                    // finish, the same activity still serves as the context for starting the
                    // replacement. The new value itself is written by applySelection once this
                    // listener returns true.
                    getActivity().finish();

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getActivity(), SettingsActivity.class);
                    getActivity().startActivity(intent);

                    // Passing 0 for both animations makes the swap to the new activity immediate,
                    // with no visible transition.
                    getActivity().overridePendingTransition(0, 0);
                }
                return true;
            }
        });

        feelCat.addPreference(theme);
        Preference fullscreen = createCheckPreference("fullScreen", R.string.full_screen,
                R.string.full_screen_desc, false);
        // The setting is stored at once because the listener returns true, but only a notice is
        // shown; this fragment applies nothing itself.
        fullscreen.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                View titleView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dialog_title, null);
                ((TextView) titleView.findViewById(R.id.name))
                        .setText(R.string.full_screen);

                new BaseDialog.Builder(getActivity())
                        .setCustomTitle(titleView)
                        .setMessage(getString(R.string.apply_setting))
                        .setPositiveButton(R.string.ok, null).create().show();
                return true;
            }
        });
        feelCat.addPreference(fullscreen);

        PreferenceCategory aboutCat = new PreferenceCategory(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            aboutCat.setLayoutResource(R.layout.pref_category);
        aboutCat.setTitle(R.string.about);
        root.addPreference(aboutCat);

        // getPackageInfo can throw when the package is not found; in that case the version item is
        // left out and the error is logged.
        try {
            Preference version = createItemPreference();
            version.setTitle(R.string.version);

            version.setSummary(getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName);
            version.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clicking hands this app's own package name to FileUtils.openMarket.
                    FileUtils.openMarket(getActivity(), getActivity()
                            .getPackageName());
                    return true;
                }
            });
            aboutCat.addPreference(version);
        } catch (Exception e) {
            AppLog.logException("package not found: ", e);
        }

        Preference developer = createItemPreference();
        developer.setTitle(R.string.developer);
        // The summary shows a year range ending at the current year once that year is past the
        // fixed start year, and otherwise the start year alone.
        int end = Calendar.getInstance().get(Calendar.YEAR);
        developer.setSummary("\u00a9 " + (end > 2014 ? ("2014~" + end) : "2014") + " Sample Studio");
        developer.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // If starting the first view intent throws, for example when no activity can
                // handle it, a second web address is tried; a failure there is not caught.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                            .parse("http://market.android.com/search?q=pub:\"Sample Studio\""));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                            .parse("http://play.google.com/store/apps/developer?id=Sample+Studio"));
                    getActivity().startActivity(intent);
                }
                return true;
            }
        });
        aboutCat.addPreference(developer);

        Preference feedback = createItemPreference();
        feedback.setTitle(R.string.send_feedback);
        feedback.setSummary(R.string.report_issue);
        feedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("http://forum.example/android/apps-games/app-quickedit-text-editor-t2899385"));
                getActivity().startActivity(intent);
                return true;
            }
        });
        aboutCat.addPreference(feedback);

        // This item is added only when FileUtils.isOtherAppPackage returns true for the running
        // activity.
        if (FileUtils.isOtherAppPackage(getActivity())) {
            Preference plus = createItemPreference();
            plus.setTitle(R.string.remove_ad);
            plus.setSummary(R.string.downloadAdfree);
            plus.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileUtils.openMarket(getActivity(), "com.draravel.editt");
                    return true;
                }
            });
            aboutCat.addPreference(plus);
        }

        return root;
    }

    /**
     * Creates plain clickable rows; below Lollipop they get the custom item layout so they match
     * the other rows.
     */
    private Preference createItemPreference() {
        Preference preference = new Preference(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            preference.setLayoutResource(R.layout.pref_item);
        return preference;
    }

    @Override
    public void onPause() {
        super.onPause();

        // This pairs with the registration in onResume. buildScreen sets the summaries once, and
        // after that they follow only the changes made while the screen is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * For a built-in font, the label is looked up by its position in fontValues. For
     * FONT_EXTERNAL, the label is the file name after the last slash of fontPath, so
     * fonts/Mono.ttf gives Mono.ttf, and a path without a slash is used whole.
     */
    private void updateFontSummary(SharedPreferences preferences) {
        String fontType = preferences.getString("fontType", "FONT_NORMAL");
        String font = null;

        boolean absoluteFont = "FONT_EXTERNAL".equals(fontType);
        if (!absoluteFont) {
            for (int i = 0; i < fontValues.length; i++) {
                if (fontValues[i].equals(fontType)) {
                    font = fontLabels[i];
                    break;
                }
            }
        } else {
            fontType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("fontPath", null);
            if (fontType != null) {
                int i = fontType.lastIndexOf('/');
                if (i == -1) {
                    font = fontType;
                } else {
                    font = fontType.substring(i + 1);
                }
            }
        }

        // An unknown fontType and an external font with no stored path both end up showing the
        // normal font label.
        if (font == null)
            font = getString(R.string.normal);

        fontTypePref.setSummary(MessageFormat.format(getString(R.string.font_type_desc), font));
    }

    /**
     * Any stored state other than ON or AGGRESSIVE, including OFF, shows the off-by-default label.
     */
    private void updateImeSummary(SharedPreferences preferences) {
        String state = preferences.getString("imeBehavior", SuggestionPrefs.getSuggestionState(preferences));
        String ime = getString(R.string.off) + " (" + getString(R.string.default_value) + ")";
        if ("ON".equals(state)) {
            ime = getString(R.string.on);
        } else if ("AGGRESSIVE".equals(state)) {
            ime = getString(R.string.off) + " (" + getString(R.string.aggressive) + ")";
        }

        imePref.setSummary(MessageFormat.format(getString(R.string.show_suggestions_desc), ime));
    }

    /**
     * A stored interval missing from autoSaveValues falls back to the first label. For example,
     * "180" matches index 2 and shows its label, while the default "60" shows the one-minute
     * label.
     */
    private void updateAutoSaveSummary(SharedPreferences preferences) {
        String interval = autoSaveLabels[0];
        String value = preferences.getString("autoSaveInterval", "60");
        for (int i = 0; i < autoSaveValues.length; i++) {
            if (autoSaveValues[i].equals(value)) {
                interval = autoSaveLabels[i];
                break;
            }
        }

        autoSaveIntervalPref.setSummary(MessageFormat.format(getString(R.string.auto_save_interval_desc), interval));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("fontType".equals(key) || "fontPath".equals(key)) {
            updateFontSummary(preferences);
        } else if ("autoSave".equals(key)) {
            autoSaveIntervalPref.setEnabled(preferences.getBoolean("autoSave", false));
        } else if ("autoSaveInterval".equals(key)) {
            updateAutoSaveSummary(preferences);
        } else if ("imeBehavior".equals(key)) {
            updateImeSummary(preferences);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a dialog still on screen receives the new configuration; the field is null after
        // dismissal.
        if (externalFontDialog != null && externalFontDialog.isShowing()) {
            externalFontDialog.applyConfiguration(newConfig);
        }
    }

    @SuppressWarnings("deprecation")
    private Preference createCheckPreference(String key, int title, int summary,
                                             boolean defValue) {
        Preference result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CheckBoxPreference checkBoxPref = new CheckBoxPreference(getActivity());
            // Set the layout fields directly, falling back to the public setters
            try {
                // The field is looked up on the Preference class itself and written directly; if
                // the lookup or the write throws, the public setter is used instead.
                Field layoutResId = Preference.class.getDeclaredField("mLayoutResId");
                layoutResId.setAccessible(true);
                layoutResId.setInt(checkBoxPref, R.layout.pref_item);
            } catch (Exception e) {
                checkBoxPref.setLayoutResource(R.layout.pref_item);
            }

            try {
                // The widget layout follows the same pattern: a direct field write first, then the
                // public setter if that throws.
                Field widgetLayoutResId = Preference.class
                        .getDeclaredField("mWidgetLayoutResId");
                widgetLayoutResId.setAccessible(true);
                widgetLayoutResId.setInt(checkBoxPref, R.layout.pref_switch);
            } catch (Exception e) {
                checkBoxPref.setWidgetLayoutResource(R.layout.pref_switch);
            }

            result = checkBoxPref;
        } else {
            // From Lollipop on, the platform switch is used with its default layouts.
            result = new SwitchPreference(getActivity());
        }

        result.setKey(key);
        result.setTitle(title);
        result.setSummary(summary);
        result.setDefaultValue(defValue);
        return result;
    }

    /**
     * Single-choice preference that stores a string under its key: entries are shown, values[i] is
     * stored for entries[i], and a tap either applies at once or waits for OK, depending on
     * showOkButton.
     */
    static class ChoicePreference extends Preference {
        private final String[] entries;
        private final String[] values;
        /**
         * String copy of the default, used as the fallback when the key has no stored value.
         */
        private String defaultValue;
        private final boolean showOkButton;

        ChoicePreference(Context context, String[] entries, String[] values, boolean showOkButton) {
            super(context);
            this.entries = entries;
            this.values = values;
            this.showOkButton = showOkButton;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                setLayoutResource(R.layout.pref_item);

            setOnPreferenceClickListener(new OnPreferenceClickListener() {
                // The dialog, adapter and selectedIndex live in the click listener and are reused
                // across clicks; selectedIndex is what the radio buttons and applySelection read.
                private Dialog dialog;
                private ArrayAdapter<String> adapter;
                private int selectedIndex = -1;

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    View titleView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_title, null);
                    ((TextView) titleView.findViewById(R.id.name)).setText(getTitle());

                    // The stored value, or the default if none is stored, is matched against
                    // values to find which row starts checked.
                    String value = PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString(getKey(), defaultValue);
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equals(value)) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    ListView list = new ListView(getContext());

                    // getView checks only the row whose position equals selectedIndex, so changing
                    // selectedIndex and notifying the adapter moves the check mark.
                    this.adapter = new ArrayAdapter<String>(getContext(), R.layout.single_choice,
                            R.id.text, entries) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            RadioButton radio = (RadioButton) view.findViewById(R.id.radio);

                            radio.setChecked(selectedIndex == position);
                            return view;
                        }
                    };
                    list.setDivider(null);
                    list.setAdapter(adapter);

                    BaseDialog.Builder builder = new BaseDialog.Builder(getContext())
                            .setCustomTitle(titleView).setView(list).setNegativeButton(R.string.cancel, null);

                    // With an OK button the choice is applied only on OK; Cancel closes the dialog
                    // without storing anything.
                    if (showOkButton)
                        builder.setPositiveButton(R.string.ok, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                applySelection(selectedIndex);
                            }
                        });

                    dialog = builder.create();

                    list.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long rowId) {
                            // A tap always moves the check; without an OK button it also applies
                            // the choice and closes the dialog at once.
                            selectedIndex = position;

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            if (!showOkButton) {
                                applySelection(selectedIndex);
                            }
                        }

                    });

                    dialog.show();

                    return true;
                }

                // The bounds check means an index of -1, where nothing matched, stores nothing.
                // The value is written only if callChangeListener returns true, which lets a
                // listener such as the font one veto it. The dialog is dismissed in every case.
                private void applySelection(int index) {
                    if (index >= 0 && index < values.length) {
                        String value = values[index];
                        if (value != null) {
                            if (callChangeListener(value)) {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putString(getKey(), value).apply();
                            }
                        }
                    }

                    FileUtils.dismissSafely(dialog);
                }
            });
        }

        @Override
        public void setDefaultValue(Object defaultValue) {
            super.setDefaultValue(defaultValue);
            if (defaultValue != null)
                this.defaultValue = defaultValue.toString();
        }
    }
}
