/*
 * Shows a save-as dialog where the user browses directories, types a file name and writes the
 * editor's text into the chosen folder. onStart reads the file-filter preference, pre-fills the
 * name from the active file and opens either the last saved-to directory or the external storage
 * root. loadDirectory lists entries on a background task and then refreshes the list, the title
 * path and the Save button. Save checks the name against the current listing, asks before
 * overwriting, and saveFile writes the text in the background. currentDir is shared by the
 * listing, the Save button state and the output path; subclasses react through onSaveSuccess,
 * onSaveError and onSaveCancelled.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class SaveAsDialog extends BaseDialog {

    /**
     * The file whose name, line separator and charset the save copies. It comes from setSource or
     * is looked up lazily from MainActivity, and it is repointed to the new location after a
     * successful save.
     */
    private FileDocument activeFile;
    /**
     * The text that gets written. It comes from setSource or from the active editor when left
     * null.
     */
    private LineTrackingText document;

    private TextView titleView;
    private FrameLayout listContainer;
    private View progressView;
    private ListView fileList;
    private FileEntryListAdapter adapter;
    private EditText nameEdit;
    /**
     * When true, files are listed only if FileUtils.isEditableEntry accepts them; directories are
     * always listed. The value is re-read from preferences on each onStart and defaults to true.
     */
    private boolean fileFilter;
    /**
     * The directory currently shown. It is set before its listing finishes, so the Save button and
     * the output path follow the most recently requested directory.
     */
    private FileEntry currentDir;

    public SaveAsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View titleView = inflater.inflate(R.layout.path_title, null);
        this.titleView = (TextView) titleView.findViewById(R.id.title);
        this.titleView.setSelected(true);

        ImageView homeImage = (ImageView) titleView.findViewById(R.id.homeImage);
        homeImage.setImageResource(ThemeUtils.isLightTheme(getContext()) ? R.drawable.l_home : R.drawable.d_home);
        // The home button jumps back to the external storage root from any directory.
        titleView.findViewById(R.id.homeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStorageRoot();
            }
        });

        View contentView = inflater.inflate(R.layout.save_as, null, false);
        listContainer = (FrameLayout) contentView.findViewById(R.id.frame);
        progressView = contentView.findViewById(R.id.progress);
        fileList = (ListView) contentView.findViewById(R.id.listView);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileEntry clicked = (FileEntry) parent.getItemAtPosition(position);
                // parentEntry is a shared sentinel compared by identity. It is only inserted when
                // the directory has a parent, and a null parent is ignored by loadDirectory.
                if (clicked == FileEntryListAdapter.parentEntry) {
                    FileEntry parent2 = currentDir.getParent();
                    loadDirectory(parent2);
                } else if (clicked.isDirectory()) {
                    loadDirectory(clicked);
                } else {
                    // Clicking a file copies its name into the name field, and the text watcher
                    // then re-checks the Save button; the later save asks before overwriting that
                    // file.
                    nameEdit.setText(clicked.getName());
                }
            }
        });

        // The list starts empty and is filled when the first loadDirectory from onStart completes.
        adapter = new FileEntryListAdapter(getContext(), R.layout.directory_entry, Collections.<FileEntry>emptyList());
        fileList.setAdapter(adapter);

        // The list height depends on orientation and screen size; see resizeList.
        resizeList(getContext().getResources().getConfiguration());

        nameEdit = (EditText) contentView.findViewById(R.id.name);
        // disable focus when initialized
        nameEdit.setFocusable(false);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs updateSaveButton, so blank names or names matching a
                // directory keep Save disabled.
                updateSaveButton();
            }
        });

        setView(contentView);
        setCustomTitle(titleView);

        // The listener is null here because the real handler is attached in onShow through
        // getButton. With it, the dialog closes only through the explicit dismiss() calls, after
        // the duplicate check.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.save), (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onSaveCancelled();
                    }
                });

        // The positive button is wired once the dialog is shown, when getButton returns the
        // created button.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // enabling key board focus after window shown
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);

                getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEdit.getText().toString();
                        boolean exist = false;
                        // The comparison ignores case against the current listing. Names matching
                        // a directory already have Save disabled, so a match here means an
                        // existing file.
                        for (FileEntry entry : adapter.getItems()) {
                            if (name.equalsIgnoreCase(entry.getName())) {
                                exist = true;
                                break;
                            }
                        }

                        if (exist) {
                            View nameView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_title, null);
                            ((TextView) nameView.findViewById(R.id.name)).setText(R.string.duplicate_file);
                            // In the confirmation, OK closes this dialog and saves over the file,
                            // while Cancel leaves the save-as dialog open so another name can be
                            // picked.
                            Dialog overrideDialog = new BaseDialog.Builder(getContext())
                                    .setCustomTitle(nameView)
                                    .setMessage(R.string.override_file)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismiss();
                                            saveFile();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null).create();
                            overrideDialog.show();
                        } else {
                            dismiss();
                            saveFile();
                        }
                    }
                });
            }
        });

        setCanceledOnTouchOutside(false);
        // Back cancels like the Cancel button, so a caller waiting on the hooks is released.
        setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onSaveCancelled();
            }
        });

        // super.onCreate runs last, so the view, title and buttons configured above are in place
        // when the dialog builds its content.
        super.onCreate(savedInstanceState);
    }

    private void loadDirectory(final FileEntry directory) {
        // A null directory is ignored, which leaves the current listing untouched.
        if (directory == null) {
            return;
        }

        // The background task lists the parameter rather than currentDir.
        this.currentDir = directory;
        titleView.setText(directory.getPath());

        // Save stays disabled while the listing loads and is re-evaluated by updateSaveButton in
        // onPostExecute.
        FileUtils.setButtonEnabled(getButton(DialogInterface.BUTTON_POSITIVE), false);
        FileUtils.executeTask(new AsyncTask<Void, Object, Pair<List<FileEntry>, Throwable>>() {
            @Override
            protected Pair<List<FileEntry>, Throwable> doInBackground(Void... params) {
                List<FileEntry> entries = new ArrayList<FileEntry>();
                try {
                    List<FileEntry> result = directory.listFiles();
                    for (FileEntry entry : result) {
                        // Directories are always kept. Files are kept when the filter is off or
                        // when they count as editable.
                        if (entry.isDirectory() || !fileFilter || FileUtils.isEditableEntry(entry)) {
                            entries.add(entry);
                        }
                    }

                    // Directories sort first, then entries sort by lower-cased name in the default
                    // locale. For example, folder "b" comes before file "A.txt", and "a.txt" comes
                    // before "B.txt".
                    Collections.sort(entries, new Comparator<FileEntry>() {
                        @Override
                        public int compare(FileEntry o1, FileEntry o2) {
                            boolean dirCompare = o1.isDirectory() && !o2.isDirectory();
                            if (dirCompare) {
                                return -1;
                            }

                            dirCompare = !o1.isDirectory() && o2.isDirectory();
                            if (dirCompare) {
                                return 1;
                            }

                            return o1.getName().toLowerCase(Locale.getDefault()).compareTo(o2.getName().toLowerCase(Locale.getDefault()));
                        }
                    });

                    // The up entry is added after sorting, so it always stays at position 0.
                    if (directory.getParent() != null) { // add up directory entry
                        entries.add(0, FileEntryListAdapter.parentEntry);
                    }

                    return new Pair<List<FileEntry>, Throwable>(entries, null);
                } catch (Throwable e) {
                    // On failure the entries gathered so far go back along with the error, so the
                    // list shows what was read and a message is shown as well.
                    return new Pair<List<FileEntry>, Throwable>(entries, e);
                }
            }

            @Override
            protected void onPostExecute(Pair<List<FileEntry>, Throwable> result) {
                if (result != null) {
                    if (result.first != null) {
                        adapter.setItems(result.first);
                        adapter.notifyDataSetChanged();
                    }

                    if (result.second != null) {
                        FileUtils.showErrorResource(getContext(), R.string.operation_failed, result.second, true);
                    }
                }

                // Each newly loaded directory starts scrolled to the top.
                fileList.setSelection(0);
                progressView.setVisibility(View.INVISIBLE);

                updateSaveButton();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressView.setVisibility(View.VISIBLE);
            }

        }, new Void[0]);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every show, so a preference change takes effect the next time the dialog
        // opens.
        this.fileFilter = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("fileFilter", true);

        // set name
        FileDocument activeFile = findActiveFile();
        if (activeFile != null) {
            String name = activeFile.getName();
            // A name without a dot gets ".txt" added, so "notes" becomes "notes.txt", while "a.md"
            // is kept as is.
            if (name.contains(".")) {
                nameEdit.setText(name);
            } else {
                nameEdit.setText(String.format("%s.txt", name));
            }
        }

        // The stored path is written by onSaveSuccess. It is used only if it still exists;
        // otherwise the dialog falls back to the storage root.
        String lastPath = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("lastSaveAsPath", null);
        if (lastPath != null) {
            File last = new File(lastPath);
            if (last.exists()) {
                loadDirectory(new LocalFile(last));
                return;
            }
        }

        goToStorageRoot();
    }

    private void goToStorageRoot() {
        File root = Environment.getExternalStorageDirectory();
        loadDirectory(new LocalFile(root));
    }

    /**
     * Supplies the text and file directly. Any value left null is looked up later from
     * MainActivity's editor stack.
     */
    public void setSource(LineTrackingText text, FileDocument activeFile) {
        this.document = text;
        this.activeFile = activeFile;
    }

    /**
     * The looked-up file is cached in the field, so later calls and saveFile reuse it.
     */
    private FileDocument findActiveFile() {
        Activity activity = FileUtils.getActivity(getContext());
        if (activeFile == null && activity instanceof MainActivity) {
            activeFile = ((MainActivity) activity).getEditorStack().getActiveFile();
        }
        return activeFile;
    }

    /**
     * Returns null when neither setSource nor an active editor provides text.
     */
    private LineTrackingText findActiveDocument() {
        Activity activity = FileUtils.getActivity(getContext());
        if (document == null && activity instanceof MainActivity) {
            TextEditor activeEditor = ((MainActivity) activity).getEditorStack().getActiveEditor();
            if (activeEditor != null) {
                document = activeEditor.getText();
            }
        }
        return document;

    }

    /**
     * Works out the list height in dp as screen height minus 180, or minus 200 on tablets, and in
     * portrait also caps it at 54% of the screen. For example, portrait at 640dp gives min(460,
     * 345) = 345dp, and landscape at 360dp gives 180dp. The result is then converted to pixels.
     */
    private void resizeList(Configuration configuration) {
        int height = FileUtils.getScreenHeightDp(configuration);

        int padding = 180;
        boolean landscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        boolean tablet = FileUtils.isTablet(configuration);
        if (tablet) {
            padding = 200;
        }

        if (landscape) {
            height = height - padding;
        } else {
            height = Math.min(height - padding, (int) (0.54 * height));
        }

        listContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getContext().getResources().getDisplayMetrics())));

    }

    /**
     * Callers pass a new configuration, for example after rotation, so the list is resized to fit.
     */
    public void applyConfiguration(Configuration configuration) {
        resizeList(configuration);
    }

    /**
     * Save is enabled only when a directory is loaded and writable (or a root shell is available),
     * the name is not blank, and the name does not match a listed directory, ignoring case. For
     * example, "Docs" next to a directory "docs" stays disabled, while "a.txt" matching a file
     * stays enabled.
     */
    private void updateSaveButton() {
        boolean enable = currentDir != null && (currentDir.canWrite(getContext()) || RootShell.INSTANCE.isRoot());

        if (enable) {
            String name = nameEdit.getText().toString();
            if (name.trim().length() == 0) {
                enable = false;
            }

            if (enable) {
                for (FileEntry entry : adapter.getItems()) {
                    if (name.equalsIgnoreCase(entry.getName())) {
                        enable = !entry.isDirectory();
                        break;
                    }
                }
            }
        }

        FileUtils.setButtonEnabled(getButton(DialogInterface.BUTTON_POSITIVE), enable);
    }

    private void saveFile() {
        Activity activity = FileUtils.getActivity(getContext());
        // Nothing happens unless the dialog is hosted by MainActivity.
        if (activity instanceof MainActivity) {
            activeFile = findActiveFile();
            document = findActiveDocument();

            if (document == null || activeFile == null) {
                FileUtils.showErrorResource(getContext(), R.string.error_saving, null, false);
                return;
            }

            FileUtils.executeTask(new LoadingAsyncTask<Void, Object>(getContext(), false) {
                @Override
                protected void onResult(Object result) {
                    // The background result is either the written File or the Throwable that
                    // stopped it.
                    if (result instanceof Throwable) {
                        onSaveError(getContext(), (Throwable) result);
                    } else if (result instanceof File) {
                        File output = (File) result;
                        // active file has been saved successfully, switch to use it
                        activeFile.setSource(new LocalFile(output));
                        onSaveSuccess(getContext(), output);
                    }
                }

                @Override
                protected Object doInBackground(Void... params) {
                    try {
                        // The output path is currentDir plus the name text exactly as typed,
                        // without trimming.
                        File dir = new File(currentDir.getPath(), nameEdit.getText().toString());
                        FileDocument doc = new FileDocument(getContext(), new LocalFile(dir));
                        // The line separator and charset are copied from the active file, so the
                        // new file is encoded like the source.
                        doc.setLineSeparator(activeFile.getLineSeparator());
                        TextFileIo.writeText(getContext(), doc, document, activeFile.getCharset());
                        return dir;
                    } catch (Throwable e) {
                        return e;
                    }
                }
            }, new Void[0]);
        }
    }

    /**
     * Shows the save_success message, runs a media scan on the new file and remembers currentDir
     * for the next onStart. Overrides that skip super lose these steps.
     */
    protected void onSaveSuccess(Context context, File file) {
        FileUtils.showErrorResource(context, R.string.save_success, null, false);
        FileUtils.scanMediaFile(context, file);
        if (currentDir != null && context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastSaveAsPath", currentDir.getPath()).apply();
        }
    }

    protected void onSaveError(Context context, Throwable result) {
        FileUtils.showErrorResource(context, R.string.error_saving, result, true);
    }

    /**
     * No-op by default, invoked when Cancel or Back is pressed.
     */
    protected void onSaveCancelled() {
    }
}
