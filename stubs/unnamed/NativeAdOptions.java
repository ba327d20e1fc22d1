// Stand-in for Google Mobile Ads: com.google.android.gms.ads.formats.NativeAdOptions, under the
// name the code uses (the SDK is not available here).
package unnamed;

/**
 * Settings of a native ad request.
 */
public class NativeAdOptions {

    private final VideoOptions videoOptions;
    private final int adChoicesPlacement;
    private final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        videoOptions = builder.videoOptions;
        adChoicesPlacement = builder.adChoicesPlacement;
        imageOrientation = builder.imageOrientation;
    }

    public static class Builder {

        private VideoOptions videoOptions;
        private int adChoicesPlacement = 1;
        private int imageOrientation = 0;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        /**
         * 0 top left, 1 top right.
         */
        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        /**
         * 2 landscape.
         */
        public Builder setImageOrientation(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
