// Stand-in for the Google Analytics entry point (GoogleAnalytics.getInstance(context)
// .newTracker(xmlRes) in Google Analytics v4), which is not served here. It only hands out
// Trackers that keep their hits in memory.
package unnamed;

import android.content.Context;

public class TrackerProvider {

    private static TrackerProvider instance;

    private TrackerProvider() {
    }

    /**
     * The one instance for the process.
     */
    public static synchronized TrackerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TrackerProvider();
        }
        return instance;
    }

    /**
     * A new tracker for the given configuration resource (an xml resource id).
     */
    public Tracker getTracker(int configResId) {
        return new Tracker(configResId);
    }
}
