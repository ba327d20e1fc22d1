// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdRequest, under the name the code
// uses (the SDK is not available here).
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ad request, built by AdConfig.
 */
public class AdRequest {

    /**
     * The failure code every stand-in load answers with: the network had no ad to serve.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableList(new ArrayList<String>(builder.testDevices));
    }

    public static class Builder {

        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
