// Stand-in for Facebook Audience Network: com.facebook.ads.AdSettings, under its obfuscated
// name "e" as the code uses it (the SDK is not available here).
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Global ad settings.
 */
public class e {

    private static final List<String> testDevices = new ArrayList<String>();

    /**
     * addTestDevice: marks the device with this hashed id as a test device.
     */
    public static void a(String deviceIdHash) {
        synchronized (testDevices) {
            testDevices.add(deviceIdHash);
        }
    }
}
