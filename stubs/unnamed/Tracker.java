// Stand-in for the Google Analytics tracker (Tracker in Google Analytics v4), which is not served
// here. Nothing is sent anywhere: hits are kept in memory and logged.
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    /**
     * The xml resource id the tracker was made for.
     */
    public final int configResId;

    /**
     * Every hit passed to send, oldest first, for tests to read.
     */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /**
     * Keeps the hit and logs it.
     */
    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.i(TAG, String.valueOf(hit));
    }
}
