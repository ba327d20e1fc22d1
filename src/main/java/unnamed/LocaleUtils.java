package unnamed;

import android.support.v4.text.TextUtilsCompat;

import java.util.Locale;

/**
 * Locale checks used by the ad views.
 */
public class LocaleUtils {

    /**
     * Any locale that is not listed below.
     */
    public static final int LOCALE_OTHER = 0;

    /**
     * Chinese as used in mainland China (language zh, country CN).
     */
    public static final int LOCALE_CHINA = 1;

    /**
     * Returns LOCALE_CHINA for a mainland Chinese locale, otherwise LOCALE_OTHER.
     */
    public static int getLocaleType(Locale locale) {
        if (locale != null && Locale.CHINA.getLanguage().equals(locale.getLanguage())
                && Locale.CHINA.getCountry().equals(locale.getCountry())) {
            return LOCALE_CHINA;
        }
        return LOCALE_OTHER;
    }

    /**
     * Returns the layout direction of the locale: 0 left to right, 1 right to left
     * (ViewCompat.LAYOUT_DIRECTION_LTR / RTL).
     */
    public static int getLayoutDirection(Locale locale) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale);
    }
}
