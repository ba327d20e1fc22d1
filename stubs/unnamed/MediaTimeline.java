// Stand-in for ExoPlayer's com.google.android.exoplayer2.Timeline (the ExoPlayer library is not served here).
package unnamed;

/**
 * The media structure a player reports through {@link PlaybackEngine.EventListener#onTimelineChanged}.
 */
public abstract class MediaTimeline {
}
