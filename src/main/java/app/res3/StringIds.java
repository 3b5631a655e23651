/*
 * Holds a flat table of named int values, one public static field per name and no methods, so
 * callers read a value as StringIds.SomeName. Each value comes from its initializer when the class
 * is first initialized. None of the fields is final, so any code with access can overwrite one,
 * and every later read sees the new number. The fields are listed in character-code order of their
 * names, and the numbers rise strictly in that same order, so no two fields share a value. Runs of
 * consecutive numbers are broken by gaps, so no value can be found by adding an offset to another.
 */
package app.res3;

/**
 * Declared abstract with no abstract members, so new StringIds() does not compile and the class
 * serves only as a holder of static fields; a subclass could still be written, but static fields
 * are not copied into subclasses, so it would read and write these same fields.
 */
public abstract class StringIds {
    /**
     * Lowest value in the class, 2131755008. The DzCommon entries from here through
     * DzCommon_welcome use every number up to 2131755205, so 198 names take 198 consecutive values
     * with no gap. This name has three m's and sorts ahead of the DzCommon_ names because m comes
     * before o.
     */
    public static int DzCommmon_text_for_support_verification_code = 2131755008;
    /**
     * Because the fields are not final, they are not compile-time constants: the Java compiler
     * does not copy 2131755009 into calling code, each use reads the field at run time, and a name
     * such as this one cannot appear as a case label in a switch statement.
     */
    public static int DzCommon_about_us = 2131755009;
    /**
     * Reading any field from other code first triggers initialization of the class, so each field
     * already holds its listed value when read; the order of the initializers does not matter,
     * because none of them refers to another field.
     */
    public static int DzCommon_actual_language = 2131755010;
    public static int DzCommon_address = 2131755011;
    public static int DzCommon_album = 2131755012;
    public static int DzCommon_app_path = 2131755013;
    public static int DzCommon_attributes = 2131755014;
    /**
     * Capital letters sort before lower-case ones in the order used here, so autoCommit_format
     * comes before available even though both start with a; the values follow the same order,
     * 2131755015 and then 2131755016.
     */
    public static int DzCommon_autoCommit_format = 2131755015;
    public static int DzCommon_available = 2131755016;
    public static int DzCommon_back = 2131755017;
    public static int DzCommon_cancel = 2131755018;
    public static int DzCommon_cancel_cancel = 2131755019;
    public static int DzCommon_changeLanguage_restartApp = 2131755020;
    public static int DzCommon_company_address = 2131755021;
    /**
     * Whatever the name suggests, this field holds only the int 2131755022, just like its
     * neighbours; the same is true of the _height and _width names beside it, which hold
     * 2131755023 and 2131755026, not sizes.
     */
    public static int DzCommon_config_agreement_gravity = 2131755022;
    public static int DzCommon_config_agreement_height = 2131755023;
    public static int DzCommon_config_agreement_privacy = 2131755024;
    public static int DzCommon_config_agreement_user = 2131755025;
    public static int DzCommon_config_agreement_width = 2131755026;
    public static int DzCommon_confirm = 2131755027;
    public static int DzCommon_connect = 2131755028;
    public static int DzCommon_connected = 2131755029;
    public static int DzCommon_contact_us = 2131755030;
    public static int DzCommon_custom = 2131755031;
    public static int DzCommon_data_not_found_data_column = 2131755032;
    public static int DzCommon_dateOffset = 2131755033;
    public static int DzCommon_debuggable = 2131755034;
    public static int DzCommon_delete = 2131755035;
    public static int DzCommon_edit = 2131755036;
    public static int DzCommon_email = 2131755037;
    public static int DzCommon_email_shown_name = 2131755038;
    public static int DzCommon_enable = 2131755039;
    public static int DzCommon_enter = 2131755040;
    public static int DzCommon_evaluation_feedback = 2131755041;
    public static int DzCommon_finish_all_activiyt_exit_process = 2131755042;
    public static int DzCommon_fix = 2131755043;
    public static int DzCommon_goto_update = 2131755044;
    public static int DzCommon_help = 2131755045;
    public static int DzCommon_home = 2131755046;
    public static int DzCommon_hour = 2131755047;
    public static int DzCommon_hourOffset = 2131755048;
    public static int DzCommon_i_know = 2131755049;
    public static int DzCommon_image_save_success = 2131755050;
    public static int DzCommon_image_save_wrong = 2131755051;
    public static int DzCommon_item_connect_time = 2131755052;
    /**
     * The fourteen upper-case DzCommon_language names run from 2131755053 to 2131755066 and sort
     * ahead of DzCommon_language_auto at 2131755067, because every capital letter comes before
     * lower-case a in character-code order.
     */
    public static int DzCommon_language_ENGLISH = 2131755053;
    public static int DzCommon_language_FRANCE = 2131755054;
    public static int DzCommon_language_GERMAN = 2131755055;
    public static int DzCommon_language_ITALIAN = 2131755056;
    public static int DzCommon_language_JAPANESE = 2131755057;
    public static int DzCommon_language_KOREAN = 2131755058;
    public static int DzCommon_language_NEDERLANDS = 2131755059;
    public static int DzCommon_language_NORWAY = 2131755060;
    public static int DzCommon_language_PORTUGAL = 2131755061;
    public static int DzCommon_language_RUSSIA = 2131755062;
    public static int DzCommon_language_SIMPLIFIED_CHINESE = 2131755063;
    public static int DzCommon_language_SPANISH = 2131755064;
    public static int DzCommon_language_TRADITIONAL_CHINESE = 2131755065;
    public static int DzCommon_language_VIETNAM = 2131755066;
    public static int DzCommon_language_auto = 2131755067;
    public static int DzCommon_message = 2131755068;
    public static int DzCommon_message_no_permission_call_phone = 2131755069;
    public static int DzCommon_message_no_permission_internet = 2131755070;
    public static int DzCommon_message_no_permission_write_read = 2131755071;
    public static int DzCommon_message_not_enable_location = 2131755072;
    public static int DzCommon_minute = 2131755073;
    public static int DzCommon_minuteOffset = 2131755074;
    public static int DzCommon_modify = 2131755075;
    public static int DzCommon_more = 2131755076;
    public static int DzCommon_move = 2131755077;
    public static int DzCommon_new = 2131755078;
    public static int DzCommon_new_create = 2131755079;
    public static int DzCommon_next = 2131755080;
    public static int DzCommon_nick_name = 2131755081;
    public static int DzCommon_no_found = 2131755082;
    public static int DzCommon_no_network = 2131755083;
    public static int DzCommon_none = 2131755084;
    public static int DzCommon_not_disturb = 2131755085;
    public static int DzCommon_not_enabled = 2131755086;
    public static int DzCommon_not_recognized_enter_manually = 2131755087;
    public static int DzCommon_not_save = 2131755088;
    public static int DzCommon_offical_website = 2131755089;
    /**
     * Numbered names sort by their final digit, so old_path1, old_path2 and old_path3 take
     * 2131755090, 2131755091 and 2131755092 in that order; each step is exactly one only because
     * no other name sorts between them.
     */
    public static int DzCommon_old_path1 = 2131755090;
    public static int DzCommon_old_path2 = 2131755091;
    public static int DzCommon_old_path3 = 2131755092;
    public static int DzCommon_open = 2131755093;
    public static int DzCommon_optimization = 2131755094;
    public static int DzCommon_other = 2131755095;
    public static int DzCommon_page = 2131755096;
    public static int DzCommon_parsed_nothing = 2131755097;
    public static int DzCommon_permission_call_phone = 2131755098;
    public static int DzCommon_permission_external_storage = 2131755099;
    public static int DzCommon_permission_nearby_device = 2131755100;
    public static int DzCommon_permission_network_state = 2131755101;
    public static int DzCommon_permission_read_media_images = 2131755102;
    public static int DzCommon_permission_tip_bluetooth_scan = 2131755103;
    public static int DzCommon_permission_tip_blutooth = 2131755104;
    public static int DzCommon_permission_tip_call_phone = 2131755105;
    public static int DzCommon_permission_tip_camera = 2131755106;
    public static int DzCommon_permission_tip_location = 2131755107;
    public static int DzCommon_permission_tip_photo = 2131755108;
    public static int DzCommon_permission_tip_read_external_storage = 2131755109;
    public static int DzCommon_permission_tip_record_audio = 2131755110;
    public static int DzCommon_permission_tip_title = 2131755111;
    public static int DzCommon_permission_wake_lock = 2131755112;
    public static int DzCommon_phone = 2131755113;
    public static int DzCommon_photo = 2131755114;
    public static int DzCommon_pleaseInputSomething = 2131755115;
    public static int DzCommon_position = 2131755116;
    public static int DzCommon_previous = 2131755117;
    public static int DzCommon_print = 2131755118;
    public static int DzCommon_printer_btn_search_again = 2131755119;
    public static int DzCommon_printer_default_dpi = 2131755120;
    public static int DzCommon_printer_default_width = 2131755121;
    public static int DzCommon_printer_disconnect = 2131755122;
    public static int DzCommon_printer_empty_no_printer = 2131755123;
    public static int DzCommon_printer_more_information = 2131755124;
    public static int DzCommon_printer_signal = 2131755125;
    public static int DzCommon_printer_signal_good = 2131755126;
    public static int DzCommon_printer_signal_jiaoruo = 2131755127;
    public static int DzCommon_printer_signal_yiban = 2131755128;
    /**
     * The DzCommon_privacy names fill 2131755129 through 2131755164 without a gap: 36 values for
     * 36 names. Each initializer is a literal, so removing or renaming one field here leaves every
     * other value as it is.
     */
    public static int DzCommon_privacy_app_permission = 2131755129;
    public static int DzCommon_privacy_bluetooth = 2131755130;
    public static int DzCommon_privacy_btn_open_bluetooth_function = 2131755131;
    public static int DzCommon_privacy_btn_open_bluetooth_permission = 2131755132;
    public static int DzCommon_privacy_btn_open_bluetooth_permission_function = 2131755133;
    public static int DzCommon_privacy_btn_open_bluetooth_scan_permission = 2131755134;
    public static int DzCommon_privacy_btn_open_location_function = 2131755135;
    public static int DzCommon_privacy_btn_open_location_permission = 2131755136;
    public static int DzCommon_privacy_btn_open_wlan = 2131755137;
    public static int DzCommon_privacy_camera = 2131755138;
    public static int DzCommon_privacy_device_not_have_bluetooth = 2131755139;
    public static int DzCommon_privacy_location = 2131755140;
    public static int DzCommon_privacy_microphone = 2131755141;
    public static int DzCommon_privacy_network = 2131755142;
    public static int DzCommon_privacy_not_album_permission_for_photo = 2131755143;
    public static int DzCommon_privacy_not_asr_permission_for_asr = 2131755144;
    public static int DzCommon_privacy_not_bluetooth_permission_for_use_priter = 2131755145;
    public static int DzCommon_privacy_not_btpermission_has_wifipermission_search_printer = 2131755146;
    public static int DzCommon_privacy_not_camera_permission_for_camera = 2131755147;
    public static int DzCommon_privacy_not_camera_permission_for_ocr = 2131755148;
    public static int DzCommon_privacy_not_camera_permission_for_scan_code = 2131755149;
    public static int DzCommon_privacy_not_enable_bluetooth_for_use_printer = 2131755150;
    public static int DzCommon_privacy_not_enable_location_for_local_area_network2 = 2131755151;
    public static int DzCommon_privacy_not_enable_location_for_location = 2131755152;
    public static int DzCommon_privacy_not_enable_location_for_search_printer = 2131755153;
    public static int DzCommon_privacy_not_enable_wlan_for_search_printer = 2131755154;
    public static int DzCommon_privacy_not_local_area_network_for_local_area_network = 2131755155;
    public static int DzCommon_privacy_not_location_permission_for_local_area_network = 2131755156;
    public static int DzCommon_privacy_not_location_permission_for_location = 2131755157;
    public static int DzCommon_privacy_not_location_permission_for_search_printer = 2131755158;
    public static int DzCommon_privacy_not_microphone_permission_for_asr = 2131755159;
    public static int DzCommon_privacy_not_nearby_device_permission_for_use_priter = 2131755160;
    public static int DzCommon_privacy_photo = 2131755161;
    public static int DzCommon_privacy_policy = 2131755162;
    public static int DzCommon_privacy_policy_1 = 2131755163;
    public static int DzCommon_privacy_voice_recognition = 2131755164;
    public static int DzCommon_readWriteExternalStorage = 2131755165;
    public static int DzCommon_refresh = 2131755166;
    public static int DzCommon_replace = 2131755167;
    public static int DzCommon_restore_the_tutorial_status = 2131755168;
    public static int DzCommon_save = 2131755169;
    public static int DzCommon_save_as = 2131755170;
    public static int DzCommon_scan = 2131755171;
    public static int DzCommon_secondOffset = 2131755172;
    public static int DzCommon_select_all = 2131755173;
    /**
     * setTagKey_content comes before setting because capital T (84) sorts before lower-case t
     * (116), giving 2131755174 and 2131755175; the mixed-case names follow the same single
     * ordering as the underscore names.
     */
    public static int DzCommon_setTagKey_content = 2131755174;
    public static int DzCommon_setting = 2131755175;
    public static int DzCommon_share = 2131755176;
    public static int DzCommon_sheet = 2131755177;
    /**
     * This name matches an Android method name, but it is still only a field holding 2131755178;
     * nothing in this class calls that method or any other.
     */
    public static int DzCommon_shouldShowRequestPermissionRationale = 2131755178;
    public static int DzCommon_shown_label_gap_type = 2131755179;
    public static int DzCommon_splash_agreement_content1 = 2131755180;
    public static int DzCommon_splash_agreement_content2 = 2131755181;
    public static int DzCommon_splash_agreement_content3 = 2131755182;
    public static int DzCommon_splash_agreement_content_custom = 2131755183;
    public static int DzCommon_start = 2131755184;
    public static int DzCommon_str_agree = 2131755185;
    public static int DzCommon_str_continue = 2131755186;
    public static int DzCommon_str_disagree = 2131755187;
    public static int DzCommon_str_index = 2131755188;
    public static int DzCommon_supportlocale_equalstype = 2131755189;
    public static int DzCommon_supportlocale_names = 2131755190;
    public static int DzCommon_today = 2131755191;
    public static int DzCommon_touch_light_off = 2131755192;
    public static int DzCommon_touch_light_up = 2131755193;
    public static int DzCommon_tutorial = 2131755194;
    public static int DzCommon_unavailable = 2131755195;
    public static int DzCommon_uncaughtExceptionDetail = 2131755196;
    public static int DzCommon_uncaughtExceptionMessage = 2131755197;
    public static int DzCommon_update = 2131755198;
    public static int DzCommon_update_content = 2131755199;
    public static int DzCommon_update_tip_content = 2131755200;
    public static int DzCommon_upload = 2131755201;
    public static int DzCommon_user_agreement = 2131755202;
    public static int DzCommon_user_agreement_1 = 2131755203;
    public static int DzCommon_view = 2131755204;
    /**
     * Last of the consecutive DzCommon run at 2131755205. The next field jumps to 2131755495, so
     * the 289 numbers from 2131755206 to 2131755494 belong to no field here.
     */
    public static int DzCommon_welcome = 2131755205;
    /**
     * From here the numbers are consecutive again across three groups of names: the 16 DzScanner
     * entries take 2131755495 to 2131755510, the 27 abc entries continue from 2131755511 to
     * 2131755537, and about_us_web_page_url takes 2131755538.
     */
    public static int DzScanner_dialog_choose_scan_result_ok = 2131755495;
    public static int DzScanner_dialog_choose_scan_result_retry_search = 2131755496;
    public static int DzScanner_dialog_choose_scan_result_stop_search = 2131755497;
    public static int DzScanner_msg_camera_framework_bug = 2131755498;
    public static int DzScanner_msg_decode_image_fail = 2131755499;
    public static int DzScanner_msg_file_not_exist = 2131755500;
    public static int DzScanner_press_to_light_off = 2131755501;
    public static int DzScanner_press_to_light_on = 2131755502;
    public static int DzScanner_scan_manual_input = 2131755503;
    public static int DzScanner_scan_manual_input_dialog_title = 2131755504;
    public static int DzScanner_scan_result_epc = 2131755505;
    public static int DzScanner_scan_result_tid = 2131755506;
    public static int DzScanner_scan_tip = 2131755507;
    public static int DzScanner_scan_title = 2131755508;
    public static int DzScanner_title_album = 2131755509;
    public static int DzScanner_title_decode_fail = 2131755510;
    /**
     * The abc names begin with a lower-case letter, so they sort after every name that begins with
     * a capital. That is why they follow DzScanner even though a comes before D in the alphabet.
     */
    public static int abc_action_bar_home_description = 2131755511;
    public static int abc_action_bar_up_description = 2131755512;
    public static int abc_action_menu_overflow_description = 2131755513;
    public static int abc_action_mode_done = 2131755514;
    public static int abc_activity_chooser_view_see_all = 2131755515;
    public static int abc_activitychooserview_choose_application = 2131755516;
    public static int abc_capital_off = 2131755517;
    public static int abc_capital_on = 2131755518;
    public static int abc_menu_alt_shortcut_label = 2131755519;
    public static int abc_menu_ctrl_shortcut_label = 2131755520;
    public static int abc_menu_delete_shortcut_label = 2131755521;
    public static int abc_menu_enter_shortcut_label = 2131755522;
    public static int abc_menu_function_shortcut_label = 2131755523;
    public static int abc_menu_meta_shortcut_label = 2131755524;
    public static int abc_menu_shift_shortcut_label = 2131755525;
    public static int abc_menu_space_shortcut_label = 2131755526;
    public static int abc_menu_sym_shortcut_label = 2131755527;
    public static int abc_prepend_shortcut_label = 2131755528;
    public static int abc_search_hint = 2131755529;
    public static int abc_searchview_description_clear = 2131755530;
    public static int abc_searchview_description_query = 2131755531;
    public static int abc_searchview_description_search = 2131755532;
    public static int abc_searchview_description_submit = 2131755533;
    public static int abc_searchview_description_voice = 2131755534;
    public static int abc_shareactionprovider_share_with = 2131755535;
    public static int abc_shareactionprovider_share_with_application = 2131755536;
    public static int abc_toolbar_collapse_description = 2131755537;
    /**
     * Like the other names ending in _url, this field holds the int 2131755538 and no address
     * text; the class stores only numbers.
     */
    public static int about_us_web_page_url = 2131755538;
    /**
     * After 2131755538 the value jumps by four, leaving 2131755539 to 2131755541 unused. Gaps of
     * this kind recur often below, for example 2131755546 to 2131755548 before app_name.
     */
    public static int agreement_register_web_page_url = 2131755542;
    public static int agreement_web_page_url = 2131755543;
    public static int agreement_web_page_url_en = 2131755544;
    public static int agreement_web_privacy_page_url = 2131755545;
    public static int app_name = 2131755549;
    public static int app_name_upload = 2131755550;
    public static int app_no = 2131755551;
    public static int appbar_scrolling_view_behavior = 2131755554;
    public static int bottom_sheet_behavior = 2131755558;
    public static int bottomsheet_action_expand_halfway = 2131755559;
    public static int call_notification_answer_action = 2131755560;
    public static int call_notification_answer_video_action = 2131755561;
    public static int call_notification_decline_action = 2131755562;
    public static int call_notification_hang_up_action = 2131755563;
    public static int call_notification_incoming_text = 2131755564;
    public static int call_notification_ongoing_text = 2131755565;
    public static int call_notification_screening_text = 2131755566;
    public static int character_counter_content_description = 2131755569;
    public static int character_counter_overflowed_content_description = 2131755570;
    public static int character_counter_pattern = 2131755571;
    public static int chip_text = 2131755572;
    public static int clear_text_end_icon_content_description = 2131755574;
    public static int contact_us_web_page_url = 2131755576;
    /**
     * dialog_cancel and DzCommon_cancel are separate fields with different values, 2131755581 and
     * 2131755018, so picking one name or the other gives a different number even though the names
     * read alike.
     */
    public static int dialog_cancel = 2131755581;
    public static int dialog_go_setting = 2131755582;
    public static int dz_help_url = 2131755583;
    /**
     * The dzview names begin with a lower-case d, so they sort and are numbered well after the
     * DzCommon names that begin with a capital D: 2131755596 here against 2131755205 for the last
     * DzCommon entry.
     */
    public static int dzview_about_us_copyright = 2131755596;
    public static int dzview_about_us_email = 2131755597;
    public static int dzview_about_us_phone = 2131755598;
    public static int dzview_about_us_site = 2131755599;
    public static int dzview_about_us_version = 2131755600;
    public static int dzview_agreement_user = 2131755601;
    public static int dzview_back_quit_toast = 2131755602;
    public static int dzview_beian = 2131755603;
    public static int dzview_check_update_url = 2131755604;
    public static int dzview_msg_check_update = 2131755605;
    public static int dzview_msg_downloading = 2131755606;
    public static int dzview_msg_error_requesthttp = 2131755607;
    public static int dzview_msg_no_update = 2131755608;
    public static int dzview_msg_no_wifi_info = 2131755609;
    public static int dzview_msg_not_open_network = 2131755610;
    public static int dzview_msg_update_info = 2131755611;
    public static int dzview_pickerview_day = 2131755612;
    public static int dzview_pickerview_hours = 2131755613;
    public static int dzview_pickerview_minutes = 2131755614;
    public static int dzview_pickerview_month = 2131755615;
    public static int dzview_pickerview_seconds = 2131755616;
    public static int dzview_pickerview_year = 2131755617;
    public static int dzview_prefer_iosstyle = 2131755618;
    public static int dzview_setTagKey_itemBase = 2131755619;
    /**
     * Despite delay in the name, 2131755620 is all this field holds; it is an int like every other
     * field here, not a length of time.
     */
    public static int dzview_show_busy_delay = 2131755620;
    public static int dzview_str_cancel_check = 2131755621;
    public static int dzview_str_cancel_download = 2131755622;
    public static int dzview_str_download_new = 2131755623;
    public static int dzview_title_check_update = 2131755624;
    public static int dzview_translucent_navigationbar = 2131755625;
    public static int dzview_translucent_statusbar = 2131755626;
    public static int dzview_update_apk_name = 2131755627;
    public static int dzview_version = 2131755628;
    public static int error_icon_content_description = 2131755636;
    public static int exposed_dropdown_menu_content_description = 2131755637;
    public static int fab_transformation_scrim_behavior = 2131755638;
    public static int fab_transformation_sheet_behavior = 2131755639;
    public static int hide_bottom_view_on_scroll_behavior = 2131755650;
    public static int icon_content_description = 2131755652;
    /**
     * isFirstStart sorts before item_value_empty because capital F (70) comes before t (116),
     * giving 2131755654 and 2131755655; the gap before it leaves 2131755653 unused.
     */
    public static int isFirstStart = 2131755654;
    public static int item_value_empty = 2131755655;
    public static int item_view_role_description = 2131755656;
    /**
     * The 20 material entries are consecutive from 2131755658 to 2131755677. Then 13 numbers,
     * 2131755678 to 2131755690, go unused before the mtrl entries begin.
     */
    public static int material_clock_display_divider = 2131755658;
    public static int material_clock_toggle_content_description = 2131755659;
    public static int material_hour_selection = 2131755660;
    public static int material_hour_suffix = 2131755661;
    public static int material_minute_selection = 2131755662;
    public static int material_minute_suffix = 2131755663;
    public static int material_motion_easing_accelerated = 2131755664;
    public static int material_motion_easing_decelerated = 2131755665;
    public static int material_motion_easing_emphasized = 2131755666;
    public static int material_motion_easing_linear = 2131755667;
    public static int material_motion_easing_standard = 2131755668;
    public static int material_slider_range_end = 2131755669;
    public static int material_slider_range_start = 2131755670;
    public static int material_timepicker_am = 2131755671;
    public static int material_timepicker_clock_mode_description = 2131755672;
    public static int material_timepicker_hour = 2131755673;
    public static int material_timepicker_minute = 2131755674;
    public static int material_timepicker_pm = 2131755675;
    public static int material_timepicker_select_time = 2131755676;
    public static int material_timepicker_text_input_mode_description = 2131755677;
    /**
     * The 35 mtrl entries fill 2131755691 to 2131755725 without a gap, making this the longest
     * unbroken run after the DzCommon block.
     */
    public static int mtrl_badge_numberless_content_description = 2131755691;
    public static int mtrl_chip_close_icon_content_description = 2131755692;
    public static int mtrl_exceed_max_badge_number_content_description = 2131755693;
    public static int mtrl_exceed_max_badge_number_suffix = 2131755694;
    public static int mtrl_picker_a11y_next_month = 2131755695;
    public static int mtrl_picker_a11y_prev_month = 2131755696;
    public static int mtrl_picker_announce_current_selection = 2131755697;
    public static int mtrl_picker_cancel = 2131755698;
    public static int mtrl_picker_confirm = 2131755699;
    public static int mtrl_picker_date_header_selected = 2131755700;
    public static int mtrl_picker_date_header_title = 2131755701;
    public static int mtrl_picker_date_header_unselected = 2131755702;
    public static int mtrl_picker_day_of_week_column_header = 2131755703;
    public static int mtrl_picker_invalid_format = 2131755704;
    public static int mtrl_picker_invalid_format_example = 2131755705;
    public static int mtrl_picker_invalid_format_use = 2131755706;
    public static int mtrl_picker_invalid_range = 2131755707;
    public static int mtrl_picker_navigate_to_year_description = 2131755708;
    public static int mtrl_picker_out_of_range = 2131755709;
    public static int mtrl_picker_range_header_only_end_selected = 2131755710;
    public static int mtrl_picker_range_header_only_start_selected = 2131755711;
    public static int mtrl_picker_range_header_selected = 2131755712;
    public static int mtrl_picker_range_header_title = 2131755713;
    public static int mtrl_picker_range_header_unselected = 2131755714;
    public static int mtrl_picker_save = 2131755715;
    public static int mtrl_picker_text_input_date_hint = 2131755716;
    public static int mtrl_picker_text_input_date_range_end_hint = 2131755717;
    public static int mtrl_picker_text_input_date_range_start_hint = 2131755718;
    public static int mtrl_picker_text_input_day_abbr = 2131755719;
    public static int mtrl_picker_text_input_month_abbr = 2131755720;
    public static int mtrl_picker_text_input_year_abbr = 2131755721;
    public static int mtrl_picker_toggle_to_calendar_input_mode = 2131755722;
    public static int mtrl_picker_toggle_to_day_selection = 2131755723;
    public static int mtrl_picker_toggle_to_text_input_mode = 2131755724;
    public static int mtrl_picker_toggle_to_year_selection = 2131755725;
    public static int networkkit_httpdns_domain = 2131755727;
    /**
     * noMapApplication comes before the no_ names below it because capital M (77) sorts before
     * underscore (95); the names are compared character by character, so case and punctuation
     * decide the position.
     */
    public static int noMapApplication = 2131755728;
    public static int no_qq_app = 2131755729;
    public static int no_wechat_app = 2131755730;
    public static int open_qq_failed = 2131755735;
    public static int open_wechat_failed = 2131755736;
    public static int password_toggle_content_description = 2131755738;
    public static int path_password_eye = 2131755739;
    public static int path_password_eye_mask_strike_through = 2131755740;
    public static int path_password_eye_mask_visible = 2131755741;
    public static int path_password_strike_through = 2131755742;
    public static int permission_dialog_info = 2131755743;
    public static int permission_dialog_title = 2131755744;
    public static int scankit_confirm = 2131755754;
    public static int scankit_light = 2131755755;
    public static int scankit_light_off = 2131755756;
    public static int scankit_no_code_tip = 2131755757;
    public static int scankit_scan_tip = 2131755758;
    public static int scankit_talkback_back = 2131755759;
    public static int scankit_talkback_photo = 2131755760;
    public static int scankit_title = 2131755761;
    public static int scankit_title_all = 2131755762;
    public static int scankit_title_all_level_two = 2131755763;
    public static int scankit_title_qr = 2131755764;
    public static int scankit_title_qr_level_two = 2131755765;
    public static int search_menu_title = 2131755766;
    public static int setting_android_12_unsupported_permissions = 2131755767;
    public static int setting_supported_permissions = 2131755770;
    /**
     * spec_ip_0 to spec_ip_2 count from 0 in their names but hold 2131755773 to 2131755775; the
     * trailing digit is part of the name only, and nothing here adds it to any value.
     */
    public static int spec_ip_0 = 2131755773;
    public static int spec_ip_1 = 2131755774;
    public static int spec_ip_2 = 2131755775;
    public static int status_bar_notification_info_overflow = 2131755776;
    public static int str_close = 2131755779;
    public static int str_empty = 2131755782;
    public static int str_enquirement = 2131755783;
    /**
     * str_m sorts before str_mm because a name that is a prefix of a longer name comes first,
     * giving 2131755788 and 2131755789; str_name follows after 2131755790 is skipped.
     */
    public static int str_m = 2131755788;
    public static int str_mm = 2131755789;
    public static int str_name = 2131755791;
    public static int str_no = 2131755792;
    public static int str_normal = 2131755793;
    public static int str_search = 2131755795;
    public static int str_stop = 2131755798;
    public static int str_usb = 2131755799;
    public static int str_value = 2131755802;
    /**
     * Highest value among the lower-case names before the final group, 2131755803. The next field
     * starts at 2131756280, so the 476 numbers between them belong to no field here.
     */
    public static int str_yes = 2131755803;
    /**
     * The 14 weida_dzcommon_international_language entries are consecutive from 2131756280 to
     * 2131756293 and follow the upper-case DzCommon_language names in the same order, ENGLISH with
     * english, FRANCE with french and so on. Each such pair differs by 1227, for example
     * 2131756280 minus 2131755053, but only because both runs are consecutive and ordered alike;
     * no member of this class links one set to the other.
     */
    public static int weida_dzcommon_international_language_english = 2131756280;
    public static int weida_dzcommon_international_language_french = 2131756281;
    public static int weida_dzcommon_international_language_german = 2131756282;
    public static int weida_dzcommon_international_language_italian = 2131756283;
    public static int weida_dzcommon_international_language_japanese = 2131756284;
    public static int weida_dzcommon_international_language_korean = 2131756285;
    public static int weida_dzcommon_international_language_nederlands = 2131756286;
    public static int weida_dzcommon_international_language_norway = 2131756287;
    public static int weida_dzcommon_international_language_portuguese = 2131756288;
    public static int weida_dzcommon_international_language_russian = 2131756289;
    public static int weida_dzcommon_international_language_simplified_chinese = 2131756290;
    public static int weida_dzcommon_international_language_spanish = 2131756291;
    public static int weida_dzcommon_international_language_traditional_chinese = 2131756292;
    /**
     * Largest value in the class, 2131756293. All 424 fields therefore lie between 2131755008 and
     * this number, a span of 1286 values, and the other 862 numbers in that span belong to no
     * field here.
     */
    public static int weida_dzcommon_international_language_vietnamese = 2131756293;
}
