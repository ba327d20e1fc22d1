// Stand-in for Google Mobile Ads: com.google.android.gms.ads.formats.NativeAd, under the name the
// code uses (the SDK is not available here).
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Asset types shared by the native ads.
 */
public abstract class AdAssets {

    /**
     * NativeAd.Image: an image asset of a loaded ad.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
