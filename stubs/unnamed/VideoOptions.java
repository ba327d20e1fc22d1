// Stand-in for Google Mobile Ads: com.google.android.gms.ads.VideoOptions, under the name the
// code uses (the SDK is not available here).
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

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
