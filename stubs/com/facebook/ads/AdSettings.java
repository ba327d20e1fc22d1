// Stand-in for Facebook Audience Network: com.facebook.ads.AdSettings (the SDK is not
// available here).
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Global ad settings.
 */
public class AdSettings {

    private static final List<String> testDevices = new ArrayList<String>();

    /**
     * Marks the device with this hashed id as a test device.
     */
    public static void addTestDevice(String deviceIdHash) {
        synchronized (testDevices) {
            testDevices.add(deviceIdHash);
        }
    }
}
