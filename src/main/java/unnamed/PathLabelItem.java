/*
 * A path entry shown as text: createView inflates a TextView holding the text value, while
 * getLabel returns the separate label string, so the shown text and the label can differ.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PathLabelItem implements PathItem {

    private String text;
    private String label;

    public PathLabelItem(String text, String label) {
        this.text = text;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {

        TextView view = (TextView) inflater.inflate(R.layout.path_label, root, false);
        view.setText(text);

        return view;
    }
}
