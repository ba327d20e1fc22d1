/*
 * Static helpers that resolve values from the context's current theme, read the saved theme
 * preference, and convert dp to pixels. The theme name comes from the R.attr.name string and maps
 * to "THEME_*" strings or Theme values, with any other or missing string treated as light.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;

public class ThemeUtils {
    public static boolean isLightTheme(Context ctx) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme()
                .resolveAttribute(R.attr.name, typedValue, true);
        // Exact, case-sensitive match; an unresolved attribute leaves string null, which gives
        // false.
        return "Light".equals(typedValue.string);
    }

    public static String getThemeName(Context ctx) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme()
                .resolveAttribute(R.attr.name, typedValue, true);
        // These strings match the "theme" preference values, whose default in getSavedTheme is
        // also "THEME_LIGHT".
        if("Light".equals(typedValue.string))
            return "THEME_LIGHT";
        else if("Dark".equals(typedValue.string))
            return "THEME_DARK";
        else if("Black".equals(typedValue.string))
            return "THEME_BLACK";
        else
            return "THEME_LIGHT";
    }

    public static Theme getTheme(Context ctx) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme()
                .resolveAttribute(R.attr.name, typedValue, true);
        if("Light".equals(typedValue.string))
            return Theme.LIGHT;
        else if("Dark".equals(typedValue.string))
            return Theme.DARK;
        else if("Black".equals(typedValue.string))
            return Theme.BLACK;
        else
            return Theme.LIGHT;
    }

    public static String getSavedTheme(Context ctx) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pre.getString("theme", "THEME_LIGHT");
    }

    public static int getThemeAttrData(Context ctx, int attrDataId) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme()
                .resolveAttribute(attrDataId, typedValue, true);

        // Returns the raw data word, such as a color int or boolean flag; an unresolved attribute
        // leaves the TypedValue default.
        return typedValue.data;
    }

    public static float getFraction(Resources res, int id) {
        TypedValue typedValue = new TypedValue();
        res.getValue(id, typedValue, true);

        // Returns 0 for any non-fraction resource; for a fraction, both base and parent base are
        // 1, so "50%" gives 0.5.
        return typedValue.type ==
                TypedValue.TYPE_FRACTION ?
                TypedValue.complexToFraction(
                typedValue.data, 1.0f, 1.0f
        ) : 0.0f;
    }

    public static int getThemeAttrResourceId(Context ctx, int attrId) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme()
                .resolveAttribute(attrId, typedValue, true);
        return typedValue.resourceId;
    }

    public static float dpToPixels(Resources res, int dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                res.getDisplayMetrics()
        );
    }

    public static int dpToPixelsRounded(Resources res, int dp) {
        float v = dpToPixels(res, dp);
        // Rounds to the nearest pixel by adding 0.5 and truncating: 3 dp at density 1.5 is 4.5,
        // which gives 5.
        return (int)(v + 0.5);
    }

    public static boolean hasSplitter(Context ctx) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme()
                .resolveAttribute(
                        R.attr.splitter,
                        typedValue,
                        true
                );
        // Any nonzero value of the splitter attribute counts as true.
        return typedValue.data != 0;
    }
}
