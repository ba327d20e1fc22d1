package com.draravel.edit.view;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * Scrolls a TabStrip sideways when its tabs are wider than the screen, and keeps the selected tab
 * in view. The strip fills the width when the tabs are fewer, so its bottom line spans the view.
 */
public class TabScrollView extends HorizontalScrollView {

    private final TabStrip tabStrip;

    public TabScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextColor(int textColor) {
        tabStrip.setTextColor(textColor);
    }

    /**
     * Size in pixels.
     */
    public void setTextSize(float textSize) {
        tabStrip.setTextSize(textSize);
    }

    public void setDividerColor(int dividerColor) {
        tabStrip.setDividerColor(dividerColor);
    }

    public void setIndicatorColor(int indicatorColor) {
        tabStrip.setIndicatorColor(indicatorColor);
    }

    public void setOnTabClickListener(TabStrip.OnTabClickListener listener) {
        tabStrip.setOnTabClickListener(listener);
    }

    public void addTab(String title) {
        tabStrip.addTab(title);
    }

    public void removeTab(int index) {
        tabStrip.removeTab(index);
    }

    public TextView getTab(int index) {
        return tabStrip.getTab(index);
    }

    public int getTabCount() {
        return tabStrip.getTabCount();
    }

    /**
     * Selects the tab and scrolls it into view. The scroll is posted, since a tab just added has
     * not been laid out yet.
     */
    public void setSelection(final int index) {
        tabStrip.setSelection(index);
        post(new Runnable() {
            @Override
            public void run() {
                TextView tab = tabStrip.getTab(index);
                if (tab == null) {
                    return;
                }
                if (tab.getLeft() < getScrollX()) {
                    smoothScrollTo(tab.getLeft(), 0);
                } else if (tab.getRight() > getScrollX() + getWidth()) {
                    smoothScrollTo(tab.getRight() - getWidth(), 0);
                }
            }
        });
    }
}
