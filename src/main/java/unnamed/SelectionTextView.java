/*
 * Read-only view over the base editor view that never takes focus, clicks or long clicks. It
 * paints the model's text lines after the base drawing and listens for span changes on whichever
 * text is bound, redrawing on each change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Non-interactive view that draws the model and redraws when spans change.
 */
public class SelectionTextView extends BaseEditorView implements SpanChangeListener {

  public SelectionTextView(Context context) {
    super(context);
    setFocusable(false);
    setClickable(false);
    setLongClickable(false);
    setFocusableInTouchMode(false);
    setDrawingCacheEnabled(false);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    model.drawTextLines(this, canvas);
  }

  @Override
  public void setLayoutBinding(LineTrackingText text) {
    // Detaching from the old binding first stops a replaced text from still invalidating this
    // view.
    if (layoutBinding != null) layoutBinding.removeSpanListener(this);
    super.setLayoutBinding(text);
    layoutBinding.addSpanListener(this);
  }

  @Override
  public void onSpansChanged() {
    this.invalidate();
  }
}
