// Stand-in for Google Mobile Ads: com.google.android.gms.ads.formats.NativeAdOptions, under the
// name and the obfuscated method names the code uses (the SDK is not available here).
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

        /**
         * setVideoOptions.
         */
        public Builder a(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        /**
         * setAdChoicesPlacement: 0 top left, 1 top right.
         */
        public Builder b(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        /**
         * setImageOrientation: 2 landscape.
         */
        public Builder a(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        /**
         * build.
         */
        public NativeAdOptions a() {
            return new NativeAdOptions(this);
        }
    }
}
