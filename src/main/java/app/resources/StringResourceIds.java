/*
 * Holds Android string resource ids as plain int fields, one per name, so code can pass
 * StringResourceIds.name wherever a string resource id is expected. The class is abstract and
 * declares no methods, so it is only read through its static fields and never used as an instance.
 * Each field is static but not final: it is set once when the class initializes, can be reassigned
 * at run time, and is read afresh by every caller instead of being copied in as a compile-time
 * constant. Fields are listed in case-sensitive ASCII name order, and their values rise strictly
 * down the list.
 */
package app.resources;

/**
 * R.string 的反撑字段。<br>
 * R.string.xxx -> StringResourceIds.xxx
 * 
 * */
public abstract class StringResourceIds {
	/**
	 * Lowest value in the class. Inside a run of adjacent names the values climb by exactly one:
	 * this field holds 2131755008 and DzCommon_about_us holds 2131755009. The run continues
	 * unbroken to DzCommon_welcome, 197 fields later, at 2131755205 (2131755008 + 197). The name
	 * must be kept exactly as spelled, since the class comment ties each field to the R.string
	 * entry of the same name.
	 */
	public static int DzCommmon_text_for_support_verification_code = 2131755008;
	public static int DzCommon_about_us = 2131755009;
	public static int DzCommon_actual_language = 2131755010;
	public static int DzCommon_address = 2131755011;
	public static int DzCommon_album = 2131755012;
	public static int DzCommon_app_path = 2131755013;
	public static int DzCommon_attributes = 2131755014;
	public static int DzCommon_autoCommit_format = 2131755015;
	public static int DzCommon_available = 2131755016;
	public static int DzCommon_back = 2131755017;
	public static int DzCommon_cancel = 2131755018;
	/**
	 * DzCommon_cancel and DzCommon_cancel_cancel are separate ids, 2131755018 and 2131755019. A
	 * name sorts before any longer name it is a prefix of, so a base name comes ahead of its
	 * suffixed variant, as with connect (2131755028) and connected (2131755029).
	 */
	public static int DzCommon_cancel_cancel = 2131755019;
	public static int DzCommon_changeLanguage_restartApp = 2131755020;
	public static int DzCommon_company_address = 2131755021;
	/**
	 * The five config_agreement fields take the consecutive ids 2131755022 to 2131755026, ordered
	 * gravity, height, privacy, user, width purely by name.
	 */
	public static int DzCommon_config_agreement_gravity = 2131755022;
	public static int DzCommon_config_agreement_height = 2131755023;
	public static int DzCommon_config_agreement_privacy = 2131755024;
	public static int DzCommon_config_agreement_user = 2131755025;
	public static int DzCommon_config_agreement_width = 2131755026;
	/**
	 * Because these fields are not final, a reference to one is not a constant expression and
	 * cannot serve as a switch case label; compare its value with if tests instead.
	 */
	public static int DzCommon_confirm = 2131755027;
	public static int DzCommon_connect = 2131755028;
	public static int DzCommon_connected = 2131755029;
	public static int DzCommon_contact_us = 2131755030;
	public static int DzCommon_custom = 2131755031;
	public static int DzCommon_data_not_found_data_column = 2131755032;
	/**
	 * Placement follows name order, so related names land far apart: dateOffset is 2131755033,
	 * hourOffset 2131755048, minuteOffset 2131755074 and secondOffset 2131755172. No id here can
	 * be derived from another by a fixed offset.
	 */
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
	/**
	 * i_know sorts ahead of image_save_success because '_' (95) comes before 'm' (109) in ASCII,
	 * giving 2131755049 and 2131755050.
	 */
	public static int DzCommon_i_know = 2131755049;
	public static int DzCommon_image_save_success = 2131755050;
	public static int DzCommon_image_save_wrong = 2131755051;
	public static int DzCommon_item_connect_time = 2131755052;
	/**
	 * The fourteen upper-case language fields take 2131755053 to 2131755066 in ASCII order.
	 * DzCommon_language_auto follows at 2131755067 because every upper-case letter sorts before
	 * lower-case 'a'.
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
	 * old_path1, old_path2 and old_path3 are three separate ids, 2131755090 to 2131755092. The
	 * digit is part of the name and selects a different field, not a position in an array.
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
	/**
	 * DzCommon_permission_tip_blutooth (2131755104) follows tip_bluetooth_scan (2131755103)
	 * because 'blue' sorts before 'blut'. The two names look alike but hold different ids, so a
	 * name must be copied exactly.
	 */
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
	/**
	 * The signal fields are adjacent: DzCommon_printer_signal is 2131755125, and the good, jiaoruo
	 * and yiban variants follow at 2131755126 to 2131755128.
	 */
	public static int DzCommon_printer_signal_good = 2131755126;
	public static int DzCommon_printer_signal_jiaoruo = 2131755127;
	public static int DzCommon_printer_signal_yiban = 2131755128;
	/**
	 * The privacy fields form one unbroken run of 36 ids, 2131755129 to 2131755164. Within it,
	 * not_btpermission follows not_bluetooth because 'l' sorts before 't'. Likewise the
	 * local_area_network2 variant precedes the one ending in location, because 'local' sorts
	 * before 'locat'.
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
	public static int DzCommon_setTagKey_content = 2131755174;
	public static int DzCommon_setting = 2131755175;
	public static int DzCommon_share = 2131755176;
	public static int DzCommon_sheet = 2131755177;
	public static int DzCommon_shouldShowRequestPermissionRationale = 2131755178;
	public static int DzCommon_shown_label_gap_type = 2131755179;
	public static int DzCommon_splash_agreement_content1 = 2131755180;
	public static int DzCommon_splash_agreement_content2 = 2131755181;
	public static int DzCommon_splash_agreement_content3 = 2131755182;
	/**
	 * splash_agreement_content_custom (2131755183) comes after content3 (2131755182) because the
	 * digit '3' (51) sorts before '_' (95).
	 */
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
	 * DzCommon_welcome, at 2131755205, closes the DzCommon run, and the next field jumps to
	 * 2131755477. Ids are therefore ordered but not contiguous across runs, and each must be read
	 * from its own field rather than counted from a neighbour.
	 */
	public static int DzCommon_welcome = 2131755205;
	/**
	 * The 18 DzPrinter fields hold 2131755477 to 2131755494 in order. They come after every
	 * DzCommon field because 'P' sorts after 'C', and before every lower-case name because
	 * upper-case letters sort first.
	 */
	public static int DzPrinter_auto_disconnect_delay = 2131755477;
	public static int DzPrinter_connect_prefer_ble = 2131755478;
	public static int DzPrinter_discovery_prefer_ble = 2131755479;
	public static int DzPrinter_dual_ble_mac_prefix = 2131755480;
	public static int DzPrinter_dual_spp_mac_prefix = 2131755481;
	public static int DzPrinter_legacy_printer_names = 2131755482;
	public static int DzPrinter_need_check_permissions = 2131755483;
	public static int DzPrinter_need_usb_printer_interface = 2131755484;
	public static int DzPrinter_support_check_locate = 2131755485;
	public static int DzPrinter_support_credit_flow_control = 2131755486;
	public static int DzPrinter_support_min_rssi = 2131755487;
	public static int DzPrinter_support_old_package = 2131755488;
	public static int DzPrinter_support_page_key = 2131755489;
	public static int DzPrinter_support_printer_names = 2131755490;
	public static int DzPrinter_support_super_bitmap = 2131755491;
	public static int DzPrinter_support_trade_names = 2131755492;
	public static int DzPrinter_trigger_usb_only_visible = 2131755493;
	public static int DzPrinter_unrestricted_trade_names = 2131755494;
	/**
	 * The 27 abc_ fields run from 2131755511 to 2131755537. about_us_web_page_url follows at
	 * 2131755538 since 'abc' sorts before 'abo', and after it the values jump to 2131755542.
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
	public static int about_us_web_page_url = 2131755538;
	public static int agreement_register_web_page_url = 2131755542;
	public static int agreement_web_page_url = 2131755543;
	public static int agreement_web_page_url_en = 2131755544;
	public static int agreement_web_privacy_page_url = 2131755545;
	/**
	 * app_name, app_name_upload and app_no hold 2131755549 to 2131755551. app_no sorts last
	 * because 'na' precedes 'no'.
	 */
	public static int app_name = 2131755549;
	public static int app_name_upload = 2131755550;
	public static int app_no = 2131755551;
	/**
	 * The seven call_notification fields run 2131755560 to 2131755566, with answer ahead of
	 * answer_video by the prefix rule.
	 */
	public static int call_notification_answer_action = 2131755560;
	public static int call_notification_answer_video_action = 2131755561;
	public static int call_notification_decline_action = 2131755562;
	public static int call_notification_hang_up_action = 2131755563;
	public static int call_notification_incoming_text = 2131755564;
	public static int call_notification_ongoing_text = 2131755565;
	public static int call_notification_screening_text = 2131755566;
	public static int contact_us_web_page_url = 2131755576;
	/**
	 * isFirstStart is a string resource id like the rest (2131755654). It stands alone between
	 * contact_us_web_page_url at 2131755576 and noMapApplication at 2131755728. As a non-final
	 * static, any assignment to it is what later reads of the field return.
	 */
	public static int isFirstStart = 2131755654;
	/**
	 * noMapApplication (2131755728) precedes no_qq_app because upper-case 'M' (77) sorts before
	 * '_' (95), so the letter case of a name decides its place in the list.
	 */
	public static int noMapApplication = 2131755728;
	public static int no_qq_app = 2131755729;
	public static int no_wechat_app = 2131755730;
	public static int open_qq_failed = 2131755735;
	public static int open_wechat_failed = 2131755736;
	public static int search_menu_title = 2131755766;
	public static int status_bar_notification_info_overflow = 2131755776;
	/**
	 * The str_ fields rise from 2131755779 to 2131755803 with gaps, for example from str_close to
	 * str_empty (2131755782) and from str_stop (2131755798) to str_usb (2131755799) and then
	 * str_value (2131755802). Adjacent lines here do not always differ by one.
	 */
	public static int str_close = 2131755779;
	public static int str_empty = 2131755782;
	public static int str_enquirement = 2131755783;
	public static int str_m = 2131755788;
	public static int str_mm = 2131755789;
	public static int str_name = 2131755791;
	public static int str_no = 2131755792;
	public static int str_normal = 2131755793;
	public static int str_search = 2131755795;
	public static int str_stop = 2131755798;
	public static int str_usb = 2131755799;
	public static int str_value = 2131755802;
	public static int str_yes = 2131755803;
	/**
	 * The 14 weida_dzcommon_international_language fields run from 2131756280 to 2131756293, the
	 * largest values in the class. Their names parallel the 14 upper-case DzCommon_language names,
	 * but each has its own id, so swapping one for its counterpart selects a different resource.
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
	public static int weida_dzcommon_international_language_vietnamese = 2131756293;
}
