// Stand-in for Facebook Audience Network: com.facebook.ads.AbstractAdListener, under its
// obfuscated name "a" as the code uses it (the SDK is not available here).
package com.facebook.ads;

/**
 * Ad callbacks, all empty; subclasses override the ones they need. Called on the main thread.
 */
public abstract class a {

    /**
     * onError: the load failed.
     */
    public void a(Ad ad, AdError error) {
    }

    /**
     * onAdLoaded.
     */
    public void a(Ad ad) {
    }

    /**
     * onAdClicked.
     */
    public void b(Ad ad) {
    }
}
