// Stand-in for Facebook Audience Network: com.facebook.ads.NativeAd (the SDK is not available
// here).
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
public class NativeAd implements Ad {

    /**
     * An image asset of the ad.
     */
    public static class Image {
    }

    private final Context context;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractAdListener listener;
    private boolean autoplay;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        }
    };

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    /**
     * Media option of the request (video autoplay).
     */
    public void setMediaViewAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    /**
     * Answers "no fill" on the main looper.
     */
    public void loadAd() {
        handler.post(noFill);
    }

    /**
     * Drops the listener and any pending answer.
     */
    public void destroy() {
        handler.removeCallbacks(noFill);
        listener = null;
    }

    /**
     * Never, as the stand-in network serves no ads.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * None without a loaded ad.
     */
    public Image getAdIcon() {
        return null;
    }

    /**
     * None without a loaded ad.
     */
    public String getAdTitle() {
        return null;
    }

    /**
     * None without a loaded ad.
     */
    public String getAdBody() {
        return null;
    }

    /**
     * None without a loaded ad.
     */
    public String getAdCallToAction() {
        return null;
    }

    /**
     * None without a loaded ad.
     */
    public String getAdSocialContext() {
        return null;
    }

    /**
     * The stand-in tracks no clicks.
     */
    public void registerViewForInteraction(View view) {
    }

    /**
     * The stand-in has no images to fetch, so the view is left as it is.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
