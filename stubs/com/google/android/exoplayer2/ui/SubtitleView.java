// Stand-in for ExoPlayer's com.google.android.exoplayer2.ui.SubtitleView (the ExoPlayer library is not served here).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import unnamed.SubtitleCue;

/**
 * The view the subtitle cues go to. It keeps the cues it is given and draws nothing.
 */
public final class SubtitleView extends View {

    private List<SubtitleCue> cues;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the text style from the system caption settings. */
    public void setUserDefaultStyle() {
    }

    /** Takes the text size from the system caption settings. */
    public void setUserDefaultTextSize() {
    }

    public void onCues(List<SubtitleCue> cues) {
        this.cues = cues;
        invalidate();
    }
}
