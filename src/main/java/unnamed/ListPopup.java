/*
 * Builds a focusable popup window that lists ActionItems, with each row's text taken from the
 * item's code used as a string resource. Tapping a row dismisses the popup and then invokes that
 * item. The constructor measures every row up front and sets an exact height, so all items fit
 * without scrolling. The width is capped at the larger of half the screen width and the
 * preference-dialog width dimension. Callers place the popup with showAt and can close it with
 * dismiss.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.TintTypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class ListPopup {
  private final PopupWindow popupWindow;

  @SuppressLint("PrivateResource")
  public ListPopup (Context context, List<ActionItem> items) {
    LayoutInflater inflater = LayoutInflater.from (context);
    View root = inflater.inflate (R.layout.context, null);

    ListView listView = (ListView) root.findViewById (R.id.listView);

    final ItemAdapter adapter = new ItemAdapter (context, items);
    listView.setAdapter (adapter);
    listView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
      @Override
      public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the action runs, so an action that opens another window does not
        // compete with it.
        dismiss ();
        ActionItem item = (ActionItem) parent.getItemAtPosition (position);
        item.invoke ();
      }
    });

    Resources resources = context.getResources ();
    // On a 1080 px wide screen, half is 540 px, and the cap is the larger of that and the
    // dimension.
    int maxWidth = Math.max (resources.getDisplayMetrics ().widthPixels / 2, resources.getDimensionPixelSize (R.dimen.abc_config_prefDialogWidth));

    popupWindow = new PopupWindow (context, null, R.attr.popupMenuStyle);
    popupWindow.setFocusable (true);
    popupWindow.setContentView (root);
    popupWindow.setOutsideTouchable (true);
    // The background comes from the list-popup style's popupBackground, and the typed array is
    // recycled once it has been read.
    TintTypedArray attributes = TintTypedArray.obtainStyledAttributes (context, null, R.styleable.PopupWindow, R.attr.listPopupWindowStyle, 0);
    Drawable background = attributes.getDrawable (R.styleable.PopupWindow_android_popupBackground);
    popupWindow.setBackgroundDrawable (background);
    attributes.recycle ();

    // Size the popup to fit all items without scrolling
    int totalHeight = 0;
    int maxItemWidth = 0;
    // UNSPECIFIED specs let each row report its natural size, unconstrained by the screen.
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec (0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec (0, View.MeasureSpec.UNSPECIFIED);
    for (int i = 0; i < adapter.getCount (); i++) {
      // A null convertView makes the adapter create a fresh row for each measurement, independent
      // of the ListView's recycling.
      View item = adapter.getView (i, null, listView);
      item.measure (widthMeasureSpec, heightMeasureSpec);

      totalHeight += item.getMeasuredHeight ();
      maxItemWidth = Math.max (maxItemWidth, item.getMeasuredWidth ());
    }
    // Dividers sit only between rows, so 3 rows add 2 divider heights.
    totalHeight += listView.getDividerHeight () * (adapter.getCount () - 1);

    background = popupWindow.getBackground ();
    // The background's padding is added on every side so the content is not clipped by the frame.
    if (background != null) {
      Rect padding = new Rect ();
      background.getPadding (padding);
      totalHeight += (padding.top + padding.bottom);
      maxItemWidth += (padding.left + padding.right);
    }

    popupWindow.setHeight (totalHeight);
    // Only the width is capped; the height is the full measured total.
    popupWindow.setWidth (Math.min (maxItemWidth, maxWidth));
    // Keeps the soft keyboard from interacting with the popup.
    popupWindow.setInputMethodMode (PopupWindow.INPUT_METHOD_NOT_NEEDED);
  }

  public void showAt (View anchor, int gravity, int xOffset, int yOffset) {
    popupWindow.showAtLocation (anchor, gravity, xOffset, yOffset);
  }

  public boolean isShowing () {
    return popupWindow != null && popupWindow.isShowing ();
  }

  public void dismiss () {
    if (popupWindow != null)
      popupWindow.dismiss ();
  }

  public abstract static class ActionItem {
    /**
     * Used as a string resource id for the row label, since setText(int) resolves a resource.
     */
    public int code;

    public ActionItem (int code) {
      this.code = code;
    }

    public abstract void invoke ();
  }

  class ItemAdapter extends ArrayListAdapter<ActionItem> {
    public ItemAdapter (Context context, List<ActionItem> items) {
      super (context, R.layout.context_item, items);
    }

    @Override
    protected View createView (ViewGroup parent, int position) {
      View view = super.createView (parent, position);
      ItemHolder holder = new ItemHolder ();
      holder.textView = view.findViewById (R.id.text);
      view.setTag (holder);
      return view;
    }

    @Override
    protected void bindView (View view, Context context, ActionItem item) {
      ItemHolder holder = (ItemHolder) view.getTag ();
      // setText with an int looks up a string resource, so each code must be a valid string id.
      holder.textView.setText (item.code);
    }
  }

  final class ItemHolder {
    TextView textView;

    private ItemHolder () {
    }
  }
}
