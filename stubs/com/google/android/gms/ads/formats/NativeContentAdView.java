// Stand-in for Google Mobile Ads: com.google.android.gms.ads.formats.NativeContentAdView (the SDK is not available here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.NativeContentAd;

/**
 * Root of a content ad layout; a plain NativeAdView, usable from XML, that remembers which child
 * shows which asset.
 */
public class NativeContentAdView extends NativeAdView {

    private View logoView;
    private View advertiserView;
    private NativeContentAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setNativeAd(NativeContentAd ad) {
        nativeAd = ad;
    }
}
