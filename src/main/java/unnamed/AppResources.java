package unnamed;

/**
 * The resource ids under the names the code reads them by ({@code AppResources.<Kind>.<name>}),
 * each an alias of the R that aapt2 generates from src/main/res.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StyleIds {
        public static final int AppTheme_Light = R.style.AppTheme_Light;
        public static final int AppTheme_Dark = R.style.AppTheme_Dark;
        public static final int AppTheme_Black = R.style.AppTheme_Black;
    }

    public static final class ColorRes {
        public static final int name = R.attr.name;
        public static final int textColor = R.attr.textColor;
        public static final int textColor2 = R.attr.textColor2;
        public static final int dividerColor = R.attr.dividerColor;
        public static final int splitter = R.attr.splitter;
        public static final int colorAccent = R.attr.colorAccent;
    }

    public static final class AttrIds {
        public static final int monitor_alert_color = R.attr.monitor_alert_color;
        public static final int monitor_note_color = R.attr.monitor_note_color;
    }

    public static final class attr {
        public static final int appTheme_action_color_link = R.attr.appTheme_action_color_link;
        public static final int appTheme_action_color_link_violet =
                R.attr.appTheme_action_color_link_violet;
        public static final int appTheme_text_color_forth = R.attr.appTheme_text_color_forth;
    }
}
