// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdListener, under the name the code
// uses (the SDK is not available here).
package unnamed;

/**
 * Ad callbacks, all empty; subclasses override the ones they need. Called on the main thread.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    /**
     * The user clicked the ad.
     */
    public void onAdOpened() {
    }
}
