/*
 * A menu entry that opens a single-choice dialog of encodings for the active file. onClick labels
 * each entry from EncodingList and preselects the file's current charset. It then wires up
 * EncodingAdapter, EncodingItemClickListener and EncodingConfirmListener, which read and write
 * this item's selectedIndex, selectedEncoding and adapter fields. The entry is enabled only while
 * the command stack reports no modifications, since confirming rereads the file and replaces the
 * editor text.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import java.util.List;

class EncodingMenuItem extends EditorMenuItem {
    final EditorOverflowMenu menu;
    /**
     * Reset on each opening and recomputed from the file's current charset.
     */
    int selectedIndex = -1;
    /**
     * The name of the tapped encoding, read by the confirm listener and by EncodingTask.
     */
    String selectedEncoding;
    /**
     * The adapter of the most recently opened dialog, which the item-click listener notifies after
     * each tap.
     */
    ArrayAdapter<String> adapter;

    EncodingMenuItem(EditorOverflowMenu menu, MainActivity activity, int title, int leftIcon, int rightIcon) {
        super(activity, title, leftIcon, rightIcon);
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        final TextEditor editor = menu.activity.getEditorStack().getActiveEditor();
        final FileDocument file = menu.activity.getEditorStack().getActiveFile();

        if (editor == null || editor.getText() == null || file == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(menu.activity);
        View layout = inflater.inflate(R.layout.dialog_title, null);
        TextView titleView = layout.findViewById(R.id.name);

        titleView.setText(R.string.encoding);

        String current = file.getCharset();
        // The index is reset before searching so that a choice left over from a previous dialog
        // does not pre-check a row.
        selectedIndex = -1;

        final List<EncodingList.EncodingEntry> encodings = EncodingList.getEncodings();
        String[] labels = new String[encodings.size()];

        for (int i = 0; i < encodings.size(); i++) {
            EncodingList.EncodingEntry entry = encodings.get(i);

            // Matched only while selectedIndex is -1, so the first entry matching the charset is
            // checked.
            if (selectedIndex == -1) {
                if (current.equals(entry.name)) {
                    selectedIndex = i;
                }
            }

            // An entry with labelRes -1 shows its bare name. Otherwise the label string is
            // followed by the name in parentheses, as in "Label (name)".
            labels[i] = entry.labelRes == -1 ? entry.name : menu.activity.getString(entry.labelRes) + " (" + entry.name + ")";
        }

        ListView listView = new ListView(menu.activity);
        // The adapter is kept in a field so that EncodingItemClickListener can refresh it.
        adapter = new EncodingAdapter(this, menu.activity, R.layout.single_choice, R.id.text, labels);

        listView.setDivider(null);
        listView.setAdapter(adapter);
        // The listener receives the same list the labels were built from, so row positions map
        // directly to entries.
        listView.setOnItemClickListener(new EncodingItemClickListener(this, encodings));
        new BaseDialog.Builder(menu.activity)
                .setCustomTitle(layout)
                .setView(listView)
                .setPositiveButton(R.string.ok, new EncodingConfirmListener(this, current))
                .setNegativeButton(R.string.cancel, null).create().show();

    }

    @Override
    public boolean isEnabled() {
        TextEditor editor = menu.activity.getEditorStack().getActiveEditor();
        FileDocument file = menu.activity.getEditorStack().getActiveFile();
        // Disabled while the editor's command stack reports modifications.
        return editor != null && editor.getText() != null && file != null
                && !editor.getCommandStack().isModified();
    }
}
