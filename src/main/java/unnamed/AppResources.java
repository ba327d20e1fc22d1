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

    public static final class LayoutIds {
        public static final int bookmark = R.layout.bookmark;
        public static final int bookmarks = R.layout.bookmarks;
        public static final int button_divider = R.layout.button_divider;
        public static final int button_text = R.layout.button_text;
        public static final int color_picker = R.layout.color_picker;
        public static final int context = R.layout.context;
        public static final int context_item = R.layout.context_item;
        public static final int dialog_title = R.layout.dialog_title;
        public static final int directory = R.layout.directory;
        public static final int directory_entry = R.layout.directory_entry;
        public static final int help = R.layout.help;
        public static final int log_info = R.layout.log_info;
        public static final int main = R.layout.main;
        public static final int path_icon = R.layout.path_icon;
        public static final int path_label = R.layout.path_label;
        public static final int path_title = R.layout.path_title;
        public static final int preview = R.layout.preview;
        public static final int recent = R.layout.recent;
        public static final int recent_file = R.layout.recent_file;
        public static final int recent_file_swipe = R.layout.recent_file_swipe;
        public static final int save_as = R.layout.save_as;
        public static final int save_as_encoding = R.layout.save_as_encoding;
        public static final int saving_progress = R.layout.saving_progress;
        public static final int search = R.layout.search;
        public static final int seek = R.layout.seek;
        public static final int settings = R.layout.settings;
        public static final int single_choice = R.layout.single_choice;
        public static final int storage = R.layout.storage;
        public static final int storage_item = R.layout.storage_item;
        public static final int suggest_item = R.layout.suggest_item;
    }

    public static final class layout {
        public static final int dialog_title = R.layout.dialog_title;
        public static final int file_entry = R.layout.file_entry;
        public static final int file_page = R.layout.file_page;
        public static final int path_divider = R.layout.path_divider;
        public static final int pref_category = R.layout.pref_category;
        public static final int pref_item = R.layout.pref_item;
        public static final int pref_switch = R.layout.pref_switch;
        public static final int single_choice = R.layout.single_choice;
    }

    public static final class DrawableIds {
        public static final int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        public static final int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
        public static final int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;
        public static final int d_encoding = R.drawable.d_encoding;
        public static final int d_goto = R.drawable.d_goto;
        public static final int d_highlight = R.drawable.d_highlight;
        public static final int d_home = R.drawable.d_home;
        public static final int d_lock = R.drawable.d_lock;
        public static final int d_preview = R.drawable.d_preview;
        public static final int d_search = R.drawable.d_search;
        public static final int d_share = R.drawable.d_share;
        public static final int ic_add_24dp = R.drawable.ic_add_24dp;
        public static final int ic_back_24dp = R.drawable.ic_back_24dp;
        public static final int ic_drive_24dp = R.drawable.ic_drive_24dp;
        public static final int ic_dropbox_24dp = R.drawable.ic_dropbox_24dp;
        public static final int ic_folder_24dp = R.drawable.ic_folder_24dp;
        public static final int ic_net_24dp = R.drawable.ic_net_24dp;
        public static final int ic_onedrive_24dp = R.drawable.ic_onedrive_24dp;
        public static final int ic_overflow_24dp = R.drawable.ic_overflow_24dp;
        public static final int ic_phone_24dp = R.drawable.ic_phone_24dp;
        public static final int ic_save_24dp = R.drawable.ic_save_24dp;
        public static final int ic_sd_24dp = R.drawable.ic_sd_24dp;
        public static final int ic_select_all_24dp = R.drawable.ic_select_all_24dp;
        public static final int l_encoding = R.drawable.l_encoding;
        public static final int l_goto = R.drawable.l_goto;
        public static final int l_highlight = R.drawable.l_highlight;
        public static final int l_home = R.drawable.l_home;
        public static final int l_lock = R.drawable.l_lock;
        public static final int l_preview = R.drawable.l_preview;
        public static final int l_search = R.drawable.l_search;
        public static final int l_share = R.drawable.l_share;
        public static final int text_select_handle_left = R.drawable.text_select_handle_left;
        public static final int text_select_handle_middle = R.drawable.text_select_handle_middle;
        public static final int text_select_handle_right = R.drawable.text_select_handle_right;
    }

    public static final class drawable {
        public static final int folder = R.drawable.folder;
        public static final int ic_filter_off_24dp = R.drawable.ic_filter_off_24dp;
        public static final int ic_filter_on_24dp = R.drawable.ic_filter_on_24dp;
        public static final int ic_sort_24dp = R.drawable.ic_sort_24dp;
        public static final int ic_star_off_24dp = R.drawable.ic_star_off_24dp;
        public static final int ic_star_on_24dp = R.drawable.ic_star_on_24dp;
    }
}
