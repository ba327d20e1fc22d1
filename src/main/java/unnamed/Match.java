package unnamed;

/**
 * One replaced match: at start, in the text before replacing, original was replaced by
 * replacement.
 */
public final class Match {

    public final int start;
    public final String original;
    public final String replacement;

    public Match(int start, String original, String replacement) {
        this.start = start;
        this.original = original;
        this.replacement = replacement;
    }
}
