// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdView (the SDK is not available here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdSize;

/**
 * A banner view; a plain empty FrameLayout. The stand-in network has no ads: every load answers
 * through the listener's failure callback, posted on the main looper.
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers "no fill" on the main looper.
     */
    public void loadAd(AdRequest request) {
        handler.post(noFill);
    }

    /**
     * Drops any pending answer.
     */
    public void destroy() {
        handler.removeCallbacks(noFill);
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }
}
