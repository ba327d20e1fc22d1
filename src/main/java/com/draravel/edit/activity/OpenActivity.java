/*
 * File picker that returns the chosen file's path to the caller and remembers the browsed root
 * folder for the next time it opens. Clicking a file puts its path in the result and finishes at
 * once. The floating button opens CreateFileDialog, which creates a file in the current folder on
 * a background task and refreshes the listing when that succeeds. The dialog's input check rejects
 * empty names and any name already shown in the list, ignoring case.
 */
package com.draravel.edit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.FileEntry;
import unnamed.FileUtils;
import unnamed.LoadingAsyncTask;
import unnamed.PerTaskExecutor;
import unnamed.R;
import unnamed.TextFileIo;
import unnamed.TextInputDialog;

/**
 * Show a file picker
 */
public class OpenActivity extends FileActivity implements View.OnClickListener {

    @Override
    protected void onFileClick(FileEntry entry) {
        Intent data = new Intent();
        // The caller reads the picked file from the "path" extra, together with RESULT_OK.
        data.putExtra("path", entry.getPath());
        setResult(RESULT_OK, data);

        // Stores currentFile's root path under lastOpenPath, not the clicked file's path;
        // getInitialPath reads it back next time. Nothing is stored when no folder is current.
        String folder = currentFile == null ? null : currentFile.getRootPath();
        if (folder != null)
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("lastOpenPath", folder).apply();
        finish();
    }

    @Override
    protected void setupFab(FloatingActionButton fab) {
        fab.setImageResource(R.drawable.ic_add_24dp);
        fab.setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.open_file;
    }

    @Override
    protected String getInitialPath() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("lastOpenPath", null);
    }

    @Override
    public void onClick(View v) {
        new CreateFileDialog(this).show();
    }

    @Override
    protected boolean isFileSelected(FileEntry entry) {
        // No entry is ever drawn as selected, because a click opens the file right away.
        return false;
    }

    @Override
    protected boolean shouldTrackScroll() {
        return true;
    }

    class CreateFileDialog extends TextInputDialog {
        protected CreateFileDialog(Context context) {
            super(context);
            setButton(BUTTON_POSITIVE, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without a current folder, OK does nothing and no task starts.
                    if (currentFile != null)
                        new LoadingAsyncTask<Void, Throwable>(OpenActivity.this, false) {
                            @Override
                            protected void onResult(Throwable throwable) {
                                handleResult(throwable);
                            }

                            @Override
                            protected Throwable doInBackground(Void... voids) {
                                return createFile(voids);
                            }

                            // Returns the error instead of throwing it, so the outcome reaches
                            // onResult as a value, with null meaning success. A false result from
                            // TextFileIo.createFile becomes an IOException that names the typed
                            // input.
                            protected Throwable createFile(Void... voids) {
                                try {
                                    boolean success = TextFileIo.createFile(OpenActivity.this, currentFile, getInputText());
                                    if (!success) {
                                        throw new IOException("File creation failed for " + getInputText());
                                    }
                                } catch (IOException e) {
                                    return e;
                                }
                                return null;
                            }

                            protected void handleResult(Throwable throwable) {
                                // On an error, shows the saving-error message; on success,
                                // refreshes the listing so the new file appears.
                                if (throwable != null) {
                                    FileUtils.showErrorResource(OpenActivity.this, R.string.error_saving, throwable, true);
                                } else {
                                    OpenActivity.this.refresh();
                                }
                            }
                        }.executeOnExecutor(PerTaskExecutor.PER_TASK);
                }
            });
            setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
        }

        @Override
        protected void setTitleText(TextView view) {
            view.setText(R.string.create_file);
        }

        @Override
        protected void setLabelText(TextView view) {
            view.setText(R.string.create_file_desc);
        }

        @Override
        protected boolean isValidInput(String input) {
            // Input is refused until a folder and its file list are loaded.
            if (currentFile == null || adapter == null || adapter.getFiles() == null) {
                return false;
            }

            if (TextUtils.isEmpty(input)) {
                return false;
            }

            // Loops over a copy of the adapter's list. A match with any existing entry, file or
            // folder, in any letter case rejects the name; for example, "Notes.txt" is refused
            // when "notes.txt" exists.
            for (FileEntry entry : new ArrayList<>(adapter.getFiles())) {
                if (input.equalsIgnoreCase(entry.getName())) {
                    return false;
                }
            }

            return true;
        }
    }
}
