/*
 * Provides a draggable bar that darkens a base color from full brightness to black, with a
 * circular selector marking the current brightness. Hue and saturation are kept in hsv (set
 * through setColor), while updateColorFromPosition turns the selector's pixel position into color
 * by lowering the HSV value linearly along the bar. Touch moves, setColor and setValue all move
 * selectorPos, recompute color and, when a ColorPicker is attached, push that color to its center
 * and opacity bar. Only the touch move branch notifies the listener. Saved state holds the base
 * HSV plus the current value, and these are restored in that order.
 */
package com.draravel.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import unnamed.R;
import android.view.View;


public class ValueBar extends View {

	/**
	 * An interface for a callback when the color changes.
	 */
	public interface OnValueChangedListener {

		/**
		 * Called when the color returned by {@link ValueBar#getColor()} changes.
		 *
		 */
		void onColorChanged(int newColor);
	}

	private final static String COLOR = "color";

	private final static String VALUE = "value";

	private final static String PARENT = "parent";

	/**
	 * selectorPos is measured along the bar axis and includes the halo offset. barLength is the
	 * span between the two halo margins.
	 */
	private int selectorPos, barLength, preferredLength,
			barThickness, selectorRadius, selectorHaloRadius;

	private boolean horizontal;

	private Shader shader;

	private Paint barPaint, selectorPaint, selectorHaloPaint;

	private RectF barRect = new RectF();

	// hue, saturation and value of the bar's base color
	private float[] hsv = new float[3];

	private int color;

	/**
	 * These two are reciprocals; a barLength of 200 gives 0.005 and 200.
	 */
	private float valuePerPixel, pixelsPerValue;

	private boolean dragging;

	// the last notified value of the color change
	private int lastNotifiedColor;

	private OnValueChangedListener onValueChangedListener;

	/**
	 * When this is null, color changes reach only this view and the listener.
	 */
	private ColorPicker colorPicker = null;

	public ValueBar(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public ValueBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public ValueBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle);
	}

	public void setOnValueChangedListener(
			OnValueChangedListener onValueChangedListener) {
		this.onValueChangedListener = onValueChangedListener;
	}

	public OnValueChangedListener getOnValueChangedListener() {
		return onValueChangedListener;
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		// Dimensions come from the ColorBars styleable, falling back to dimen resources, and the
		// orientation defaults to horizontal.
		TypedArray array = getContext().obtainStyledAttributes(attrs,
				R.styleable.ColorBars, defStyle, 0);

		Resources resources = getContext().getResources();

		barThickness = array.getDimensionPixelSize(
				R.styleable.ColorBars_bar_thickness,
				resources.getDimensionPixelSize(R.dimen.bar_thickness));

		barLength = array.getDimensionPixelSize(
				R.styleable.ColorBars_bar_length,
				resources.getDimensionPixelSize(R.dimen.bar_length));
		// preferredLength keeps the styled length, because onMeasure overwrites barLength.
		preferredLength = barLength;

		selectorRadius = array.getDimensionPixelSize(
				R.styleable.ColorBars_bar_pointer_radius,
				resources.getDimensionPixelSize(R.dimen.bar_pointer_radius));

		selectorHaloRadius = array
				.getDimensionPixelSize(
						R.styleable.ColorBars_bar_pointer_halo_radius,
						resources.getDimensionPixelSize(R.dimen.bar_pointer_halo_radius));

		horizontal = array.getBoolean(
				R.styleable.ColorBars_bar_orientation_horizontal,
				true);

		array.recycle();

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader is still null here; onSizeChanged or setColor supplies the gradient.
		barPaint.setShader(shader);

		// The selector starts at the full-brightness end.
		selectorPos = selectorHaloRadius;

		selectorHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectorHaloPaint.setColor(Color.BLACK);
		selectorHaloPaint.setAlpha(0x50);

		selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectorPaint.setColor(0xff81ff00);

		valuePerPixel = 1F / barLength;
		pixelsPerValue = barLength / 1F;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// The intrinsic length is the bar plus a halo radius at each end. EXACTLY takes the given
		// size, AT_MOST caps it, and UNSPECIFIED keeps it. For example, with preferred 240 and
		// halo 18, the length is 276; under AT_MOST 200 it becomes 200, leaving barLength 164. The
		// cross axis is always one halo diameter.
		int intrinsicSize = preferredLength + (selectorHaloRadius * 2);

		// Variable orientation
		final int measureSpec = horizontal ? widthMeasureSpec
				: heightMeasureSpec;
		final int mode = MeasureSpec.getMode(measureSpec);
		final int size = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			intrinsicSize = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			intrinsicSize = Math.min(intrinsicSize, size);
		}

		// Fixed orientation
		int otherSize = selectorHaloRadius * 2;

		barLength = intrinsicSize - otherSize;

		if (!horizontal) {
			setMeasuredDimension(otherSize, (barLength + otherSize));
		} else {
			setMeasuredDimension((barLength + otherSize), otherSize);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int x0, y0, x1, y1;
		if (horizontal) {
			x0 = selectorHaloRadius;
			y0 = 0;
			x1 = barLength + selectorHaloRadius;
			y1 = barThickness;

			// barLength is recomputed from the real size. barRect is barThickness thick and
			// centered at one halo radius on the cross axis.
			barLength = w - (2 * selectorHaloRadius);

			barRect.set(selectorHaloRadius, selectorHaloRadius
					- (barThickness / 2), barLength + selectorHaloRadius,
					selectorHaloRadius + (barThickness / 2));
		} else {
			x0 = selectorHaloRadius;
			y0 = 0;
			x1 = barThickness;
			y1 = barLength + selectorHaloRadius;

			barLength = h - (2 * selectorHaloRadius);

			barRect.set(selectorHaloRadius - (barThickness / 2),
					selectorHaloRadius, selectorHaloRadius
							+ (barThickness / 2), barLength
							+ selectorHaloRadius);
		}

		// The gradient runs from the base color at full brightness to black. Edit mode uses a
		// fixed color and fills hsv from it.
		if (!isInEditMode()) {
			shader = new LinearGradient(x0, y0, x1, y1, new int[]{
					Color.HSVToColor(0xFF, hsv), Color.BLACK}, null,
					Shader.TileMode.CLAMP);
		} else {
			int color = 0xff81ff00;
			shader = new LinearGradient(x0, y0, x1, y1, new int[]{color,
					Color.BLACK}, null, Shader.TileMode.CLAMP);
			Color.colorToHSV(color, hsv);
		}
		barPaint.setShader(shader);

		valuePerPixel = 1F / barLength;
		pixelsPerValue = barLength / 1F;

		float[] hsvColor = new float[3];
		Color.colorToHSV(color, hsvColor);

		if (!isInEditMode()) {
			// The selector is placed from the current color's value. A value of 1 maps to the halo
			// radius, and 0 maps to barLength plus the halo. With barLength 200, halo 18 and value
			// 0.25, the position is 200-50+18=168.
			selectorPos = Math.round((barLength - (pixelsPerValue * hsvColor[2])) + selectorHaloRadius);
		} else {
			selectorPos = selectorHaloRadius;
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		canvas.drawRect(barRect, barPaint);

		int cX, cY;
		if (horizontal) {
			cX = selectorPos;
			cY = selectorHaloRadius;
		} else {
			cX = selectorHaloRadius;
			cY = selectorPos;
		}
		canvas.drawCircle(cX, cY, selectorHaloRadius, selectorHaloPaint);
		canvas.drawCircle(cX, cY, selectorRadius, selectorPaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// This stops parents such as scroll containers from taking over the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		// Convert coordinates to our internal coordinate system
		float dimen;
		if (horizontal) {
			dimen = event.getX();
		} else {
			dimen = event.getY();
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				// On press the selector moves only when the touch lies within the bar span, but
				// dragging is set in any case.
				if (dimen >= selectorHaloRadius
						&& dimen <= (selectorHaloRadius + barLength)) {
					selectorPos = Math.round(dimen);
					updateColorFromPosition(Math.round(dimen));
					selectorPaint.setColor(color);
					invalidate();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					if (dimen >= selectorHaloRadius
							&& dimen <= (selectorHaloRadius + barLength)) {
						selectorPos = Math.round(dimen);
						updateColorFromPosition(Math.round(dimen));
						selectorPaint.setColor(color);
						if (colorPicker != null) {
							colorPicker.setNewCenterColor(color);
							colorPicker.changeOpacityBarColor(color);
						}
						invalidate();
					} else if (dimen < selectorHaloRadius) {
						selectorPos = selectorHaloRadius;
						color = Color.HSVToColor(hsv);
						selectorPaint.setColor(color);
						if (colorPicker != null) {
							colorPicker.setNewCenterColor(color);
							colorPicker.changeOpacityBarColor(color);
						}
						invalidate();
					} else if (dimen > selectorHaloRadius + barLength) {
						selectorPos = selectorHaloRadius + barLength;
						color = Color.BLACK;
						selectorPaint.setColor(color);
						if (colorPicker != null) {
							colorPicker.setNewCenterColor(color);
							colorPicker.changeOpacityBarColor(color);
						}
						invalidate();
					}
				}

				// The listener fires only when the color differs from the last one reported, so
				// moves that keep the same color do not repeat the callback.
				if (onValueChangedListener != null
						&& lastNotifiedColor != color) {
					onValueChangedListener.onColorChanged(color);
					lastNotifiedColor = color;
				}
				break;

			case MotionEvent.ACTION_UP:
				dragging = false;
				break;
		}
		// Every event is consumed, so MOVE and UP keep arriving for the drag.
		return true;
	}

	/**
	 * Set a new color for this ValueBar. Passing a new color causes the color
	 * picker to reposition to the same value on the ValueBar.
	 *
	 */
	public void setColor(final int color) {
		// The gradient is rebuilt with the current geometry. The selector stays where it is, and
		// its color is recomputed there with the new hue and saturation.
		int x0, y0, x1, y1;
		if (horizontal) {
			x0 = selectorHaloRadius;
			y0 = 0;
			x1 = barLength + selectorHaloRadius;
			y1 = barThickness;
		} else {
			x0 = selectorHaloRadius;
			y0 = 0;
			x1 = barThickness;
			y1 = barLength + selectorHaloRadius;
		}
		Color.colorToHSV(color, hsv);
		shader = new LinearGradient(x0, y0, x1, y1, new int[]{color,
				Color.BLACK}, null, Shader.TileMode.CLAMP);
		barPaint.setShader(shader);
		updateColorFromPosition(selectorPos);
		selectorPaint.setColor(this.color);
		if (colorPicker != null) {
			colorPicker.setNewCenterColor(this.color);
			// The opacity bar is updated only when the picker has one.
			if (colorPicker.hasOpacityBar()) {
				colorPicker.changeOpacityBarColor(this.color);
			}
		}
		invalidate();
	}

	public void setValue(final float value) {
		// This is the inverse of updateColorFromPosition: value 1 puts the selector at the bar
		// start and 0 at its end. Only the color computation clamps the position.
		selectorPos = Math.round((barLength - (pixelsPerValue * value))
				+ selectorHaloRadius);
		updateColorFromPosition(selectorPos);
		selectorPaint.setColor(this.color);
		if (colorPicker != null) {
			colorPicker.setNewCenterColor(this.color);
			colorPicker.changeOpacityBarColor(this.color);
		}
		invalidate();
	}

	/**
	 * Set the new color for this View according to a new position
	 *
	 */
	private void updateColorFromPosition(int position) {
		// The position is clamped to the bar, then value is 1 - position/barLength. With halo 18
		// and barLength 200, position 68 becomes 50, giving value 0.75.
		position = position - selectorHaloRadius;
		if (position < 0) {
			position = 0;
		} else if (position > barLength) {
			position = barLength;
		}
		color = Color.HSVToColor(new float[]{hsv[0], hsv[1],
				1F - (valuePerPixel * position)});
	}

	public int getColor() {
		return color;
	}

	public void setColorPicker(final ColorPicker colorPicker) {
		this.colorPicker = colorPicker;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// The Bundle wraps the parent state together with the base hsv and the current brightness.
		Bundle state = new Bundle();
		state.putParcelable(PARENT, superState);
		state.putFloatArray(COLOR, hsv);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		state.putFloat(VALUE, hsv[2]);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		Bundle savedState = (Bundle) state;
		Parcelable superState = savedState.getParcelable(PARENT);
		super.onRestoreInstanceState(superState);
		// setColor must run first, because setValue reads the restored hsv when it recomputes the
		// color at the new position.
		setColor(Color.HSVToColor(savedState.getFloatArray(COLOR)));
		setValue(savedState.getFloat(VALUE));
	}

}
