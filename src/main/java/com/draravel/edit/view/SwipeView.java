package com.draravel.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A list row that scrolls sideways. Its single child holds the row body (as wide as the list) and,
 * past the right edge, a Delete button. When a swipe is released the row snaps either fully open,
 * showing Delete, or back closed; opening tells the listener.
 */
public class SwipeView extends HorizontalScrollView {

    public interface OnSwipeListener {

        /**
         * Called when the row has been swiped open.
         */
        void onSwipe(SwipeView view);
    }

    private OnSwipeListener onSwipeListener;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View child = getChildAt(0);
            // How far the row can scroll: the width of what lies past the right edge (Delete).
            int hiddenWidth = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());

            // Released past half of Delete's width, the row opens; otherwise it closes.
            if (hiddenWidth > 0 && getScrollX() > hiddenWidth / 2) {
                smoothScrollTo(hiddenWidth, 0);
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipe(this);
                }
            } else {
                smoothScrollTo(0, 0);
            }
            return true;
        }

        return handled;
    }
}
