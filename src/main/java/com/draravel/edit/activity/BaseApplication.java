/*
 * Sets up process-wide state when the app starts. It stores the running instance for static access
 * and installs a StrictMode VM policy that logs leaked resources. Outside debug mode it registers
 * a crash reporter, then starts analytics, launch counting and indentation loading. Subclasses
 * supply the settings and storage objects.
 */
package com.draravel.edit.activity;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.AppRatingTracker;
import unnamed.BannerAdController;
import unnamed.CrashReporter;
import unnamed.DrawableUtils;
import unnamed.EditorPlugin;
import unnamed.FileUtils;

public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Loads and initializes AsyncTask on the thread running onCreate, before other code
            // can touch it; any failure is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        instance = this;

        // Violations are only logged; registration leaks need API 16, and activity leak checks are
        // added only in debug mode.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder().penaltyLog().detectLeakedClosableObjects()
                .detectLeakedSqlLiteObjects();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            builder.detectLeakedRegistrationObjects();

        if (AppLog.debugMode)
            builder.detectActivityLeaks();

        StrictMode.setVmPolicy(builder.build());

        if (!AppLog.debugMode) {
            // init Crash Handler
            DrawableUtils.init(this, new CrashReporter());
        }

        AnalyticsTracker.initAnalytics(this);
        AppRatingTracker.recordLaunch(this);
        FileUtils.loadIndentation(this);
    }

    public abstract BannerAdController getSettings();

    public abstract EditorPlugin getStorage();

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }
}
