/*
 * Maps a touch point to content coordinates of the text inside the two scroll views, then asks the
 * controller whether a selection handle is there.
 */
package unnamed;

import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class TouchOffsetResolver {
  private ScrollView scrollView;
  private HorizontalScrollView horizontalScrollView;
  private SelectableTextView selectionController;

  public TouchOffsetResolver(ScrollView scrollView, HorizontalScrollView horizontalScrollView,
                             SelectableTextView selectionController) {
    this.scrollView = scrollView;
    this.horizontalScrollView = horizontalScrollView;
    this.selectionController = selectionController;
  }

  public boolean resolveOffset(float x, float y) {
    int[] location = new int[2];
    horizontalScrollView.getLocationOnScreen(location);
    int offsetX = location[0];
    scrollView.getLocationOnScreen(location);
    int offsetY = location[1];
    // For example, with x at 300, the horizontal view's left edge at 20, its scroll at 100 and
    // padding 8, the content x is 300 + 100 - 8 - 20 = 372.
    return selectionController.isTouchOnHandle(
            horizontalScrollView.getScrollX() + x - horizontalScrollView.getPaddingLeft() - offsetX,
            scrollView.getScrollY() + y - scrollView.getPaddingTop() - offsetY);
  }
}
