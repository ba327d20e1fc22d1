package com.draravel.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import unnamed.ThemeUtils;

/**
 * Draws a check mark as two rounded bars, one horizontal and one vertical, turned 45 degrees about
 * the view centre.
 */
public class TickView extends View {

	// must be initialized before the dimensions below are computed
	private float density = -1;

	// Corner 1.2dp
	private final float cornerRadius = dpToPx(1.2F);

	// Width of ticks 3dp
	private final float strokeWidth = dpToPx(3);

	// Length of long tick 15dp
	private final float longLength = dpToPx(15);

	// Base height of vertical tick 25dp
	private final float baseSize = dpToPx(25);

	// Min length of slope tick 3.3dp
	private final float minLength = dpToPx(3.3F);

	// Max height 25 + 6.7 = 33.3dp
	private final float maxHeight = baseSize + dpToPx(6.7F);

	private Paint paint;

	private float strokeLength;

	private float tickHeight;

	private boolean fromLeft;

	// Right end of the oblique stroke, updated on each draw
	private float tickRight;

	public TickView(Context context) {
		super(context);
		initPaint();
	}

	public TickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(ThemeUtils.getThemeAttrData(getContext(),
				2130968675));

		strokeLength = longLength;
		tickHeight = baseSize;
		fromLeft = false;
	}

	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);

		int width = getWidth();
		int height = getHeight();

		// The rotation turns the horizontal and vertical bars into the two strokes of a tick.
		canvas.rotate(45, width / 2, height / 2);

		int initY = (int) (height / 1.4);
		int initX = (int) (width / 1.2);

		// Same value as oblique.right in the non-fromLeft case. The animation scales from it, so
		// before the first draw it is 0.
		tickRight = (initX + longLength) / 2 + strokeWidth - 1;

		RectF oblique = new RectF();
		// fromLeft pins the left end at 0 so the stroke grows rightward. Otherwise the right end
		// is pinned at the vertical bar, so shortening retracts toward the corner.
		if (fromLeft) {
			oblique.left = 0;
			oblique.right = oblique.left + strokeLength;
			oblique.top = (initY + baseSize) / 2;
			oblique.bottom = oblique.top + strokeWidth;
		} else {
			oblique.right = (initX + longLength) / 2 + strokeWidth - 1;
			oblique.left = oblique.right - strokeLength;
			oblique.top = (initY + baseSize) / 2;
			oblique.bottom = oblique.top + strokeWidth;
		}
		canvas.drawRoundRect(oblique, cornerRadius, cornerRadius, paint);

		RectF vertical = new RectF();
		// The bottom lines up with the oblique bar's bottom, less one pixel. The oblique bar's
		// right end overlaps this bar by strokeWidth - 1, which closes the corner.
		vertical.bottom = (initY + baseSize) / 2 + strokeWidth - 1;
		vertical.left = (initX + longLength) / 2;
		vertical.right = vertical.left + strokeWidth;
		// tickHeight extends upward from the fixed bottom.
		vertical.top = vertical.bottom - tickHeight;
		canvas.drawRoundRect(vertical, cornerRadius, cornerRadius, paint);
	}

	public float dpToPx(float dp) {
		if (density == -1) {
			density = getResources().getDisplayMetrics().density;
		}
		// The +0.5 bias stays in the float, so at density 2, 15dp gives 30.5 rather than 30.
		return (dp * density) + 0.5F;
	}

	/**
	 * Timeline: nothing shows until 0.54, about 405ms into the 750ms run. The oblique bar then
	 * grows, with the vertical bar starting at 0.65. The oblique bar shrinks until 0.84, then both
	 * settle to longLength and baseSize, the resting values from initPaint.
	 */
	public void playTickAnimation() {
		// Zero lengths keep the tick hidden during the start offset and the first phase.
		strokeLength = 0;
		tickHeight = 0;
		invalidate();

		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				if (0.54 < interpolatedTime && 0.7 >= interpolatedTime) {
					// Grow the oblique stroke from the left
					fromLeft = true;
					// Reaches tickRight at 0.70, where the shrinking phase starts from the same
					// length.
					strokeLength = tickRight * ((interpolatedTime - 0.54F) / 0.16F);
					if (0.65 < interpolatedTime) {
						// Start growing the vertical stroke
						tickHeight = maxHeight * ((interpolatedTime - 0.65F) / 0.19F);
					}
					// Draw the view
					invalidate();
				} else if (0.7 < interpolatedTime && 0.84 >= interpolatedTime) {
					// Shrink the oblique stroke toward its right end
					fromLeft = false;
					strokeLength = tickRight * (1 - (interpolatedTime - 0.70F) / 0.14F);
					// The unclamped length reaches 0 at 0.84; the clamp keeps minLength, which is
					// where the last phase starts.
					strokeLength = strokeLength < minLength ? minLength : strokeLength;
					// Continues the growth begun at 0.65 and reaches maxHeight exactly at 0.84.
					tickHeight = maxHeight * ((interpolatedTime - 0.65F) / 0.19F);
					// Draw the view
					invalidate();
				} else if (0.84 < interpolatedTime && 1.0F >= interpolatedTime) {
					// Extend the oblique stroke back to its full length
					fromLeft = false;
					strokeLength = minLength + (longLength - minLength) * ((interpolatedTime - 0.84F) / 0.16F);
					tickHeight = baseSize + (maxHeight - baseSize) * (1 - (interpolatedTime - 0.84F) / 0.16F);
					// Draw the view
					invalidate();
				}
			}
		};

		animation.setDuration(750);
		animation.setStartOffset(100);
		startAnimation(animation);
	}

}
