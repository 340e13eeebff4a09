/*
 * Declares a fixed int id for each name, in two blocks. The first holds general names such as
 * action_bar, search_plate and the notification and transition entries. The second holds names of
 * activity, fragment and list-item views such as activity_main_tabs and view_book_textView_title.
 * Across both blocks the values are distinct and rise in the character-code order of the names,
 * and each value in the second block fills a hole left by the first. Each field is a static final
 * int set from a literal, so Java copies it into the code using it, and a changed value reaches
 * only code rebuilt against this class.
 */
package app.resources;

public final class ViewIds {
    /**
     * The first 33 values, 2131230726 through 2131230758, run without a gap from this entry to
     * accessibility_custom_action_9. Further down, several values belong to no name.
     */
    public static final int accessibility_action_clickable_span = 2131230726;
    /**
     * The 32 custom-action ids follow string order, not index order: _0 is 2131230727 and _1 is
     * 2131230728, then _10 to _19 take 2131230729 to 2131230738 before _2 gets 2131230739. Adding
     * an index to accessibility_custom_action_0 therefore lands on the wrong entry for any index
     * above 1, so each id has to be read by its own name.
     */
    public static final int accessibility_custom_action_0 = 2131230727;
    public static final int accessibility_custom_action_1 = 2131230728;
    public static final int accessibility_custom_action_10 = 2131230729;
    public static final int accessibility_custom_action_11 = 2131230730;
    public static final int accessibility_custom_action_12 = 2131230731;
    public static final int accessibility_custom_action_13 = 2131230732;
    public static final int accessibility_custom_action_14 = 2131230733;
    public static final int accessibility_custom_action_15 = 2131230734;
    public static final int accessibility_custom_action_16 = 2131230735;
    public static final int accessibility_custom_action_17 = 2131230736;
    public static final int accessibility_custom_action_18 = 2131230737;
    public static final int accessibility_custom_action_19 = 2131230738;
    /**
     * _2 follows _19 because '2' sorts after '1'. In the same way _3 (2131230750) follows _29 and
     * precedes _30.
     */
    public static final int accessibility_custom_action_2 = 2131230739;
    public static final int accessibility_custom_action_20 = 2131230740;
    public static final int accessibility_custom_action_21 = 2131230741;
    public static final int accessibility_custom_action_22 = 2131230742;
    public static final int accessibility_custom_action_23 = 2131230743;
    public static final int accessibility_custom_action_24 = 2131230744;
    public static final int accessibility_custom_action_25 = 2131230745;
    public static final int accessibility_custom_action_26 = 2131230746;
    public static final int accessibility_custom_action_27 = 2131230747;
    public static final int accessibility_custom_action_28 = 2131230748;
    public static final int accessibility_custom_action_29 = 2131230749;
    public static final int accessibility_custom_action_3 = 2131230750;
    public static final int accessibility_custom_action_30 = 2131230751;
    public static final int accessibility_custom_action_31 = 2131230752;
    public static final int accessibility_custom_action_4 = 2131230753;
    public static final int accessibility_custom_action_5 = 2131230754;
    public static final int accessibility_custom_action_6 = 2131230755;
    public static final int accessibility_custom_action_7 = 2131230756;
    public static final int accessibility_custom_action_8 = 2131230757;
    public static final int accessibility_custom_action_9 = 2131230758;
    /**
     * action0 (2131230759) directly follows accessibility_custom_action_9 and precedes action_bar,
     * since 'accessibility' sorts before 'action' and '0' sorts before '_'.
     */
    public static final int action0 = 2131230759;
    public static final int action_bar = 2131230760;
    public static final int action_bar_activity_content = 2131230761;
    public static final int action_bar_container = 2131230762;
    public static final int action_bar_root = 2131230763;
    public static final int action_bar_spinner = 2131230764;
    public static final int action_bar_subtitle = 2131230765;
    public static final int action_bar_title = 2131230766;
    public static final int action_container = 2131230767;
    public static final int action_context_bar = 2131230768;
    public static final int action_divider = 2131230769;
    public static final int action_image = 2131230770;
    public static final int action_menu_divider = 2131230771;
    public static final int action_menu_presenter = 2131230772;
    public static final int action_mode_bar = 2131230773;
    public static final int action_mode_bar_stub = 2131230774;
    public static final int action_mode_close_button = 2131230775;
    public static final int action_text = 2131230776;
    /**
     * actions is 2131230777, and the next value in this block, 2131230780, goes to
     * activity_chooser_view_content. The values between them, 2131230778 and 2131230779, belong to
     * activity_camera_architectView and activity_camera_textView_loading in the lower block.
     */
    public static final int actions = 2131230777;
    public static final int activity_chooser_view_content = 2131230780;
    /**
     * activity_main_appbar (2131230782) lies between activity_game_webView (2131230781) and
     * activity_main_tabs (2131230783), which are both declared in the lower block. The
     * activity_main ids are thus split across the two blocks while staying in name order.
     */
    public static final int activity_main_appbar = 2131230782;
    public static final int activity_web_view_game = 2131230786;
    public static final int add = 2131230787;
    public static final int alertTitle = 2131230788;
    /**
     * No name in this class holds 2131230789, 2131230790 or 2131230793, which fall around
     * alertTitle, async, auto and blocking. Because the values are not a dense range, they cannot
     * be visited by counting from the lowest.
     */
    public static final int async = 2131230791;
    public static final int auto = 2131230792;
    public static final int blocking = 2131230794;
    public static final int bottom = 2131230795;
    /**
     * 2131230796, between bottom and buttonPanel, belongs to btnAccept in the lower block.
     */
    public static final int buttonPanel = 2131230797;
    public static final int cancel_action = 2131230798;
    public static final int center = 2131230799;
    /**
     * Between center and checkbox, and between chronometer and container, the values 2131230800,
     * 2131230801 and 2131230805 to 2131230807 have no name here.
     */
    public static final int checkbox = 2131230802;
    public static final int checked = 2131230803;
    public static final int chronometer = 2131230804;
    public static final int container = 2131230808;
    public static final int content = 2131230809;
    public static final int contentPanel = 2131230810;
    public static final int coordinator = 2131230811;
    public static final int custom = 2131230812;
    public static final int customPanel = 2131230813;
    public static final int decor_content_parent = 2131230814;
    public static final int default_activity_button = 2131230815;
    public static final int design_bottom_sheet = 2131230816;
    public static final int design_menu_item_action_area = 2131230817;
    public static final int design_menu_item_action_area_stub = 2131230818;
    public static final int design_menu_item_text = 2131230819;
    public static final int design_navigation_view = 2131230820;
    public static final int dialog_button = 2131230821;
    public static final int edit_query = 2131230823;
    public static final int end = 2131230824;
    public static final int end_padder = 2131230825;
    /**
     * expand_activities_button is 2131230829, so 2131230826 to 2131230828 after end_padder have no
     * name in this class.
     */
    public static final int expand_activities_button = 2131230829;
    public static final int expanded_menu = 2131230830;
    public static final int fill = 2131230831;
    public static final int filled = 2131230834;
    public static final int fixed = 2131230835;
    public static final int forever = 2131230836;
    /**
     * ghost_view is 2131230842. The five values after forever, 2131230837 to 2131230841, go to the
     * fragment_books and fragment_targets entries in the lower block.
     */
    public static final int ghost_view = 2131230842;
    public static final int group_divider = 2131230843;
    public static final int home = 2131230844;
    public static final int icon = 2131230846;
    public static final int icon_group = 2131230847;
    public static final int image = 2131230849;
    /**
     * This info (2131230850) and StringIds.info (2131623974) share a name but not a value. With
     * static imports of both classes a bare info is ambiguous and does not compile, so qualify it
     * with the class.
     */
    public static final int info = 2131230850;
    public static final int italic = 2131230851;
    public static final int item_touch_helper_previous_elevation = 2131230852;
    public static final int labeled = 2131230853;
    public static final int largeLabel = 2131230854;
    public static final int left = 2131230855;
    /**
     * line1 and line3 hold adjacent values, 2131230856 and 2131230857, because no line2 is
     * declared between them.
     */
    public static final int line1 = 2131230856;
    public static final int line3 = 2131230857;
    public static final int listMode = 2131230858;
    /**
     * list_item comes after listMode because uppercase 'M' has a lower character code than '_'.
     */
    public static final int list_item = 2131230859;
    public static final int main_content = 2131230860;
    public static final int masked = 2131230861;
    public static final int media_actions = 2131230862;
    /**
     * message is 2131230864. The value 2131230863, between media_actions and message, belongs to
     * menu_main_info in the lower block.
     */
    public static final int message = 2131230864;
    public static final int mini = 2131230866;
    public static final int mtrl_child_content_container = 2131230867;
    public static final int mtrl_internal_children_alpha_tag = 2131230868;
    public static final int multiply = 2131230869;
    public static final int navigation_header_container = 2131230870;
    public static final int none = 2131230872;
    public static final int normal = 2131230873;
    public static final int notification_background = 2131230874;
    public static final int notification_main_column = 2131230875;
    public static final int notification_main_column_container = 2131230876;
    public static final int off = 2131230877;
    public static final int on = 2131230878;
    public static final int outline = 2131230879;
    public static final int parallax = 2131230880;
    public static final int parentPanel = 2131230881;
    public static final int parent_matrix = 2131230882;
    public static final int pin = 2131230883;
    public static final int progress_circular = 2131230884;
    public static final int progress_horizontal = 2131230885;
    public static final int radio = 2131230886;
    public static final int right = 2131230887;
    public static final int right_icon = 2131230888;
    public static final int right_side = 2131230889;
    public static final int save_image_matrix = 2131230890;
    public static final int save_non_transition_alpha = 2131230891;
    public static final int save_scale_type = 2131230892;
    public static final int screen = 2131230893;
    public static final int scrollIndicatorDown = 2131230895;
    public static final int scrollIndicatorUp = 2131230896;
    /**
     * scrollView (2131230897) precedes scrollable (2131230898) because uppercase letters sort
     * before lowercase ones, which is also why both scrollIndicator names come first.
     */
    public static final int scrollView = 2131230897;
    public static final int scrollable = 2131230898;
    public static final int search_badge = 2131230899;
    public static final int search_bar = 2131230900;
    public static final int search_button = 2131230901;
    public static final int search_close_btn = 2131230902;
    public static final int search_edit_frame = 2131230903;
    public static final int search_go_btn = 2131230904;
    public static final int search_mag_icon = 2131230905;
    public static final int search_plate = 2131230906;
    public static final int search_src_text = 2131230907;
    public static final int search_voice_btn = 2131230908;
    public static final int select_dialog_listview = 2131230909;
    public static final int selected = 2131230910;
    public static final int shortcut = 2131230911;
    public static final int smallLabel = 2131230915;
    public static final int snackbar_action = 2131230916;
    public static final int snackbar_text = 2131230917;
    public static final int spacer = 2131230920;
    public static final int split_action_bar = 2131230921;
    public static final int src_atop = 2131230922;
    public static final int src_in = 2131230923;
    public static final int src_over = 2131230924;
    public static final int start = 2131230925;
    public static final int status_bar_latest_event_content = 2131230926;
    public static final int stretch = 2131230927;
    public static final int submenuarrow = 2131230928;
    public static final int submit_area = 2131230929;
    public static final int tabMode = 2131230930;
    /**
     * The eight tag_ ids take 2131230931 to 2131230938 without a gap.
     */
    public static final int tag_accessibility_actions = 2131230931;
    public static final int tag_accessibility_clickable_spans = 2131230932;
    public static final int tag_accessibility_heading = 2131230933;
    public static final int tag_accessibility_pane_title = 2131230934;
    public static final int tag_screen_reader_focusable = 2131230935;
    public static final int tag_transition_group = 2131230936;
    public static final int tag_unhandled_key_event_manager = 2131230937;
    public static final int tag_unhandled_key_listeners = 2131230938;
    public static final int text = 2131230939;
    public static final int text2 = 2131230940;
    /**
     * text2 and the textSpacer names come before text_input_password_toggle because '2' and 'S'
     * sort before '_'. The value 2131230943, between textSpacerNoTitle and
     * text_input_password_toggle, has no name.
     */
    public static final int textSpacerNoButtons = 2131230941;
    public static final int textSpacerNoTitle = 2131230942;
    public static final int text_input_password_toggle = 2131230944;
    public static final int textinput_counter = 2131230945;
    public static final int textinput_error = 2131230946;
    public static final int textinput_helper_text = 2131230947;
    public static final int time = 2131230948;
    public static final int title = 2131230949;
    public static final int titleDividerNoCustom = 2131230950;
    public static final int title_template = 2131230951;
    public static final int top = 2131230952;
    public static final int topPanel = 2131230953;
    public static final int touch_outside = 2131230954;
    public static final int transition_current_scene = 2131230955;
    public static final int transition_layout_save = 2131230956;
    public static final int transition_position = 2131230957;
    public static final int transition_scene_layoutid_cache = 2131230958;
    public static final int transition_transform = 2131230959;
    public static final int unchecked = 2131230960;
    public static final int uniform = 2131230961;
    public static final int unlabeled = 2131230962;
    public static final int up = 2131230963;
    /**
     * view_offset_helper is 2131230967. The values on either side of it, 2131230965, 2131230966
     * and 2131230968 to 2131230971, go to the view_book and view_target entries below, while
     * 2131230964 after up has no name.
     */
    public static final int view_offset_helper = 2131230967;
    public static final int visible = 2131230972;
    /**
     * wrap_content holds 2131230974, the highest value in the class, and 2131230973 before it has
     * no name.
     */
    public static final int wrap_content = 2131230974;

    /**
     * Entries from here on are listed after wrap_content, yet each holds a value the first block
     * skips, so their position in the listing says nothing about value order. A value added
     * anywhere in this class has to avoid every value in both blocks.
     */
    public static final int activity_camera_architectView = 2131230778;
    public static final int activity_camera_textView_loading = 2131230779;
    public static final int activity_game_webView = 2131230781;
    public static final int activity_main_tabs = 2131230783;
    public static final int activity_main_toolbar = 2131230784;
    public static final int activity_main_viewpager = 2131230785;
    public static final int btnAccept = 2131230796;
    /**
     * fragment_books and fragment_targets form one unbroken run, 2131230837 to 2131230841,
     * matching their name order.
     */
    public static final int fragment_books_recyclerview = 2131230837;
    public static final int fragment_books_swiperefreshlayout = 2131230838;
    public static final int fragment_guide_webview = 2131230839;
    public static final int fragment_targets_recyclerview = 2131230840;
    public static final int fragment_targets_swiperefreshlayout = 2131230841;
    /**
     * menu_main_info (2131230863) is a separate id from info (2131230850) in the first block.
     */
    public static final int menu_main_info = 2131230863;
    /**
     * The view_book ids sort before view_offset_helper and the view_target ids after it, since 'b'
     * < 'o' < 't'.
     */
    public static final int view_book_imageview_cover = 2131230965;
    public static final int view_book_textView_title = 2131230966;
    public static final int view_target_imageview_cover = 2131230968;
    public static final int view_target_textView_book = 2131230969;
    public static final int view_target_textView_desc = 2131230970;
    public static final int view_target_textView_title = 2131230971;
}
