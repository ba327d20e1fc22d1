/*
 * A base list adapter that shows one row per element of a List and leaves the row's content to the
 * subclass's bindView. getView calls createView to inflate layoutResId only when no recycled
 * convertView is given. It then looks the element up through getItem and binds it, so a position
 * with no element leaves the row unbound.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int layoutResId;

    public ArrayListAdapter(Context context, int layoutResId, List<T> items) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Swaps the list reference only; nothing here triggers a refresh of the displayed rows.
     */
    public void setItems(List<T> newItems) {
        items = newItems;
    }

    /**
     * Returns null for positions at or past getCount, for example position 5 in a 5-element list,
     * and getView then skips bindView.
     */
    public T getItem(int position) {
        if (position < getCount()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * The id is the position itself, so an element's id changes when earlier elements are inserted
     * or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent, position);
        }

        T item = getItem(position);
        if (item != null) {
            bindView(convertView, context, item);
        }

        return convertView;
    }

    /**
     * Passes parent so the layout's root params resolve against it, but attachToRoot is false
     * because the list view attaches the returned row itself.
     */
    protected View createView(ViewGroup parent, int position) {
        return inflater.inflate(layoutResId, parent, false);
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract void bindView(View view, Context context, T data);
}
