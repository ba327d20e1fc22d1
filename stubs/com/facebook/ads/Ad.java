// Stand-in for Facebook Audience Network: com.facebook.ads.Ad (the SDK is not available here).
package com.facebook.ads;

/**
 * Anything that can be loaded as an ad; passed back to the listener.
 */
public interface Ad {
}
