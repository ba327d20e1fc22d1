// Stand-in for ExoPlayer's com.google.android.exoplayer2.text.TextRenderer (the ExoPlayer library is not served here).
package unnamed;

import java.util.List;

/**
 * Holds the listener type through which a player hands out the subtitle cues to show.
 */
public final class SubtitleRenderer {

    private SubtitleRenderer() {
    }

    /**
     * Receives the cues that are current, each time they change.
     */
    public interface CueListener {
        void onCues(List<SubtitleCue> cues);
    }
}
