/*
 * Shows a progress dialog while a save runs and then switches it to a success or error state. The
 * dialog cannot be cancelled, so the action button, which only dismisses, is how the user closes
 * it. onCreate inflates the spinner, the hidden action button, the tick and the error panels,
 * loads their animations and draws the ring outlines. showSuccess and showError use those views,
 * so they must be called after onCreate has run. Success may attach an ad after a short delay, and
 * error lists the exception's class and message in the log area.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.draravel.edit.view.TickView;

public class SaveStatusDialog extends AdDialog {

    private TextView messageView;
    private Button actionButton;
    private TickView tickView;
    private View successView;
    private View errorPanel;
    private FrameLayout errorContainer;
    private ImageView errorIcon;
    private ProgressWheel progressWheel;
    private Animation successAnim, errorShowAnim, errorIconAnim;

    public SaveStatusDialog(Context context) {
        super(context);
        // Outside taps and Back cannot close the dialog; only the action button's dismiss() does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    final protected void onCreate(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View progress = inflater.inflate(R.layout.saving_progress, null);

        messageView = (TextView) progress.findViewById(R.id.message);
        messageView.setText(R.string.saving);

        actionButton = (Button) progress.findViewById(R.id.action);
        // The button stays hidden until showSuccess or showError gives it a label.
        actionButton.setVisibility(View.GONE);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tickView = (TickView) progress.findViewById(R.id.tick);
        progressWheel = (ProgressWheel) progress.findViewById(R.id.progressWheel);

        View ringView = progress.findViewById(R.id.ring);
        successView = progress.findViewById(R.id.success);
        errorPanel = progress.findViewById(R.id.error_panel);
        errorPanel.setVisibility(View.GONE);

        successAnim = AnimationUtils.loadAnimation(getContext(), R.anim.save_success_bowl_in);
        // The set's first two child animations go to the ring and the success view, so the
        // resource must define at least two, in that order.
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.save_success_mask_layout);
        ringView.startAnimation(set.getAnimations().get(0));
        successView.startAnimation(set.getAnimations().get(1));

        errorContainer = (FrameLayout) progress.findViewById(R.id.error_frame);
        errorContainer.setVisibility(View.GONE);

        errorIcon = (ImageView) errorContainer.findViewById(R.id.error_x);
        errorShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_error);
        errorIconAnim = AnimationUtils.loadAnimation(getContext(), R.anim.error_x_in);

        View round = errorPanel.findViewById(R.id.round);

        // Draws transparent ovals with a 3dp stroke, using the alert color for round and the note
        // color for round_left.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0);
        drawable.setStroke(ThemeUtils.dpToPixelsRounded(getContext().getResources(), 3), ThemeUtils.getThemeAttrData(getContext(), R.attr.monitor_alert_color));
        round.setBackgroundDrawable(drawable);

        View roundLeft = errorPanel.findViewById(R.id.round_left);
        GradientDrawable drawableLeft = new GradientDrawable();
        drawableLeft.setShape(GradientDrawable.OVAL);
        drawableLeft.setColor(0);
        drawableLeft.setStroke(ThemeUtils.dpToPixelsRounded(getContext().getResources(), 3), ThemeUtils.getThemeAttrData(getContext(), R.attr.monitor_note_color));
        roundLeft.setBackgroundDrawable(drawableLeft);

        setView(progress);

        // super.onCreate runs after setView, so the dialog builds with this content.
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // Keeps the soft keyboard hidden while this dialog is up.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public void showSuccess() {
        messageView.setText(R.string.saving_success);
        actionButton.setText(R.string.ok);
        actionButton.setVisibility(View.VISIBLE);

        progressWheel.setVisibility(View.INVISIBLE);
        // Success reveals errorPanel, which holds the ring outlines drawn in onCreate, and then
        // plays the success and tick animations.
        errorPanel.setVisibility(View.VISIBLE);
        successView.startAnimation(successAnim);
        tickView.playTickAnimation();

        // Once it has a single action, the button stretches to full width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        actionButton.setLayoutParams(layoutParams);

        // show ad when success
        if (hasAd()) {
            // The ad is attached 900 ms later on the UI thread, posted through tickView, so the
            // tick animation plays first. Failures are reported instead of thrown, so the success
            // state stays on screen.
            tickView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        attachAd();
                        messageView.requestFocus();
                    } catch (Throwable ignored) {
                        AppLog.reportException(ignored);
                    }
                }
            }, 900);
        }
    }

    public void showError(Throwable error) {
        progressWheel.setVisibility(View.INVISIBLE);

        errorContainer.setVisibility(View.VISIBLE);
        messageView.setText(R.string.saving_error);
        actionButton.setText(R.string.cancel);
        actionButton.setVisibility(View.VISIBLE);
        errorContainer.startAnimation(errorShowAnim);
        errorIcon.startAnimation(errorIconAnim);

        // The log container is looked up in the dialog and may be missing, in which case no
        // details are shown.
        LinearLayout log = (LinearLayout) findViewById(R.id.log);
        if (error != null && log != null) {
            LinearLayout infoView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.log_info, log, false);

            TextView textView = (TextView) infoView.findViewById(R.id.info);
            StringBuilder info = new StringBuilder();

            String exceptionMessage = error.getLocalizedMessage();
            // Builds the header with the localized exception_info label, then the class name, plus
            // ": message" when the message is not empty, for example "java.io.IOException:
            // Permission denied".
            info.append("=== ").append(getContext().getText(R.string.exception_info)).append(" ===\n\n")
                    .append(error.getClass().getName());
            if (exceptionMessage != null && exceptionMessage.length() > 0) {
                info.append(": ").append(exceptionMessage);
            }

            textView.setText(info.toString());

            // Each call adds another entry; earlier ones are not removed.
            log.addView(infoView);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        actionButton.setLayoutParams(layoutParams);

        messageView.requestFocus();
    }
}
