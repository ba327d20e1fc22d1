package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

/**
 * Loads drawables through AppCompat (vector drawables on every API level), and holds the crash
 * reporter the application starts.
 */
public class DrawableUtils {

    /**
     * The crash reporter started by init; null until then (and in debug mode).
     */
    private static CrashReporter crashReporter;

    /**
     * Starts crash reporting for the application with the given reporter.
     */
    public static void init(Context context, CrashReporter reporter) {
        crashReporter = reporter;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
