/*
 * Holds one int per named string resource as a public static field, so other code can refer to a
 * string by a field name instead of a bare number. The class is abstract and declares no methods
 * or constructors of its own, so it is only read through its static fields and computes, checks or
 * loads nothing. Every field is an int that is not final, so none is a compile-time constant: each
 * reader fetches the current value when it runs, and any code can reassign one. Values rise with
 * declaration order in runs that step by one, separated by jumps.
 */
package app.res4;

/**
 * Resource ids of the app's string resources.
 */
public abstract class StringResourceIds {
    /**
     * First run: values climb by exactly one per field, from 2131755008 here to 2131755205 at
     * DzCommon_welcome, 198 fields in all. Because these fields are not final, Java does not
     * accept one as a case label in a switch, which needs a constant expression; callers have to
     * compare with if-else or look the value up instead.
     */
    public static int DzCommmon_text_for_support_verification_code = 2131755008;
    /**
     * Fields are declared in character-code order of their names, and the values rise with them.
     * At the sixth character the field above has 'm' and this one 'o', so it comes second and gets
     * 2131755009.
     */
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
    public static int DzCommon_cancel_cancel = 2131755019;
    public static int DzCommon_changeLanguage_restartApp = 2131755020;
    public static int DzCommon_company_address = 2131755021;
    /**
     * The config_agreement_ fields whose names mention gravity, height and width hold ids like
     * every other field, not measurements. Using one of them directly as a size or gravity would
     * pass a number above two billion, for example 2131755026 for the width.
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
    /**
     * The date, hour, minute and second offset fields in this group are far apart because the name
     * order places them there: 2131755033, 2131755048, 2131755074 and 2131755172. The
     * DzLabelEditor_ fields ending in Offset_prop_name are separate ids with their own values.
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
    public static int DzCommon_i_know = 2131755049;
    public static int DzCommon_image_save_success = 2131755050;
    public static int DzCommon_image_save_wrong = 2131755051;
    public static int DzCommon_item_connect_time = 2131755052;
    /**
     * The fourteen DzCommon_language_ fields with uppercase suffixes run from 2131755053 to
     * 2131755066. Uppercase letters have lower character codes than lowercase, so
     * DzCommon_language_auto follows them at 2131755067 instead of leading the group.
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
     * The three old_path fields take three consecutive values, 2131755090 to 2131755092, because
     * their names differ only in the final digit.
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
    /**
     * Despite their names, printer_default_dpi and printer_default_width are ids like the rest
     * (2131755120 and 2131755121), not a resolution or a width; reading them gives those numbers.
     */
    public static int DzCommon_printer_default_dpi = 2131755120;
    public static int DzCommon_printer_default_width = 2131755121;
    public static int DzCommon_printer_disconnect = 2131755122;
    public static int DzCommon_printer_empty_no_printer = 2131755123;
    public static int DzCommon_printer_more_information = 2131755124;
    public static int DzCommon_printer_signal = 2131755125;
    public static int DzCommon_printer_signal_good = 2131755126;
    public static int DzCommon_printer_signal_jiaoruo = 2131755127;
    public static int DzCommon_printer_signal_yiban = 2131755128;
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
    /**
     * A name with a suffix sorts directly after its base name, so DzCommon_privacy_policy
     * (2131755162) and this field (2131755163) are neighbours. The same holds for
     * DzCommon_user_agreement and DzCommon_user_agreement_1 at 2131755202 and 2131755203.
     */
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
    /**
     * The splash_agreement_content fields numbered 1 to 3 take 2131755180 to 2131755182. The
     * _custom field follows at 2131755183 because '_' has a higher character code than any digit.
     */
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
     * Last value of the first run. Adding one to it does not reach the next field, which holds
     * 2131755292.
     */
    public static int DzCommon_welcome = 2131755205;
    /**
     * Second run, starting after a jump of 87 from 2131755205. From here values again step by one
     * up to 2131755475 at DzLabelEditor_zoneSize_values, 184 fields. DzLabelEditor_ names sort
     * after DzCommon_ ones because 'L' outranks 'C'. Code that derives one id from another by
     * adding an offset stays correct only inside a single run.
     */
    public static int DzLabelEditor_autoHeight_prop_name = 2131755292;
    /**
     * autoReturnMode_values comes before autoReturn_prop_name because 'M' (77) has a lower
     * character code than '_' (95).
     */
    public static int DzLabelEditor_autoReturnMode_values = 2131755293;
    public static int DzLabelEditor_autoReturn_prop_name = 2131755294;
    public static int DzLabelEditor_autoWidth_prop_name = 2131755295;
    public static int DzLabelEditor_auto_return_char = 2131755296;
    public static int DzLabelEditor_auto_return_word = 2131755297;
    public static int DzLabelEditor_background_change = 2131755298;
    public static int DzLabelEditor_background_none = 2131755299;
    public static int DzLabelEditor_background_select = 2131755300;
    public static int DzLabelEditor_barcodeType_prop_name = 2131755301;
    public static int DzLabelEditor_base_directory = 2131755302;
    public static int DzLabelEditor_button_template = 2131755303;
    public static int DzLabelEditor_charSpace_prop_name = 2131755304;
    public static int DzLabelEditor_codeShape_auto = 2131755305;
    public static int DzLabelEditor_codeShape_prop_name = 2131755306;
    public static int DzLabelEditor_codeShape_rectangle = 2131755307;
    public static int DzLabelEditor_codeShape_square = 2131755308;
    /**
     * colCount and colWidthN come before colorMode because the uppercase 'C' and 'W' sort below
     * the lowercase 'o'. column_width follows colorMode because 'u' outranks 'o'.
     */
    public static int DzLabelEditor_colCount_prop_name = 2131755309;
    public static int DzLabelEditor_colCount_prop_value = 2131755310;
    public static int DzLabelEditor_colWidthN_prop_name = 2131755311;
    public static int DzLabelEditor_colorMode_prop_name = 2131755312;
    public static int DzLabelEditor_colorMode_values_bw = 2131755313;
    public static int DzLabelEditor_colorMode_values_gary = 2131755314;
    public static int DzLabelEditor_colorMode_values_half = 2131755315;
    public static int DzLabelEditor_column_width = 2131755316;
    public static int DzLabelEditor_contentType_prop_name = 2131755317;
    public static int DzLabelEditor_contentType_values_degress = 2131755318;
    public static int DzLabelEditor_contentType_values_image = 2131755319;
    public static int DzLabelEditor_contentType_values_manual = 2131755320;
    public static int DzLabelEditor_content_prop_id = 2131755321;
    public static int DzLabelEditor_content_prop_input_type = 2131755322;
    public static int DzLabelEditor_cornerWidth_prop_name = 2131755323;
    public static int DzLabelEditor_dashGap_prop_name = 2131755324;
    public static int DzLabelEditor_dataColumn_advanced_prop_name_tip = 2131755325;
    public static int DzLabelEditor_dataColumn_prop_name = 2131755326;
    public static int DzLabelEditor_dataFile_change = 2131755327;
    public static int DzLabelEditor_dataFile_none = 2131755328;
    public static int DzLabelEditor_dataFile_prop_name = 2131755329;
    public static int DzLabelEditor_dataFile_select = 2131755330;
    public static int DzLabelEditor_dataSheet_prop_name = 2131755331;
    public static int DzLabelEditor_date = 2131755332;
    public static int DzLabelEditor_dateOffset_prop_name = 2131755333;
    public static int DzLabelEditor_date_time = 2131755334;
    public static int DzLabelEditor_default_label_prefix = 2131755335;
    public static int DzLabelEditor_degreeOffset_prop_name = 2131755336;
    public static int DzLabelEditor_eccLevel_prop_name = 2131755337;
    public static int DzLabelEditor_eccLevel_values_common = 2131755338;
    public static int DzLabelEditor_eccLevel_values_high = 2131755339;
    public static int DzLabelEditor_eccLevel_values_higher = 2131755340;
    public static int DzLabelEditor_eccLevel_values_low = 2131755341;
    public static int DzLabelEditor_empty_barcode_hint = 2131755342;
    public static int DzLabelEditor_empty_qrcode_hint = 2131755343;
    public static int DzLabelEditor_empty_text_hint = 2131755344;
    public static int DzLabelEditor_expandToLabel_buttons = 2131755345;
    public static int DzLabelEditor_filled_prop_name = 2131755346;
    public static int DzLabelEditor_flag_label = 2131755347;
    public static int DzLabelEditor_font = 2131755348;
    public static int DzLabelEditor_fontName_prop_name = 2131755349;
    public static int DzLabelEditor_fontSize_prop_name = 2131755350;
    /**
     * The font_pound fields follow string order, not numeric order. 10_5 comes first, and 5_0
     * appears only after 54_0, so walking the ids from 2131755351 to 2131755367 does not give the
     * numbers in ascending order. Code that needs that order must arrange the fields itself.
     */
    public static int DzLabelEditor_font_pound_10_5 = 2131755351;
    public static int DzLabelEditor_font_pound_12_0 = 2131755352;
    public static int DzLabelEditor_font_pound_14_0 = 2131755353;
    public static int DzLabelEditor_font_pound_15_0 = 2131755354;
    public static int DzLabelEditor_font_pound_16_0 = 2131755355;
    public static int DzLabelEditor_font_pound_18_0 = 2131755356;
    public static int DzLabelEditor_font_pound_22_0 = 2131755357;
    public static int DzLabelEditor_font_pound_24_0 = 2131755358;
    public static int DzLabelEditor_font_pound_26_0 = 2131755359;
    public static int DzLabelEditor_font_pound_36_0 = 2131755360;
    public static int DzLabelEditor_font_pound_42_0 = 2131755361;
    public static int DzLabelEditor_font_pound_54_0 = 2131755362;
    /**
     * Placed after 54_0: comparing '5_' with '54', the underscore (95) outranks the digit 4 (52).
     * 5_5, 6_5, 7_5 and 9_0 follow for the same reason.
     */
    public static int DzLabelEditor_font_pound_5_0 = 2131755363;
    public static int DzLabelEditor_font_pound_5_5 = 2131755364;
    public static int DzLabelEditor_font_pound_6_5 = 2131755365;
    public static int DzLabelEditor_font_pound_7_5 = 2131755366;
    public static int DzLabelEditor_font_pound_9_0 = 2131755367;
    public static int DzLabelEditor_general_hint_mm = 2131755368;
    /**
     * halftoneMode_1 to halftoneMode_5 hold 2131755369 to 2131755373, so the mode with number n
     * sits at 2131755368 plus n. halftoneMode_prop_name follows at 2131755374 because 'p' sorts
     * after the digits.
     */
    public static int DzLabelEditor_halftoneMode_1 = 2131755369;
    public static int DzLabelEditor_halftoneMode_2 = 2131755370;
    public static int DzLabelEditor_halftoneMode_3 = 2131755371;
    public static int DzLabelEditor_halftoneMode_4 = 2131755372;
    public static int DzLabelEditor_halftoneMode_5 = 2131755373;
    public static int DzLabelEditor_halftoneMode_prop_name = 2131755374;
    /**
     * This field and DzLabelEditor_label_font_style both contain label_font_style in their names
     * but are distinct fields, 2131755375 and 2131755385; using one in place of the other refers
     * to a different resource.
     */
    public static int DzLabelEditor_horAlignment_prop_nameditor_label_font_style = 2131755375;
    public static int DzLabelEditor_hour = 2131755376;
    public static int DzLabelEditor_hourOffset_prop_name = 2131755377;
    public static int DzLabelEditor_input_value_cant_empty = 2131755378;
    public static int DzLabelEditor_isFlagLabel_prop_name = 2131755379;
    public static int DzLabelEditor_isTile_prop_name = 2131755380;
    public static int DzLabelEditor_label_barcode_bottom = 2131755381;
    public static int DzLabelEditor_label_barcode_top = 2131755382;
    public static int DzLabelEditor_label_date_display = 2131755383;
    public static int DzLabelEditor_label_figure_shape = 2131755384;
    public static int DzLabelEditor_label_font_style = 2131755385;
    public static int DzLabelEditor_label_font_style_bold = 2131755386;
    public static int DzLabelEditor_label_height = 2131755387;
    public static int DzLabelEditor_label_hide = 2131755388;
    public static int DzLabelEditor_label_label = 2131755389;
    public static int DzLabelEditor_label_name = 2131755390;
    public static int DzLabelEditor_label_original = 2131755391;
    public static int DzLabelEditor_label_tex_flagt = 2131755392;
    public static int DzLabelEditor_label_time_display = 2131755393;
    public static int DzLabelEditor_label_width = 2131755394;
    public static int DzLabelEditor_length_range_hint = 2131755395;
    public static int DzLabelEditor_length_range_hint_f = 2131755396;
    public static int DzLabelEditor_length_range_hint_s = 2131755397;
    public static int DzLabelEditor_lineSpace_prop_name = 2131755398;
    /**
     * The four numbered lineSpace_values fields take 2131755399 to 2131755402 in the order 10, 12,
     * 15, 20. lineSpace_values_custom follows at 2131755403 because letters sort after digits.
     */
    public static int DzLabelEditor_lineSpace_values_10 = 2131755399;
    public static int DzLabelEditor_lineSpace_values_12 = 2131755400;
    public static int DzLabelEditor_lineSpace_values_15 = 2131755401;
    public static int DzLabelEditor_lineSpace_values_20 = 2131755402;
    public static int DzLabelEditor_lineSpace_values_custom = 2131755403;
    public static int DzLabelEditor_lineType_prop_name = 2131755404;
    public static int DzLabelEditor_lineWidth_prop_name = 2131755405;
    public static int DzLabelEditor_lockLabel_prop_name = 2131755406;
    /**
     * The three lockMovement_is_ fields precede lockMovement_prop_name because 'i' sorts before
     * 'p'. Among them, is_locked_object follows is_locked as a longer name with the same start.
     */
    public static int DzLabelEditor_lockMovement_is_locked = 2131755407;
    public static int DzLabelEditor_lockMovement_is_locked_object = 2131755408;
    public static int DzLabelEditor_lockMovement_is_unlocked = 2131755409;
    public static int DzLabelEditor_lockMovement_prop_name = 2131755410;
    public static int DzLabelEditor_mean_before_after_current_time = 2131755411;
    public static int DzLabelEditor_mean_decreasing_increasing = 2131755412;
    public static int DzLabelEditor_min_bar_dots = 2131755413;
    public static int DzLabelEditor_minute = 2131755414;
    public static int DzLabelEditor_minuteOffset_prop_name = 2131755415;
    public static int DzLabelEditor_mirrorMode_prop_name = 2131755416;
    public static int DzLabelEditor_mirror_mode_values_reverse = 2131755417;
    public static int DzLabelEditor_mirror_mode_values_syntropy = 2131755418;
    public static int DzLabelEditor_paint_color = 2131755419;
    public static int DzLabelEditor_print_direction = 2131755420;
    public static int DzLabelEditor_printing = 2131755421;
    public static int DzLabelEditor_printing_cancel = 2131755422;
    public static int DzLabelEditor_printing_complete = 2131755423;
    public static int DzLabelEditor_printing_prop_name = 2131755424;
    public static int DzLabelEditor_propHeaderHint_background = 2131755425;
    public static int DzLabelEditor_propHeaderHint_barcode = 2131755426;
    public static int DzLabelEditor_propHeaderHint_border = 2131755427;
    public static int DzLabelEditor_propHeaderHint_dataFile = 2131755428;
    public static int DzLabelEditor_propHeaderHint_flagLabel = 2131755429;
    public static int DzLabelEditor_propHeaderHint_graphics = 2131755430;
    public static int DzLabelEditor_propHeaderHint_image = 2131755431;
    public static int DzLabelEditor_propHeaderHint_label = 2131755432;
    public static int DzLabelEditor_propHeaderHint_line = 2131755433;
    public static int DzLabelEditor_propHeaderHint_logo = 2131755434;
    public static int DzLabelEditor_propHeaderHint_others = 2131755435;
    public static int DzLabelEditor_propHeaderHint_printParam = 2131755436;
    public static int DzLabelEditor_propHeaderHint_qrcode = 2131755437;
    public static int DzLabelEditor_propHeaderHint_table = 2131755438;
    public static int DzLabelEditor_right_to_left = 2131755439;
    public static int DzLabelEditor_rotate_180 = 2131755440;
    public static int DzLabelEditor_rotate_90_ccw = 2131755441;
    public static int DzLabelEditor_rotate_90_cw = 2131755442;
    public static int DzLabelEditor_rowCount_prop_name = 2131755443;
    /**
     * This field and DzLabelEditor_threshold_prop_name both end in threshold_prop_name but are
     * separate ids, 2131755444 and 2131755470.
     */
    public static int DzLabelEditor_rowCount_prop_namethreshold_prop_name = 2131755444;
    public static int DzLabelEditor_rowCount_prop_value = 2131755445;
    public static int DzLabelEditor_row_height = 2131755446;
    public static int DzLabelEditor_second = 2131755447;
    public static int DzLabelEditor_secondOffset_prop_name = 2131755448;
    public static int DzLabelEditor_shape_circle = 2131755449;
    public static int DzLabelEditor_shape_ellipse = 2131755450;
    public static int DzLabelEditor_shape_line = 2131755451;
    public static int DzLabelEditor_shape_rectangle = 2131755452;
    public static int DzLabelEditor_shape_round_rectangle = 2131755453;
    public static int DzLabelEditor_shape_tip_content = 2131755454;
    public static int DzLabelEditor_showStartStop_prop_name = 2131755455;
    public static int DzLabelEditor_showText_prop_name = 2131755456;
    public static int DzLabelEditor_str_arctext = 2131755457;
    public static int DzLabelEditor_str_close = 2131755458;
    public static int DzLabelEditor_str_mm = 2131755459;
    public static int DzLabelEditor_str_text = 2131755460;
    public static int DzLabelEditor_tableCellType_prop_name = 2131755461;
    public static int DzLabelEditor_tailDirection_prop_name = 2131755462;
    public static int DzLabelEditor_tailDirection_values_bottom = 2131755463;
    public static int DzLabelEditor_tailDirection_values_left = 2131755464;
    public static int DzLabelEditor_tailDirection_values_right = 2131755465;
    public static int DzLabelEditor_tailDirection_values_top = 2131755466;
    /**
     * tailLength_footerHint sorts before tailLength_prop_name because 'f' comes before 'p', giving
     * 2131755467 and 2131755468.
     */
    public static int DzLabelEditor_tailLength_footerHint = 2131755467;
    public static int DzLabelEditor_tailLength_prop_name = 2131755468;
    public static int DzLabelEditor_tail_region_cannot_edit = 2131755469;
    public static int DzLabelEditor_threshold_prop_name = 2131755470;
    public static int DzLabelEditor_time = 2131755471;
    public static int DzLabelEditor_verAlignment_prop_name = 2131755472;
    public static int DzLabelEditor_vertical_display = 2131755473;
    public static int DzLabelEditor_zoneSize_prop_name = 2131755474;
    /**
     * Last value of the second run; the next field jumps to 2131755511.
     */
    public static int DzLabelEditor_zoneSize_values = 2131755475;
    /**
     * Third run, 36 above the previous value (2131755475 to 2131755511). It steps by one through
     * abc_toolbar_collapse_description at 2131755537 and about_us_web_page_url at 2131755538, 28
     * fields.
     */
    public static int abc_action_bar_home_description = 2131755511;
    public static int abc_action_bar_up_description = 2131755512;
    public static int abc_action_menu_overflow_description = 2131755513;
    public static int abc_action_mode_done = 2131755514;
    public static int abc_activity_chooser_view_see_all = 2131755515;
    public static int abc_activitychooserview_choose_application = 2131755516;
    public static int abc_capital_off = 2131755517;
    public static int abc_capital_on = 2131755518;
    /**
     * The nine abc_menu_ shortcut label fields are consecutive, 2131755519 to 2131755527, and
     * abc_prepend_shortcut_label follows at 2131755528.
     */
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
    /**
     * From here the one-step runs break up. The value jumps by 4 after about_us_web_page_url, and
     * further down the gaps vary, for example 9 before call_notification_answer_action and 69
     * before isFirstStart. No id in this stretch can be computed from its neighbour.
     */
    public static int agreement_register_web_page_url = 2131755542;
    public static int agreement_web_page_url = 2131755543;
    public static int agreement_web_page_url_en = 2131755544;
    public static int agreement_web_privacy_page_url = 2131755545;
    public static int app_name = 2131755549;
    public static int app_name_upload = 2131755550;
    public static int app_no = 2131755551;
    /**
     * The seven call_notification_ fields form a short run of their own, 2131755560 to 2131755566.
     */
    public static int call_notification_answer_action = 2131755560;
    public static int call_notification_answer_video_action = 2131755561;
    public static int call_notification_decline_action = 2131755562;
    public static int call_notification_hang_up_action = 2131755563;
    public static int call_notification_incoming_text = 2131755564;
    public static int call_notification_ongoing_text = 2131755565;
    public static int call_notification_screening_text = 2131755566;
    public static int contact_us_web_page_url = 2131755576;
    public static int dzp_label_name1 = 2131755585;
    /**
     * Despite its name, this field holds an id like the rest, 2131755654. Reading it gives that
     * number, not a yes-or-no state.
     */
    public static int isFirstStart = 2131755654;
    public static int noMapApplication = 2131755728;
    public static int no_qq_app = 2131755729;
    public static int no_wechat_app = 2131755730;
    public static int open_qq_failed = 2131755735;
    public static int open_wechat_failed = 2131755736;
    public static int search_menu_title = 2131755766;
    public static int status_bar_notification_info_overflow = 2131755776;
    /**
     * str_close here and DzLabelEditor_str_close are separate fields with different values,
     * 2131755779 and 2131755458. Swapping one for the other changes which resource is referenced.
     */
    public static int str_close = 2131755779;
    public static int str_empty = 2131755782;
    public static int str_enquirement = 2131755783;
    public static int str_m = 2131755788;
    /**
     * str_mm and DzLabelEditor_str_mm are likewise distinct, 2131755789 and 2131755459. str_m
     * sorts just before str_mm because it is a prefix of it.
     */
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
     * Last run, 477 above str_yes (2131755803 to 2131756280), stepping by one for fourteen fields
     * to 2131756293. Its names match the uppercase DzCommon_language_ group one for one in the
     * same order, English first and Vietnamese last. For example, the English ids are 2131755053
     * and 2131756280, so each pair differs by 1227, as long as no field has been reassigned at run
     * time.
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
     * Final field and highest value in the class, 2131756293. A field added later keeps the
     * ordering only if both its name and its value are placed to match.
     */
    public static int weida_dzcommon_international_language_vietnamese = 2131756293;
}
