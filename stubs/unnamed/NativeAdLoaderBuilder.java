// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdLoader (and AdLoader.Builder),
// under the name the code uses (the SDK is not available here).
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads native ads for one ad unit. The stand-in network has no ads: every load answers through
 * the listener's failure callback, posted on the main looper, and no ad listener gets an ad.
 */
public class NativeAdLoaderBuilder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdListener adListener;

    private NativeAdLoaderBuilder(Builder builder) {
        adListener = builder.adListener;
    }

    /**
     * Answers "no fill" on the main looper.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private NativeInstallAd.Listener installAdListener;
        private NativeContentAd.Listener contentAdListener;
        private NativeAdOptions nativeAdOptions;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forInstallAd(NativeInstallAd.Listener listener) {
            installAdListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.Listener listener) {
            contentAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public NativeAdLoaderBuilder build() {
            return new NativeAdLoaderBuilder(this);
        }
    }
}
