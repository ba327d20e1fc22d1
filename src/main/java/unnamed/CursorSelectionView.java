/*
 * Transparent overlay that draws either a full-width current-line highlight or a selection band,
 * never both at once, since each setter clears the other's coordinates to -1. Selections on one
 * line draw one rectangle, those on two lines draw first and last line parts, and longer ones add
 * a full-width middle block. On API levels below JELLY_BEAN_MR2, each rectangle is drawn in tiles
 * no larger than a maximum GL texture size, which is read once and shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Build;
import android.view.View;

public class CursorSelectionView
        extends View implements CursorDrawable {
    /**
     * Colors are set through setCursorColor and setSelectionColor; the paints only get a fill
     * style here.
     */
    private Paint cursorPaint, selectionPaint;

    /**
     * -1 means no cursor; onDraw skips the highlight while either value is negative.
     */
    private float cursorLeft = -1;
    private float cursorTop = -1;

    /**
     * -1 in any of these marks "no selection"; they are set together by setSelection and cleared
     * together by setCursor.
     */
    private float selectionStartX = -1;
    private float selectionStartY = -1;
    private float selectionEndX = -1;
    private float selectionEndY = -1;

    /**
     * Shared by cursor and selection; a height of zero or less suppresses all drawing.
     */
    private float lineHeight = 0.0f;

    /**
     * Static so the GL query runs once per process: null means not yet read, and 0 means
     * unreadable, so rects are drawn whole.
     */
    private static Integer maxTextureSize;
    private static final int[] maxTextureSizeBuf = new int[1];

    public CursorSelectionView(Context ctx) {
        super(ctx);

        initPaints();
    }

    private void initPaints() {
        // The overlay takes no input, so touches and focus pass to the views beneath.
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
        setFocusableInTouchMode(false);

        cursorPaint = new Paint();
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        selectionPaint = new Paint();
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    public void setCursorColor(int color) {
        cursorPaint.setColor(color);
    }
    public void setSelectionColor(int color) {
        selectionPaint.setColor(color);
    }

    @Override
    public void setCursor(float x, float y, float lineHeight) {
        cursorLeft = x;
        cursorTop = y;
        this.lineHeight = lineHeight;

        // Clearing the selection makes onDraw show only the line highlight.
        selectionStartX = selectionStartY
                = selectionEndX = selectionEndY = -1;
        invalidate();
    }

    @Override
    public void setSelection(
            float x1, float y1, float x2, float y2,
            float lineHeight) {
        selectionStartX = x1;
        selectionStartY = y1;
        selectionEndX = x2;
        selectionEndY = y2;
        this.lineHeight = lineHeight;

        // Clearing the cursor makes onDraw show only the selection.
        cursorLeft = cursorTop = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The highlight spans the whole view width no matter what x is, and grows 1 px above and
        // below the line.
        if (cursorLeft >= 0 && cursorTop >= 0
                && lineHeight > 0) {
            //always full line width
            drawRectSafe(
                    canvas,
                    0, cursorTop - 1,
                    getWidth(), cursorTop + lineHeight + 1,
                    cursorPaint
            );
        }

        // The selection is drawn only when all four coordinates and the line height are set.
        if (selectionStartX >= 0
                && selectionStartY >= 0
                && selectionEndX > 0
                && selectionEndY >= 0
                && lineHeight > 0) {
            // Equal y means a one-line selection, so a single rect spans startX to endX.
            if (selectionStartY == selectionEndY) {
                //same line selection
                //[   ****]
                drawRectSafe(
                        canvas,
                        selectionStartX, selectionStartY - 1,
                        selectionEndX, selectionStartY + lineHeight + 1,
                        selectionPaint
                );
            } else if (selectionEndY - selectionStartY < lineHeight * 2) {
                //multiple line only two line selection
                //[ ******]
                //[**     ]
                drawRectSafe(
                        canvas,
                        selectionStartX, selectionStartY - 1,
                        getWidth(), selectionStartY + lineHeight,
                        selectionPaint
                );
                // Middle band from the bottom of the first line to the top of the last; with
                // lineHeight 20, startY 100 and endY 120 the gap is 20 < 40, so it is zero-height
                // and only the two line pieces show.
                drawRectSafe(
                        canvas,
                        0, selectionStartY + lineHeight,
                        selectionEndX, selectionEndY,
                        selectionPaint
                );
                // Last line piece runs from the left edge to endX.
                drawRectSafe(
                        canvas,
                        0, selectionEndY,
                        selectionEndX, selectionEndY + lineHeight + 1,
                        selectionPaint
                );
            } else {
                //multiple line selection
                //[ *****]
                //[******]
                //[**    ]
                drawRectSafe(
                        canvas,
                        selectionStartX, selectionStartY - 1,
                        getWidth(), selectionStartY + lineHeight,
                        selectionPaint
                );
                // Full-width block for every line between the first and the last; e.g. lineHeight
                // 20, startY 100, endY 160 fills rows 120 to 160.
                drawRectSafe(
                        canvas,
                        0, selectionStartY + lineHeight,
                        getWidth(), selectionEndY,
                        selectionPaint
                );
                // Same last-line piece as the two-line case.
                drawRectSafe(
                        canvas,
                        0, selectionEndY,
                        selectionEndX, selectionEndY + lineHeight + 1,
                        selectionPaint
                );
            }
        }
    }

    //on older API levels draw in pieces no larger than the
    //max texture size
    private void drawRectSafe(
            Canvas canvas,
            float left, float top, float right, float bottom,
            Paint paint
    ) {
        // From JELLY_BEAN_MR2 on, the rect is drawn in one call; older levels go through tiling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            canvas.drawRect(left,top,right,bottom,paint);
        } else {
            drawRectRows(
                    canvas,
                    left, top, right, bottom,
                    paint
            );
        }
    }

    private void drawRectRows(
            Canvas canvas,
            float left, float top, float right, float bottom,
            Paint paint
    ) {
        // Lazily reads the GL limit on first use and keeps it in the static field.
        if(maxTextureSize == null) {
            try {
                // The usable size is the GL limit less 4 dp, e.g. 2048 at density 2 gives 2040.
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE,
                        maxTextureSizeBuf, 0);
                //pick a smaller value
                maxTextureSize = (int)(
                        maxTextureSizeBuf[0] -
                                4.0f * getResources().getDisplayMetrics().density
                );
            } catch (Throwable e) {
                // Failure is logged and stored as 0 so the query is not retried.
                AppLog.reportException(e);
                //we can not read the max texture size
                maxTextureSize = 0;
            }
        }

        // A size of zero or less, from the failure path or a tiny reading, falls back to one
        // drawRect.
        if(maxTextureSize <= 0) {
            //invalid, draw the whole rect at once
            canvas.drawRect(left,top,right,bottom,paint);
            return;
        }

        // Splits the height into bands of maxTextureSize; a height of 5000 with size 2040 gives
        // bands of 2040, 2040 and 920.
        while (bottom - top > maxTextureSize) {
            drawRectColumns(
                    canvas,
                    left, top, right, top + maxTextureSize,
                    paint
            );
            top += maxTextureSize;
        }
        drawRectColumns(
                canvas,
                left, top, right, bottom,
                paint
        );
    }

    private void drawRectColumns(
            Canvas canvas,
            float left, float top, float right, float bottom,
            Paint paint
    ) {
        // Each band is then split across its width the same way, so no piece exceeds
        // maxTextureSize on either side.
        while (right - left > maxTextureSize) {
            canvas.drawRect(
                    left, top, left + maxTextureSize, bottom,
                    paint
            );
            left += maxTextureSize;
        }

        canvas.drawRect(
                left, top, right, bottom,
                paint
        );
    }
}
