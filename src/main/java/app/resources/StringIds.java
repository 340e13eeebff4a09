/*
 * Declares a fixed int id for each name, 54 in all, taking every value from 2131623936 to
 * 2131623989 once. Each field is a static final int set from a literal. That makes it a
 * compile-time constant that Java copies into the code using it, so a changed value reaches only
 * code rebuilt against this class.
 */
package app.resources;

public final class StringIds
{
    /**
     * From here through title_activity_web_view_game the names are in character-code order and
     * each value is one more than the last. For example, abc_activity_chooser_view_see_all
     * (2131623940) precedes abc_activitychooserview_choose_application (2131623941) because '_'
     * sorts before 'c'.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_menu_alt_shortcut_label = 2131623944;
    public static final int abc_menu_ctrl_shortcut_label = 2131623945;
    public static final int abc_menu_delete_shortcut_label = 2131623946;
    public static final int abc_menu_enter_shortcut_label = 2131623947;
    public static final int abc_menu_function_shortcut_label = 2131623948;
    public static final int abc_menu_meta_shortcut_label = 2131623949;
    public static final int abc_menu_shift_shortcut_label = 2131623950;
    public static final int abc_menu_space_shortcut_label = 2131623951;
    public static final int abc_menu_sym_shortcut_label = 2131623952;
    public static final int abc_prepend_shortcut_label = 2131623953;
    public static final int abc_search_hint = 2131623954;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_search = 2131623957;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_toolbar_collapse_description = 2131623962;
    public static final int api = 2131623963;
    public static final int app_name = 2131623964;
    /**
     * appbar_scrolling_view_behavior (2131623965) follows app_name (2131623964) because '_' has a
     * lower character code than 'b'.
     */
    public static final int appbar_scrolling_view_behavior = 2131623965;
    public static final int bottom_sheet_behavior = 2131623966;
    public static final int character_counter_content_description = 2131623967;
    public static final int character_counter_pattern = 2131623968;
    public static final int downloading = 2131623969;
    public static final int error_internet = 2131623970;
    public static final int fab_transformation_scrim_behavior = 2131623971;
    public static final int fab_transformation_sheet_behavior = 2131623972;
    public static final int hide_bottom_view_on_scroll_behavior = 2131623973;
    /**
     * This info (2131623974) shares its name with ViewIds.info (2131230850) but not its value.
     * With static imports of both classes a bare info is ambiguous and does not compile, so
     * qualify it with the class.
     */
    public static final int info = 2131623974;
    public static final int info_msg = 2131623975;
    public static final int loading = 2131623976;
    public static final int mtrl_chip_close_icon_content_description = 2131623977;
    public static final int ok = 2131623978;
    public static final int password_toggle_content_description = 2131623979;
    public static final int path_password_eye = 2131623980;
    public static final int path_password_eye_mask_strike_through = 2131623981;
    public static final int path_password_eye_mask_visible = 2131623982;
    public static final int path_password_strike_through = 2131623983;
    public static final int safety_popup_description = 2131623984;
    public static final int safety_popup_title = 2131623985;
    public static final int search_menu_title = 2131623986;
    public static final int status_bar_notification_info_overflow = 2131623987;
    public static final int title_activity_web_view_game = 2131623988;
    /**
     * evvivo_license sits outside the alphabetical run above yet continues the value sequence at
     * 2131623989, one past title_activity_web_view_game. A new entry needs a value no other field
     * here already holds.
     */
    public static final int evvivo_license = 2131623989;
}
