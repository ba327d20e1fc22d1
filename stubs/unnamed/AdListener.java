// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdListener, under the name and the
// obfuscated method names the code uses (the SDK is not available here).
package unnamed;

/**
 * Ad callbacks, all empty; subclasses override the ones they need. Called on the main thread.
 */
public abstract class AdListener {

    /**
     * onAdFailedToLoad.
     */
    public void a(int errorCode) {
    }

    /**
     * onAdLoaded.
     */
    public void b() {
    }

    /**
     * onAdOpened: the user clicked the ad.
     */
    public void e() {
    }
}
