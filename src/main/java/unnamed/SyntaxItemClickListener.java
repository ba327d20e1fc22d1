/*
 * Records a tapped row as the selection in the owning SyntaxMenuItem. The index drives the radio
 * buttons and the string is later used by the confirm listener and SyntaxTask.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class SyntaxItemClickListener implements AdapterView.OnItemClickListener {
    final SyntaxMenuItem menuItem;
    final List<String> extensions;

    SyntaxItemClickListener(SyntaxMenuItem menuItem, List<String> extensions) {
        this.menuItem = menuItem;
        this.extensions = extensions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menuItem.selectedIndex = position;

        if (menuItem.adapter != null) {
            // The refresh redraws every row, so the previously checked radio button clears.
            menuItem.adapter.notifyDataSetChanged();
        }

        // A position outside the list updates only the index and keeps the previous syntax string.
        if (position >= 0 && position < extensions.size()) {
            menuItem.selectedSyntax = extensions.get(position);
        }
    }
}
