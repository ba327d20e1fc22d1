/*
 * Horizontal scroll container that only takes over drags that are mostly sideways and leaves other
 * gestures to its child. On touch down it resets the movement totals and asks a
 * TouchOffsetResolver whether this gesture should be ignored. On each move it adds the absolute x
 * and y deltas and declines to intercept when there is no sideways movement, when vertical
 * movement outweighs it, or when the resolver said to ignore. Scroll changes go to a listener only
 * while the child is wider than the view.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalTouchScrollView extends HorizontalScrollView {
    public interface OnScrollListener {
        public abstract void onScrolled(int l, int t, int oldl, int oldt);
    }

    private TouchOffsetResolver touchListener;
    private boolean ignoreTouch = false;
    private float totalDx, totalDy;
    private float lastX, lastY;
    private OnScrollListener scrollListener;

    public HorizontalTouchScrollView(Context context) {
        super(context);
        setSmoothScrollingEnabled(true);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart with each gesture, so earlier drags never weigh on a new one.
                totalDx = totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();

                if(touchListener != null) {
                    // The resolver gets raw screen coordinates; its answer holds for the whole
                    // gesture until the next touch down.
                    ignoreTouch = touchListener
                            .resolveOffset(ev.getRawX(), ev.getRawY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Absolute deltas are summed, so a back-and-forth sideways wiggle still counts as
                // horizontal movement.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;

                if(totalDx == 0) return false;
                //almost vertical movements
                if(totalDx < totalDy) return false;
                if(ignoreTouch) return false;
                break;
        }

        // Other actions, and moves that pass the checks, go to the stock horizontal intercept
        // logic.
        return super.onInterceptTouchEvent(ev);
    }

    public void setTouchListener(TouchOffsetResolver touchListener) {
        this.touchListener = touchListener;
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll changes while the child fits the view are not reported.
        if(scrollListener != null && isScrollable())
            scrollListener.onScrolled(l, t, oldl, oldt);
    }

    private boolean isScrollable() {
        View child = getChildAt(0);
        if(child != null) {
            int childWidth = child.getWidth();
            // Scrollable when the view is narrower than the child plus horizontal padding; a width
            // of 300 with a 280 child and 10+10 padding gives 300 < 300, which is false.
            return getWidth() < childWidth + getPaddingLeft()
                    + getPaddingRight();
        }
        return false;
    }
}
