// Stand-in for Facebook Audience Network: com.facebook.ads.AdView (the SDK is not available here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view; a plain empty FrameLayout. The stand-in network has no ads: every load answers
 * through the listener's error callback, posted on the main looper.
 */
public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractAdListener listener;
    private boolean autoRefresh = true;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(AdView.this, AdError.NO_FILL);
            }
        }
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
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

    public void disableAutoRefresh() {
        autoRefresh = false;
    }
}
