/*
 * Maps each drawable name to a fixed int, so other code can refer to an image or shape by a named
 * field rather than a raw number. The class has no methods and no instances; every value is a
 * public static field read as DrawableIds.name and shared by the whole process. Fields are
 * declared in character-code order of their names, and the values rise strictly in that same
 * order. Because no field is final, every read happens at run time, and a write anywhere changes
 * the value seen by all later readers.
 */
package app.res5;

/**
 * Being abstract with no abstract members, the class cannot be created with new but can still be
 * extended. It serves only as a namespace for static fields. Because the fields are not final,
 * Java does not treat them as constant expressions. A caller therefore cannot use them as case
 * labels in a switch and must compare them with if or equals chains. The compiler also does not
 * copy their values into calling classes; each access reads the current field value.
 */
public abstract class DrawableIds {
    /**
     * All values are positive and below Integer.MAX_VALUE: the largest, 2131231456 on the last
     * field, leaves room within the 2147483647 limit, so no value wraps negative. The values rise
     * strictly from top to bottom, which makes every value distinct. Any two names therefore give
     * different ints, so the values are safe to use as keys in a map or set without collisions.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230727;
    /**
     * The abc_ fields run from 2131230727 to 2131230805 with no skipped value. That is 79
     * consecutive ints for 79 fields. Adding one or renaming one so that it sorts elsewhere would
     * shift this run and break that count.
     */
    public static int abc_action_bar_item_background_material = 2131230728;
    public static int abc_btn_borderless_material = 2131230729;
    public static int abc_btn_check_material = 2131230730;
    public static int abc_btn_check_material_anim = 2131230731;
    public static int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static int abc_btn_colored_material = 2131230734;
    public static int abc_btn_default_mtrl_shape = 2131230735;
    public static int abc_btn_radio_material = 2131230736;
    public static int abc_btn_radio_material_anim = 2131230737;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static int abc_cab_background_internal_bg = 2131230742;
    public static int abc_cab_background_top_material = 2131230743;
    public static int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static int abc_control_background_material = 2131230745;
    public static int abc_dialog_material_background = 2131230746;
    public static int abc_edit_text_material = 2131230747;
    public static int abc_ic_ab_back_material = 2131230748;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static int abc_ic_clear_material = 2131230750;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static int abc_ic_go_search_api_material = 2131230752;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static int abc_ic_menu_overflow_material = 2131230755;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static int abc_ic_search_api_material = 2131230759;
    public static int abc_ic_voice_search_api_material = 2131230760;
    public static int abc_item_background_holo_dark = 2131230761;
    public static int abc_item_background_holo_light = 2131230762;
    public static int abc_list_divider_material = 2131230763;
    public static int abc_list_divider_mtrl_alpha = 2131230764;
    public static int abc_list_focused_holo = 2131230765;
    public static int abc_list_longpressed_holo = 2131230766;
    public static int abc_list_pressed_holo_dark = 2131230767;
    public static int abc_list_pressed_holo_light = 2131230768;
    public static int abc_list_selector_background_transition_holo_dark = 2131230769;
    public static int abc_list_selector_background_transition_holo_light = 2131230770;
    public static int abc_list_selector_disabled_holo_dark = 2131230771;
    public static int abc_list_selector_disabled_holo_light = 2131230772;
    public static int abc_list_selector_holo_dark = 2131230773;
    public static int abc_list_selector_holo_light = 2131230774;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230775;
    public static int abc_popup_background_mtrl_mult = 2131230776;
    public static int abc_ratingbar_indicator_material = 2131230777;
    public static int abc_ratingbar_material = 2131230778;
    public static int abc_ratingbar_small_material = 2131230779;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131230780;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;
    public static int abc_scrubber_primary_mtrl_alpha = 2131230783;
    public static int abc_scrubber_track_mtrl_alpha = 2131230784;
    public static int abc_seekbar_thumb_material = 2131230785;
    public static int abc_seekbar_tick_mark_material = 2131230786;
    public static int abc_seekbar_track_material = 2131230787;
    public static int abc_spinner_mtrl_am_alpha = 2131230788;
    public static int abc_spinner_textfield_background_material = 2131230789;
    public static int abc_star_black_48dp = 2131230790;
    public static int abc_star_half_black_48dp = 2131230791;
    public static int abc_switch_thumb_material = 2131230792;
    public static int abc_switch_track_mtrl_alpha = 2131230793;
    public static int abc_tab_indicator_material = 2131230794;
    public static int abc_tab_indicator_mtrl_alpha = 2131230795;
    public static int abc_text_cursor_material = 2131230796;
    public static int abc_text_select_handle_left_mtrl = 2131230797;
    public static int abc_text_select_handle_middle_mtrl = 2131230798;
    public static int abc_text_select_handle_right_mtrl = 2131230799;
    public static int abc_textfield_activated_mtrl_alpha = 2131230800;
    public static int abc_textfield_default_mtrl_alpha = 2131230801;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230802;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230803;
    public static int abc_textfield_search_material = 2131230804;
    public static int abc_vector_test = 2131230805;
    /**
     * The consecutive run continues past the abc_ group. agree_select is 2131230806, one more than
     * abc_vector_test at 2131230805. It goes on through background_splash_en at 2131230813.
     */
    public static int agree_select = 2131230806;
    public static int agree_unselect = 2131230807;
    public static int animated_rotate_loading = 2131230808;
    public static int app_icon = 2131230809;
    public static int avd_hide_password = 2131230810;
    public static int avd_show_password = 2131230811;
    public static int background_splash = 2131230812;
    public static int background_splash_en = 2131230813;
    /**
     * The values jump here from 2131230813 to 2131230832, skipping 18 ints. Gaps like this recur
     * throughout the table. The value of one field therefore cannot be computed from its
     * neighbour's, and each field has to be read by name.
     */
    public static int bg_actionsheet_cancel = 2131230832;
    public static int bg_actionsheet_header = 2131230833;
    public static int bg_alertbutton_bottom = 2131230834;
    public static int bg_alertbutton_left = 2131230835;
    public static int bg_alertbutton_none = 2131230836;
    public static int bg_alertbutton_right = 2131230837;
    public static int bg_alertview_alert = 2131230838;
    /**
     * The 16 biaoqiancaizhi_ fields take the consecutive values 2131230839 through 2131230854,
     * since 854 minus 839 plus one is 16. Their order follows the characters of the names: the
     * left_ entries sort after kangziwaixianxing because 'l' comes after 'k'. They sort before
     * naimocaxing because 'l' comes before 'n'.
     */
    public static int biaoqiancaizhi_fangshuixing = 2131230839;
    public static int biaoqiancaizhi_fangsixing = 2131230840;
    public static int biaoqiancaizhi_fangyouxing = 2131230841;
    public static int biaoqiancaizhi_kangziwaixianxing = 2131230842;
    public static int biaoqiancaizhi_left_fangshuixing = 2131230843;
    public static int biaoqiancaizhi_left_fangsixing = 2131230844;
    public static int biaoqiancaizhi_left_fangyouxing = 2131230845;
    public static int biaoqiancaizhi_left_kangziwaixianxing = 2131230846;
    public static int biaoqiancaizhi_left_naimocaxing = 2131230847;
    public static int biaoqiancaizhi_left_shiyongwendu = 2131230848;
    public static int biaoqiancaizhi_left_zhantielaoguxing = 2131230849;
    public static int biaoqiancaizhi_naimocaxing = 2131230850;
    public static int biaoqiancaizhi_selected = 2131230851;
    public static int biaoqiancaizhi_shiyongwendu = 2131230852;
    public static int biaoqiancaizhi_xingneng = 2131230853;
    public static int biaoqiancaizhi_zhantielaoguxing = 2131230854;
    /**
     * The three bluetooth_ values, 2131230855 to 2131230857, are consecutive.
     * btn_checkbox_checked_mtrl then starts at 2131230859, skipping 2131230858.
     */
    public static int bluetooth_connected = 2131230855;
    public static int bluetooth_connecting = 2131230856;
    public static int bluetooth_disconnected = 2131230857;
    public static int btn_checkbox_checked_mtrl = 2131230859;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230860;
    public static int btn_checkbox_unchecked_mtrl = 2131230861;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230862;
    public static int btn_radio_off_mtrl = 2131230863;
    public static int btn_radio_off_to_on_mtrl_animation = 2131230864;
    public static int btn_radio_on_mtrl = 2131230865;
    public static int btn_radio_on_to_off_mtrl_animation = 2131230866;
    /**
     * busy_00 through busy_11 are twelve consecutive values, 2131230867 to 2131230878. busy_00
     * plus n equals busy_n for n from 0 to 11; for example, 2131230867 plus 5 gives 2131230872,
     * which is busy_05. This holds only while the run stays unbroken. busy_animation follows at
     * 2131230879 because "busy_a" sorts after every "busy_" name that continues with a digit.
     */
    public static int busy_00 = 2131230867;
    public static int busy_01 = 2131230868;
    public static int busy_02 = 2131230869;
    public static int busy_03 = 2131230870;
    public static int busy_04 = 2131230871;
    public static int busy_05 = 2131230872;
    public static int busy_06 = 2131230873;
    public static int busy_07 = 2131230874;
    public static int busy_08 = 2131230875;
    public static int busy_09 = 2131230876;
    public static int busy_10 = 2131230877;
    public static int busy_11 = 2131230878;
    public static int busy_animation = 2131230879;
    public static int button_add_normal = 2131230880;
    public static int button_add_pressed = 2131230881;
    public static int button_data_select = 2131230882;
    public static int button_data_unselect = 2131230883;
    public static int button_subtract_normal = 2131230884;
    public static int button_subtract_pressed = 2131230885;
    /**
     * The values skip from 2131230885 on button_subtract_pressed to 2131230905 here, a gap of 19
     * ints.
     */
    public static int choose_template_normal = 2131230905;
    public static int choose_template_selected = 2131230906;
    public static int clear_all = 2131230907;
    public static int design_fab_background = 2131230942;
    public static int design_ic_visibility = 2131230943;
    public static int design_ic_visibility_off = 2131230944;
    public static int design_password_eye = 2131230945;
    public static int design_snackbar_background = 2131230946;
    public static int divider_horizontal_dark = 2131230947;
    public static int divider_horizontal_light = 2131230948;
    public static int divider_vertical_dark = 2131230949;
    public static int divider_vertical_light = 2131230950;
    public static int edit_add_max = 2131230953;
    public static int edit_add_normal = 2131230954;
    public static int edit_minus_min = 2131230965;
    public static int edit_minus_normal = 2131230966;
    /**
     * The file_ values are not consecutive. file_csv is 2131230986, file_netdata is 2131230993 and
     * file_pdf is 2131230995. Only file_xls and file_xlsx, at 2131231003 and 2131231004, are
     * adjacent.
     */
    public static int file_csv = 2131230986;
    public static int file_netdata = 2131230993;
    public static int file_pdf = 2131230995;
    public static int file_xls = 2131231003;
    public static int file_xlsx = 2131231004;
    public static int ic_call_answer = 2131231012;
    public static int ic_call_answer_low = 2131231013;
    public static int ic_call_answer_video = 2131231014;
    public static int ic_call_answer_video_low = 2131231015;
    public static int ic_call_decline = 2131231016;
    public static int ic_call_decline_low = 2131231017;
    public static int ic_clock_black_24dp = 2131231018;
    public static int ic_keyboard_black_24dp = 2131231019;
    public static int ic_launcher_background = 2131231020;
    public static int ic_launcher_foreground = 2131231021;
    public static int ic_mtrl_checked_circle = 2131231022;
    public static int ic_mtrl_chip_checked_black = 2131231023;
    public static int ic_mtrl_chip_checked_circle = 2131231024;
    public static int ic_mtrl_chip_close_circle = 2131231025;
    /**
     * ic_ names sort before icon_ names because the '_' in "ic_" has a lower character code than
     * the 'o' in "ico". That puts ic_mtrl_chip_close_circle at 2131231025 directly before
     * icon_action_scan at 2131231026.
     */
    public static int icon_action_scan = 2131231026;
    public static int icon_cancel = 2131231028;
    public static int icon_checked = 2131231029;
    public static int icon_checked_normal = 2131231030;
    public static int icon_checked_pressed = 2131231031;
    public static int icon_edit_delete = 2131231032;
    public static int icon_edit_delete_pressed = 2131231033;
    public static int icon_listview_normal_end = 2131231035;
    public static int icon_load_bg = 2131231036;
    public static int icon_loading = 2131231037;
    public static int icon_next = 2131231038;
    public static int icon_page_left = 2131231039;
    public static int icon_page_right = 2131231040;
    public static int icon_prev = 2131231042;
    public static int icon_refresh = 2131231043;
    public static int icon_search = 2131231044;
    public static int icon_switcher_off = 2131231045;
    public static int icon_switcher_on = 2131231046;
    public static int icon_title_back = 2131231048;
    public static int icon_unchecked = 2131231049;
    public static int icon_unchecked_normal = 2131231050;
    public static int icon_unchecked_pressed = 2131231051;
    public static int image_preview_download = 2131231052;
    /**
     * invisible is 2131231072, and its counterpart visible is the last field at 2131231456. Their
     * distance in the table comes only from name order, not from any pairing between them.
     */
    public static int invisible = 2131231072;
    public static int label_editor_child_lock = 2131231076;
    public static int label_null_image = 2131231086;
    public static int list_null = 2131231094;
    public static int material_cursor_drawable = 2131231120;
    public static int material_ic_calendar_black_24dp = 2131231121;
    public static int material_ic_clear_black_24dp = 2131231122;
    public static int material_ic_edit_black_24dp = 2131231123;
    public static int material_ic_keyboard_arrow_left_black_24dp = 2131231124;
    public static int material_ic_keyboard_arrow_next_black_24dp = 2131231125;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231126;
    public static int material_ic_keyboard_arrow_right_black_24dp = 2131231127;
    public static int material_ic_menu_arrow_down_black_24dp = 2131231128;
    public static int material_ic_menu_arrow_up_black_24dp = 2131231129;
    public static int modifier_horizontal = 2131231132;
    public static int modifier_vertical = 2131231133;
    public static int mtrl_dialog_background = 2131231134;
    public static int mtrl_dropdown_arrow = 2131231135;
    public static int mtrl_ic_arrow_drop_down = 2131231136;
    public static int mtrl_ic_arrow_drop_up = 2131231137;
    public static int mtrl_ic_cancel = 2131231138;
    public static int mtrl_ic_error = 2131231139;
    public static int mtrl_navigation_bar_item_background = 2131231140;
    public static int mtrl_popupmenu_background = 2131231141;
    public static int mtrl_popupmenu_background_dark = 2131231142;
    public static int mtrl_tabs_default_indicator = 2131231143;
    public static int my_seekbar_style = 2131231144;
    public static int my_seekbar_thumb_normal = 2131231145;
    public static int my_seekbar_thumb_style = 2131231146;
    public static int navigation_empty_icon = 2131231163;
    public static int nothing = 2131231164;
    public static int notification_action_background = 2131231165;
    public static int notification_bg = 2131231166;
    public static int notification_bg_low = 2131231167;
    public static int notification_bg_low_normal = 2131231168;
    public static int notification_bg_low_pressed = 2131231169;
    public static int notification_bg_normal = 2131231170;
    public static int notification_bg_normal_pressed = 2131231171;
    public static int notification_icon_background = 2131231172;
    public static int notification_oversize_large_icon_bg = 2131231173;
    public static int notification_template_icon_bg = 2131231174;
    public static int notification_template_icon_low_bg = 2131231175;
    public static int notification_tile_bg = 2131231176;
    public static int notify_panel_notification_icon_bg = 2131231177;
    /**
     * The four orientation_ values, 2131231181 to 2131231184, are consecutive. They are listed
     * left90, normal, right90, rotate180 because that is their character order, not an order of
     * rotation.
     */
    public static int orientation_left90 = 2131231181;
    public static int orientation_normal = 2131231182;
    public static int orientation_right90 = 2131231183;
    public static int orientation_rotate180 = 2131231184;
    public static int print_fenye_112233 = 2131231186;
    public static int print_fenye_123123 = 2131231187;
    public static int print_progressbar = 2131231193;
    public static int print_progressbar_bg = 2131231194;
    public static int printer_ble = 2131231196;
    public static int printer_ble_green = 2131231197;
    public static int printer_ble_red = 2131231198;
    public static int printer_charging = 2131231199;
    public static int printer_light = 2131231201;
    public static int printer_not_connect = 2131231202;
    public static int printer_power = 2131231203;
    /**
     * printer_power_0 through printer_power_4 are the consecutive values 2131231204 to 2131231208.
     * The unsuffixed printer_power sits just before them at 2131231203. Therefore printer_power_0
     * plus a level from 0 to 4 gives that level's field; for example, level 3 gives 2131231207.
     */
    public static int printer_power_0 = 2131231204;
    public static int printer_power_1 = 2131231205;
    public static int printer_power_2 = 2131231206;
    public static int printer_power_3 = 2131231207;
    public static int printer_power_4 = 2131231208;
    /**
     * printer_rssi_0 through printer_rssi_5 are six consecutive values, 2131231210 to 2131231215.
     * The value 2131231209, between printer_power_4 and this run, is not used by any field here.
     * So printer_power_0 plus 5 does not reach printer_rssi_0.
     */
    public static int printer_rssi_0 = 2131231210;
    public static int printer_rssi_1 = 2131231211;
    public static int printer_rssi_2 = 2131231212;
    public static int printer_rssi_3 = 2131231213;
    public static int printer_rssi_4 = 2131231214;
    public static int printer_rssi_5 = 2131231215;
    public static int printer_wifi = 2131231217;
    /**
     * printet_ble_orange sorts after printer_wifi because 't' follows 'r' at the sixth character.
     * It therefore takes the next value, 2131231218, rather than sitting with the other
     * printer_ble entries.
     */
    public static int printet_ble_orange = 2131231218;
    public static int refresh = 2131231265;
    public static int round_corner_border_button = 2131231270;
    public static int round_corner_border_search = 2131231276;
    /**
     * A trailing digit sorts before an underscore, because '1' has a lower character code than
     * '_'. That places search1 at 2131231277, between round_corner_border_search and
     * search_basecolor. The same rule places shape_round_rectangle4 before
     * shape_round_rectangle_all.
     */
    public static int round_corner_border_search1 = 2131231277;
    public static int round_corner_border_search_basecolor = 2131231278;
    public static int round_corner_border_text = 2131231281;
    public static int round_edittext = 2131231282;
    public static int search = 2131231326;
    public static int seekbar_bg = 2131231328;
    public static int seekbar_progress = 2131231329;
    public static int selector_button_add = 2131231330;
    public static int selector_button_subtract = 2131231331;
    public static int selector_check_box = 2131231332;
    public static int selector_check_state = 2131231333;
    public static int selector_header_bg = 2131231334;
    public static int selector_listitem_bg = 2131231336;
    public static int selector_pickerview_btn = 2131231337;
    public static int selector_search = 2131231339;
    public static int selector_template = 2131231340;
    public static int selector_toolbar_bg = 2131231341;
    public static int shape_choose_template_cancel = 2131231359;
    public static int shape_choose_template_download = 2131231360;
    public static int shape_connect_button = 2131231361;
    public static int shape_dialog = 2131231362;
    public static int shape_dialog_agreement = 2131231363;
    public static int shape_dialog_bg = 2131231364;
    public static int shape_dialog_choose_template = 2131231366;
    public static int shape_dialog_course = 2131231367;
    public static int shape_dialog_title = 2131231368;
    public static int shape_download_image = 2131231369;
    public static int shape_edit_text = 2131231370;
    public static int shape_header_checked = 2131231371;
    public static int shape_header_normal = 2131231372;
    public static int shape_header_pressed = 2131231373;
    public static int shape_listview_bg = 2131231375;
    public static int shape_printer_search = 2131231377;
    public static int shape_printer_tabbar = 2131231378;
    public static int shape_rect_bottom = 2131231379;
    public static int shape_rect_button = 2131231380;
    public static int shape_rect_top = 2131231382;
    public static int shape_round_base_color_18 = 2131231383;
    public static int shape_round_line = 2131231390;
    public static int shape_round_rectangle = 2131231391;
    public static int shape_round_rectangle1 = 2131231392;
    public static int shape_round_rectangle2 = 2131231393;
    public static int shape_round_rectangle3 = 2131231394;
    public static int shape_round_rectangle4 = 2131231395;
    public static int shape_round_rectangle_all = 2131231397;
    public static int shape_round_rectangle_black = 2131231398;
    public static int shape_round_rectangle_bottom = 2131231399;
    public static int shape_round_rectangle_none = 2131231411;
    public static int shape_round_rectangle_top = 2131231413;
    public static int shape_round_rectangle_white_12 = 2131231419;
    public static int shape_search_bg = 2131231421;
    public static int shape_stream_layout_text = 2131231422;
    public static int shape_title_opt_pressed = 2131231423;
    /**
     * share_circle_button follows every shape_ field because "shar" sorts after "shap". It takes
     * 2131231424, right after shape_title_opt_pressed at 2131231423.
     */
    public static int share_circle_button = 2131231424;
    public static int signature_paint_width = 2131231428;
    public static int signature_redo = 2131231429;
    public static int signature_undo = 2131231430;
    public static int test_custom_background = 2131231436;
    public static int theme_background = 2131231439;
    public static int toast_background = 2131231440;
    public static int tool_move_down = 2131231441;
    public static int tool_move_left = 2131231442;
    public static int tool_move_right = 2131231443;
    /**
     * tool_move_ entries sort ahead of toolbar_icon_ entries because '_' has a lower character
     * code than 'b'. That makes 2131231444 and 2131231445 adjacent across the two prefixes. The
     * run then continues through tooltip_frame_light and triangle_select to 2131231453.
     */
    public static int tool_move_up = 2131231444;
    public static int toolbar_icon_back = 2131231445;
    public static int toolbar_icon_close = 2131231446;
    public static int toolbar_icon_delete = 2131231447;
    public static int toolbar_icon_more = 2131231448;
    public static int toolbar_icon_new = 2131231449;
    public static int toolbar_icon_print = 2131231450;
    public static int tooltip_frame_dark = 2131231451;
    public static int tooltip_frame_light = 2131231452;
    public static int triangle_select = 2131231453;
    /**
     * visible is the last and largest value, 2131231456, reached after a gap that skips 2131231454
     * and 2131231455. A new field whose name sorts after "visible" would fit the existing order
     * only with a value above this one.
     */
    public static int visible = 2131231456;
}
