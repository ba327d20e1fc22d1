/*
 * Shows file entries as list rows, each with an icon, name, and, where they apply, a date and
 * size. createView builds a row and stores its four child views in a ViewHolder tag. bindView
 * reads that tag back and fills the row for one entry. The shared parentEntry instance is matched
 * by identity and drawn as a back arrow with no date or size. Subclasses can override
 * isHighlighted to paint chosen rows with the theme's selected color.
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

public class FileEntryListAdapter extends ArrayListAdapter<FileEntry> {

    /**
     * bindView compares entries by reference, so only this exact instance gets the back-arrow row.
     * Any other entry named ".." is drawn as an ordinary directory.
     */
    public static final FileEntry parentEntry = new LocalFile(new File(".."));
    /**
     * A 24-hour clock time, appended after the date from dateFormat, giving row text such as the
     * date followed by " 14:05".
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final DateFormat dateFormat;

    private int selectedColor;

    public FileEntryListAdapter(Context context, int resource, List<FileEntry> entries) {
        super(context, resource, entries);
        // The date part comes from FileUtils using the content resolver, while the time part
        // always uses timeFormat.
        dateFormat = FileUtils.getDateFormat(context.getContentResolver());
        selectedColor = ThemeUtils.getThemeAttrData(context, R.attr.fileSelectedColor);
    }

    @Override
    protected View createView(ViewGroup parent, int layoutId) {
        // The holder looks up the child views once per row view, so bindView needs no findViewById
        // calls.
        View view = super.createView(parent, layoutId);
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView)view.findViewById(R.id.name);
        holder.iconView = (ImageView)view.findViewById(R.id.icon);
        holder.dateView = (TextView)view.findViewById(R.id.date);
        holder.sizeView = (TextView)view.findViewById(R.id.size);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, FileEntry fileEntry) {
        ViewHolder holder = (ViewHolder)view.getTag();

        // GONE removes the date and size from the layout completely for the parent row.
        if (fileEntry == parentEntry) {
            holder.iconView.setImageResource(R.drawable.arrow_left);
            holder.dateView.setVisibility(View.GONE);
            holder.sizeView.setVisibility(View.GONE);
        } else if (fileEntry.isDirectory()) {
            holder.iconView.setImageResource(R.drawable.folder);
            holder.sizeView.setVisibility(View.GONE);
            long timestamp = fileEntry.getLastModified();
            // -1 means the entry has no timestamp. INVISIBLE, unlike GONE, keeps the date's space
            // in the row.
            if (timestamp == -1) {
                holder.dateView.setVisibility(View.INVISIBLE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
                Date d = new Date(timestamp);
                holder.dateView.setText(dateFormat.format(d) + " " + timeFormat.format(d));
            }
        } else {
            holder.iconView.setImageResource(FileUtils.getIconForEntry(fileEntry));
            // Set back to VISIBLE on each bind, because a view bound earlier to a directory or
            // parent entry keeps its GONE state.
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(FileUtils.formatSize(fileEntry.getSize()));
            long timestamp = fileEntry.getLastModified();
            if (timestamp == -1) {
                holder.dateView.setVisibility(View.INVISIBLE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
                Date d = new Date(timestamp);
                holder.dateView.setText(dateFormat.format(d) + " " + timeFormat.format(d));
            }
        }

        holder.nameView.setText(fileEntry.getName());
        // 0 is fully transparent, which clears a highlight left over from an earlier binding of
        // the same view.
        view.setBackgroundColor(isHighlighted(fileEntry) ? selectedColor : 0);
    }

    /**
     * Returns false by default, so no row is highlighted unless a subclass marks entries.
     */
    protected boolean isHighlighted(FileEntry fileEntry) {
        return false;
    }

    /**
     * The cached child views of one row, kept as that row view's tag.
     */
    final class ViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView dateView;
        TextView sizeView;
    }
}
