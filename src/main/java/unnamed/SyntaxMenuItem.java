/*
 * A menu entry that opens a single-choice dialog of syntax choices for the active editor: an
 * "auto" label followed by the known extensions. The current choice is the highlighter's language
 * name, or auto when there is none. The fields selectedIndex, selectedSyntax and adapter are
 * shared with SyntaxAdapter, SyntaxItemClickListener and SyntaxConfirmListener, and confirming a
 * different choice runs SyntaxTask.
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

class SyntaxMenuItem extends EditorMenuItem {
    final EditorOverflowMenu menu;
    String selectedSyntax;
    /**
     * The value -1 leaves no row checked, which is the case whenever indexOf cannot find the
     * current name.
     */
    int selectedIndex = -1;
    ArrayAdapter<String> adapter;

    SyntaxMenuItem(EditorOverflowMenu menu, MainActivity activity, int title, int leftIcon, int rightIcon) {
        super(activity, title, leftIcon, rightIcon);
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        final TextEditor editor = menu.activity.getEditorStack().getActiveEditor();

        if (editor == null || editor.getText() == null) {
            return;
        }

        String auto = menu.activity.getResources().getString(R.string.auto);
        String current;
        LanguageSupport highlighter = editor.getText().getHighlighter();
        if (highlighter != null && highlighter.getLanguageName() != null) {
            current = highlighter.getLanguageName();
        } else {
            current = auto;
        }
        final List<String> extensions = FileUtils.getKnownExtensions();
        // Putting auto at position 0 keeps list positions, adapter rows and the click listener's
        // indices aligned.
        extensions.add(0, auto);
        // The language name is looked up as an exact string among the entries, so a name that
        // matches none of them yields -1.
        selectedIndex = extensions.indexOf(current);
        LayoutInflater inflater = LayoutInflater.from(menu.activity);
        View layout = inflater.inflate(R.layout.dialog_title, null);
        TextView titleView = layout.findViewById(R.id.name);
        titleView.setText(R.string.syntax);

        ListView listView = new ListView(menu.activity);
        // The adapter is kept in a field so that SyntaxItemClickListener can refresh it.
        adapter = new SyntaxAdapter(this, menu.activity, R.layout.single_choice, R.id.text, extensions);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SyntaxItemClickListener(this, extensions));
        new BaseDialog.Builder(menu.activity)
                .setCustomTitle(layout)
                .setView(listView)
                .setPositiveButton(R.string.ok, new SyntaxConfirmListener(this, current))
                .setNegativeButton(R.string.cancel, null).create().show();
    }
}
