// Stand-in for Facebook Audience Network: com.facebook.ads.AdError (the SDK is not available here).
package com.facebook.ads;

/**
 * Why a load failed. The stand-in network has no ads, so every load fails with NO_FILL.
 */
public class AdError {

    /**
     * The network had no ad to serve (code 1001).
     */
    public static final AdError NO_FILL = new AdError(1001);

    private final int errorCode;

    private AdError(int errorCode) {
        this.errorCode = errorCode;
    }
}
