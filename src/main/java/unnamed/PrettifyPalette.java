package unnamed;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for retrieving colors defined in a palette for the given palette theme.
 *
 */
public class PrettifyPalette {

    /**
     * Colors used in the light theme for prettifying.
     */
    private final static Map<String, Integer> LIGHT_THEME_COLORS;
    /**
     * Colors used in the dark theme for prettifying.
     */
    private final static Map<String, Integer> DARK_THEME_COLORS;
    /**
     * Colors used in the black theme for prettifying.
     */
    private final static Map<String, Integer> BLACK_THEME_COLORS;

    static {
        // All three maps hold the same sixteen keys.
        LIGHT_THEME_COLORS = new HashMap<String, Integer>();
        LIGHT_THEME_COLORS.put("pln", Color.parseColor("#000000"));
        LIGHT_THEME_COLORS.put("str", Color.parseColor("#008800"));
        LIGHT_THEME_COLORS.put("kwd", Color.parseColor("#000088"));
        LIGHT_THEME_COLORS.put("com", Color.parseColor("#880000"));
        LIGHT_THEME_COLORS.put("typ", Color.parseColor("#660066"));
        LIGHT_THEME_COLORS.put("lit", Color.parseColor("#006666"));
        LIGHT_THEME_COLORS.put("pun", Color.parseColor("#666600"));
        LIGHT_THEME_COLORS.put("tag", Color.parseColor("#000088"));
        LIGHT_THEME_COLORS.put("dec", Color.parseColor("#000000"));
        LIGHT_THEME_COLORS.put("atn", Color.parseColor("#660066"));
        LIGHT_THEME_COLORS.put("atv", Color.parseColor("#008800"));
        LIGHT_THEME_COLORS.put("nocode", Color.parseColor("#000000"));
        LIGHT_THEME_COLORS.put("opn", Color.parseColor("#666600"));
        LIGHT_THEME_COLORS.put("clo", Color.parseColor("#666600"));
        LIGHT_THEME_COLORS.put("var", Color.parseColor("#660066"));
        LIGHT_THEME_COLORS.put("fun", Color.RED);

        DARK_THEME_COLORS = new HashMap<String, Integer>();
        DARK_THEME_COLORS.put("pln", Color.parseColor("#FFFFFF"));
        DARK_THEME_COLORS.put("str", Color.parseColor("#65B042"));
        DARK_THEME_COLORS.put("kwd", Color.parseColor("#E28964"));
        DARK_THEME_COLORS.put("com", Color.parseColor("#AEAEAE"));
        DARK_THEME_COLORS.put("typ", Color.parseColor("#89BDFF"));
        DARK_THEME_COLORS.put("lit", Color.parseColor("#3387CC"));
        DARK_THEME_COLORS.put("pun", Color.parseColor("#FFFFFF"));
        DARK_THEME_COLORS.put("tag", Color.parseColor("#89BDFF"));
        DARK_THEME_COLORS.put("dec", Color.parseColor("#3387CC"));
        DARK_THEME_COLORS.put("atn", Color.parseColor("#BDB76B"));
        DARK_THEME_COLORS.put("atv", Color.parseColor("#65B042"));
        DARK_THEME_COLORS.put("nocode", Color.parseColor("#FFFFFF"));
        DARK_THEME_COLORS.put("opn", Color.parseColor("#FFFFFF"));
        DARK_THEME_COLORS.put("clo", Color.parseColor("#FFFFFF"));
        DARK_THEME_COLORS.put("var", Color.parseColor("#FFFFFF"));
        DARK_THEME_COLORS.put("fun", Color.parseColor("#FFFFFF"));

        BLACK_THEME_COLORS = new HashMap<String, Integer>();
        BLACK_THEME_COLORS.put("pln", Color.parseColor("#F1F2F3"));
        BLACK_THEME_COLORS.put("str", Color.parseColor("#D46A00"));
        BLACK_THEME_COLORS.put("kwd", Color.parseColor("#93C763"));
        BLACK_THEME_COLORS.put("com", Color.parseColor("#66747B"));
        BLACK_THEME_COLORS.put("typ", Color.parseColor("#678CB1"));
        BLACK_THEME_COLORS.put("lit", Color.parseColor("#FACD22"));
        BLACK_THEME_COLORS.put("pun", Color.parseColor("#F1F2F3"));
        BLACK_THEME_COLORS.put("tag", Color.parseColor("#8AC763"));
        BLACK_THEME_COLORS.put("dec", Color.parseColor("#800080"));
        BLACK_THEME_COLORS.put("atn", Color.parseColor("#E0E2E4"));
        BLACK_THEME_COLORS.put("atv", Color.parseColor("#D46A00"));
        BLACK_THEME_COLORS.put("nocode", Color.parseColor("#F1F2F3"));
        BLACK_THEME_COLORS.put("opn", Color.parseColor("#F1F2F3"));
        BLACK_THEME_COLORS.put("clo", Color.parseColor("#F1F2F3"));
        BLACK_THEME_COLORS.put("var", Color.parseColor("#F1F2F3"));
        BLACK_THEME_COLORS.put("fun", Color.parseColor("#F1F2F3"));
    }

    /**
     * Any theme other than DARK or BLACK uses the light map. A key missing from the map falls back
     * to black in the light theme and to white in the dark and black themes. A null theme throws
     * NullPointerException from the switch.
     */
    public static int colorFor(Theme theme, String key) {
        switch (theme) {
            case LIGHT:
            default:
                final Integer lightColor = LIGHT_THEME_COLORS.get(key);
                return (null == lightColor ? Color.BLACK : lightColor);

            case DARK:
                final Integer darkColor = DARK_THEME_COLORS.get(key);
                return (null == darkColor ? Color.WHITE : darkColor);

            case BLACK:
                final Integer blackColor = BLACK_THEME_COLORS.get(key);
                return (null == blackColor ? Color.WHITE : blackColor);
        }
    }

    /**
     * Returns whether the given key is styled or unstyled in the given theme. Unstylized keys should have no colors applied to them,
     * because they are contained in normal text.
     * @param theme enum indicating the palette option the foreground colors are styled for.
     * @param key key name defined in the color palette for the given theme.
     * @return {@code true} if the given key does not have any styles in the given theme, {@code false} otherwise.
     */
    public static boolean isUnstyled(Theme theme, String key) {
        // In the light theme only pln, nocode and dec are unstyled. Dark and black also leave pun,
        // opn, clo, var and fun unstyled, but they color dec. Unlike colorFor, a theme other than
        // LIGHT, DARK or BLACK counts as styled.
        switch (theme) {
            case LIGHT:
                return "pln".equals(key) || "nocode".equals(key) || "dec".equals(key);

            case DARK:
            case BLACK:
                return "pln".equals(key) || "nocode".equals(key) || "pun".equals(key) || "opn".equals(key) || "clo".equals(key) ||
                        "var".equals(key) || "fun".equals(key);

            default:
                return false;
        }
    }
}
