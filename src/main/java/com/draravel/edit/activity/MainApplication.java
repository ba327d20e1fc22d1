/*
 * Sets up the application. It sets AppLog.debugMode to false, initializes ads, creates one
 * EditorAdsManager that getStorage returns for the application's lifetime, and registers ad test
 * devices only when debug mode is on after the base onCreate.
 */
package com.draravel.edit.activity;

import com.facebook.ads.AdSettings;

import unnamed.AdsInitializer;
import unnamed.AppLog;
import unnamed.BannerAdController;
import unnamed.BannerAdControllerImpl;
import unnamed.DigestConstants;
import unnamed.EditorAdsManager;
import unnamed.EditorPlugin;

public class MainApplication extends BaseApplication {
    private EditorAdsManager storage;

    @Override
    public void onCreate() {
        AppLog.debugMode = false;
        super.onCreate();

        try {
            // Any Throwable thrown during ad initialization is reported and swallowed, so the rest
            // of startup still runs.
            AdsInitializer.initialize(this, "YOUR_AD_APP_ID");
        } catch (Throwable ex) {
            AppLog.reportException(ex);
        }

        storage = new EditorAdsManager();

        // Runs only in debug mode; each digest in the list is passed to AdSettings.addTestDevice.
        if (AppLog.debugMode) {
            for (String testDeviceId : DigestConstants.digestsSecond) {
                AdSettings.addTestDevice(testDeviceId);
            }
        }
    }

    /**
     * Returns a new BannerAdControllerImpl on every call rather than one shared instance.
     */
    @Override
    public BannerAdController getSettings() {
        return new BannerAdControllerImpl();
    }

    @Override
    public EditorPlugin getStorage() {
        return storage;
    }
}
