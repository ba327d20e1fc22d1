/*
 * Sends each app event to up to two analytics back ends: Firebase Analytics and a Tracker built
 * from the R.xml.analytics configuration. initAnalytics must run first; until then, or if a back
 * end fails to start, its field stays null and logEvent skips it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private static Tracker analyticsTracker;

    private static FirebaseAnalytics firebaseAnalytics;


    public static synchronized void initAnalytics(Context context) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Throwable e) {
            // A failure here disables only this back end; the Tracker below still gets its own
            // attempt.
            firebaseAnalytics = null;
            AppLog.reportException(e);
        }

        try {
            TrackerProvider provider = TrackerProvider.getInstance(context);
            analyticsTracker = provider.getTracker(R.xml.analytics);
        } catch (Throwable e) {
            analyticsTracker = null;
            AppLog.reportException(e);
        }
    }

    public static void logEvent(Context context, String category, String action, String param) {

        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("label", param);

            // Firebase gets the category as the event name, with action and label as string
            // parameters.
            firebaseAnalytics.logEvent(category, params);
        }

        if (analyticsTracker != null) {
            analyticsTracker.send(new HitBuilder.HitBuilderOptions()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(param)
                    .build());
        }
    }
}
