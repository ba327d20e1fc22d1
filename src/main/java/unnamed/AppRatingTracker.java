/*
 * Decides when to ask the user to rate the app, using counters in the private "tracker"
 * preferences. recordLaunch counts at most one launch per 24 hours, and recordHit counts uses;
 * once there are at least 10 hits and 3 counted launches, recordHit shows a rating dialog after
 * half a second. Any dialog button zeroes both counters; rating or declining also stops tracking,
 * while choosing later starts the count again.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

public class AppRatingTracker {
    private static final String TRACK_TIME = "track_time";
    private static final String LAUNCH_TIME = "launches";
    private static final String HIT_COUNT = "hits";
    private static final String TRACK = "track";
    private static final String PREF_NAME = "tracker";

    public static void recordHit(final Context context) {
        if (context == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Tracking defaults to on until a dialog button turns it off.
        if (prefs.getBoolean(TRACK, true)) {// we are going to rate
            int hitCount = prefs.getInt(HIT_COUNT, 0);
            int launchTime = prefs.getInt(LAUNCH_TIME, 0);
            // Counts don't change once the threshold is met, so every further hit schedules the
            // dialog again until a button resets them; e.g. with 3 launches counted, the eleventh
            // hit is the first to show it.
            if (hitCount >= 10 && launchTime >= 3) {
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String name = FileUtils.getAppName(context);

                        MessageDialog dialog = new MessageDialog(context,
                                context.getString(R.string.rate_app, name),
                                context.getString(R.string.rate_message, name));

                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileUtils.openMarket(context, context.getPackageName());
                                setTrackingEnabled(context, false);
                            }
                        });

                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setTrackingEnabled(context, false);
                            }
                        });

                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setTrackingEnabled(context, true);
                            }
                        });

                        dialog.show();
                    }
                }, 500);
            } else {
                prefs.edit().putInt(HIT_COUNT, hitCount + 1).apply();
            }
        }
    }

    public static void recordLaunch(Context context) {
        if (context == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(TRACK, true)) {
            long lastTime = prefs.getLong(TRACK_TIME, 0);
            int launchTime = prefs.getInt(LAUNCH_TIME, 0);

            long current = System.currentTimeMillis();
            // 24 * 60 * 60 * 1000 is one day in milliseconds; with no stored time the difference
            // exceeds it, so the first launch always counts.
            if (current - lastTime > 24 * 60 * 60 * 1000) {
                prefs.edit().putInt(LAUNCH_TIME, launchTime + 1).putLong(TRACK_TIME, current).apply();
            }
        }
    }

    private static void setTrackingEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The last counted launch time is kept, so after "later" the next launch counts only once
        // a day has passed since it.
        prefs.edit().putInt(LAUNCH_TIME, 0).putInt(HIT_COUNT, 0).putBoolean(TRACK, enabled).apply();
    }
}
