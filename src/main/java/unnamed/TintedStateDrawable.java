/*
 * Wraps one drawable as the only entry of a state list and tints it per state. On each state
 * change it applies the pressed or normal color as a SRC_ATOP color filter. mutate keeps that
 * filter from reaching other drawables that share the same constant state.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class TintedStateDrawable extends StateListDrawable {

  private final int normalColor;
  private final int pressedColor;

  public TintedStateDrawable(Drawable drawable, int normalColor, int pressedColor) {
    if (drawable != null) drawable.mutate();

    this.normalColor = normalColor;
    this.pressedColor = pressedColor;

    // An empty state set matches every state, so this one drawable is always shown.
    this.addState(new int[0], drawable);
  }

  @Override
  protected boolean onStateChange(int[] states) {


    boolean pressed = false;
    for (int state : states) {
      if (state == android.R.attr.state_pressed) {
        pressed = true;
      }
    }

    if (pressed) {
      this.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
    } else {
      this.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
    }
    return super.onStateChange(states);
  }
}
