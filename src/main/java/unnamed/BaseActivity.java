/*
 * Sets the window up from saved settings before the activity creates itself. onCreate applies the
 * saved theme, adds full-screen flags when the "fullScreen" preference is on, and only then calls
 * the superclass, so subclasses that call super.onCreate already get the styled window.
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fullScreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
    }

    private void applyTheme() {
        String savedTheme = ThemeUtils.getSavedTheme(this);
        // Light is the fallback for any saved value other than the dark and black keys, including
        // null.
        int theme = R.style.AppTheme_Light;
        if ("THEME_DARK".equals(savedTheme)) {
            theme = R.style.AppTheme_Dark;
        } else if ("THEME_BLACK".equals(savedTheme)) {
            theme = R.style.AppTheme_Black;
        }

        setTheme(theme);
    }
}
