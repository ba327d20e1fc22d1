/*
 * Shows a VideoPlayer's output in an aspect-ratio frame, with a shutter view the player can show
 * or hide, a subtitle layer and an optional playback controller. XML attributes read in the
 * constructor set the surface type, resize mode, seek increments and controller timeout. setPlayer
 * detaches any previous player, then wires the new one's surface and its video, state and cue
 * callbacks to the inner ComponentListener. That listener updates the aspect ratio, shutter,
 * subtitles and controller. Touch, trackball and key input go to the controller, whose visibility
 * and timeout are decided in maybeShowController.
 */
package com.google.android.exoplayer2.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import unnamed.MediaTimeline;
import unnamed.PlaybackEngine;
import unnamed.PlaybackError;
import unnamed.R;
import unnamed.SubtitleCue;
import unnamed.SubtitleRenderer;
import unnamed.VideoPlayer;

@TargetApi(16)
public final class SimpleExoPlayerView extends FrameLayout {

    /**
     * One object serves as the player's event, video and cue listener; setPlayer adds it to and
     * removes it from each player.
     */
    private final ComponentListener componentListener;
    private final AspectRatioFrameLayout contentFrame;
    private final View shutter;
    private final SubtitleView subtitleView;
    private final PlaybackControlView controller;
    /**
     * Either a TextureView or a SurfaceView, chosen once in the constructor; setPlayer checks the
     * runtime type to hand it to the player.
     */
    private final View videoSurfaceView;

    private VideoPlayer player;
    private boolean useController = true;
    /**
     * Timeout given to the controller while playback runs; read each time maybeShowController
     * runs.
     */
    private int controllerShowTimeoutMs;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        boolean useTextureView = false;
        int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        // Defaults apply when no AttributeSet is given or an attribute is absent: 5 s rewind, 15 s
        // fast forward, 5 s controller timeout.
        int rewindMs = 5000;
        int fastForwardMs = 15000;
        int showTimeoutMs = 5000;
        if (attrs != null) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.SimpleExoPlayerView, 0, 0);
            try {
                useController = attributes.getBoolean(R.styleable.SimpleExoPlayerView_use_controller,
                        useController);
                useTextureView = attributes.getBoolean(R.styleable.SimpleExoPlayerView_use_texture_view,
                        useTextureView);
                resizeMode = attributes.getInt(R.styleable.SimpleExoPlayerView_resize_mode, resizeMode);
                rewindMs = attributes.getInt(R.styleable.SimpleExoPlayerView_rewind_increment, rewindMs);
                fastForwardMs = attributes.getInt(R.styleable.SimpleExoPlayerView_fastforward_increment,
                        fastForwardMs);
                showTimeoutMs = attributes.getInt(R.styleable.SimpleExoPlayerView_show_timeout, showTimeoutMs);
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading throws.
                attributes.recycle();
            }
        }

        // Inflation must come before the findViewById calls below, which would otherwise find
        // nothing.
        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
        componentListener = new ComponentListener();

        contentFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        contentFrame.setResizeMode(resizeMode);

        shutter = findViewById(R.id.shutter);

        subtitleView = (SubtitleView) findViewById(R.id.subtitles);
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();

        controller = (PlaybackControlView) findViewById(R.id.control);
        // Starts hidden; it appears only once a player is set and maybeShowController decides to
        // show it.
        controller.hide();
        controller.setRewindIncrementMs(rewindMs);
        controller.setFastForwardIncrementMs(fastForwardMs);
        controllerShowTimeoutMs = showTimeoutMs;

        if (useTextureView) {
            TextureView textureView = new TextureView(context);
            videoSurfaceView = textureView;
            videoSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            videoSurfaceView = new SurfaceView(context);
            videoSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Index 0 places the surface beneath any children the frame already holds.
        contentFrame.addView(videoSurfaceView, 0);
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VideoPlayer player) {
        // Setting the same player again does nothing, so listeners are not added twice.
        if (this.player == player) {
            return;
        }
        // The old player's listeners and surface are cleared first, so it stops calling back into
        // this view and drawing on its surface.
        if (this.player != null) {
            this.player.setCueListener((SubtitleRenderer.CueListener) null);
            this.player.setVideoEventListener((VideoPlayer.VideoEventListener) null);
            this.player.removeListener(componentListener);
            this.player.setVideoSurface((Surface) null);
        }
        this.player = player;
        if (useController) {
            // The controller gets the player only while enabled; setUseController hands it over
            // later.
            controller.setPlayer(player);
        }
        if (player != null) {
            if (videoSurfaceView instanceof TextureView) {
                player.setVideoTextureView((TextureView) videoSurfaceView);
            } else if (videoSurfaceView instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) videoSurfaceView);
            }
            player.setVideoEventListener((VideoPlayer.VideoEventListener) componentListener);
            player.addListener((PlaybackEngine.EventListener) componentListener);
            player.setCueListener((SubtitleRenderer.CueListener) componentListener);
            // Not forced, so the controller appears only if playback is idle, ended or not set to
            // play.
            maybeShowController(false);
        } else {
            // With no player, the shutter is shown and the controller is hidden.
            shutter.setVisibility(View.VISIBLE);
            controller.hide();
        }
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        // Enabling attaches the current player, which may be null; disabling hides the controller
        // before detaching it.
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        // A controller already on screen keeps its old timeout; this value takes effect the next
        // time maybeShowController runs.
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setRewindIncrementMs(int rewindMs) {
        controller.setRewindIncrementMs(rewindMs);
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        controller.setFastForwardIncrementMs(fastForwardMs);
    }

    public View getVideoSurfaceView() {
        return videoSurfaceView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture toggles the controller; returning true for it keeps
        // the rest of the gesture coming here, where those events return false.
        if (!useController || player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.isVisible()) {
            controller.hide();
        } else {
            maybeShowController(true);
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (!useController || player == null) {
            return false;
        }
        // Any trackball motion shows the controller; unlike touch, it never hides it.
        maybeShowController(true);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the controller in use, every key event goes to it instead of the normal FrameLayout
        // dispatch.
        return useController ? controller.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    private void maybeShowController(boolean isForced) {
        if (!useController || player == null) {
            return;
        }

        int playbackState = player.getPlaybackState();
        // States 1 and 4 are idle and ended; the controller then stays visible without timeout.
        boolean playbackSuppressed = playbackState == 1
                || playbackState == 4
                || !player.getPlayWhenReady();
        // True when the controller is already on screen with no timeout, such as after a pause;
        // show() is then called again after the new timeout is set, for example when playback
        // resumes.
        boolean showIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
        // Example: state 3 with playWhenReady true, the controller hidden and no forcing sets the
        // timeout to 5000 and leaves it hidden. The same with playWhenReady false sets 0 and shows
        // it.
        controller.setShowTimeoutMs(playbackSuppressed ? 0 : controllerShowTimeoutMs);
        if (isForced || playbackSuppressed || showIndefinitely) {
            controller.show();
        }
    }

    final class ComponentListener implements PlaybackEngine.EventListener, VideoPlayer.VideoEventListener,
            SubtitleRenderer.CueListener {

        private ComponentListener() {
        }

        @Override
        public void onCues(List<SubtitleCue> cues) {
            subtitleView.onCues(cues);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // Width is scaled by the pixel ratio before dividing, and a zero height falls back to
            // 1 instead of a float division by zero. Example: 1280x720 at ratio 1.0 gives 1.78;
            // 720x576 at ratio 1.4222 gives 1024/576, also 1.78.
            float videoAspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            contentFrame.setAspectRatio(videoAspectRatio);
        }

        @Override
        public void hideShutter() {
            shutter.setVisibility(GONE);
        }

        @Override
        public void showShutter() {
            shutter.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTimelineChanged(MediaTimeline timeline, Object manifest) {
            // Do nothing.
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Re-evaluates visibility and timeout on every play, pause or state change, so the
            // controller shows without timeout once playback ends.
            maybeShowController(false);
        }

        @Override
        public void onSeekProcessed() {
            // Do nothing.
        }

        @Override
        public void onPlayerError(PlaybackError error) {
            // Do nothing.
        }

    }

}
