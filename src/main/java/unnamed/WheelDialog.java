/*
 * Shows the wheel layout in an untitled dialog over a transparent window background, and canCancel
 * decides whether back closes it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

public class WheelDialog extends Dialog {
  public WheelDialog (Context context, boolean canCancel) {
    super (context);
    setCancelable (canCancel);
    // Even when cancellable, only back cancels; touches outside never close it.
    if (canCancel)
      setCanceledOnTouchOutside (false);
  }

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    // The window feature is requested before setContentView, which Android requires.
    getWindow ().requestFeature (Window.FEATURE_NO_TITLE);
    getWindow ().setBackgroundDrawableResource (android.R.color.transparent);
    LayoutInflater inflater = LayoutInflater.from (getContext ());
    setContentView (inflater.inflate (R.layout.wheel, null, false));
  }
}
