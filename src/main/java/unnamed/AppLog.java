/*
 * Wraps Android logging under one fixed tag, adding formatted info, warning and error output,
 * crash reporting and per-thread timing. markTime stores the current time for the calling thread,
 * and a later logElapsed on the same thread logs the time since then with the caller's class and
 * method. Messages with arguments go through MessageFormat, and a formatting failure falls back to
 * the raw message.
 */
package unnamed;

import android.os.Looper;
import android.util.Log;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLog {

    /**
     * When true, reportException only logs locally and skips CrashReporter.
     */
    public static boolean debugMode;

    private static String logTag = "com.draravel.edit";

    /**
     * Keyed by thread id, so timings on different threads don't overwrite each other; entries are
     * never removed, so each logElapsed measures from that thread's latest markTime.
     */
    private static Map<Long, Long> trackStartTimes = new ConcurrentHashMap<>();

    public static void markTime() {
        Thread thread = Thread.currentThread();
        String info = getCallerName(thread);

        if (info != null) {
            boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
            String prefix = isUIThread ? "-UI Thread- " : "-Non UI Thread- ";

            if (isUIThread) {
                Log.w(logTag, prefix + "track time " + info);
            } else {
                Log.i(logTag, prefix + "track time " + info);
            }
        }

        // Taken after the log line above, so the measured span excludes markTime's own logging.
        trackStartTimes.put(Thread.currentThread().getId(), System.currentTimeMillis());
    }

    private static String getCallerName(Thread thread) {
        if (thread != null) {
            StackTraceElement[] traces = thread.getStackTrace();
            if (traces != null && traces.length >= 5) {
                // Frame 4 skips the stack-walk frames, this method and the public timing method,
                // and lands on the code that called markTime or logElapsed; shorter stacks give
                // null.
                return traces[4].getClassName() + "." + traces[4].getMethodName() + ".";
            }
        }

        return null;
    }

    public static void logElapsed(String message) {
        Thread thread = Thread.currentThread();
        Long startTime = trackStartTimes.get(thread.getId());
        if (startTime == null)
            return;

        long dur = System.currentTimeMillis() - startTime;

        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
        String prefix = isUIThread ? "-UI Thread- " : "-Non UI Thread- ";

        String info = getCallerName(thread);

        String txt;
        // Over one second switches to seconds: 1500 ms prints as 1.5 seconds, while exactly 1000
        // stays 1000 milliseconds.
        if (dur > 1000) {
            txt = prefix + message + (info == null ? "" : (" " + info)) + ": " + ((float) dur) / 1000 + " seconds.";
        } else {
            txt = prefix + message + (info == null ? "" : (" " + info)) + ": " + dur + " milliseconds.";
        }

        if (isUIThread) {
            Log.w(logTag, txt);
        } else {
            Log.i(logTag, txt);
        }
    }

    public static void logInfo(String message, Object... args) {
        String content = message;

        if (args != null && args.length > 0) {
            content = formatMessage(message, args);
        }

        Log.i(logTag, content);
    }

    public static void logWarning(String message, Object... args) {
        String content = message;

        if (args != null && args.length > 0) {
            content = formatMessage(message, args);
        }

        Log.w(logTag, content);
    }

    public static void logError(String message, Object... args) {
        logException(message, null, args);
    }

    public static void logException(String message, Throwable throwable, Object... args) {
        if (args != null && args.length > 0) {
            message = formatMessage(message, args);
        }

        if (throwable != null) {
            Log.e(logTag, message, throwable);
        } else {
            Log.e(logTag, message);
        }
    }

    /**
     * MessageFormat fills {0}, {1} and so on from args, e.g. "Saved {0}" with "a.txt" gives "Saved
     * a.txt"; if formatting throws, the exception is reported and the unformatted message is
     * returned.
     */
    private static String formatMessage(String message, Object... args) {
        try {
            message = MessageFormat.format(message, args);
        } catch (Throwable e) {
            reportException(e);
        }

        return message;
    }

    public static void reportException(Throwable throwable) {
        Log.e(logTag, "Exception: ", throwable);

        if (!debugMode) {
            try {
                CrashReporter.report(throwable);
            } catch (Throwable e) {
                Log.e(logTag, "Exception: ", throwable);
            }
        }
    }
}
