// Stand-in for Google Mobile Ads: com.google.android.gms.ads.formats.NativeContentAd, under the
// name the code uses (the SDK is not available here). The stand-in network loads none.
package unnamed;

import java.util.List;

/**
 * A loaded content ad.
 */
public abstract class NativeContentAd {

    public interface Listener {

        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract AdAssets.Image getLogo();

    public abstract List<AdAssets.Image> getImages();

    /**
     * getVideoController.
     */
    public abstract AdMediaContent getMediaContent();

    public abstract void destroy();
}
