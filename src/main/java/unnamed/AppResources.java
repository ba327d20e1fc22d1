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
        public static final int accessoryBackground = R.attr.accessoryBackground;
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
        public static final int fileSelectedColor = R.attr.fileSelectedColor;
        public static final int textColor2 = R.attr.textColor2;
        public static final int topShadow = R.attr.topShadow;
    }

    /** Animations (res/anim). */
    public static final class AnimaIds {
        public static final int error_x_in = R.anim.error_x_in;
        public static final int save_success_bowl_in = R.anim.save_success_bowl_in;
        public static final int save_success_mask_layout = R.anim.save_success_mask_layout;
        public static final int show_error = R.anim.show_error;
    }

    /** Theme attributes whose resource id is read (ThemeUtils.getThemeAttrResourceId). */
    public static final class AttrRes {
        public static final int selectableItemBackground = R.attr.selectableItemBackground;
    }

    /** Booleans (res/values/bools.xml; values-w480dp for wide screens). */
    public static final class BoolRes {
        public static final int allowActionItemText = R.bool.allowActionItemText;
        public static final int allowActionModeItemText = R.bool.allowActionModeItemText;
        public static final int allowActionModeTitle = R.bool.allowActionModeTitle;
    }

    /** Colour resources (res/values/colors.xml). */
    public static final class ColorIds {
        public static final int secondaryTextColorDark = R.color.secondaryTextColorDark;
        public static final int secondaryTextColorLight = R.color.secondaryTextColorLight;
    }

    /** HoloColorPicker's default bar dimensions. */
    public static final class Dimen {
        public static final int bar_length = R.dimen.bar_length;
        public static final int bar_pointer_halo_radius = R.dimen.bar_pointer_halo_radius;
        public static final int bar_pointer_radius = R.dimen.bar_pointer_radius;
        public static final int bar_thickness = R.dimen.bar_thickness;
    }

    /** Dimensions (res/values/dimens.xml). */
    public static final class DimenIds {
        public static final int fab_margin = R.dimen.fab_margin;
    }

    /** Dimensions (res/values/dimens.xml). */
    public static final class DimenRes {
        public static final int fab_margin = R.dimen.fab_margin;
        public static final int fontSize16 = R.dimen.fontSize16;
    }

    /** View and menu item ids (res/values/ids.xml). */
    public static final class IdRes {
        public static final int accessory_content = R.id.accessory_content;
        public static final int accessory_view = R.id.accessory_view;
        public static final int action = R.id.action;
        public static final int button = R.id.button;
        public static final int color = R.id.color;
        public static final int container = R.id.container;
        public static final int date = R.id.date;
        public static final int delete = R.id.delete;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int editor = R.id.editor;
        public static final int empty = R.id.empty;
        public static final int encoding = R.id.encoding;
        public static final int error_frame = R.id.error_frame;
        public static final int error_panel = R.id.error_panel;
        public static final int error_x = R.id.error_x;
        public static final int fab = R.id.fab;
        public static final int frame = R.id.frame;
        public static final int homeBtn = R.id.homeBtn;
        public static final int homeImage = R.id.homeImage;
        public static final int icon = R.id.icon;
        public static final int info = R.id.info;
        public static final int label = R.id.label;
        public static final int label2 = R.id.label2;
        public static final int listView = R.id.listView;
        public static final int log = R.id.log;
        public static final int main = R.id.main;
        public static final int max = R.id.max;
        public static final int menu_bookmarks = R.id.menu_bookmarks;
        public static final int menu_delete = R.id.menu_delete;
        public static final int menu_edit = R.id.menu_edit;
        public static final int menu_exit = R.id.menu_exit;
        public static final int menu_recent = R.id.menu_recent;
        public static final int menu_remove = R.id.menu_remove;
        public static final int menu_settings = R.id.menu_settings;
        public static final int message = R.id.message;
        public static final int min = R.id.min;
        public static final int name = R.id.name;
        public static final int navigation_view = R.id.navigation_view;
        public static final int path = R.id.path;
        public static final int picker = R.id.picker;
        public static final int progress = R.id.progress;
        public static final int progressWheel = R.id.progressWheel;
        public static final int radio = R.id.radio;
        public static final int recentAdded = R.id.recentAdded;
        public static final int recentOpened = R.id.recentOpened;
        public static final int recentOpenedPanel = R.id.recentOpenedPanel;
        public static final int recyclerView = R.id.recyclerView;
        public static final int regex = R.id.regex;
        public static final int replace = R.id.replace;
        public static final int ring = R.id.ring;
        public static final int round = R.id.round;
        public static final int round_left = R.id.round_left;
        public static final int saturationbar = R.id.saturationbar;
        public static final int search = R.id.search;
        public static final int seek = R.id.seek;
        public static final int sensitive = R.id.sensitive;
        public static final int settings_frame = R.id.settings_frame;
        public static final int size = R.id.size;
        public static final int splitter = R.id.splitter;
        public static final int success = R.id.success;
        public static final int swipe = R.id.swipe;
        public static final int tabView = R.id.tabView;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int tick = R.id.tick;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int valuebar = R.id.valuebar;
        public static final int webView = R.id.webView;
        public static final int wrap = R.id.wrap;
    }

    /** Menus (res/menu). */
    public static final class MenuIds {
        public static final int bookmark = R.menu.bookmark;
        public static final int edit = R.menu.edit;
    }

    /** Strings (res/values/strings.xml). */
    public static final class StringIds {
        public static final int new_file = R.string.new_file;
        public static final int close = R.string.close;
        public static final int undo = R.string.undo;
        public static final int redo = R.string.redo;
        public static final int unicode = R.string.unicode;
        public static final int unicode_big_endian = R.string.unicode_big_endian;
        public static final int unicode_little_endian = R.string.unicode_little_endian;
        public static final int western_european = R.string.western_european;
        public static final int central_european = R.string.central_european;
        public static final int south_european = R.string.south_european;
        public static final int baltic = R.string.baltic;
        public static final int cyrillic = R.string.cyrillic;
        public static final int greek = R.string.greek;
        public static final int turkish = R.string.turkish;
        public static final int hebrew = R.string.hebrew;
        public static final int arabic = R.string.arabic;
        public static final int vietnamese = R.string.vietnamese;
        public static final int thai = R.string.thai;
        public static final int japanese = R.string.japanese;
        public static final int simplified_chinese = R.string.simplified_chinese;
        public static final int traditional_chinese = R.string.traditional_chinese;
        public static final int korean = R.string.korean;
        public static final int app_name = R.string.app_name;
        public static final int apply_theme = R.string.apply_theme;
        public static final int auto = R.string.auto;
        public static final int auto_saving = R.string.auto_saving;
        public static final int auto_saving_success = R.string.auto_saving_success;
        public static final int bookmark = R.string.bookmark;
        public static final int bookmark_removed = R.string.bookmark_removed;
        public static final int bookmarks = R.string.bookmarks;
        public static final int cancel = R.string.cancel;
        public static final int copy = R.string.copy;
        public static final int create_file = R.string.create_file;
        public static final int create_file_desc = R.string.create_file_desc;
        public static final int cut = R.string.cut;
        public static final int default_value = R.string.default_value;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int duplicate_file = R.string.duplicate_file;
        public static final int edit = R.string.edit;
        public static final int encoding = R.string.encoding;
        public static final int error_loading = R.string.error_loading;
        public static final int error_saving = R.string.error_saving;
        public static final int exception_info = R.string.exception_info;
        public static final int exit = R.string.exit;
        public static final int exitDesc = R.string.exitDesc;
        public static final int file = R.string.file;
        public static final int file_changed = R.string.file_changed;
        public static final int file_name = R.string.file_name;
        public static final int goto_line = R.string.goto_line;
        public static final int help = R.string.help;
        public static final int home_page = R.string.home_page;
        public static final int input_method = R.string.input_method;
        public static final int internal_storage = R.string.internal_storage;
        public static final int later = R.string.later;
        public static final int more = R.string.more;
        public static final int no = R.string.no;
        public static final int no_thanks = R.string.no_thanks;
        public static final int ok = R.string.ok;
        public static final int open_file = R.string.open_file;
        public static final int operation_failed = R.string.operation_failed;
        public static final int out_of_date = R.string.out_of_date;
        public static final int override_file = R.string.override_file;
        public static final int paste = R.string.paste;
        public static final int preview = R.string.preview;
        public static final int rate_app = R.string.rate_app;
        public static final int rate_message = R.string.rate_message;
        public static final int rate_now = R.string.rate_now;
        public static final int read_only = R.string.read_only;
        public static final int recent = R.string.recent;
        public static final int recent_add = R.string.recent_add;
        public static final int recent_open = R.string.recent_open;
        public static final int replace = R.string.replace;
        public static final int replace_all = R.string.replace_all;
        public static final int restoring = R.string.restoring;
        public static final int save = R.string.save;
        public static final int save_as = R.string.save_as;
        public static final int save_file = R.string.save_file;
        public static final int save_success = R.string.save_success;
        public static final int saving = R.string.saving;
        public static final int saving_error = R.string.saving_error;
        public static final int saving_success = R.string.saving_success;
        public static final int search = R.string.search;
        public static final int select = R.string.select;
        public static final int select_all = R.string.select_all;
        public static final int share = R.string.share;
        public static final int share_using = R.string.share_using;
        public static final int share_via = R.string.share_via;
        public static final int storage_manager = R.string.storage_manager;
        public static final int settings = R.string.settings;
        public static final int add_storage = R.string.add_storage;
        public static final int syntax = R.string.syntax;
        public static final int text_selection = R.string.text_selection;
        public static final int theme = R.string.theme;
        public static final int untitled = R.string.untitled;
        public static final int yes = R.string.yes;
    }

    /** HoloColorPicker's ColorBars styleable, read by ValueBar. */
    public static final class Styleable {
        public static final int[] ColorBars = R.styleable.ColorBars;
        public static final int ColorBars_bar_length = R.styleable.ColorBars_bar_length;
        public static final int ColorBars_bar_orientation_horizontal = R.styleable.ColorBars_bar_orientation_horizontal;
        public static final int ColorBars_bar_pointer_halo_radius = R.styleable.ColorBars_bar_pointer_halo_radius;
        public static final int ColorBars_bar_pointer_radius = R.styleable.ColorBars_bar_pointer_radius;
        public static final int ColorBars_bar_thickness = R.styleable.ColorBars_bar_thickness;
    }

    /** XML resources (res/xml). */
    public static final class XmlRes {
        public static final int analytics = R.xml.analytics;
    }

    /** String arrays (res/values/arrays.xml). */
    public static final class array {
        public static final int line_breaks = R.array.line_breaks;
        public static final int themes = R.array.themes;
    }

    /** Dimensions (res/values/dimens.xml). */
    public static final class dimen {
        public static final int fab_margin = R.dimen.fab_margin;
        public static final int filePadding = R.dimen.filePadding;
    }

    /** View and menu item ids (res/values/ids.xml). */
    public static final class id {
        public static final int container = R.id.container;
        public static final int date = R.id.date;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int empty = R.id.empty;
        public static final int fab = R.id.fab;
        public static final int horizontalView = R.id.horizontalView;
        public static final int icon = R.id.icon;
        public static final int main = R.id.main;
        public static final int menu_bookmark = R.id.menu_bookmark;
        public static final int menu_exit = R.id.menu_exit;
        public static final int menu_filter = R.id.menu_filter;
        public static final int menu_sort = R.id.menu_sort;
        public static final int name = R.id.name;
        public static final int navigation_view = R.id.navigation_view;
        public static final int path = R.id.path;
        public static final int progress = R.id.progress;
        public static final int radio = R.id.radio;
        public static final int recyclerView = R.id.recyclerView;
        public static final int size = R.id.size;
        public static final int sort_name = R.id.sort_name;
        public static final int sort_time = R.id.sort_time;
        public static final int splitter = R.id.splitter;
        public static final int text = R.id.text;
        public static final int toolbar = R.id.toolbar;
    }

    /** Strings (res/values/strings.xml). */
    public static final class string {
        public static final int about = R.string.about;
        public static final int accessory_view = R.string.accessory_view;
        public static final int accessory_view_desc = R.string.accessory_view_desc;
        public static final int aggressive = R.string.aggressive;
        public static final int apply_setting = R.string.apply_setting;
        public static final int auto_cap = R.string.auto_cap;
        public static final int auto_cap_desc = R.string.auto_cap_desc;
        public static final int auto_detect = R.string.auto_detect;
        public static final int auto_indent = R.string.auto_indent;
        public static final int auto_indent_desc = R.string.auto_indent_desc;
        public static final int auto_save = R.string.auto_save;
        public static final int auto_save_desc = R.string.auto_save_desc;
        public static final int auto_save_interval = R.string.auto_save_interval;
        public static final int auto_save_interval_desc = R.string.auto_save_interval_desc;
        public static final int back_btn_undo = R.string.back_btn_undo;
        public static final int back_btn_undo_desc = R.string.back_btn_undo_desc;
        public static final int bookmark = R.string.bookmark;
        public static final int bookmark_added = R.string.bookmark_added;
        public static final int bookmark_removed = R.string.bookmark_removed;
        public static final int cancel = R.string.cancel;
        public static final int default_encoding = R.string.default_encoding;
        public static final int default_encoding_desc = R.string.default_encoding_desc;
        public static final int default_value = R.string.default_value;
        public static final int developer = R.string.developer;
        public static final int downloadAdfree = R.string.downloadAdfree;
        public static final int external = R.string.external;
        public static final int file_filter = R.string.file_filter;
        public static final int file_filter_desc = R.string.file_filter_desc;
        public static final int font_size = R.string.font_size;
        public static final int font_size_desc = R.string.font_size_desc;
        public static final int font_type = R.string.font_type;
        public static final int font_type_desc = R.string.font_type_desc;
        public static final int full_screen = R.string.full_screen;
        public static final int full_screen_desc = R.string.full_screen_desc;
        public static final int general_settings = R.string.general_settings;
        public static final int indentation = R.string.indentation;
        public static final int indentation_desc = R.string.indentation_desc;
        public static final int input_method = R.string.input_method;
        public static final int last_modified = R.string.last_modified;
        public static final int line_break = R.string.line_break;
        public static final int line_break_desc = R.string.line_break_desc;
        public static final int line_number = R.string.line_number;
        public static final int line_number_desc = R.string.line_number_desc;
        public static final int line_spacing = R.string.line_spacing;
        public static final int line_spacing_desc = R.string.line_spacing_desc;
        public static final int look_feel = R.string.look_feel;
        public static final int minute = R.string.minute;
        public static final int minutes = R.string.minutes;
        public static final int name = R.string.name;
        public static final int normal = R.string.normal;
        public static final int off = R.string.off;
        public static final int ok = R.string.ok;
        public static final int on = R.string.on;
        public static final int operation_failed = R.string.operation_failed;
        public static final int remove_ad = R.string.remove_ad;
        public static final int report_issue = R.string.report_issue;
        public static final int resume_session = R.string.resume_session;
        public static final int resume_session_desc = R.string.resume_session_desc;
        public static final int seconds = R.string.seconds;
        public static final int send_feedback = R.string.send_feedback;
        public static final int show_suggestions = R.string.show_suggestions;
        public static final int show_suggestions_desc = R.string.show_suggestions_desc;
        public static final int sort = R.string.sort;
        public static final int theme = R.string.theme;
        public static final int theme_desc = R.string.theme_desc;
        public static final int version = R.string.version;
        public static final int view_settings = R.string.view_settings;
        public static final int word_wrap = R.string.word_wrap;
        public static final int word_wrap_desc = R.string.word_wrap_desc;
    }

    /** Strings (res/values/strings.xml). */
    public static final class strings {
        public static final int storage_permission = R.string.storage_permission;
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
        public static final int d_close = R.drawable.d_close;
        public static final int d_copy = R.drawable.d_copy;
        public static final int d_cut = R.drawable.d_cut;
        public static final int d_new = R.drawable.d_new;
        public static final int d_open = R.drawable.d_open;
        public static final int d_paste = R.drawable.d_paste;
        public static final int d_redo = R.drawable.d_redo;
        public static final int d_save = R.drawable.d_save;
        public static final int d_save_as = R.drawable.d_save_as;
        public static final int d_select_all = R.drawable.d_select_all;
        public static final int d_undo = R.drawable.d_undo;
        public static final int ic_edit_24dp = R.drawable.ic_edit_24dp;
        public static final int l_close = R.drawable.l_close;
        public static final int l_copy = R.drawable.l_copy;
        public static final int l_cut = R.drawable.l_cut;
        public static final int l_new = R.drawable.l_new;
        public static final int l_open = R.drawable.l_open;
        public static final int l_paste = R.drawable.l_paste;
        public static final int l_redo = R.drawable.l_redo;
        public static final int l_save = R.drawable.l_save;
        public static final int l_save_as = R.drawable.l_save_as;
        public static final int l_select_all = R.drawable.l_select_all;
        public static final int l_undo = R.drawable.l_undo;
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
