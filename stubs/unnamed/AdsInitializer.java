// Stand-in for Google Mobile Ads: com.google.android.gms.ads.MobileAds, under the name the code
// uses (the SDK is not available here).
package unnamed;

import android.content.Context;

/**
 * Starts the ad SDK for the application.
 */
public class AdsInitializer {

    private static String applicationId;

    /**
     * Remembers the app id; the stand-in network has nothing else to start.
     */
    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
