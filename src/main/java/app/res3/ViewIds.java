/*
 * Holds a flat table of named int identifiers as public static fields of one abstract class with
 * no methods, so callers read them as ViewIds.name. Field initializers set every number when the
 * class is initialized, and the first read of any field triggers that. No field is final, so none
 * is a compile-time constant. Readers therefore fetch the current value at run time, the fields
 * cannot serve as switch case labels, and any code may reassign a field, after which every later
 * read sees the new number. Names are laid out in character-code order (uppercase, then '_', then
 * lowercase), and the values rise strictly in that same order, with gaps.
 */
package app.res3;

/**
 * Declared abstract although it has no abstract methods, so new ViewIds() does not compile. The
 * implicit constructor still exists, so a subclass could be instantiated, but an instance would
 * carry nothing, because every field is static and belongs to the class.
 */
public abstract class ViewIds {
    /**
     * The uppercase-initial names come first because 'B', 'C', 'L', 'N', 'R', 'S' and 'T' have
     * lower character codes than any lowercase letter. Their values run from 2131296257 here to
     * 2131296275 at Top, skipping some numbers such as 2131296260 and 2131296262.
     */
    public static int BOTTOM_END = 2131296257;
    public static int BOTTOM_START = 2131296258;
    /**
     * Bottom (2131296259) and bottom (2131296374, further down) are separate fields because Java
     * names are case-sensitive. Code that reads one never gets the other's number, so the exact
     * capitalization decides which identifier a caller uses.
     */
    public static int Bottom = 2131296259;
    /**
     * Same split as Bottom: Center holds 2131296261 while center holds 2131296425. Likewise
     * Left/left are 2131296263/2131296863, Right/right 2131296266/2131297199, Stretch/stretch
     * 2131296272/2131297348 and Top/top 2131296275/2131297496.
     */
    public static int Center = 2131296261;
    public static int Left = 2131296263;
    public static int NO_DEBUG = 2131296265;
    public static int Right = 2131296266;
    public static int SHOW_ALL = 2131296268;
    public static int SHOW_PATH = 2131296269;
    public static int SHOW_PROGRESS = 2131296270;
    public static int Stretch = 2131296272;
    public static int TOP_END = 2131296273;
    public static int TOP_START = 2131296274;
    /**
     * Top sorts after TOP_START because at the second character 'o' (111) is above 'O' (79); the
     * same rule places Bottom after BOTTOM_START above.
     */
    public static int Top = 2131296275;
    /**
     * The lowercase names start at 2131296276, exactly one above Top, so the numbering does not
     * restart between the uppercase and lowercase groups; only character order separates them.
     */
    public static int about_us_page_container = 2131296276;
    public static int accelerate = 2131296277;
    public static int accessibility_action_clickable_span = 2131296278;
    /**
     * The 32 accessibility_custom_action fields, suffixes 0 to 31, take the contiguous run
     * 2131296279 to 2131296310, but in text order of the suffix, not numeric order. For example,
     * _1 is 2131296280, _10 is 2131296281 and _2 is 2131296291. A value therefore cannot be
     * computed as the _0 value plus the suffix: _5 is 2131296306, not 2131296284, so each must be
     * read by name.
     */
    public static int accessibility_custom_action_0 = 2131296279;
    public static int accessibility_custom_action_1 = 2131296280;
    public static int accessibility_custom_action_10 = 2131296281;
    public static int accessibility_custom_action_11 = 2131296282;
    public static int accessibility_custom_action_12 = 2131296283;
    public static int accessibility_custom_action_13 = 2131296284;
    public static int accessibility_custom_action_14 = 2131296285;
    public static int accessibility_custom_action_15 = 2131296286;
    public static int accessibility_custom_action_16 = 2131296287;
    public static int accessibility_custom_action_17 = 2131296288;
    public static int accessibility_custom_action_18 = 2131296289;
    public static int accessibility_custom_action_19 = 2131296290;
    public static int accessibility_custom_action_2 = 2131296291;
    public static int accessibility_custom_action_20 = 2131296292;
    public static int accessibility_custom_action_21 = 2131296293;
    public static int accessibility_custom_action_22 = 2131296294;
    public static int accessibility_custom_action_23 = 2131296295;
    public static int accessibility_custom_action_24 = 2131296296;
    public static int accessibility_custom_action_25 = 2131296297;
    public static int accessibility_custom_action_26 = 2131296298;
    public static int accessibility_custom_action_27 = 2131296299;
    public static int accessibility_custom_action_28 = 2131296300;
    public static int accessibility_custom_action_29 = 2131296301;
    public static int accessibility_custom_action_3 = 2131296302;
    public static int accessibility_custom_action_30 = 2131296303;
    public static int accessibility_custom_action_31 = 2131296304;
    public static int accessibility_custom_action_4 = 2131296305;
    public static int accessibility_custom_action_5 = 2131296306;
    public static int accessibility_custom_action_6 = 2131296307;
    public static int accessibility_custom_action_7 = 2131296308;
    public static int accessibility_custom_action_8 = 2131296309;
    public static int accessibility_custom_action_9 = 2131296310;
    /**
     * Eighteen action-prefixed fields fill 2131296311 to 2131296328 with no gaps. action_text
     * comes after action_mode_close_button because 't' is above 'm', and actions comes after
     * action_text because '_' (95) is below 's' (115).
     */
    public static int action_bar = 2131296311;
    public static int action_bar_activity_content = 2131296312;
    public static int action_bar_container = 2131296313;
    public static int action_bar_root = 2131296314;
    public static int action_bar_spinner = 2131296315;
    public static int action_bar_subtitle = 2131296316;
    public static int action_bar_title = 2131296317;
    public static int action_container = 2131296318;
    public static int action_context_bar = 2131296319;
    public static int action_divider = 2131296320;
    public static int action_image = 2131296321;
    public static int action_menu_divider = 2131296322;
    public static int action_menu_presenter = 2131296323;
    public static int action_mode_bar = 2131296324;
    public static int action_mode_bar_stub = 2131296325;
    public static int action_mode_close_button = 2131296326;
    public static int action_text = 2131296327;
    public static int actions = 2131296328;
    public static int activity_chooser_view_content = 2131296329;
    /**
     * add holds 2131296330 and alertButtonListView 2131296332, so 2131296331 belongs to no field
     * in this class. Further on, aligned at 2131296334 is followed by and at 2131296337, skipping
     * two more numbers.
     */
    public static int add = 2131296330;
    /**
     * Camel-case and underscore names share one ordering. alertButtonListView precedes alertTitle
     * because 'B' (66) is below 'T' (84), and both precede aligned because 'e' is below 'i' at the
     * third character.
     */
    public static int alertButtonListView = 2131296332;
    public static int alertTitle = 2131296333;
    public static int aligned = 2131296334;
    public static int and = 2131296337;
    public static int animateToEnd = 2131296338;
    public static int animateToStart = 2131296339;
    public static int appIcon = 2131296340;
    public static int appName = 2131296341;
    /**
     * app_version sorts after appIcon and appName because '_' (95) is above the uppercase 'I' and
     * 'N'. Its value 2131296342 is correspondingly the largest of the three.
     */
    public static int app_version = 2131296342;
    public static int arc = 2131296343;
    public static int asConfigured = 2131296344;
    public static int ast_alert_item = 2131296345;
    public static int async = 2131296347;
    public static int auto = 2131296348;
    public static int autoComplete = 2131296349;
    public static int autoCompleteToEnd = 2131296350;
    public static int autoCompleteToStart = 2131296351;
    public static int auto_focus = 2131296352;
    /**
     * back_img_in at 2131296354 leaves 2131296353 without a field after auto_focus, so a value
     * cannot be inferred by adding one to its neighbour.
     */
    public static int back_img_in = 2131296354;
    public static int back_layout = 2131296355;
    public static int back_layout_landscape = 2131296356;
    public static int background_splash = 2131296357;
    public static int barrier = 2131296360;
    public static int baseline = 2131296361;
    public static int beginLayout = 2131296364;
    /**
     * blocking jumps to 2131296370 from beginLayout's 2131296364, leaving the five numbers
     * 2131296365 to 2131296369 without a field.
     */
    public static int blocking = 2131296370;
    public static int bottom = 2131296374;
    public static int bottomLayout = 2131296375;
    public static int bounce = 2131296378;
    /**
     * btnCancel and btnSubmit are adjacent (2131296379, 2131296380), while the next field,
     * btn_flash, is 2131296392, twelve higher. Uppercase 'C' and 'S' sort before '_', which is why
     * the camel-case pair comes first.
     */
    public static int btnCancel = 2131296379;
    public static int btnSubmit = 2131296380;
    public static int btn_flash = 2131296392;
    public static int btn_flash_img = 2131296393;
    public static int btn_flash_txt = 2131296394;
    /**
     * buttonName at 2131296416 follows btn_flash_txt at 2131296394, leaving the 21 numbers
     * 2131296395 to 2131296415 with no field.
     */
    public static int buttonName = 2131296416;
    public static int buttonPanel = 2131296417;
    public static int cancel_button = 2131296421;
    public static int center = 2131296425;
    public static int chain = 2131296428;
    /**
     * checkScanResult precedes checkbox because 'S' (83) is below 'b' (98); their values
     * 2131296430 and 2131296431 keep that order.
     */
    public static int checkScanResult = 2131296430;
    public static int checkbox = 2131296431;
    public static int checked = 2131296432;
    /**
     * chip, chip1, chip2, chip3 and chip_group form the unbroken run 2131296433 to 2131296437.
     * Here the digit suffixes happen to match offsets from chip (chip2 is chip + 2), but the
     * accessibility_custom_action fields above show this does not hold in general.
     */
    public static int chip = 2131296433;
    public static int chip1 = 2131296434;
    public static int chip2 = 2131296435;
    public static int chip3 = 2131296436;
    public static int chip_group = 2131296437;
    public static int chronometer = 2131296440;
    public static int circle_center = 2131296441;
    public static int clear_text = 2131296443;
    public static int clockwise = 2131296447;
    public static int confirm_button = 2131296451;
    public static int container = 2131296459;
    public static int container_content = 2131296460;
    public static int content = 2131296461;
    public static int contentLayout = 2131296462;
    public static int contentPanel = 2131296463;
    public static int content_container = 2131296464;
    public static int contiguous = 2131296465;
    public static int coordinator = 2131296466;
    public static int cos = 2131296467;
    public static int counterclockwise = 2131296468;
    public static int courseItemList = 2131296469;
    public static int custom = 2131296479;
    public static int customPanel = 2131296480;
    public static int cut = 2131296481;
    public static int data_file_item_view = 2131296484;
    public static int date_picker_actions = 2131296491;
    public static int day = 2131296492;
    public static int decelerate = 2131296493;
    public static int decelerateAndComplete = 2131296494;
    /**
     * decode, decode_failed and decode_succeeded (2131296495, 2131296497, 2131296498) are distinct
     * from scankit_decode, scankit_decode_failed and scankit_decode_succeeded (2131297233 to
     * 2131297235). A comparison against one name never matches the value of its prefixed
     * counterpart.
     */
    public static int decode = 2131296495;
    public static int decode_bitmap = 2131296496;
    public static int decode_failed = 2131296497;
    public static int decode_succeeded = 2131296498;
    public static int decor_content_parent = 2131296499;
    public static int default_activity_button = 2131296500;
    public static int deltaRelative = 2131296501;
    public static int design_bottom_sheet = 2131296503;
    public static int design_menu_item_action_area = 2131296504;
    public static int design_menu_item_action_area_stub = 2131296505;
    public static int design_menu_item_text = 2131296506;
    public static int design_navigation_view = 2131296507;
    /**
     * The dialog_ names are not contiguous. dialog_button is 2131296508 and dialog_message
     * 2131296512, then dialog_negative through dialog_sure_btn run from 2131296513 to 2131296517
     * with 2131296516 skipped.
     */
    public static int dialog_button = 2131296508;
    public static int dialog_message = 2131296512;
    public static int dialog_negative = 2131296513;
    public static int dialog_positive = 2131296514;
    public static int dialog_rotate_img = 2131296515;
    public static int dialog_sure_btn = 2131296517;
    /**
     * dialog_tilte (2131296518) and dialog_title (2131296520) are two separate fields with
     * different numbers, so putting one name in place of the other changes which identifier is
     * read.
     */
    public static int dialog_tilte = 2131296518;
    public static int dialog_tip_conent = 2131296519;
    public static int dialog_title = 2131296520;
    public static int dialog_view = 2131296521;
    public static int disjoint = 2131296527;
    public static int download = 2131296529;
    public static int dragDown = 2131296530;
    public static int dragEnd = 2131296531;
    public static int dragLeft = 2131296532;
    public static int dragRight = 2131296533;
    public static int dragStart = 2131296534;
    public static int dragUp = 2131296535;
    public static int dropdown_menu = 2131296536;
    public static int dzview_progressbar = 2131296537;
    public static int dzview_progresscon = 2131296538;
    public static int dzview_progresshint = 2131296539;
    public static int easeIn = 2131296540;
    public static int easeInOut = 2131296541;
    public static int easeOut = 2131296542;
    public static int edit_query = 2131296543;
    public static int edit_text_id = 2131296545;
    public static int elastic = 2131296553;
    public static int emptyImage = 2131296555;
    public static int emptyText = 2131296556;
    public static int end = 2131296558;
    public static int endToStart = 2131296559;
    public static int enhance_tab_view = 2131296560;
    /**
     * et_search (2131296571) and tv_search (2131297563) hold unrelated numbers despite the shared
     * suffix.
     */
    public static int et_search = 2131296571;
    public static int execute_delay = 2131296573;
    public static int expand_activities_button = 2131296575;
    public static int expanded_menu = 2131296576;
    public static int fade = 2131296577;
    public static int fill = 2131296593;
    public static int filled = 2131296596;
    public static int first_column_item = 2131296597;
    public static int first_item = 2131296598;
    public static int fixed = 2131296600;
    public static int fl_layout = 2131296606;
    public static int flash_light_layout = 2131296607;
    public static int flash_light_ll = 2131296608;
    public static int flash_light_text = 2131296609;
    public static int flip = 2131296610;
    public static int floating = 2131296611;
    public static int forever = 2131296613;
    public static int fragment_container_view_tag = 2131296614;
    public static int fullscreen = 2131296619;
    public static int gallery_Layout = 2131296620;
    public static int gallery_Layout_landscape = 2131296621;
    public static int ghost_view = 2131296622;
    public static int ghost_view_holder = 2131296623;
    public static int gone = 2131296626;
    public static int grid = 2131296629;
    public static int group_divider = 2131296630;
    public static int guideline = 2131296634;
    public static int header_title = 2131296635;
    public static int hide_ime_id = 2131296638;
    public static int home = 2131296644;
    public static int honorRequest = 2131296647;
    public static int hour = 2131296648;
    public static int icon = 2131296651;
    public static int icon_begin = 2131296653;
    public static int icon_group = 2131296655;
    public static int ignore = 2131296657;
    public static int ignoreRequest = 2131296658;
    public static int image = 2131296659;
    public static int imageLayout = 2131296660;
    public static int imageView = 2131296661;
    public static int image_bottom = 2131296662;
    public static int image_top = 2131296669;
    public static int imgView = 2131296677;
    public static int img_add = 2131296678;
    public static int img_btn = 2131296679;
    public static int img_minus = 2131296699;
    /**
     * info at 2131296715 follows img_minus at 2131296699, with the fifteen numbers 2131296700 to
     * 2131296714 held by no field.
     */
    public static int info = 2131296715;
    public static int invisible = 2131296716;
    public static int inward = 2131296717;
    /**
     * The five ioslv_ fields occupy 2131296718 to 2131296722 without gaps, in the order divider,
     * footer_hint, footer_sep, header_hint, header_sep given by character codes.
     */
    public static int ioslv_divider = 2131296718;
    public static int ioslv_footer_hint = 2131296719;
    public static int ioslv_footer_sep = 2131296720;
    public static int ioslv_header_hint = 2131296721;
    public static int ioslv_header_sep = 2131296722;
    public static int italic = 2131296723;
    public static int itemLayout = 2131296724;
    public static int item_button = 2131296725;
    public static int item_permission = 2131296744;
    public static int item_touch_helper_previous_elevation = 2131296748;
    public static int item_view = 2131296750;
    public static int ivFlash = 2131296751;
    public static int ivScan = 2131296752;
    public static int iv_busy_animation = 2131296753;
    public static int iv_busy_cancel = 2131296754;
    public static int iv_checkable = 2131296755;
    public static int iv_clear = 2131296756;
    public static int iv_container = 2131296757;
    public static int iv_rssi = 2131296765;
    public static int iv_top_divider = 2131296766;
    public static int iv_value_edit = 2131296767;
    public static int iv_value_hint = 2131296768;
    public static int jumpToEnd = 2131296769;
    public static int jumpToStart = 2131296770;
    /**
     * labelView, then the label_details_ fields, then labeled sort in that order because 'V' (86)
     * is below '_' (95), which is below 'e' (101). Their values 2131296777, 2131296785 to
     * 2131296787 and 2131296802 rise the same way.
     */
    public static int labelView = 2131296777;
    public static int label_details_close = 2131296785;
    public static int label_details_content = 2131296786;
    public static int label_details_title = 2131296787;
    public static int labeled = 2131296802;
    /**
     * From layout (2131296810) to left (2131296863), the 52 numbers 2131296811 to 2131296862 have
     * no field here.
     */
    public static int layout = 2131296810;
    public static int left = 2131296863;
    public static int leftToRight = 2131296864;
    public static int left_bottom = 2131296865;
    public static int left_top = 2131296866;
    public static int line = 2131296868;
    /**
     * line1 is 2131296869 and line3 is 2131296870, one apart, because this class declares no line2
     * field; a suffix number does not predict a value.
     */
    public static int line1 = 2131296869;
    public static int line3 = 2131296870;
    public static int line_bottom = 2131296871;
    public static int line_top = 2131296872;
    public static int linear = 2131296873;
    public static int linearLayout = 2131296874;
    public static int linear_item_border = 2131296875;
    public static int listMode = 2131296876;
    public static int list_about_us = 2131296877;
    public static int list_item = 2131296879;
    public static int list_item_checkbox = 2131296880;
    public static int list_item_name = 2131296882;
    /**
     * listitem_button_1 to _4 are contiguous (2131296885 to 2131296888), as are listitem_name1 to
     * listitem_name4 (2131296896 to 2131296899) right after listitem_name at 2131296895.
     * Single-digit suffixes keep numeric and text order equal, unlike the two-digit ones above.
     */
    public static int listitem_button_1 = 2131296885;
    public static int listitem_button_2 = 2131296886;
    public static int listitem_button_3 = 2131296887;
    public static int listitem_button_4 = 2131296888;
    public static int listitem_icon_begin = 2131296889;
    public static int listitem_icon_check = 2131296890;
    public static int listitem_icon_end = 2131296892;
    public static int listitem_icon_value = 2131296893;
    public static int listitem_name = 2131296895;
    public static int listitem_name1 = 2131296896;
    public static int listitem_name2 = 2131296897;
    public static int listitem_name3 = 2131296898;
    public static int listitem_name4 = 2131296899;
    /**
     * listitem_required jumps to 2131296904 from listitem_name4's 2131296899, skipping four
     * numbers.
     */
    public static int listitem_required = 2131296904;
    public static int listitem_seekbar = 2131296905;
    public static int listitem_segment = 2131296906;
    /**
     * listitem_sep and listitem_sep_2 to listitem_sep_4 are 2131296907 to 2131296910.
     * listitem_separate follows at 2131296911 because after the shared listitem_sep, '_' (95)
     * sorts below 'a' (97).
     */
    public static int listitem_sep = 2131296907;
    public static int listitem_sep_2 = 2131296908;
    public static int listitem_sep_3 = 2131296909;
    public static int listitem_sep_4 = 2131296910;
    public static int listitem_separate = 2131296911;
    public static int listitem_stepper = 2131296913;
    public static int listitem_switcher = 2131296914;
    public static int listitem_value = 2131296915;
    public static int listitem_value_content = 2131296916;
    public static int listviewLayout = 2131296917;
    public static int listview_item = 2131296918;
    public static int listview_item_line1 = 2131296919;
    public static int listview_item_line2 = 2131296920;
    public static int listview_title = 2131296921;
    public static int listview_title_icon = 2131296922;
    public static int listview_title_name = 2131296923;
    public static int ll_edit_layout2 = 2131296926;
    public static int ll_top = 2131296954;
    public static int loAlertButtons = 2131296956;
    public static int loAlertHeader = 2131296957;
    /**
     * lv_group at 2131297003 follows loAlertHeader at 2131296956; the 46 numbers between them
     * belong to no field in this class.
     */
    public static int lv_group = 2131297003;
    public static int lv_listview = 2131297004;
    public static int lv_opt_container = 2131297007;
    public static int margin = 2131297012;
    public static int masked = 2131297013;
    /**
     * The nineteen material_ fields form an unbroken run from 2131297014 to 2131297032, so no
     * number inside that run is free for another field.
     */
    public static int material_clock_display = 2131297014;
    public static int material_clock_face = 2131297015;
    public static int material_clock_hand = 2131297016;
    public static int material_clock_period_am_button = 2131297017;
    public static int material_clock_period_pm_button = 2131297018;
    public static int material_clock_period_toggle = 2131297019;
    public static int material_hour_text_input = 2131297020;
    public static int material_hour_tv = 2131297021;
    public static int material_label = 2131297022;
    public static int material_minute_text_input = 2131297023;
    public static int material_minute_tv = 2131297024;
    public static int material_textinput_timepicker = 2131297025;
    public static int material_timepicker_cancel_button = 2131297026;
    public static int material_timepicker_container = 2131297027;
    public static int material_timepicker_edit_text = 2131297028;
    public static int material_timepicker_mode_button = 2131297029;
    public static int material_timepicker_ok_button = 2131297030;
    public static int material_timepicker_view = 2131297031;
    public static int material_value_index = 2131297032;
    public static int message = 2131297033;
    public static int middle = 2131297041;
    public static int min = 2131297042;
    public static int mini = 2131297043;
    public static int mode_fixed = 2131297044;
    public static int mode_scrollable = 2131297045;
    public static int month = 2131297046;
    public static int month_grid = 2131297047;
    public static int month_navigation_bar = 2131297048;
    public static int month_navigation_fragment_toggle = 2131297049;
    public static int month_navigation_next = 2131297050;
    public static int month_navigation_previous = 2131297051;
    public static int month_title = 2131297052;
    public static int motion_base = 2131297054;
    /**
     * The 23 mtrl_ fields likewise take every number from 2131297057 to 2131297079.
     */
    public static int mtrl_anchor_parent = 2131297057;
    public static int mtrl_calendar_day_selector_frame = 2131297058;
    public static int mtrl_calendar_days_of_week = 2131297059;
    public static int mtrl_calendar_frame = 2131297060;
    public static int mtrl_calendar_main_pane = 2131297061;
    public static int mtrl_calendar_months = 2131297062;
    public static int mtrl_calendar_selection_frame = 2131297063;
    public static int mtrl_calendar_text_input_frame = 2131297064;
    public static int mtrl_calendar_year_selector_frame = 2131297065;
    public static int mtrl_card_checked_layer_id = 2131297066;
    public static int mtrl_child_content_container = 2131297067;
    public static int mtrl_internal_children_alpha_tag = 2131297068;
    public static int mtrl_motion_snapshot_view = 2131297069;
    public static int mtrl_picker_fullscreen = 2131297070;
    public static int mtrl_picker_header = 2131297071;
    public static int mtrl_picker_header_selection_text = 2131297072;
    public static int mtrl_picker_header_title_and_selection = 2131297073;
    public static int mtrl_picker_header_toggle = 2131297074;
    public static int mtrl_picker_text_input_date = 2131297075;
    public static int mtrl_picker_text_input_range_end = 2131297076;
    public static int mtrl_picker_text_input_range_start = 2131297077;
    public static int mtrl_picker_title_text = 2131297078;
    public static int mtrl_view_tag_bottom_padding = 2131297079;
    public static int multiply = 2131297081;
    public static int navigation_bar_item_icon_view = 2131297089;
    public static int navigation_bar_item_labels_group = 2131297090;
    public static int navigation_bar_item_large_label_view = 2131297091;
    public static int navigation_bar_item_small_label_view = 2131297092;
    public static int navigation_header_container = 2131297093;
    public static int none = 2131297096;
    public static int normal = 2131297097;
    public static int notification_background = 2131297099;
    public static int notification_main_column = 2131297100;
    public static int notification_main_column_container = 2131297101;
    /**
     * off (2131297104) and on (2131297105) are adjacent values but stay two independent mutable
     * fields; reassigning one leaves the other unchanged.
     */
    public static int off = 2131297104;
    public static int on = 2131297105;
    /**
     * options1 to options3 hold 2131297110 to 2131297112, and optionspicker follows at 2131297113
     * because the digit '3' (51) is below 'p' (112).
     */
    public static int options1 = 2131297110;
    public static int options2 = 2131297111;
    public static int options3 = 2131297112;
    public static int optionspicker = 2131297113;
    public static int outline = 2131297114;
    public static int outmost_container = 2131297115;
    public static int outward = 2131297116;
    public static int packed = 2131297118;
    /**
     * parallax at 2131297136 follows packed at 2131297118, skipping the seventeen numbers between
     * them.
     */
    public static int parallax = 2131297136;
    public static int parent = 2131297137;
    public static int parentPanel = 2131297138;
    public static int parentRelative = 2131297139;
    public static int parent_matrix = 2131297140;
    public static int password_toggle = 2131297142;
    public static int path = 2131297143;
    public static int pathRelative = 2131297144;
    public static int percent = 2131297147;
    public static int permission_name = 2131297148;
    public static int permission_status = 2131297149;
    public static int permission_tip = 2131297150;
    public static int pin = 2131297151;
    public static int popup_view_back = 2131297154;
    public static int popup_view_root = 2131297155;
    public static int popup_view_view = 2131297156;
    public static int position = 2131297157;
    public static int postLayout = 2131297158;
    public static int preview_view = 2131297159;
    public static int progressBar = 2131297171;
    public static int progress_circular = 2131297173;
    public static int progress_horizontal = 2131297174;
    /**
     * quit (2131297178) and scankit_quit (2131297238) are distinct numbers, in the same way as the
     * decode fields above.
     */
    public static int quit = 2131297178;
    public static int radio = 2131297179;
    public static int rectangles = 2131297183;
    public static int recycler_alert = 2131297184;
    public static int recycler_content_list = 2131297185;
    public static int recycler_header_list = 2131297188;
    public static int recycler_line_list = 2131297190;
    public static int recycler_permission = 2131297191;
    public static int refreshLayout = 2131297193;
    public static int report_drawn = 2131297196;
    public static int resultList = 2131297197;
    public static int reverseSawtooth = 2131297198;
    public static int right = 2131297199;
    public static int rightToLeft = 2131297200;
    public static int right_bottom = 2131297201;
    public static int right_icon = 2131297202;
    public static int right_side = 2131297203;
    public static int right_top = 2131297204;
    public static int rounded = 2131297212;
    public static int row_index_key = 2131297213;
    public static int rv_topbar = 2131297217;
    public static int save_non_transition_alpha = 2131297218;
    public static int save_overlay_view = 2131297219;
    public static int sawtooth = 2131297220;
    public static int scale = 2131297222;
    public static int scanLayout = 2131297223;
    public static int scan_area = 2131297224;
    public static int scan_manual_input = 2131297225;
    public static int scan_middle_title_name = 2131297226;
    public static int scan_parent_view = 2131297227;
    public static int scan_tip = 2131297228;
    public static int scan_title = 2131297229;
    public static int scan_title_landscape = 2131297230;
    public static int scan_title_layout = 2131297231;
    /**
     * The twelve scankit_ fields fill 2131297232 to 2131297243 with no gaps.
     */
    public static int scankit_back_img_in_land = 2131297232;
    public static int scankit_decode = 2131297233;
    public static int scankit_decode_failed = 2131297234;
    public static int scankit_decode_succeeded = 2131297235;
    public static int scankit_img_btn_in_land = 2131297236;
    public static int scankit_launch_product_query = 2131297237;
    public static int scankit_quit = 2131297238;
    public static int scankit_restart_preview = 2131297239;
    public static int scankit_return_scan_result = 2131297240;
    public static int scankit_title_frame = 2131297241;
    public static int scankit_title_scan_land = 2131297242;
    public static int scankit_title_scan_land_level_two = 2131297243;
    public static int screen = 2131297244;
    public static int scrollIndicatorDown = 2131297246;
    public static int scrollIndicatorUp = 2131297247;
    public static int scrollView = 2131297248;
    public static int scrollable = 2131297249;
    public static int search_badge = 2131297250;
    public static int search_bar = 2131297251;
    public static int search_button = 2131297252;
    public static int search_close_btn = 2131297253;
    public static int search_edit_frame = 2131297255;
    public static int search_go_btn = 2131297257;
    public static int search_mag_icon = 2131297260;
    public static int search_plate = 2131297262;
    public static int search_src_text = 2131297263;
    public static int search_voice_btn = 2131297264;
    public static int second = 2131297266;
    public static int seekbar = 2131297267;
    public static int select_dialog_listview = 2131297270;
    public static int selected = 2131297276;
    public static int selected_view = 2131297277;
    public static int selection_type = 2131297278;
    public static int separate = 2131297279;
    public static int separateBottom = 2131297280;
    /**
     * shortcut at 2131297303 is 23 above separateBottom at 2131297280, so the 22 numbers
     * 2131297281 to 2131297302 have no field.
     */
    public static int shortcut = 2131297303;
    public static int sin = 2131297317;
    public static int slide = 2131297319;
    public static int slidingmenumain = 2131297320;
    public static int snackbar_action = 2131297321;
    public static int snackbar_text = 2131297322;
    public static int spacer = 2131297325;
    public static int special_effects_controller_view_tag = 2131297328;
    public static int spline = 2131297329;
    public static int split_action_bar = 2131297330;
    public static int spread = 2131297331;
    public static int spread_inside = 2131297332;
    public static int square = 2131297333;
    public static int src_atop = 2131297334;
    public static int src_in = 2131297335;
    public static int src_over = 2131297336;
    public static int standard = 2131297338;
    public static int start = 2131297339;
    public static int startHorizontal = 2131297340;
    public static int startToEnd = 2131297341;
    public static int startVertical = 2131297342;
    public static int staticLayout = 2131297344;
    public static int staticPostLayout = 2131297345;
    public static int stepper_view = 2131297346;
    public static int stop = 2131297347;
    public static int stretch = 2131297348;
    public static int submenuarrow = 2131297349;
    public static int submit_area = 2131297350;
    public static int surfaceView = 2131297351;
    public static int tabMode = 2131297353;
    public static int tab_item_indicator = 2131297354;
    public static int tab_item_text = 2131297355;
    /**
     * The thirteen tag_ fields take every number from 2131297358 to 2131297370.
     */
    public static int tag_accessibility_actions = 2131297358;
    public static int tag_accessibility_clickable_spans = 2131297359;
    public static int tag_accessibility_heading = 2131297360;
    public static int tag_accessibility_pane_title = 2131297361;
    public static int tag_on_apply_window_listener = 2131297362;
    public static int tag_on_receive_content_listener = 2131297363;
    public static int tag_on_receive_content_mime_types = 2131297364;
    public static int tag_screen_reader_focusable = 2131297365;
    public static int tag_state_description = 2131297366;
    public static int tag_transition_group = 2131297367;
    public static int tag_unhandled_key_event_manager = 2131297368;
    public static int tag_unhandled_key_listeners = 2131297369;
    public static int tag_window_insets_animation_callback = 2131297370;
    /**
     * The four test_ fields start at 2131297395, 25 above tag_window_insets_animation_callback;
     * the 24 numbers between have no field here.
     */
    public static int test_checkbox_android_button_tint = 2131297395;
    public static int test_checkbox_app_button_tint = 2131297396;
    public static int test_radiobutton_android_button_tint = 2131297397;
    public static int test_radiobutton_app_button_tint = 2131297398;
    public static int text = 2131297399;
    public static int text2 = 2131297400;
    public static int textSpacerNoButtons = 2131297402;
    public static int textSpacerNoTitle = 2131297403;
    public static int textView = 2131297406;
    public static int text_bottom = 2131297407;
    public static int text_input_end_icon = 2131297412;
    public static int text_input_error_icon = 2131297413;
    public static int text_input_start_icon = 2131297414;
    public static int textinput_counter = 2131297421;
    public static int textinput_error = 2131297422;
    public static int textinput_helper_text = 2131297423;
    public static int textinput_placeholder = 2131297424;
    public static int textinput_prefix_text = 2131297425;
    public static int textinput_suffix_text = 2131297426;
    public static int time = 2131297433;
    public static int timepicker = 2131297434;
    public static int tip_dialog_desc = 2131297436;
    public static int tip_dialog_icon = 2131297437;
    public static int tip_dialog_left_btn = 2131297438;
    public static int tip_dialog_right_btn = 2131297439;
    public static int tip_dialog_title = 2131297440;
    public static int tip_view = 2131297442;
    public static int title = 2131297443;
    public static int titleDividerNoCustom = 2131297444;
    /**
     * title_backicon, title_backicon_only and title_backtext are 2131297447 to 2131297449, then
     * title_center_view jumps to 2131297452. Gaps continue through this family, so no title_ value
     * can be derived from another.
     */
    public static int title_backicon = 2131297447;
    public static int title_backicon_only = 2131297448;
    public static int title_backtext = 2131297449;
    public static int title_center_view = 2131297452;
    public static int title_main = 2131297457;
    public static int title_main_ios = 2131297458;
    public static int title_main_left = 2131297459;
    public static int title_mainicon = 2131297461;
    public static int title_mainname = 2131297462;
    /**
     * The opticon, option and opttext triples each give the base name the lowest number and _2 and
     * _3 the next two: 2131297464 to 2131297466, 2131297469 to 2131297471 and 2131297474 to
     * 2131297476. opticon precedes option because 'c' is below 'o' at the fifth character, and
     * option precedes opttext because 'i' is below 't' at the fourth.
     */
    public static int title_opticon = 2131297464;
    public static int title_opticon_2 = 2131297465;
    public static int title_opticon_3 = 2131297466;
    public static int title_option = 2131297469;
    public static int title_option_2 = 2131297470;
    public static int title_option_3 = 2131297471;
    public static int title_opttext = 2131297474;
    public static int title_opttext_2 = 2131297475;
    public static int title_opttext_3 = 2131297476;
    public static int title_scan = 2131297479;
    public static int title_scan_level_two = 2131297480;
    public static int title_template = 2131297481;
    public static int toast_text = 2131297484;
    /**
     * toolbar_func1 to toolbar_func3, each followed by its _icon and _name field, occupy
     * 2131297486 to 2131297494 in groups of three. toolbar_func2 is toolbar_func1 + 3, not + 1,
     * because every name starting toolbar_func1 sorts before toolbar_func2.
     */
    public static int toolbar_func1 = 2131297486;
    public static int toolbar_func1_icon = 2131297487;
    public static int toolbar_func1_name = 2131297488;
    public static int toolbar_func2 = 2131297489;
    public static int toolbar_func2_icon = 2131297490;
    public static int toolbar_func2_name = 2131297491;
    public static int toolbar_func3 = 2131297492;
    public static int toolbar_func3_icon = 2131297493;
    public static int toolbar_func3_name = 2131297494;
    public static int toolbar_view = 2131297495;
    public static int top = 2131297496;
    public static int topLayout = 2131297497;
    public static int topPanel = 2131297498;
    public static int touch_outside = 2131297499;
    public static int transition_current_scene = 2131297511;
    public static int transition_layout_save = 2131297512;
    public static int transition_position = 2131297513;
    public static int transition_scene_layoutid_cache = 2131297514;
    public static int transition_transform = 2131297515;
    public static int triangle = 2131297516;
    /**
     * tvAlert, tvAlertCancel, tvAlertMsg, tvAlertTitle and tvTitle (2131297518 to 2131297522)
     * precede every tv_ field because uppercase letters sort below '_'; tv_agree starts at
     * 2131297527.
     */
    public static int tvAlert = 2131297518;
    public static int tvAlertCancel = 2131297519;
    public static int tvAlertMsg = 2131297520;
    public static int tvAlertTitle = 2131297521;
    public static int tvTitle = 2131297522;
    public static int tv_agree = 2131297527;
    public static int tv_agreement = 2131297528;
    public static int tv_busy_hint = 2131297530;
    public static int tv_cancel = 2131297532;
    public static int tv_close = 2131297534;
    public static int tv_confirm = 2131297535;
    public static int tv_confirm_cancel = 2131297536;
    public static int tv_confirm_ok = 2131297537;
    public static int tv_confirm_title = 2131297538;
    public static int tv_content = 2131297540;
    /**
     * tv_epc and tv_epcValue (2131297544, 2131297545), like tv_tid and tv_tidValue (2131297576,
     * 2131297577), are adjacent pairs in which the shorter name comes first because it is a prefix
     * of the longer.
     */
    public static int tv_epc = 2131297544;
    public static int tv_epcValue = 2131297545;
    public static int tv_message = 2131297550;
    public static int tv_message_hint = 2131297551;
    public static int tv_privacy = 2131297557;
    public static int tv_search = 2131297563;
    public static int tv_tid = 2131297576;
    public static int tv_tidValue = 2131297577;
    public static int tv_title = 2131297578;
    public static int tv_value = 2131297579;
    public static int txt_value = 2131297602;
    public static int unchecked = 2131297603;
    public static int uniform = 2131297604;
    public static int unlabeled = 2131297605;
    public static int up = 2131297606;
    public static int vDivider = 2131297610;
    public static int version = 2131297611;
    public static int viewStubHorizontal = 2131297613;
    public static int viewStubVertical = 2131297614;
    /**
     * view_edit_clear1 and view_edit_clear2 are 2131297619 and 2131297620, and view_edittext1 and
     * view_edittext2 are 2131297622 and 2131297623. After view_edit, '_' (95) is below 't' (116),
     * so the clear fields come first.
     */
    public static int view_edit_clear1 = 2131297619;
    public static int view_edit_clear2 = 2131297620;
    public static int view_edittext1 = 2131297622;
    public static int view_edittext2 = 2131297623;
    public static int view_gap = 2131297624;
    public static int view_image = 2131297625;
    public static int view_offset_helper = 2131297629;
    public static int view_text = 2131297631;
    /**
     * The four view_tree_ fields take 2131297633 to 2131297636 with no gap.
     */
    public static int view_tree_lifecycle_owner = 2131297633;
    public static int view_tree_on_back_pressed_dispatcher_owner = 2131297634;
    public static int view_tree_saved_state_registry_owner = 2131297635;
    public static int view_tree_view_model_store_owner = 2131297636;
    public static int view_wheelview = 2131297637;
    /**
     * viewfinderView (2131297638) and viewfinder_view (2131297639) differ only in naming style yet
     * hold different numbers; 'V' (86) below '_' (95) puts the camel-case one first.
     */
    public static int viewfinderView = 2131297638;
    public static int viewfinder_view = 2131297639;
    public static int visible = 2131297640;
    public static int visible_removing_fragment_view_tag = 2131297641;
    public static int webview = 2131297647;
    public static int withinBounds = 2131297649;
    public static int wrap = 2131297650;
    public static int wrap_content = 2131297651;
    public static int wv_agreement = 2131297652;
    public static int year = 2131297653;
    /**
     * zero_corner_chip holds the largest number, 2131297654, and BOTTOM_END the smallest,
     * 2131296257. That range spans 1398 numbers, but the class declares 664 fields, so 734 numbers
     * in the range belong to none of them. Every value is positive and at least 16185993 below
     * Integer.MAX_VALUE (2147483647), so none reads as negative in a signed int.
     */
    public static int zero_corner_chip = 2131297654;
}
