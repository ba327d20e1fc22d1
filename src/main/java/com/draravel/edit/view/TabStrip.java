/*
 * Shows a horizontal row of single-line text tabs, with thin divider views between them, and
 * paints a bottom rule plus an underline under the selected tab in onDraw. addTab reads the text
 * color, text size and expand flag at the moment a tab is added, so those setters only affect tabs
 * added afterwards; the divider and indicator colors are also read again on each draw. Clicking a
 * tab selects it through setSelection, which redraws, and then reports the tab's index to the
 * listener.
 */
package com.draravel.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.ThemeUtils;

public class TabStrip extends LinearLayout {

	/**
	 * The tabs and dividers lists mirror the child views; addTab keeps one fewer divider than
	 * tabs.
	 */
	private final List<TextView> tabs = new ArrayList<TextView>();

	private final List<View> dividers = new ArrayList<View>();

	private final float density;

	private int indicatorColor;

	private int dividerColor;

	private int textColor;

	private float textSize;

	/**
	 * -1 means no tab is selected, and onDraw then skips the indicator.
	 */
	private int selection = -1;

	private boolean expandColumn = false;

	private final Paint paint = new Paint();

	public interface OnTabClickListener {

		void onTabClick(int index);
	}

	private OnTabClickListener onTabClickListener;

	public TabStrip(Context context) {
		this(context, null);
	}

	public TabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// LinearLayout normally skips onDraw, so without this call the bottom rule and indicator
		// would never be painted.
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setIndicatorColor(final int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int newSelection) {
		// The view is redrawn only when the selection actually changes.
		if (newSelection != selection) {
			selection = newSelection;
			invalidate();
		}
	}

	public void addTab(String title) {
		TextView tab = new TextView(getContext());
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		tab.setTextColor(textColor);
		tab.setText(title);
		tab.setClickable(true);
		tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is looked up at click time, so it stays correct after removeTab shifts
				// the later tabs down.
				int index = tabs.indexOf(v);
				setSelection(index);

				if (onTabClickListener != null) {
					onTabClickListener.onTabClick(index);
				}
			}
		});

		tab.setBackgroundResource(ThemeUtils.getThemeAttrResourceId(
				getContext(),
				R.attr.selectableItemBackground));

		// 16dp of horizontal padding, converted with the screen density; a density of 2 gives
		// 32px.
		int padding = (int) (density * 16);
		tab.setPadding(padding, 0, padding, 0);

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A weight of 1 shares spare width equally among the tabs, but only for tabs added while
		// the expand flag was set.
		layout.weight = expandColumn ? 1 : 0;
		tab.setLayoutParams(layout);

		// A divider goes before every tab except the first. It is 1dp wide (the density truncated
		// to int), and its height equals textSize in pixels, since applying COMPLEX_UNIT_PX
		// returns the value unchanged.
		if (tabs.size() > 0) {
			View divider = new View(getContext());
			divider.setBackgroundColor(dividerColor);
			int height = Math.round(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX, textSize, getResources()
							.getDisplayMetrics()));
			LayoutParams params = new LayoutParams((int) density, height);
			divider.setLayoutParams(params);
			addView(divider);
			dividers.add(divider);
		}

		addView(tab);
		tabs.add(tab);
	}

	/**
	 * Removes the divider after tab i when one exists, else the divider before it. For three tabs,
	 * removing tab 2 removes divider 1. The selection is left as it is; onDraw's bounds check
	 * hides the indicator if it now points past the end.
	 */
	public void removeTab(int index) {
		if (index < 0) {
			return;
		}

		if (index < tabs.size()) {
			TextView tab = tabs.remove(index);
			removeView(tab);
		}

		if (index < dividers.size()) {
			View divider = dividers.remove(index);
			removeView(divider);
		} else if (index == dividers.size() && index > 0) {
			View divider = dividers.remove(index - 1);
			removeView(divider);
		}
	}

	public TextView getTab(int index) {
		if (index >= 0 && index < tabs.size()) {
			return tabs.get(index);
		}
		// Returns null for any index outside the current tabs.
		return null;
	}

	public int getTabCount() {
		return tabs.size();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final int height = getHeight();

		// draw bottom line
		paint.setColor(dividerColor);
		// The rule is at least 1px thick even when the density is below 1.
		canvas.drawRect(0, height - Math.max((int) density, 1), getWidth(),
				height, paint);

		// The indicator is 3dp tall and spans the selected tab's left and right edges.
		if (selection != -1 && selection < tabs.size()) {
			TextView selectedTab = tabs.get(selection);
			paint.setColor(indicatorColor);

			// draw indicator
			int indicatorHeight = (int) (3 * density);
			canvas.drawRect(selectedTab.getLeft(),
					(height - indicatorHeight),
					selectedTab.getRight(),
					height, paint);
		}
	}

	public void setExpandColumn(boolean expandColumn) {
		this.expandColumn = expandColumn;
	}

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}
}
