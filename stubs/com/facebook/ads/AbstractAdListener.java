// Stand-in for Facebook Audience Network: com.facebook.ads.AbstractAdListener (the SDK is
// not available here).
package com.facebook.ads;

/**
 * Ad callbacks, all empty; subclasses override the ones they need. Called on the main thread.
 */
public abstract class AbstractAdListener {

    /**
     * The load failed.
     */
    public void onError(Ad ad, AdError error) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onAdClicked(Ad ad) {
    }
}
