/*
 * ArrayAdapter base for spinners whose item layout is a single TextView. Both the closed view and
 * the dropdown rows reuse or inflate that one layout and hand the TextView and item to a subclass
 * binder. getView is final, so subclasses change the closed view only through bindItem.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class TextSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater inflater;
    private final int resourceId;

    protected TextSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        resourceId = resource;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, true);
    }

    private View createItemView(int position, View convertView, ViewGroup parent, boolean dropdown) {
        final View view;
        if (convertView == null) {
            // With attachToRoot false the parent only supplies layout params; the spinner attaches
            // the view itself.
            view = inflater.inflate(resourceId, parent, false);
        } else {
            view = convertView;
        }
        final TextView textView;
        try {
            // A layout whose root is not a TextView fails here with IllegalStateException the
            // first time an item is shown.
            textView = (TextView) view;
        } catch (ClassCastException e) {
            throw new IllegalStateException("SpinnerAdapter requires the resource ID to be a TextView", e);
        }
        final T item = getItem(position);
        if (dropdown) {
            bindDropDownItem(textView, item);
        } else {
            bindItem(textView, item);
        }
        return view;
    }

    protected abstract void bindItem(TextView textView, T item);
    protected abstract void bindDropDownItem(TextView textView, T item);
}
