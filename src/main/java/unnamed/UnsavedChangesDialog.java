/*
 * Builds an exit dialog with a description and a display-only list of names, each shown with an
 * icon that FileUtils chooses from the name. The list adapter stores a holder with the row's views
 * as the view tag in createView and reads it back in bindView. The layout and custom title are set
 * before the superclass onCreate runs.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class UnsavedChangesDialog extends BaseDialog {
  private final List<String> items;

  public UnsavedChangesDialog (Context context, List<String> items) {
    super (context);

    this.items = items;
  }

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from (getContext ());
    View layout = inflater.inflate (R.layout.text_list, null, false);
    setView (layout);

    View title = inflater.inflate (R.layout.dialog_title, null);
    TextView label = (TextView) title.findViewById (R.id.name);
    label.setText (R.string.exit);
    setCustomTitle (title);

    TextView text = (TextView) layout.findViewById (R.id.text);
    text.setText (R.string.unsaved_changes_desc);

    ListView listView = (ListView) layout.findViewById (R.id.listView);
    // The list only displays names: it takes no clicks or focus and draws no dividers.
    listView.setClickable (false);
    listView.setFocusable (false);
    listView.setFocusableInTouchMode (false);
    listView.setDivider (null);
    // Each row uses the directory_entry layout.
    listView.setAdapter (new ArrayListAdapter<String> (getContext (), R.layout.directory_entry, items) {
      @Override
      protected View createView (ViewGroup parent, int position) {
        View view = super.createView (parent, position);
        EntryHolder holder = new EntryHolder ();
        holder.nameView = view.findViewById (R.id.name);
        holder.iconView = view.findViewById (R.id.icon);
        view.setTag (holder);
        return view;
      }

      @Override
      protected void bindView (View view, Context context, String item) {
        EntryHolder holder = (EntryHolder) view.getTag ();
        // The icon is picked from the name string alone, without any file access.
        holder.iconView.setImageResource (FileUtils.getIconForName (item));
        holder.nameView.setText (item);
      }

      final class EntryHolder {
        TextView nameView;
        ImageView iconView;
      }
    });

    super.onCreate (savedInstanceState);
  }
}
