// Stand-in for ExoPlayer's com.google.android.exoplayer2.text.Cue (the ExoPlayer library is not served here).
package unnamed;

/**
 * One subtitle cue, handed to {@link SubtitleRenderer.CueListener#onCues}.
 */
public class SubtitleCue {
}
