/*
 * Shows one banner at a time in a LinearLayout, trying a Facebook ad first and falling back to an
 * AdMob ad. createBanner adds both views hidden and then loads the Facebook ad; if that fails
 * before any success, the AdMob ad is loaded, and whichever loads makes itself visible and hides
 * the other. Configuration changes rebuild the AdMob view, and the lifecycle methods forward to
 * the ad views; createBanner, onConfigurationChanged and destroy catch and report any error.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;

public class BannerAdControllerImpl implements BannerAdController {

    private AdView facebookBanner;
    /**
     * Set once the Facebook ad has loaded; later Facebook errors then no longer trigger the AdMob
     * fallback.
     */
    private boolean facebookLoaded = false;

    private com.google.android.gms.ads.AdView adMobBanner;
    /**
     * Set while an AdMob request started by loadAdMobBanner is pending; the listener clears it on
     * load or failure, and the Facebook error handler won't start a second request while it is
     * set.
     */
    private boolean adMobActive = false;

    /**
     * Reacts to AdMob load results by swapping visibility between the two banners.
     */
    class AdMobListener extends AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (facebookBanner != null)
                facebookBanner.setVisibility(View.GONE);

            if (adMobBanner != null)
                adMobBanner.setVisibility(View.VISIBLE);

            adMobActive = false;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (adMobBanner != null) {
                adMobBanner.setVisibility(View.GONE);
            }
            adMobActive = false;
        }
    }

    @Override
    public void createBanner(Context context, LinearLayout container) {
        if (context == null || container == null)
            return;

        try {
            // Facebook banner
            facebookBanner = new AdView(context, "YOUR_FACEBOOK_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            container.addView(facebookBanner);
            facebookBanner.setVisibility(View.GONE);

            facebookBanner.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    // Errors after the Facebook banner has loaded are ignored
                    if (facebookLoaded)
                        return;

                    if (facebookBanner != null) {
                        facebookBanner.setVisibility(View.GONE);
                    }

                    if (adMobBanner != null && !adMobActive) {
                        try {
                            loadAdMobBanner();
                        } catch (Throwable e) {
                            AppLog.reportException(e);
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (adMobBanner != null)
                        adMobBanner.setVisibility(View.GONE);

                    if (facebookBanner != null) {
                        facebookBanner.setVisibility(View.VISIBLE);
                    }
                    facebookLoaded = true;
                }
            });


            // The AdMob view is added before loadAd because the Facebook error handler only falls
            // back when adMobBanner is non-null.
            addAdMobBanner(container);
            facebookBanner.loadAd();

        } catch (Throwable e) {
            AppLog.reportException(e);
        }
    }

    private void addAdMobBanner(LinearLayout container) {
        adMobBanner = new com.google.android.gms.ads.AdView(container.getContext());
        adMobBanner.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        adMobBanner.setAdSize(AdSize.SMART_BANNER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        adMobBanner.setLayoutParams(lp);
        container.addView(adMobBanner);
        adMobBanner.setVisibility(View.GONE);

        adMobBanner.setAdListener(new AdMobListener());
    }

    /**
     * Callers need addAdMobBanner to have run first, since adMobBanner is used here without a null
     * check.
     */
    private void loadAdMobBanner() {
        adMobBanner.loadAd(AdConfig.buildAdRequest());
        adMobActive = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, LinearLayout container) {
        // Recreate the AdMob banner for the new configuration
        if (container == null)
            return;
        try {
            // Remove old AdMob banner and create a new one
            if (adMobBanner != null) {
                container.removeView(adMobBanner);
                adMobBanner.pause();
            }
            addAdMobBanner(container);

            // Reload banner
            if (facebookBanner != null && facebookBanner.getVisibility() != View.VISIBLE) {
                loadAdMobBanner();
            }
        } catch (Throwable e) {
            AppLog.reportException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            if (adMobBanner != null) {
                adMobBanner.destroy();
                adMobBanner.setVisibility(View.GONE);
            }

            if (facebookBanner != null)
                facebookBanner.destroy();
        } catch (Throwable e) {
            AppLog.reportException(e);
        }
    }

    @Override
    public void resume() {
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
    }

    @Override
    public void pause() {
        if (adMobBanner != null) {
            adMobBanner.pause();
        }

        // The Facebook view is not paused; only its automatic refresh is turned off here.
        if (facebookBanner != null)
            facebookBanner.disableAutoRefresh();
    }
}
