// Stand-in for the crash reporting service (a crash SDK started by DrawableUtils.init and fed by
// AppLog.reportException). Nothing is sent anywhere: reports are kept in memory and logged.
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReporter {

    private static final String TAG = "CrashReporter";

    /**
     * Every throwable passed to report, oldest first, for tests to read.
     */
    public static final List<Throwable> reports = Collections.synchronizedList(new ArrayList<Throwable>());

    public CrashReporter() {
    }

    /**
     * Keeps the throwable and logs it.
     */
    public static void report(Throwable throwable) {
        reports.add(throwable);
        Log.e(TAG, "report", throwable);
    }
}
