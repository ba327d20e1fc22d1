// Stand-in for Google Mobile Ads: com.google.android.gms.ads.VideoOptions, under the name and the
// obfuscated method names the code uses (the SDK is not available here).
package unnamed;

/**
 * Video settings of native ads.
 */
public class VideoOptions {

    private final boolean startMuted;

    private VideoOptions(Builder builder) {
        startMuted = builder.startMuted;
    }

    public static class Builder {

        private boolean startMuted = true;

        /**
         * setStartMuted.
         */
        public Builder a(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        /**
         * build.
         */
        public VideoOptions a() {
            return new VideoOptions(this);
        }
    }
}
