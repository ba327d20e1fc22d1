/*
 * Records a tapped row as the selection in the owning EncodingMenuItem. The index drives the radio
 * buttons and the encoding name is later read by the confirm listener.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class EncodingItemClickListener implements AdapterView.OnItemClickListener {
    final EncodingMenuItem menuItem;
    final List<EncodingList.EncodingEntry> encodings;

    EncodingItemClickListener(EncodingMenuItem menuItem, List<EncodingList.EncodingEntry> encodings) {
        this.menuItem = menuItem;
        this.encodings = encodings;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menuItem.selectedIndex = position;

        if (menuItem.adapter != null) {
            // The refresh redraws every row, so the previously checked radio button clears.
            menuItem.adapter.notifyDataSetChanged();
        }

        // A position outside the list still updates selectedIndex but leaves selectedEncoding at
        // its previous value.
        if (position >= 0 && position < encodings.size()) {
            menuItem.selectedEncoding = encodings.get(position).name;
        }
    }
}
