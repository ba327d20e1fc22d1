// Stand-in for Facebook Audience Network: com.facebook.ads.AdChoicesView (the SDK is not available here).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The AdChoices icon of a native ad; a plain empty FrameLayout.
 */
public class AdChoicesView extends FrameLayout {

    private final NativeAd nativeAd;
    private final boolean expandable;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        this.nativeAd = nativeAd;
        this.expandable = expandable;
    }
}
