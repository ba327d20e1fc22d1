/*
 * Editor view whose width comes from its renderer's gutter, plus padding, and whose drawing goes
 * to the renderer's drawOverlay. Without a model it falls back to the default View sizing and
 * draws nothing extra.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

public class EditorView extends BaseEditorView {
    public EditorView(Context context) {
        super(context);
        setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (model != null) {
            model.drawOverlay(this, canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defDesiredWidth = getSuggestedMinimumWidth();
        int defDesiredHeight = getSuggestedMinimumHeight();
        int actualWidth = getDefaultSize(defDesiredWidth, widthMeasureSpec);
        int actualHeight = getDefaultSize(defDesiredHeight, heightMeasureSpec);

        // With a model, the width spec is ignored and the width is padding plus gutter; the height
        // still follows the spec.
        if (model != null) {
            int gutterWidth = model.getGutterWidth();
            setMeasuredDimension(
                    getPaddingLeft() + getPaddingRight() + gutterWidth,
                    actualHeight
            );
        } else {
            setMeasuredDimension(actualWidth, actualHeight);
        }
    }
}
