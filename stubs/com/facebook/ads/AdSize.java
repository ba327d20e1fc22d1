// Stand-in for Facebook Audience Network: com.facebook.ads.AdSize (the SDK is not available here).
package com.facebook.ads;

/**
 * Banner sizes in dp; a width of -1 fills the parent.
 */
public class AdSize {

    /**
     * Full width, 50dp high.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
