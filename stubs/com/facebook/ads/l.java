// Stand-in for Facebook Audience Network: com.facebook.ads.NativeAd, under its obfuscated name
// "l" as the code uses it (the SDK is not available here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * A native ad for one placement. The stand-in network has no ads: every load answers through
 * the listener's error callback, posted on the main looper, and no ad is ever loaded.
 */
public class l implements Ad {

    /**
     * NativeAd.Image: an image asset of the ad.
     */
    public static class Image {
    }

    private final Context context;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a listener;
    private boolean autoplay;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(l.this, AdError.NO_FILL);
            }
        }
    };

    public l(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * setAdListener.
     */
    public void a(a listener) {
        this.listener = listener;
    }

    /**
     * Media option of the request (video autoplay).
     */
    public void a(boolean autoplay) {
        this.autoplay = autoplay;
    }

    /**
     * loadAd: answers "no fill" on the main looper.
     */
    public void b() {
        handler.post(noFill);
    }

    /**
     * destroy: drops the listener and any pending answer.
     */
    public void c() {
        handler.removeCallbacks(noFill);
        listener = null;
    }

    /**
     * isAdLoaded: never, as the stand-in network serves no ads.
     */
    public boolean d() {
        return false;
    }

    /**
     * getAdIcon: none without a loaded ad.
     */
    public Image e() {
        return null;
    }

    /**
     * getAdTitle: none without a loaded ad.
     */
    public String g() {
        return null;
    }

    /**
     * getAdBody: none without a loaded ad.
     */
    public String h() {
        return null;
    }

    /**
     * getAdCallToAction: none without a loaded ad.
     */
    public String i() {
        return null;
    }

    /**
     * getAdSocialContext: none without a loaded ad.
     */
    public String j() {
        return null;
    }

    /**
     * registerViewForInteraction: the stand-in tracks no clicks.
     */
    public void a(View view) {
    }

    /**
     * downloadAndDisplayImage: the stand-in has no images to fetch, so the view is left as it is.
     */
    public static void a(Image image, ImageView imageView) {
    }
}
