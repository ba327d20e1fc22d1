/*
 * Logs one analytics event through AnalyticsTracker and reports one exception through AppLog, then
 * reads what each service recorded. The event must arrive both as a FirebaseAnalytics event and as
 * a hit on the tracker that AnalyticsTracker holds privately. The crash report must hand over the
 * very exception object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Analytics events and crash reports of the started app (MainApplication set both up) reach the
 * analytics and crash-reporting stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void eventsAndReportedExceptionsReachTheirServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // The count is taken first because the started app may already have logged events; the new
        // event is then read at exactly this index.
        int events = firebase.events.size();
        AnalyticsTracker.logEvent(app, "open file", "file extension", "txt");

        FirebaseAnalytics.Event event = firebase.events.get(events);
        assertEquals("open file", event.name);
        // The second and third arguments of logEvent travel as the "action" and "label"
        // parameters, while the first becomes the event name.
        assertEquals("file extension", event.params.getString("action"));
        assertEquals("txt", event.params.getString("label"));
        // The tracker sits in a private static field, so reflection reads it, and get(null) works
        // because no instance is needed.
        Field field = AnalyticsTracker.class.getDeclaredField("analyticsTracker");
        field.setAccessible(true);
        Tracker tracker = (Tracker) field.get(null);
        assertEquals(R.xml.analytics, tracker.configResId);
        // Only the last hit is checked, so hits sent earlier by the app do not matter.
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("open file", hit.get("category"));
        assertEquals("file extension", hit.get("action"));
        assertEquals("txt", hit.get("label"));

        IllegalStateException failure = new IllegalStateException("failed");
        AppLog.reportException(failure);
        assertSame(failure, CrashReporter.reports.get(CrashReporter.reports.size() - 1));
    }
}
