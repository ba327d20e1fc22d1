// Stand-in for ExoPlayer's com.google.android.exoplayer2.ExoPlayer (the ExoPlayer library is not served here).
package unnamed;

/**
 * Holds the listener type through which a player reports its playback events.
 */
public interface PlaybackEngine {

    /**
     * Receives a player's state changes.
     */
    interface EventListener {
        void onTimelineChanged(MediaTimeline timeline, Object manifest);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onSeekProcessed();

        void onPlayerError(PlaybackError error);
    }
}
