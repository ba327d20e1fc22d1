package unnamed;

/**
 * The resource ids SimpleExoPlayerView reads ({@code UiResources.<kind>.<name>}), each an alias of
 * the R that aapt2 generates from src/main/res (layout exo_simple_player_view, attrs_player.xml).
 */
public final class UiResources {

    private UiResources() {
    }

    public static final class layout {
        public static final int exo_simple_player_view = R.layout.exo_simple_player_view;
    }

    public static final class id {
        public static final int video_frame = R.id.video_frame;
        public static final int shutter = R.id.shutter;
        public static final int subtitles = R.id.subtitles;
        public static final int control = R.id.control;
    }

    public static final class styleable {
        public static final int[] SimpleExoPlayerView = R.styleable.SimpleExoPlayerView;
        public static final int SimpleExoPlayerView_use_controller = R.styleable.SimpleExoPlayerView_use_controller;
        public static final int SimpleExoPlayerView_use_texture_view = R.styleable.SimpleExoPlayerView_use_texture_view;
        public static final int SimpleExoPlayerView_resize_mode = R.styleable.SimpleExoPlayerView_resize_mode;
        public static final int SimpleExoPlayerView_rewind_increment = R.styleable.SimpleExoPlayerView_rewind_increment;
        public static final int SimpleExoPlayerView_fastforward_increment =
                R.styleable.SimpleExoPlayerView_fastforward_increment;
        public static final int SimpleExoPlayerView_show_timeout = R.styleable.SimpleExoPlayerView_show_timeout;
    }
}
