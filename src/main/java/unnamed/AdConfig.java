package unnamed;

/**
 * Ad unit id and request building shared by the ad manager and the banner controller.
 */
public class AdConfig {

    /**
     * The AdMob unit the native (install and content) ads are loaded from.
     */
    private static final String NATIVE_AD_UNIT_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    public static String getAdUnitId() {
        return NATIVE_AD_UNIT_ID;
    }

    /**
     * A new request for each load. In debug mode the devices in DigestConstants.digestsFirst are
     * marked as test devices, as MainApplication does for the Facebook ones.
     */
    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AppLog.debugMode) {
            for (String testDeviceId : DigestConstants.digestsFirst) {
                builder.addTestDevice(testDeviceId);
            }
        }
        return builder.build();
    }
}
