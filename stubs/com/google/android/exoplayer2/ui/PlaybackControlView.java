// Stand-in for ExoPlayer's com.google.android.exoplayer2.ui.PlaybackControlView (the ExoPlayer library is not served here).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.VideoPlayer;

/**
 * The playback controller over the video. It shows and hides itself and keeps the player and
 * settings it is given; it has no buttons.
 */
public final class PlaybackControlView extends FrameLayout {

    private VideoPlayer player;
    private VisibilityListener visibilityListener;
    private int rewindMs;
    private int fastForwardMs;
    private int showTimeoutMs;

    /**
     * The listener type setVisibilityListener takes. This stand-in never calls it.
     */
    public interface VisibilityListener {
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
