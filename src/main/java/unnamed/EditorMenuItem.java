package unnamed;

import android.view.View;

import com.draravel.edit.activity.MainActivity;

/**
 * One row of a MenuAction's sub menu: a title, an icon for light themes and one for dark themes,
 * and what a click does.
 */
public abstract class EditorMenuItem implements View.OnClickListener {
    private final MainActivity activity;
    private final int titleRes;
    private final int lightIcon;
    private final int darkIcon;

    public EditorMenuItem(MainActivity activity, int titleRes, int lightIcon, int darkIcon) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.lightIcon = lightIcon;
        this.darkIcon = darkIcon;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * @return the light-theme icon when the activity's theme is light, the dark-theme icon otherwise
     */
    public int getIconRes() {
        return ThemeUtils.isLightTheme(activity) ? lightIcon : darkIcon;
    }

    /**
     * Rows are enabled unless a subclass says otherwise.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Runs the row; the view is null when the click comes from the sub menu.
     */
    @Override
    public abstract void onClick(View v);
}
