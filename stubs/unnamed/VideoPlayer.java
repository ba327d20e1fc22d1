// Stand-in for ExoPlayer's com.google.android.exoplayer2.SimpleExoPlayer (the ExoPlayer library is not served here).
package unnamed;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player that plays nothing: it keeps the listeners and the video output it is given and stays
 * idle, not set to play.
 */
public class VideoPlayer {

    /** Playback state of a player with no media, as in ExoPlayer.STATE_IDLE. */
    private static final int STATE_IDLE = 1;

    private final CopyOnWriteArraySet<PlaybackEngine.EventListener> listeners =
            new CopyOnWriteArraySet<PlaybackEngine.EventListener>();
    private SubtitleRenderer.CueListener cueListener;
    private VideoEventListener videoEventListener;
    private Object videoOutput;

    /**
     * Receives the size of the video and whether frames are being rendered.
     */
    public interface VideoEventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        /** The first frame was rendered. */
        void hideShutter();

        /** The video track was disabled. */
        void showShutter();
    }

    public void setCueListener(SubtitleRenderer.CueListener listener) {
        cueListener = listener;
    }

    public void setVideoEventListener(VideoEventListener listener) {
        videoEventListener = listener;
    }

    public void addListener(PlaybackEngine.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaybackEngine.EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoSurface(Surface surface) {
        videoOutput = surface;
    }

    public void setVideoTextureView(TextureView textureView) {
        videoOutput = textureView;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        videoOutput = surfaceView;
    }

    public int getPlaybackState() {
        return STATE_IDLE;
    }

    public boolean getPlayWhenReady() {
        return false;
    }
}
