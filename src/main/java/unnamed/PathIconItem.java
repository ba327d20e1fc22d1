/*
 * A path entry shown as an icon: the drawable is loaded, tinted with the theme's textColor2
 * attribute and placed in an inflated ImageView, while getLabel returns the text that goes with
 * it.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PathIconItem implements PathItem {

    private int iconRes;

    private String label;

    public PathIconItem(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {

        ImageView view = (ImageView) inflater.inflate(R.layout.path_icon, root, false);

        // mutate gives this drawable its own state, so the tint does not spread to other uses of
        // the same resource.
        Drawable drawable = DrawableUtils.getDrawable(view.getContext(), iconRes).mutate();
        drawable.setColorFilter(ThemeUtils.getThemeAttrData(view.getContext(), R.attr.textColor2), PorterDuff.Mode.SRC_ATOP);
        view.setImageDrawable(drawable);

        return view;
    }

    @Override
    public String getLabel() {
        return label;
    }

}
