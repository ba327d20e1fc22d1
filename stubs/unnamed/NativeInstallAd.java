// Stand-in for Google Mobile Ads: com.google.android.gms.ads.formats.NativeAppInstallAd, under the
// name the code uses (the SDK is not available here). The stand-in network loads none.
package unnamed;

import java.util.List;

/**
 * A loaded app install ad.
 */
public abstract class NativeInstallAd {

    public interface Listener {

        void onInstallAdLoaded(NativeInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getPrice();

    public abstract CharSequence getStore();

    public abstract AdAssets.Image getIcon();

    public abstract List<AdAssets.Image> getImages();

    public abstract Double getStarRating();

    /**
     * getVideoController.
     */
    public abstract AdMediaContent getMediaContent();

    public abstract void destroy();
}
