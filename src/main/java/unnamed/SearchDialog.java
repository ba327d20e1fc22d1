/*
 * Search and replace dialog for the active text editor. Its three buttons read both fields, turn
 * typed \n sequences into line breaks and call the editor's search or replaceAll with the case,
 * regex and wrap boxes. Every text or box change rechecks which buttons may be enabled. A
 * background HistoryTask records used terms in the database and reloads recent terms into the
 * fields' suggestion lists, once on creation and again after each use. The handlers and
 * updateButtons rely on the views that onCreate finds.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import java.util.regex.Pattern;

public class SearchDialog extends BaseDialog implements TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * Supplies the active editor, the database helper and the context for analytics logging.
     */
    private MainActivity activity;

    /**
     * Suggestion lists for the two fields, filled by HistoryTask.showHistory; they stay null until
     * onCreate runs.
     */
    private ArrayAdapter<String> searchAdapter;
    private ArrayAdapter<String> replaceAdapter;
    private AutoCompleteTextView searchField;
    private AutoCompleteTextView replaceField;
    private CheckBox sensitiveBox;
    private CheckBox wrapBox;
    private CheckBox regexBox;

    /**
     * Turns each two-character backslash-n sequence into a real newline, so typed a\nb becomes a,
     * line break, b; this also happens before the text is used as a regex.
     */
    private String unescapeNewlines(String in) {
        return in.replace("\\n", "\n");
    }

    public SearchDialog(MainActivity activity) {
        super(activity);

        this.activity = activity;

        // Search passes null as the replacement, so the editor only searches. A term is stored in
        // history only when it has at least two non-blank characters, the same length at which the
        // fields start suggesting.
        setButton(BUTTON_POSITIVE, activity.getText(R.string.search), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextEditor editor = SearchDialog.this.activity.getEditorStack().getActiveEditor();

                if (editor != null) {
                    String searchStr = unescapeNewlines(searchField.getText().toString());
                    editor.search(searchStr, null, sensitiveBox.isChecked(), regexBox.isChecked(), wrapBox.isChecked());
                    AnalyticsTracker.logEvent(SearchDialog.this.activity, "search file", "search", searchStr);

                    if (searchStr.trim().length() >= 2) {
                        new HistoryTask(searchStr, null).execute();
                    }
                }

            }
        });

        // Replace all calls replaceAll, which takes no wrap flag. The pair is stored when either
        // side has two or more non-blank characters.
        setButton(BUTTON_NEUTRAL, activity.getText(R.string.replace_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextEditor editor = SearchDialog.this.activity.getEditorStack().getActiveEditor();

                if (editor != null) {

                    String searchStr = unescapeNewlines(searchField.getText().toString());
                    String replaceStr = unescapeNewlines(replaceField.getText().toString());

                    editor.replaceAll(searchStr, replaceStr, sensitiveBox.isChecked(), regexBox.isChecked());
                    AnalyticsTracker.logEvent(SearchDialog.this.activity, "search file", "replace", searchStr + "->" + replaceStr);

                    if (searchStr.trim().length() >= 2 || replaceStr.trim().length() >= 2) {
                        new HistoryTask(searchStr, replaceStr).execute();
                    }

                }

            }
        });

        // This button passes the replacement text to the same search call that the search button
        // uses, together with the wrap flag.
        setButton(BUTTON_NEGATIVE, activity.getText(R.string.replace), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextEditor editor = SearchDialog.this.activity.getEditorStack().getActiveEditor();

                if (editor != null) {

                    String searchStr = unescapeNewlines(searchField.getText().toString());
                    String replaceStr = unescapeNewlines(replaceField.getText().toString());

                    editor.search(searchStr, replaceStr, sensitiveBox.isChecked(), regexBox.isChecked(), wrapBox.isChecked());
                    AnalyticsTracker.logEvent(SearchDialog.this.activity, "search file", "replace all", searchStr + "->" + replaceStr);

                    if (searchStr.trim().length() >= 2 || replaceStr.trim().length() >= 2) {
                        new HistoryTask(searchStr, replaceStr).execute();
                    }
                }
            }
        });

        // Escape closes the dialog; returning false for other keys leaves them to normal handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Content view and custom title are installed before super.onCreate at the end of this
        // method.
        View panel = inflater.inflate(R.layout.search, null, false);
        setView(panel);

        View title = inflater.inflate(R.layout.dialog_title, null);
        TextView tv = (TextView) title.findViewById(R.id.name);
        tv.setText(R.string.search);
        setCustomTitle(title);

        searchField = (AutoCompleteTextView) panel.findViewById(R.id.search);
        searchAdapter = new ArrayAdapter<String>(getContext(), R.layout.suggest_item);
        searchField.setAdapter(searchAdapter);
        // Suggestions appear once two characters are typed.
        searchField.setThreshold(2);

        replaceField = (AutoCompleteTextView) panel.findViewById(R.id.replace);
        replaceAdapter = new ArrayAdapter<String>(getContext(), R.layout.suggest_item);
        replaceField.setAdapter(replaceAdapter);
        replaceField.setThreshold(2);

        // check the preference settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Keyboard suggestions stay on only when the imeBehavior preference, defaulting to
        // SuggestionPrefs.getSuggestionState, equals "ON". Any other value ORs in NO_SUGGESTIONS
        // and keeps the fields' existing input type flags.
        String value = prefs.getString("imeBehavior", SuggestionPrefs.getSuggestionState(prefs));
        if (!"ON".equals(value)) {
            // turn off keyboard suggestions
            searchField.setInputType(searchField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            replaceField.setInputType(replaceField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        }

        // Enter in either field presses the search button, but only while that button is enabled,
        // so an empty or uncompilable pattern is never searched this way.
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && getButton(BUTTON_POSITIVE).isEnabled()) {
                    getButton(BUTTON_POSITIVE).performClick();
                    return true;
                }

                return false;
            }
        };

        searchField.setOnKeyListener(keyListener);
        replaceField.setOnKeyListener(keyListener);

        sensitiveBox = (CheckBox) panel.findViewById(R.id.sensitive);
        wrapBox = (CheckBox) panel.findViewById(R.id.wrap);
        regexBox = (CheckBox) panel.findViewById(R.id.regex);

        // Wrap starts checked. It gets no listener because it does not affect whether the pattern
        // compiles.
        wrapBox.setChecked(true);

        // The listeners are attached after all three boxes are found, because updateButtons reads
        // every one of them.
        sensitiveBox.setOnCheckedChangeListener(this);
        regexBox.setOnCheckedChangeListener(this);
        searchField.addTextChangedListener(this);
        replaceField.addTextChangedListener(this);

        super.onCreate(savedInstanceState);

        // Created with no terms, this first task records nothing and only loads history into the
        // adapters. It runs on PerTaskExecutor.PER_TASK, while tasks started by the buttons use
        // execute().
        new HistoryTask().executeOnExecutor(PerTaskExecutor.PER_TASK);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sets the first button state to match the field contents once the dialog is started; with
        // both fields empty, every button starts disabled.
        updateButtons();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateButtons();
    }

    /**
     * Case and regex changes alter whether the text compiles, so they recheck the buttons.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateButtons();
    }

    /**
     * Search needs non-empty text that compiles with the current flags. With regex off, the
     * LITERAL flag means any non-empty text compiles. Replace buttons also need the search and
     * replace text to differ and an active editor that is editable.
     */
    private void updateButtons() {
        String searchStr = searchField.getText().toString();
        String replaceStr = replaceField.getText().toString();

        boolean searchEnabled = searchStr.length() > 0;
        // test if it is a valid regex
        if (searchEnabled) {
            // A compile failure leaves pattern null, which disables search. With regex on, "("
            // fails to compile; with regex off, the same "(" compiles as literal text.
            Pattern pattern = null;

            try {
                int flag = 0;
                if (!sensitiveBox.isChecked()) {
                    flag |= Pattern.CASE_INSENSITIVE;
                }

                if (!regexBox.isChecked()) {
                    flag |= Pattern.LITERAL;
                }

                pattern = Pattern.compile(searchStr, flag);

            } catch (Exception e) {

            }

            searchEnabled = pattern != null;
        }

        TextEditor editor = activity.getEditorStack().getActiveEditor();

        // Example: search "foo" and replace "foo" keeps search enabled but disables both replace
        // buttons, as does an editor that is missing or not editable.
        boolean replaceEnabled = searchEnabled && !searchStr.equals(replaceStr) && editor != null && editor.isEditable();

        FileUtils.setButtonEnabled(getButton(BUTTON_POSITIVE), searchEnabled);
        FileUtils.setButtonEnabled(getButton(BUTTON_NEGATIVE), replaceEnabled);
        FileUtils.setButtonEnabled(getButton(BUTTON_NEUTRAL), replaceEnabled);
    }

    /**
     * Records the given terms, then reads the recent search and replace lists in the background
     * and loads them into the suggestion adapters on the main thread. A null term is not recorded.
     */
    class HistoryTask extends AsyncTask<Void, Void, Pair<String[], String[]>> {

        private final String searchText;
        private final String replaceText;

        public HistoryTask() {
            this(null, null);
        }

        public HistoryTask(String search, String replace) {
            this.searchText = search;
            this.replaceText = replace;
        }

        protected Pair<String[], String[]> loadHistory(Void... params) {
            if (searchText != null) {
                // true goes with the search text, false with the replacement text.
                SearchDao.recordSearch(activity.getDatabaseHelper(), searchText, true);
            }

            if (replaceText != null) {
                SearchDao.recordSearch(activity.getDatabaseHelper(), replaceText, false);
            }

            // The pair's first array fills the search suggestions and its second fills the replace
            // suggestions.
            return SearchDao.getRecentSearches(activity.getDatabaseHelper());
        }

        protected void showHistory(Pair<String[], String[]> pair) {

            // A null pair or a null array becomes an empty list, so that adapter is cleared rather
            // than kept as it was.
            String[] search = new String[0];
            String[] replace = new String[0];

            if (pair != null) {
                if (pair.first != null) {
                    search = pair.first;
                }

                if (pair.second != null) {
                    replace = pair.second;
                }
            }

            try {
                if (searchAdapter != null) {
                    searchAdapter.clear();
                    searchAdapter.addAll(search);
                    searchAdapter.notifyDataSetChanged();
                }

                if (replaceAdapter != null) {
                    replaceAdapter.clear();
                    replaceAdapter.addAll(replace);
                    replaceAdapter.notifyDataSetChanged();
                }

            } catch (Throwable t) {
                // Failures while refilling the adapters are reported instead of crashing the
                // dialog.
                AppLog.reportException(t);
            }

        }

        @Override
        protected Pair<String[], String[]> doInBackground(Void... params) {
            // Runs off the main thread, which keeps the database work away from the UI.
            return loadHistory(params);
        }

        @Override
        protected void onPostExecute(Pair<String[], String[]> result) {
            // Runs on the main thread, where the adapters may be changed.
            showHistory(result);
        }
    }
}
