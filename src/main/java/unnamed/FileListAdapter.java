/*
 * Renders File entries as rows of a file browser list, each with a name and an icon, plus a
 * modification date and size depending on the entry kind. createView caches the four child views
 * in a holder stored as the row tag, and bindView reads that holder back, so every bound row must
 * have been made by createView. The shared parentDir sentinel is matched by identity to draw a
 * back row, and subclasses override isHighlighted to tint selected rows.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends ArrayListAdapter<File> {
  /**
   * Matched by reference, not by path: only this exact instance draws the back row, while another
   * new File("..") renders as an ordinary entry.
   */
  public static final File parentDir = new File ("..");
  /**
   * The time is always 24-hour HH:mm, and the date part comes from FileUtils, so a row reads like
   * "<date> 14:05".
   */
  private final DateFormat timeFormat = new SimpleDateFormat ("HH:mm", Locale.getDefault ());
  private final DateFormat dateFormat;
  private int highlightColor;

  public FileListAdapter (Context context, int resId, List<File> items) {
    super (context, resId, items);

    dateFormat = FileUtils.getDateFormat (context.getContentResolver ());
    highlightColor = ThemeUtils.getThemeAttrData (context, R.attr.fileSelectedColor);
  }

  @Override
  protected View createView (ViewGroup parent, int position) {
    View view = super.createView (parent, position);
    FileHolder holder = new FileHolder ();
    holder.nameView = view.findViewById (R.id.name);
    holder.iconView = view.findViewById (R.id.icon);
    holder.dateView = view.findViewById (R.id.date);
    holder.sizeView = view.findViewById (R.id.size);
    view.setTag (holder);
    return view;
  }

  @Override
  protected void bindView (View view, Context context, File item) {
    FileHolder holder = (FileHolder) view.getTag ();
    // The parent entry shows only the arrow icon and its name "..", with date and size hidden.
    if (item == parentDir) {
      holder.iconView.setImageResource (R.drawable.arrow_left);
      holder.dateView.setVisibility (View.GONE);
      holder.sizeView.setVisibility (View.GONE);
    } else if (item.isDirectory ()) {
      holder.iconView.setImageResource (R.drawable.folder);
      holder.dateView.setVisibility (View.VISIBLE);
      holder.sizeView.setVisibility (View.GONE);

      Date date = new Date (item.lastModified ());
      holder.dateView.setText (String.format ("%s %s", dateFormat.format (date), timeFormat.format (date)));
    } else {
      holder.iconView.setImageResource (FileUtils.getIconForFile (item));
      holder.dateView.setVisibility (View.VISIBLE);
      holder.sizeView.setVisibility (View.VISIBLE);
      holder.sizeView.setText (FileUtils.formatSize (item.length ()));

      Date date = new Date (item.lastModified ());
      holder.dateView.setText (String.format ("%s %s", dateFormat.format (date), timeFormat.format (date)));
    }

    holder.nameView.setText (item.getName ());
    // Color 0 is fully transparent, so a reused row never keeps an earlier highlight.
    view.setBackgroundColor (isHighlighted (item) ? highlightColor : 0);
  }

  /**
   * The default highlights nothing. Subclasses return true for the entries to tint with
   * fileSelectedColor.
   */
  protected boolean isHighlighted (File item) {
    return false;
  }

  final class FileHolder {
    TextView nameView;
    ImageView iconView;
    TextView dateView;
    TextView sizeView;
  }
}
