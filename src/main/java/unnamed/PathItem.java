/*
 * One entry of a path: a label plus a view built for it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface PathItem {
    String getLabel();
    View createView(LayoutInflater inflater, ViewGroup parent);
}
