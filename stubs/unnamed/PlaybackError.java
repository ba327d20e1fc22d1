// Stand-in for ExoPlayer's com.google.android.exoplayer2.ExoPlaybackException (the ExoPlayer library is not served here).
package unnamed;

/**
 * An error a player reports through {@link PlaybackEngine.EventListener#onPlayerError}.
 */
public final class PlaybackError extends Exception {
}
