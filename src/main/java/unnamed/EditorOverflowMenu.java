/*
 * Builds the editor's overflow menu. populateItems adds six entries: search, share, go-to-line,
 * syntax, encoding and preview. Each one looks up the active editor or file through the activity's
 * editor stack at the moment it is enabled or clicked. buildMenu then appends a checkable
 * read-only toggle backed by the "readOnly" preference. The syntax and encoding entries are
 * separate classes that receive this menu so they can reach its activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import java.io.File;
import java.util.List;

public class EditorOverflowMenu extends MenuAction {
    @SuppressLint("PrivateResource")
    public EditorOverflowMenu(MainActivity activity) {
        super(activity, R.drawable.ic_overflow_24dp);
    }

    @Override
    protected void populateItems(List<EditorMenuItem> items) {
        items.add(new EditorMenuItem(activity, R.string.search, R.drawable.l_search, R.drawable.d_search) {
            @Override
            public void onClick(View v) {
                EditorOverflowMenu.this.activity.onSearchRequested();
            }
        });
        items.add(new EditorMenuItem(activity, R.string.share, R.drawable.l_share, R.drawable.d_share) {
            @Override
            public boolean isEnabled() {
                FileDocument file = EditorOverflowMenu.this.activity.getEditorStack().getActiveFile();
                // Sharing needs a path on disk, so a file without a root path disables the entry.
                return file != null && file.getRootPath() != null;
            }

            @Override
            public void onClick(View v) {
                final FileDocument file = EditorOverflowMenu.this.activity.getEditorStack().getActiveFile();

                // The file is checked again because the active file may have changed after
                // isEnabled was evaluated.
                if (file != null && file.getRootPath() != null) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    // The content URI is built from the root path under the authority
                    // "<package>.files", and the read-grant flag below lets the receiving app open
                    // it.
                    send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(EditorOverflowMenu.this.activity, EditorOverflowMenu.this.activity.getPackageName() + ".files", new File(file.getRootPath())));
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    send.putExtra(Intent.EXTRA_SUBJECT, file.getName());

                    String mime = null;
                    String ext = FileUtils.getFileExtension(file.getName());

                    if (ext != null) {
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    }

                    if (mime != null) {
                        mime = mime.substring(0, mime.lastIndexOf("/", mime.length() - 1)) + "/*";
                    } else {
                        mime = "application/*";
                    }

                    send.setType(mime);

                    try {
                        // The chooser is started inside a try so that, when no app can take the
                        // intent, the ActivityNotFoundException is shown as an operation-failed
                        // message.
                        EditorOverflowMenu.this.activity.startActivity(Intent.createChooser(send, EditorOverflowMenu.this.activity.getText(R.string.share_using)));
                    } catch (ActivityNotFoundException e1) {
                        FileUtils.showErrorResource(EditorOverflowMenu.this.activity, R.string.operation_failed, e1, true);
                    }

                }
            }
        });
        items.add(new EditorMenuItem(activity, R.string.goto_line, R.drawable.l_goto, R.drawable.d_goto) {
            @Override
            public void onClick(View v) {
                final TextEditor editor = EditorOverflowMenu.this.activity.getEditorStack().getActiveEditor();

                // Without an editor or text there is nothing to jump within.
                if (editor == null || editor.getText() == null) {
                    return;
                }

                // The dialog receives the current line count, and the entered line number is
                // passed straight to setCursor.
                int lineCount = editor.getText().getLineCount();

                new LineNumberDialog(EditorOverflowMenu.this.activity, lineCount) {
                    @Override
                    protected void onLineEntered(int line) {
                        editor.setCursor(line);
                    }
                }.show();
            }
        });
        items.add(new SyntaxMenuItem(this, activity, R.string.syntax, R.drawable.l_highlight, R.drawable.d_highlight));
        items.add(new EncodingMenuItem(this, activity, R.string.encoding, R.drawable.l_encoding, R.drawable.d_encoding));
        items.add(new EditorMenuItem(activity, R.string.preview, R.drawable.l_preview, R.drawable.d_preview) {
            @Override
            public void onClick(View v) {
                EditorOverflowMenu.this.activity.openDefaultMode();
            }

            @Override
            public boolean isEnabled() {
                TextEditor editor = EditorOverflowMenu.this.activity.getEditorStack().getActiveEditor();
                FileDocument file = EditorOverflowMenu.this.activity.getEditorStack().getActiveFile();
                // Preview is offered only when an editor has non-empty text and a file is active.
                if (editor == null || file == null || TextUtils.isEmpty(editor.getText())) {
                    return false;
                }

                LanguageSupport highlighter = editor.getText().getHighlighter();
                if (highlighter != null) {
                    // An HTML or Markdown highlighter enables preview whatever the extension.
                    // Otherwise the extension decides: for example, "notes.md" gives "md", which
                    // enables it.
                    if ("HTML".equals(highlighter.getLanguageName()) || "Markdown".equals(highlighter.getLanguageName())) {
                        return true;
                    }
                }

                String ext = FileUtils.getFileExtension(file.getName());
                return "html".equals(ext) || "htm".equals(ext) || "htmls".equals(ext)
                        || "uhtml".equals(ext) || "md".equals(ext) || "markdown".equals(ext);
            }
        });
    }

    @Override
    public void buildMenu(SubMenu menu) {
        // The read-only toggle is added after the superclass has built its own entries.
        super.buildMenu(menu);
        boolean isLightTheme = ThemeUtils.isLightTheme(activity);

        MenuItem readOnly = menu.add(R.string.read_only);
        readOnly.setIcon(isLightTheme ? R.drawable.l_lock : R.drawable.d_lock);
        readOnly.setCheckable(true);
        // The check mark is read from the preference each time the menu is built, so it reflects
        // changes made elsewhere.
        readOnly.setChecked(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("readOnly", false));
        readOnly.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Android does not toggle checkable menu items by itself. The new state is
                // therefore derived from the old one, saved, applied to the editor stack as its
                // inverse (editable = not read-only), and followed by a refresh of the accessory
                // view.
                boolean readOnly = !menuItem.isChecked();
                menuItem.setChecked(readOnly);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("readOnly", readOnly).apply();
                activity.getEditorStack().setEditable(!readOnly);
                activity.updateAccessoryView();
                return true;
            }
        });
    }
}
