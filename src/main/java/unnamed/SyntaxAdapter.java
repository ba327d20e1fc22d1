/*
 * Draws each row of the syntax dialog with its radio button checked only when the row's position
 * equals the owning menu item's selectedIndex. An index of -1 leaves every row unchecked.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.util.List;

class SyntaxAdapter extends ArrayAdapter<String> {
    final SyntaxMenuItem menuItem;

    SyntaxAdapter(SyntaxMenuItem menuItem, Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.menuItem = menuItem;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View subView = super.getView(pos, convertView, parent);
        RadioButton radio = subView.findViewById(R.id.radio);
        // Rows may be recycled through convertView, so the checked state is set on every call
        // rather than only when a row is created.
        radio.setChecked(menuItem.selectedIndex == pos);
        return subView;
    }
}
