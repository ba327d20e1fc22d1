package unnamed;

import android.content.SharedPreferences;

/**
 * The keyboard suggestion setting ("imeBehavior"): "ON", "OFF" or "AGGRESSIVE".
 */
public class SuggestionPrefs {

    /**
     * The stored suggestion state; "OFF" while the preference has never been set.
     */
    public static String getSuggestionState(SharedPreferences preferences) {
        return preferences.getString("imeBehavior", "OFF");
    }
}
