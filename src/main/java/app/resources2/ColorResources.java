/*
 * Holds a flat table of named int identifiers for colors, with one public static field per entry
 * and no methods, so nothing here reads or writes the table and there is no call order to keep.
 * The values are consecutive: they start at 2131099648 for DZ_BACKGROUND_COLOR and rise by exactly
 * one per field in declaration order, ending at 2131100016 for white, so the 369 fields hold 369
 * distinct values with no gaps. Declaration order is the character-code order of the names, which
 * is why every upper-case prefix comes before the lower-case ones. The fields are static, so no
 * instance is needed to read them, and because the class is abstract it cannot be created with
 * new.
 */
package app.resources2;

/**
 * @ Describe : 资源中定义颜色的类
 */

public abstract class ColorResources {
    /**
     * The DZ_ group opens the table with the lowest value. Each later field is that base plus its
     * zero-based position, so DZ_WHITE_COLOR at position 18 holds 2131099648 + 18 = 2131099666.
     * The fields are static but not final, so they are not compile-time constants. They cannot be
     * switch case labels, other classes read them at run time instead of inlining them, and an
     * assignment to one is seen by every later reader.
     */
    public static int DZ_BACKGROUND_COLOR = 2131099648;
    public static int DZ_BASE_COLOR = 2131099649;
    public static int DZ_BLACK_COLOR = 2131099650;
    public static int DZ_CLEAR_COLOR = 2131099651;
    public static int DZ_DARK_COLOR = 2131099652;
    public static int DZ_DARK_GRAY_COLOR = 2131099653;
    public static int DZ_DISMISS_BLACK_COLOR = 2131099654;
    public static int DZ_DISMISS_WHITE_COLOR = 2131099655;
    public static int DZ_GRAY_COLOR = 2131099656;
    public static int DZ_GREEN_COLOR = 2131099657;
    public static int DZ_HIGH_COLOR = 2131099658;
    public static int DZ_LABEL_TITLE_COLOR = 2131099659;
    public static int DZ_LOW_COLOR = 2131099660;
    public static int DZ_ORANGE_COLOR = 2131099661;
    public static int DZ_RED_COLOR = 2131099662;
    public static int DZ_SYSTEM_ACTION_COLOR = 2131099663;
    public static int DZ_SYSTEM_ACTION_COLOR2 = 2131099664;
    public static int DZ_SYSTEM_LINE_COLOR = 2131099665;
    public static int DZ_WHITE_COLOR = 2131099666;
    /**
     * Character-code sorting puts the DzPrinterView_ names right after the DZ_ names, because
     * upper-case Z sorts before lower-case z. These three entries continue the run at 2131099667
     * through 2131099669 with no gap.
     */
    public static int DzPrinterView_printer_tabbar_operation = 2131099667;
    public static int DzPrinterView_printer_title_option = 2131099668;
    public static int DzPrinterView_printer_verification = 2131099669;
    /**
     * The MY_ entries take 2131099670 to 2131099679. Each value here must stay distinct from every
     * other field, because two names holding one number could not be told apart by code that
     * compares or looks up these ints.
     */
    public static int MY_BACKGROUND_COLOR = 2131099670;
    public static int MY_BASE_COLOR = 2131099671;
    public static int MY_DARKGRAY_COLOR = 2131099672;
    public static int MY_DISABLE_COLOR = 2131099673;
    public static int MY_GRAY_COLOR = 2131099674;
    public static int MY_HIG_BACKGROUND_COLOR = 2131099675;
    public static int MY_LABEL_LINE_COLOR = 2131099676;
    public static int MY_LINE_COLOR = 2131099677;
    public static int MY_REGISTER_COLOR = 2131099678;
    public static int MY_VIP_COLOR = 2131099679;
    /**
     * From here on, names start with lower-case letters, which sort after all the upper-case
     * blocks above. This first one holds 2131099680, one more than MY_VIP_COLOR. Many names pair a
     * _dark and a _light variant on adjacent values, as here with 2131099680 and 2131099681.
     */
    public static int abc_background_cache_hint_selector_material_dark = 2131099680;
    public static int abc_background_cache_hint_selector_material_light = 2131099681;
    public static int abc_btn_colored_borderless_text_material = 2131099682;
    public static int abc_btn_colored_text_material = 2131099683;
    public static int abc_color_highlight_material = 2131099684;
    public static int abc_decor_view_status_guard = 2131099685;
    public static int abc_decor_view_status_guard_light = 2131099686;
    public static int abc_hint_foreground_material_dark = 2131099687;
    public static int abc_hint_foreground_material_light = 2131099688;
    public static int abc_primary_text_disable_only_material_dark = 2131099689;
    public static int abc_primary_text_disable_only_material_light = 2131099690;
    public static int abc_primary_text_material_dark = 2131099691;
    public static int abc_primary_text_material_light = 2131099692;
    public static int abc_search_url_text = 2131099693;
    public static int abc_search_url_text_normal = 2131099694;
    public static int abc_search_url_text_pressed = 2131099695;
    public static int abc_search_url_text_selected = 2131099696;
    public static int abc_secondary_text_material_dark = 2131099697;
    public static int abc_secondary_text_material_light = 2131099698;
    public static int abc_tint_btn_checkable = 2131099699;
    public static int abc_tint_default = 2131099700;
    public static int abc_tint_edittext = 2131099701;
    public static int abc_tint_seek_thumb = 2131099702;
    public static int abc_tint_spinner = 2131099703;
    public static int abc_tint_switch_track = 2131099704;
    public static int accent_material_dark = 2131099705;
    public static int accent_material_light = 2131099706;
    public static int androidx_core_ripple_material_light = 2131099707;
    public static int androidx_core_secondary_text_default_material_light = 2131099708;
    /**
     * Suffixes decide the order only after the shared prefix. background_floating sorts before
     * background_material because f comes before m, and the background_ run spans 2131099709 to
     * 2131099714.
     */
    public static int background_floating_material_dark = 2131099709;
    public static int background_floating_material_light = 2131099710;
    public static int background_material_dark = 2131099711;
    public static int background_material_light = 2131099712;
    public static int background_titlebar = 2131099713;
    public static int background_white = 2131099714;
    /**
     * battery_green, battery_orange and battery_red take 2131099715 to 2131099717, in plain name
     * order.
     */
    public static int battery_green = 2131099715;
    public static int battery_orange = 2131099716;
    public static int battery_red = 2131099717;
    /**
     * The bgColor_ names sort before bg_pressed_on_dark (2131099724) because upper-case C comes
     * before the underscore. The same rule sets the order of the iOS_ and textColor_ names further
     * down.
     */
    public static int bgColor_actionsheet_cancel_nor = 2131099718;
    public static int bgColor_alert_button_press = 2131099719;
    public static int bgColor_alertview_alert = 2131099720;
    public static int bgColor_alertview_alert_start = 2131099721;
    public static int bgColor_divier = 2131099722;
    public static int bgColor_overlay = 2131099723;
    public static int bg_pressed_on_dark = 2131099724;
    /**
     * Each value follows from its position in the sorted list, not from its name. black sits at
     * position 77, so it holds 2131099648 + 77 = 2131099725, and black20 follows at 2131099726.
     */
    public static int black = 2131099725;
    public static int black20 = 2131099726;
    public static int bright_foreground_disabled_material_dark = 2131099727;
    public static int bright_foreground_disabled_material_light = 2131099728;
    public static int bright_foreground_inverse_material_dark = 2131099729;
    public static int bright_foreground_inverse_material_light = 2131099730;
    public static int bright_foreground_material_dark = 2131099731;
    public static int bright_foreground_material_light = 2131099732;
    public static int button_material_dark = 2131099733;
    public static int button_material_light = 2131099734;
    /**
     * Any field can be found by adding its zero-based position to 2131099648. Here positions 87
     * and 88 give 2131099735 and 2131099736.
     */
    public static int call_notification_answer_color = 2131099735;
    public static int call_notification_decline_color = 2131099736;
    public static int cardview_dark_background = 2131099737;
    public static int cardview_light_background = 2131099738;
    public static int cardview_shadow_end_color = 2131099739;
    public static int cardview_shadow_start_color = 2131099740;
    public static int cell_background_selected = 2131099741;
    public static int checkbox_themeable_attribute_color = 2131099742;
    public static int choose_template_cancel_btn_text = 2131099743;
    public static int choose_template_download_btn_text = 2131099744;
    /**
     * These three are ordered by character code. colorAccent (2131099745) comes before
     * colorPrimary (2131099746) because A sorts before P, and colorPrimaryDark (2131099747)
     * follows because a name that is a prefix of another sorts first.
     */
    public static int colorAccent = 2131099745;
    public static int colorPrimary = 2131099746;
    public static int colorPrimaryDark = 2131099747;
    public static int course_confirm_color = 2131099748;
    /**
     * The design_ entries run from 2131099749 to 2131099786. The names that share longer prefixes,
     * such as design_dark_default_ and design_default_, each stay together in one block.
     */
    public static int design_bottom_navigation_shadow_color = 2131099749;
    public static int design_box_stroke_color = 2131099750;
    public static int design_dark_default_color_background = 2131099751;
    public static int design_dark_default_color_error = 2131099752;
    public static int design_dark_default_color_on_background = 2131099753;
    public static int design_dark_default_color_on_error = 2131099754;
    public static int design_dark_default_color_on_primary = 2131099755;
    public static int design_dark_default_color_on_secondary = 2131099756;
    public static int design_dark_default_color_on_surface = 2131099757;
    public static int design_dark_default_color_primary = 2131099758;
    public static int design_dark_default_color_primary_dark = 2131099759;
    public static int design_dark_default_color_primary_variant = 2131099760;
    public static int design_dark_default_color_secondary = 2131099761;
    public static int design_dark_default_color_secondary_variant = 2131099762;
    public static int design_dark_default_color_surface = 2131099763;
    /**
     * The design_dark_default_ names come before design_default_ because dark sorts before
     * default. design_dark_default_color_background holds 2131099751 and
     * design_default_color_background holds 2131099764, thirteen apart, which matches the thirteen
     * design_dark_default_ fields between them.
     */
    public static int design_default_color_background = 2131099764;
    public static int design_default_color_error = 2131099765;
    public static int design_default_color_on_background = 2131099766;
    public static int design_default_color_on_error = 2131099767;
    public static int design_default_color_on_primary = 2131099768;
    public static int design_default_color_on_secondary = 2131099769;
    public static int design_default_color_on_surface = 2131099770;
    public static int design_default_color_primary = 2131099771;
    public static int design_default_color_primary_dark = 2131099772;
    public static int design_default_color_primary_variant = 2131099773;
    public static int design_default_color_secondary = 2131099774;
    public static int design_default_color_secondary_variant = 2131099775;
    public static int design_default_color_surface = 2131099776;
    public static int design_error = 2131099777;
    public static int design_fab_shadow_end_color = 2131099778;
    public static int design_fab_shadow_mid_color = 2131099779;
    public static int design_fab_shadow_start_color = 2131099780;
    public static int design_fab_stroke_end_inner_color = 2131099781;
    public static int design_fab_stroke_end_outer_color = 2131099782;
    public static int design_fab_stroke_top_inner_color = 2131099783;
    public static int design_fab_stroke_top_outer_color = 2131099784;
    public static int design_icon_tint = 2131099785;
    public static int design_snackbar_background_color = 2131099786;
    /**
     * The three dialog_choose_scan_result_ entries take 2131099787 to 2131099789.
     * dialog_choose_template_download follows at 2131099790 because scan sorts before template.
     */
    public static int dialog_choose_scan_result_back = 2131099787;
    public static int dialog_choose_scan_result_cancel = 2131099788;
    public static int dialog_choose_scan_result_ok = 2131099789;
    public static int dialog_choose_template_download = 2131099790;
    public static int dim_foreground_disabled_material_dark = 2131099791;
    public static int dim_foreground_disabled_material_light = 2131099792;
    public static int dim_foreground_material_dark = 2131099793;
    public static int dim_foreground_material_light = 2131099794;
    /**
     * Within the editor_ names, editor_red_color (2131099801) comes before editor_red_color_1
     * (2131099802), since a name that is a prefix of another sorts first.
     */
    public static int editor_blue_color_1 = 2131099795;
    public static int editor_border_first = 2131099796;
    public static int editor_border_label = 2131099797;
    public static int editor_border_others = 2131099798;
    public static int editor_border_single = 2131099799;
    public static int editor_green_color_1 = 2131099800;
    public static int editor_red_color = 2131099801;
    public static int editor_red_color_1 = 2131099802;
    /**
     * Names such as efitor_param_color_black stand as spelled. A renamed field keeps its value,
     * but its new name can sort to a different place, and then declaration order and ascending
     * value no longer line up.
     */
    public static int efitor_param_color_black = 2131099803;
    public static int efitor_param_color_blue = 2131099804;
    public static int efitor_param_color_green = 2131099805;
    public static int efitor_param_color_red = 2131099806;
    public static int efitor_param_color_white = 2131099807;
    public static int error_color_material_dark = 2131099808;
    public static int error_color_material_light = 2131099809;
    public static int foreground_high_light = 2131099810;
    public static int foreground_material_dark = 2131099811;
    public static int foreground_material_light = 2131099812;
    public static int foreground_on_light = 2131099813;
    public static int foreground_titlebar_back = 2131099814;
    public static int foreground_titlebar_title = 2131099815;
    public static int gray = 2131099816;
    public static int highlighted_text_material_dark = 2131099817;
    public static int highlighted_text_material_light = 2131099818;
    public static int hotKey = 2131099819;
    /**
     * Within the iOS_ names, iOS_backgroundColor, iOS_backgroundDark and iOS_backgroundHeader come
     * before iOS_background_color. Upper-case letters sort before the underscore, which gives
     * 2131099820 through 2131099823.
     */
    public static int iOS_backgroundColor = 2131099820;
    public static int iOS_backgroundDark = 2131099821;
    public static int iOS_backgroundHeader = 2131099822;
    public static int iOS_background_color = 2131099823;
    public static int iOS_darkGary_color = 2131099824;
    public static int iOS_dark_color = 2131099825;
    public static int iOS_foregroundColor = 2131099826;
    public static int iOS_gray_color = 2131099827;
    public static int iOS_groupBackColor = 2131099828;
    public static int iOS_hintTextColor = 2131099829;
    public static int iOS_image_green = 2131099830;
    public static int iOS_image_green_light = 2131099831;
    public static int iOS_image_purple = 2131099832;
    public static int iOS_image_red = 2131099833;
    public static int iOS_image_yellow = 2131099834;
    public static int iOS_inputHintColor_dark = 2131099835;
    public static int iOS_label_back = 2131099836;
    public static int iOS_lightingColorDisabled = 2131099837;
    public static int iOS_lightingColorFocused = 2131099838;
    public static int iOS_lightingColorNormal = 2131099839;
    public static int iOS_lightingColorPressed = 2131099840;
    public static int iOS_lightingColorSelected = 2131099841;
    public static int iOS_listValueColor = 2131099842;
    public static int iOS_list_back = 2131099843;
    public static int iOS_negativeButtonColor = 2131099844;
    public static int iOS_positiveButtonColor = 2131099845;
    public static int iOS_segmentBackgroundNormal = 2131099846;
    public static int iOS_segmentBackgroundPressed = 2131099847;
    public static int iOS_segmentBackgroundSelected = 2131099848;
    public static int iOS_segmentForegroundDisabled = 2131099849;
    public static int iOS_segmentForegroundNormal = 2131099850;
    public static int iOS_segmentForegroundSelected = 2131099851;
    public static int iOS_separateBackgroundNormal = 2131099852;
    public static int iOS_separateBackgroundSelected = 2131099853;
    public static int iOS_separateForegroundNormal = 2131099854;
    public static int iOS_separateForegroundSelected = 2131099855;
    public static int iOS_separateImageBackgroundNormal = 2131099856;
    public static int iOS_separateImageBackgroundSelected = 2131099857;
    public static int iOS_separateNotSupportColor = 2131099858;
    public static int iOS_separatorDark = 2131099859;
    /**
     * The material_ entries span 2131099860 to 2131099893. Inside them, material_grey_100 comes
     * before material_grey_50 because digits are compared one character at a time and 1 sorts
     * before 5.
     */
    public static int material_blue_grey_800 = 2131099860;
    public static int material_blue_grey_900 = 2131099861;
    public static int material_blue_grey_950 = 2131099862;
    public static int material_cursor_color = 2131099863;
    public static int material_deep_teal_200 = 2131099864;
    public static int material_deep_teal_500 = 2131099865;
    public static int material_grey_100 = 2131099866;
    public static int material_grey_300 = 2131099867;
    public static int material_grey_50 = 2131099868;
    public static int material_grey_600 = 2131099869;
    public static int material_grey_800 = 2131099870;
    public static int material_grey_850 = 2131099871;
    public static int material_grey_900 = 2131099872;
    public static int material_on_background_disabled = 2131099873;
    public static int material_on_background_emphasis_high_type = 2131099874;
    public static int material_on_background_emphasis_medium = 2131099875;
    public static int material_on_primary_disabled = 2131099876;
    public static int material_on_primary_emphasis_high_type = 2131099877;
    public static int material_on_primary_emphasis_medium = 2131099878;
    public static int material_on_surface_disabled = 2131099879;
    public static int material_on_surface_emphasis_high_type = 2131099880;
    public static int material_on_surface_emphasis_medium = 2131099881;
    public static int material_on_surface_stroke = 2131099882;
    public static int material_slider_active_tick_marks_color = 2131099883;
    public static int material_slider_active_track_color = 2131099884;
    public static int material_slider_halo_color = 2131099885;
    public static int material_slider_inactive_tick_marks_color = 2131099886;
    public static int material_slider_inactive_track_color = 2131099887;
    public static int material_slider_thumb_color = 2131099888;
    public static int material_timepicker_button_background = 2131099889;
    public static int material_timepicker_button_stroke = 2131099890;
    public static int material_timepicker_clock_text_color = 2131099891;
    public static int material_timepicker_clockface = 2131099892;
    public static int material_timepicker_modebutton_tint = 2131099893;
    /**
     * The mtrl_ entries take fifty-one consecutive values, from 2131099894 to 2131099944, which is
     * 2131099894 + 50.
     */
    public static int mtrl_btn_bg_color_selector = 2131099894;
    public static int mtrl_btn_ripple_color = 2131099895;
    public static int mtrl_btn_stroke_color_selector = 2131099896;
    public static int mtrl_btn_text_btn_bg_color_selector = 2131099897;
    public static int mtrl_btn_text_btn_ripple_color = 2131099898;
    public static int mtrl_btn_text_color_disabled = 2131099899;
    public static int mtrl_btn_text_color_selector = 2131099900;
    public static int mtrl_btn_transparent_bg_color = 2131099901;
    public static int mtrl_calendar_item_stroke_color = 2131099902;
    public static int mtrl_calendar_selected_range = 2131099903;
    public static int mtrl_card_view_foreground = 2131099904;
    public static int mtrl_card_view_ripple = 2131099905;
    public static int mtrl_chip_background_color = 2131099906;
    public static int mtrl_chip_close_icon_tint = 2131099907;
    public static int mtrl_chip_surface_color = 2131099908;
    public static int mtrl_chip_text_color = 2131099909;
    public static int mtrl_choice_chip_background_color = 2131099910;
    public static int mtrl_choice_chip_ripple_color = 2131099911;
    public static int mtrl_choice_chip_text_color = 2131099912;
    public static int mtrl_error = 2131099913;
    public static int mtrl_fab_bg_color_selector = 2131099914;
    public static int mtrl_fab_icon_text_color_selector = 2131099915;
    public static int mtrl_fab_ripple_color = 2131099916;
    public static int mtrl_filled_background_color = 2131099917;
    public static int mtrl_filled_icon_tint = 2131099918;
    public static int mtrl_filled_stroke_color = 2131099919;
    public static int mtrl_indicator_text_color = 2131099920;
    public static int mtrl_navigation_bar_colored_item_tint = 2131099921;
    public static int mtrl_navigation_bar_colored_ripple_color = 2131099922;
    public static int mtrl_navigation_bar_item_tint = 2131099923;
    public static int mtrl_navigation_bar_ripple_color = 2131099924;
    public static int mtrl_navigation_item_background_color = 2131099925;
    public static int mtrl_navigation_item_icon_tint = 2131099926;
    public static int mtrl_navigation_item_text_color = 2131099927;
    public static int mtrl_on_primary_text_btn_text_color_selector = 2131099928;
    public static int mtrl_on_surface_ripple_color = 2131099929;
    public static int mtrl_outlined_icon_tint = 2131099930;
    public static int mtrl_outlined_stroke_color = 2131099931;
    public static int mtrl_popupmenu_overlay_color = 2131099932;
    public static int mtrl_scrim_color = 2131099933;
    public static int mtrl_tabs_colored_ripple_color = 2131099934;
    public static int mtrl_tabs_icon_color_selector = 2131099935;
    public static int mtrl_tabs_icon_color_selector_colored = 2131099936;
    public static int mtrl_tabs_legacy_text_color_selector = 2131099937;
    public static int mtrl_tabs_ripple_color = 2131099938;
    public static int mtrl_text_btn_text_color_selector = 2131099939;
    public static int mtrl_textinput_default_box_stroke_color = 2131099940;
    public static int mtrl_textinput_disabled_color = 2131099941;
    public static int mtrl_textinput_filled_box_default_background_color = 2131099942;
    public static int mtrl_textinput_focused_box_stroke_color = 2131099943;
    public static int mtrl_textinput_hovered_box_stroke_color = 2131099944;
    public static int notification_action_color_filter = 2131099945;
    public static int notification_icon_bg_color = 2131099946;
    public static int ocr_bg_black = 2131099947;
    /**
     * The pickerview_ names follow the character-code rule. pickerview_bgColor_default and
     * pickerview_bgColor_overlay come before pickerview_bg_topbar, at 2131099948, 2131099949 and
     * 2131099950.
     */
    public static int pickerview_bgColor_default = 2131099948;
    public static int pickerview_bgColor_overlay = 2131099949;
    public static int pickerview_bg_topbar = 2131099950;
    public static int pickerview_timebtn_nor = 2131099951;
    public static int pickerview_timebtn_pre = 2131099952;
    public static int pickerview_topbar_title = 2131099953;
    public static int pickerview_wheelview_textcolor_center = 2131099954;
    public static int pickerview_wheelview_textcolor_divider = 2131099955;
    public static int pickerview_wheelview_textcolor_out = 2131099956;
    public static int possible_result_points = 2131099957;
    /**
     * primary_dark_material_ comes before primary_material_, and primary_text_default_ comes
     * before primary_text_disabled_. Together they fill the run from 2131099958 to 2131099965.
     */
    public static int primary_dark_material_dark = 2131099958;
    public static int primary_dark_material_light = 2131099959;
    public static int primary_material_dark = 2131099960;
    public static int primary_material_light = 2131099961;
    public static int primary_text_default_material_dark = 2131099962;
    public static int primary_text_default_material_light = 2131099963;
    public static int primary_text_disabled_material_dark = 2131099964;
    public static int primary_text_disabled_material_light = 2131099965;
    public static int privacy_agreement_color = 2131099966;
    /**
     * purple_200, purple_500 and purple_700 sit on 2131099967 to 2131099969. The digits in their
     * names have no link to these values, which come only from their position.
     */
    public static int purple_200 = 2131099967;
    public static int purple_500 = 2131099968;
    public static int purple_700 = 2131099969;
    public static int radiobutton_themeable_attribute_color = 2131099970;
    public static int result_minor_text = 2131099971;
    public static int result_points = 2131099972;
    public static int result_text = 2131099973;
    public static int result_view = 2131099974;
    public static int ripple_material_dark = 2131099975;
    public static int ripple_material_light = 2131099976;
    /**
     * scankit_mask (2131099977) sorts ahead of the scankit_viewfinder_ entries because m comes
     * before v. The eight scankit_ fields fill 2131099977 to 2131099984.
     */
    public static int scankit_mask = 2131099977;
    public static int scankit_viewfinder_corner = 2131099978;
    public static int scankit_viewfinder_frame = 2131099979;
    public static int scankit_viewfinder_lasers = 2131099980;
    public static int scankit_viewfinder_mask = 2131099981;
    public static int scankit_viewfinder_result_point_color = 2131099982;
    public static int scankit_viewfinder_text_color = 2131099983;
    public static int scankit_viewfinder_translant = 2131099984;
    public static int secondary_text_default_material_dark = 2131099985;
    public static int secondary_text_default_material_light = 2131099986;
    public static int secondary_text_disabled_material_dark = 2131099987;
    public static int secondary_text_disabled_material_light = 2131099988;
    public static int selector_header_textcolor = 2131099989;
    public static int selector_pager_textcolor_ios = 2131099990;
    /**
     * The switch_thumb_ entries pair _dark and _light variants on consecutive values, 2131099991
     * to 2131099996. Their disabled, material and normal groups are in name order.
     */
    public static int switch_thumb_disabled_material_dark = 2131099991;
    public static int switch_thumb_disabled_material_light = 2131099992;
    public static int switch_thumb_material_dark = 2131099993;
    public static int switch_thumb_material_light = 2131099994;
    public static int switch_thumb_normal_material_dark = 2131099995;
    public static int switch_thumb_normal_material_light = 2131099996;
    public static int teal_200 = 2131099997;
    public static int teal_700 = 2131099998;
    /**
     * These two show the step of one carrying on across a decimal carry, from 2131099999 to
     * 2131100000. The largest value, 2131100016, stays far below Integer.MAX_VALUE of 2147483647,
     * so the run does not overflow int.
     */
    public static int test_mtrl_calendar_day = 2131099999;
    public static int test_mtrl_calendar_day_selected = 2131100000;
    /**
     * The textColor_ names come before text_color (2131100008) because upper-case C sorts before
     * the underscore. That value checks out as 2131099648 + 360.
     */
    public static int textColor_actionsheet_msg = 2131100001;
    public static int textColor_actionsheet_title = 2131100002;
    public static int textColor_alert_button_cancel = 2131100003;
    public static int textColor_alert_button_destructive = 2131100004;
    public static int textColor_alert_button_others = 2131100005;
    public static int textColor_alert_msg = 2131100006;
    public static int textColor_alert_title = 2131100007;
    public static int text_color = 2131100008;
    public static int tooltip_background_dark = 2131100009;
    public static int tooltip_background_light = 2131100010;
    public static int transparent = 2131100011;
    /**
     * The viewfinder_ entries at 2131100012 to 2131100015 share part of their names with the
     * scankit_viewfinder_ group. They are still separate fields with separate values, so reading
     * one does not give the other.
     */
    public static int viewfinder_border = 2131100012;
    public static int viewfinder_laser = 2131100013;
    public static int viewfinder_line = 2131100014;
    public static int viewfinder_mask = 2131100015;
    /**
     * white closes the table at 2131100016, which is 2131099648 + 368. Counting positions from
     * zero, that means 369 fields. A field added after white keeps the ascending run only if it
     * holds 2131100017 and its name sorts after white.
     */
    public static int white = 2131100016;
}
