// Stand-in for ExoPlayer's com.google.android.exoplayer2.ui.AspectRatioFrameLayout (the ExoPlayer library is not served here).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the video surface. It keeps the resize mode and aspect ratio it is given
 * and lays its children out as a plain FrameLayout.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    /** Fit the video inside the frame, keeping its aspect ratio. */
    public static final int RESIZE_MODE_FIT = 0;

    private int resizeMode = RESIZE_MODE_FIT;
    private float videoAspectRatio;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public void setAspectRatio(float widthHeightRatio) {
        videoAspectRatio = widthHeightRatio;
        requestLayout();
    }
}
