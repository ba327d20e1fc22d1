/*
 * Folder picker for Save As. The user browses to a folder, may tap an existing file to reuse its
 * name, then confirms a name and a character encoding in SaveFileDialog. The folder, name and
 * charset go back to the caller as extras with RESULT_OK, and the browsed root is remembered under
 * lastSaveAsPath. A suggested name and charset arrive as intent extras and prefill the dialog. The
 * save button stays disabled until the name is non-empty, does not match an existing folder, and
 * an encoding is selected.
 */
package com.draravel.edit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDialog;
import unnamed.EncodingList;
import unnamed.EncodingList.EncodingEntry;
import unnamed.FileEntry;
import unnamed.FileUtils;
import unnamed.R;
import unnamed.TextSpinnerAdapter;

/**
 * Pick a folder and save the file there
 */
public class SaveActivity extends FileActivity implements View.OnClickListener {

    /**
     * Read from the "name" and "charset" extras in onCreate; either may be null.
     */
    private String suggestedName;
    private String suggestedCharset;
    /**
     * The one highlighted entry. onFileClick toggles it, and showFiles clears it whenever a new
     * listing appears.
     */
    private FileEntry selectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        suggestedName = getIntent() == null ? null : getIntent().getStringExtra("name");
        suggestedCharset = getIntent() == null ? null : getIntent().getStringExtra("charset");
    }

    @Override
    protected void onFileClick(FileEntry entry) {
        // Entries are compared by reference. Tapping the selected entry again clears the
        // selection, and tapping any other entry moves the selection to it.
        if (selectedFile != entry) {
            selectedFile = entry;
        } else {
            selectedFile = null;
        }

        // Redraws the list so that isFileSelected is asked again for each row.
        notifyAdapter();
    }

    @Override
    protected boolean isFileSelected(FileEntry entry) {
        return selectedFile == entry;
    }

    @Override
    protected void showFiles(List<FileEntry> files) {
        super.showFiles(files);
        // Cleared after the parent shows the new list, so no entry from the previous listing stays
        // selected.
        selectedFile = null;
    }

    @Override
    protected int getTitleRes() {
        return R.string.save_as;
    }

    @Override
    protected void setupFab(FloatingActionButton fab) {
        fab.setImageResource(R.drawable.ic_save_24dp);
        fab.setOnClickListener(this);
    }

    @Override
    protected String getInitialPath() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("lastSaveAsPath", null);
    }

    @Override
    public void onClick(View v) {
        // show the save dialog
        SaveFileDialog saveFileDialog = new SaveFileDialog(this);
        saveFileDialog.show();
    }

    @Override
    protected boolean shouldTrackScroll() {
        return false;
    }

    @Override
    protected boolean isDrawerOpenOnStart() {
        return false;
    }

    class SaveFileDialog extends BaseDialog {

        /**
         * Loaded once per dialog. The spinner adapter is built from this same list, so onStart can
         * turn a list index into a spinner position.
         */
        private final List<EncodingEntry> encodings = EncodingList.getEncodings();

        private EditText nameEdit;
        private Spinner encodingSpinner;

        private SaveFileDialog(Context context) {
            super(context);

            setButton(BUTTON_POSITIVE, context.getText(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is read when OK is clicked, not when the dialog opens.
                    final String name = nameEdit.getText().toString();

                    boolean duplicate = false;
                    // This duplicate check ignores case and entry type, and a clash only asks for
                    // confirmation. isNameAvailable has already stopped folder names from enabling
                    // the button.
                    for (FileEntry entry : new ArrayList<>(adapter.getFiles())) {
                        if (name.equalsIgnoreCase(entry.getName())) {
                            duplicate = true;
                            break;
                        }
                    }

                    if (duplicate) {
                        LayoutInflater inflater = LayoutInflater.from(SaveActivity.this);
                        final View view = inflater.inflate(R.layout.dialog_title, null);
                        ((TextView) view.findViewById(R.id.name)).setText(R.string.duplicate_file);
                        new BaseDialog.Builder(SaveActivity.this).setCustomTitle(view)
                                .setMessage(R.string.override_file)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // dismiss resolves to the outer SaveFileDialog, not the
                                        // confirmation dialog, and the name is read again from the
                                        // text field.
                                        dismiss();
                                        saveResult(nameEdit.getText().toString());
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .create().show();
                    } else {
                        dismiss();
                        saveResult(name);
                    }
                }

                // Builds the result. "folder" is the current folder's path, "name" is the typed
                // name, and "charset" is the selected encoding's name, or "UTF-8" when the spinner
                // holds no EncodingEntry.
                private void saveResult(String name) {
                    Intent data = new Intent();
                    data.putExtra("folder", currentFile.getPath());
                    data.putExtra("name", name);
                    String charset = encodingSpinner.getSelectedItem() instanceof EncodingEntry ? ((EncodingEntry) encodingSpinner.getSelectedItem()).name : null;
                    data.putExtra("charset", charset == null ? "UTF-8" : charset);
                    setResult(RESULT_OK, data);

                    // Saves the root path, not the folder path, so getInitialPath starts there
                    // next time.
                    String folder = currentFile.getRootPath();
                    if (folder != null)
                        PreferenceManager.getDefaultSharedPreferences(SaveActivity.this).edit().putString("lastSaveAsPath", folder).apply();
                    finish();
                }
            });
            setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Title and content views are built and set before super.onCreate runs, so they are
            // already in place when the base dialog creates itself.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View titleView = inflater.inflate(R.layout.dialog_title, null);
            ((TextView) titleView.findViewById(R.id.name)).setText(R.string.save_as);
            setCustomTitle(titleView);

            View contentView = inflater.inflate(R.layout.save_as_encoding, null, false);
            setView(contentView);

            ((TextView) contentView.findViewById(R.id.label)).setText(R.string.file_name);
            ((TextView) contentView.findViewById(R.id.label2)).setText(getString(R.string.encoding) + ":");

            nameEdit = (EditText) contentView.findViewById(R.id.name);
            // Each edit checks again whether the save button should be enabled.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSaveButton();
                }
            });

            encodingSpinner = (Spinner) contentView.findViewById(R.id.encoding);

            // Initialize the adapter
            {
                // Drop-down rows use setLabeledText; the closed spinner shows only the bare
                // encoding name.
                TextSpinnerAdapter adapter = new TextSpinnerAdapter(getContext(),
                        android.R.layout.simple_spinner_dropdown_item,
                        encodings) {
                    @Override
                    protected void bindDropDownItem(TextView textView, Object item) {
                        setLabeledText(textView, (EncodingEntry) item);
                    }

                    @Override
                    protected void bindItem(TextView textView, Object item) {
                        setPlainText(textView, (EncodingEntry) item);
                    }

                    protected void setPlainText(TextView view, EncodingEntry item) {
                        if (view == null || item == null) {
                            return;
                        }

                        view.setText(item.name);
                    }

                    protected void setLabeledText(TextView view, EncodingEntry item) {
                        if (view == null || item == null) {
                            return;
                        }

                        // labelRes of -1 marks an entry with no label, which shows only its name.
                        // Any other value shows the name followed by the label text in
                        // parentheses.
                        if (item.labelRes == -1) {
                            view.setText(item.name);
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append(item.name);
                            sb.append(" (");
                            sb.append(view.getResources().getString(item.labelRes));
                            sb.append(")");
                            view.setText(sb.toString());
                        }
                    }
                };

                encodingSpinner.setAdapter(adapter);
                encodingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateSaveButton();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            super.onCreate(savedInstanceState);

            // Keeps the soft keyboard hidden when the dialog opens.
            if (getWindow() != null)
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // A selected file's name takes priority over the suggested name from the intent.
            if (selectedFile != null) {
                nameEdit.setText(selectedFile.getName());
            } else if (suggestedName != null) {
                nameEdit.setText(suggestedName);
            }

            // The suggested charset must match an encoding name exactly, including case. With no
            // match, the spinner keeps its default selection.
            if (suggestedCharset != null) {
                for (int i = 0; i < encodings.size(); i++) {
                    if (suggestedCharset.equals(encodings.get(i).name)) {
                        encodingSpinner.setSelection(i);
                        break;
                    }
                }
            }

            // Runs after prefilling, so the button reflects the prefilled name and encoding.
            updateSaveButton();
        }

        /**
         * Only an existing folder with this name, in any case, blocks it. An existing file of that
         * name is allowed and later triggers the overwrite confirmation.
         */
        private boolean isNameAvailable(String name) {
            if (currentFile == null || adapter == null || adapter.getFiles() == null) {
                return false;
            }

            if (TextUtils.isEmpty(name)) {
                return false;
            }

            for (FileEntry entry : new ArrayList<>(adapter.getFiles())) {
                if (name.equalsIgnoreCase(entry.getName()) && entry.isDirectory()) {
                    return false;
                }
            }

            return true;
        }

        private void updateSaveButton() {
            String name = nameEdit.getText().toString();
            boolean enabled = isNameAvailable(name);
            if (enabled) {
                enabled = encodingSpinner.getSelectedItem() != null;
            }
            // When the dialog has no positive button yet, the update is skipped.
            Button okButton = getButton(BUTTON_POSITIVE);
            if (okButton != null) {
                FileUtils.setButtonEnabled(okButton, enabled);
            }
        }
    }
}
