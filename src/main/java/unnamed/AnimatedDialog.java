/*
 * A non-cancellable confirmation dialog: when shown, it reveals a circular outlined panel,
 * animates it and a check icon, and, if an ad is available, attaches the ad 500 ms later. onCreate
 * builds the views and loads the two animations that the show listener later starts, so the
 * listener relies on onCreate having run first. The positive button records confirmation,
 * dismisses, and finishes the host screen when the unwrapped context is an Activity. The negative
 * button only dismisses, so isConfirmed stays false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimatedDialog extends AdDialog {
  private FrameLayout container;
  private View panel;
  private ImageView icon;
  private Animation panelAnimation;
  private Animation iconAnimation;
  private TextView title;
  /**
   * Stays false unless the positive button is pressed; callers read it through isConfirmed after
   * dismissal.
   */
  private boolean confirmed = false;

  public AnimatedDialog (Context context) {
    super (context);
    // Neither back nor a touch outside closes the dialog, so the user leaves through one of its
    // two buttons.
    setCanceledOnTouchOutside (false);
    setCancelable (false);

    setOnShowListener (new DialogInterface.OnShowListener () {
      @Override
      public void onShow (DialogInterface dialog) {
        container.setVisibility (View.VISIBLE);
        panel.startAnimation (panelAnimation);
        icon.startAnimation (iconAnimation);

        if (hasAd ()) {
          container.postDelayed (new Runnable () {
            @Override
            public void run () {
              // Any failure while attaching the ad is reported instead of thrown from the posted
              // Runnable, and focus then goes back to the title.
              try {
                attachAd ();
                title.requestFocus ();
              } catch (Throwable e) {
                AppLog.reportException(e);
              }
            }
          }, 500);
        }
      }
    });
  }

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from (getContext ());
    View layout = inflater.inflate (R.layout.dialog_animated, null);

    Button button = (Button) layout.findViewById (R.id.negativeButton);
    button.setOnClickListener (new View.OnClickListener () {
      @Override
      public void onClick (View v) {
        dismiss ();
      }
    });
    button = (Button) layout.findViewById (R.id.positiveButton);
    button.setOnClickListener (new View.OnClickListener () {
      @Override
      public void onClick (View v) {
        confirm ();
      }
    });

    title = (TextView) layout.findViewById (R.id.title);
    container = (FrameLayout) layout.findViewById (R.id.container);
    panel = layout.findViewById (R.id.panel);
    icon = (ImageView) layout.findViewById (R.id.icon);

    // The panel background is a transparent oval with a 3 dp ring in the theme accent color.
    GradientDrawable circle = new GradientDrawable ();
    circle.setShape (GradientDrawable.OVAL);
    circle.setColor (Color.TRANSPARENT);
    circle.setStroke (ThemeUtils.dpToPixelsRounded (getContext ().getResources (), 3), ThemeUtils.getThemeAttrData(getContext (), android.support.v7.appcompat.R.attr.colorAccent));
    panel.setBackgroundDrawable (circle);

    icon.setImageResource (R.drawable.ic_done_white_24dp);
    // SRC_ATOP keeps the icon's shape and alpha but paints it in the theme iconColor.
    icon.setColorFilter (ThemeUtils.getThemeAttrData (getContext (), R.attr.iconColor), PorterDuff.Mode.SRC_ATOP);
    panelAnimation = AnimationUtils.loadAnimation (getContext (), R.anim.enlarge);
    iconAnimation = AnimationUtils.loadAnimation (getContext (), R.anim.circle_in);

    // The layout is set before the superclass onCreate runs, so it is in place when the dialog
    // content is built.
    setView (layout);
    super.onCreate (savedInstanceState);
    if (getWindow () != null)
      getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  public boolean isConfirmed () {
    return confirmed;
  }

  private void confirm () {
    confirmed = true;

    // The context is read before dismissing, and the host is finished only when that context is an
    // Activity.
    Context context = getUnwrappedContext ();
    dismiss ();
    if (context instanceof Activity)
      ((Activity) context).finish ();
  }
}
