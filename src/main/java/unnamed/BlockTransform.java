package unnamed;

/**
 * One fixed bit-sliced step over the words of a {@link CipherState} that the implementation holds.
 */
interface BlockTransform {

    /**
     * Runs the step once, updating the state words in place.
     *
     * @param input  a block the step may read
     * @param output a block the step may write
     */
    void transform(byte[] input, byte[] output);
}
