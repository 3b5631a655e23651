/*
 * Holds a flat table of named int ids as static fields and nothing else, so the whole class is
 * shared state that other code reads directly. None of the fields is final: the compiler cannot
 * inline them, they cannot be switch case labels, and an assignment anywhere changes the value for
 * every reader in the process. Values rise strictly from top to bottom in the ASCII order of the
 * names, with uppercase names first.
 */
package com.syrovia.common;

/**
 * Because the class is abstract and has only static fields, new ResourceIds() does not compile,
 * and every field is read through the class name, as in ResourceIds.title.
 */
public abstract class ResourceIds {
    /**
     * Bottom and bottom are separate fields because Java names are case-sensitive, and their
     * values differ: 2131296259 here against 2131296374 further down. The same holds for Center,
     * Left, Right and Top, so changing the case of a name silently picks a different id.
     */
    public static int Bottom = 2131296259;

    public static int Center = 2131296261;

    public static int Left = 2131296263;

    /**
     * The capitalised names all sit before every lowercase name because uppercase letters come
     * first in ASCII. That is why Top at 2131296275 precedes accelerate at 2131296277, although
     * alphabetically t follows a.
     */
    public static int NO_DEBUG = 2131296265;

    public static int Right = 2131296266;

    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS are consecutive, 2131296268 to 2131296270, but other
     * neighbours are not: NO_DEBUG 2131296265 is followed by Right 2131296266 and then SHOW_ALL
     * 2131296268. No id can be computed from another by adding an offset.
     */
    public static int SHOW_ALL = 2131296268;

    public static int SHOW_PATH = 2131296269;

    public static int SHOW_PROGRESS = 2131296270;

    public static int Stretch = 2131296272;

    public static int Top = 2131296275;

    public static int accelerate = 2131296277;

    public static int accessibility_action_clickable_span = 2131296278;

    /**
     * The 32 custom action fields, suffixes 0 to 31, hold the consecutive values 2131296279 to
     * 2131296310, assigned in string order of the names rather than numeric order of the suffix.
     * So _0 is 2131296279 and _1 is 2131296280, yet _2 is 2131296291, because _10 to _19 take
     * 2131296281 to 2131296290 in between, and base plus index lands on the wrong field.
     */
    public static int accessibility_custom_action_0 = 2131296279;

    public static int accessibility_custom_action_1 = 2131296280;

    /**
     * _10 through _19 fill 2131296281 to 2131296290 directly after _1, because the string _1 is a
     * prefix of _10 and sorts first.
     */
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

    /**
     * _2 resumes at 2131296291 after _19, and _20 to _29 follow it at 2131296292 to 2131296301.
     */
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

    /**
     * _3 at 2131296302 is followed by _30 and _31 at 2131296303 and 2131296304 before _4 at
     * 2131296305, since _3 is a prefix of both.
     */
    public static int accessibility_custom_action_3 = 2131296302;

    public static int accessibility_custom_action_30 = 2131296303;

    public static int accessibility_custom_action_31 = 2131296304;

    public static int accessibility_custom_action_4 = 2131296305;

    public static int accessibility_custom_action_5 = 2131296306;

    public static int accessibility_custom_action_6 = 2131296307;

    public static int accessibility_custom_action_7 = 2131296308;

    public static int accessibility_custom_action_8 = 2131296309;

    /**
     * _9 ends the block at 2131296310, and action_bar continues at 2131296311 because acce sorts
     * before acti. Mapping an index to its field therefore needs an explicit table of these names.
     */
    public static int accessibility_custom_action_9 = 2131296310;

    /**
     * action_bar through activity_chooser_view_content form one unbroken run, 2131296311 to
     * 2131296329. action_bar_activity_content sits directly after action_bar because a name that
     * is a prefix of another sorts before it.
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

    public static int add = 2131296330;

    public static int alertTitle = 2131296333;

    public static int aligned = 2131296334;

    public static int and = 2131296337;

    public static int animateToEnd = 2131296338;

    public static int animateToStart = 2131296339;

    public static int asConfigured = 2131296344;

    public static int async = 2131296347;

    public static int autoComplete = 2131296349;

    public static int autoCompleteToEnd = 2131296350;

    public static int autoCompleteToStart = 2131296351;

    public static int baseline = 2131296361;

    public static int blocking = 2131296370;

    public static int bottom = 2131296374;

    public static int bottomLayout = 2131296375;

    public static int bounce = 2131296378;

    public static int buttonPanel = 2131296417;

    public static int center = 2131296425;

    public static int chain = 2131296428;

    public static int checkbox = 2131296431;

    public static int checked = 2131296432;

    public static int chronometer = 2131296440;

    public static int content = 2131296461;

    public static int contentPanel = 2131296463;

    public static int cos = 2131296467;

    public static int courseItemList = 2131296469;

    public static int custom = 2131296479;

    public static int customPanel = 2131296480;

    public static int decelerate = 2131296493;

    public static int decelerateAndComplete = 2131296494;

    public static int decor_content_parent = 2131296499;

    public static int default_activity_button = 2131296500;

    public static int deltaRelative = 2131296501;

    public static int dialog_button = 2131296508;

    public static int dragDown = 2131296530;

    public static int dragEnd = 2131296531;

    public static int dragLeft = 2131296532;

    public static int dragRight = 2131296533;

    public static int dragStart = 2131296534;

    public static int dragUp = 2131296535;

    public static int easeIn = 2131296540;

    public static int easeInOut = 2131296541;

    public static int easeOut = 2131296542;

    public static int edit_query = 2131296543;

    public static int edit_text_id = 2131296545;

    public static int end = 2131296558;

    public static int expand_activities_button = 2131296575;

    public static int expanded_menu = 2131296576;

    public static int flip = 2131296610;

    public static int forever = 2131296613;

    public static int fragment_container_view_tag = 2131296614;

    public static int gone = 2131296626;

    public static int group_divider = 2131296630;

    public static int hide_ime_id = 2131296638;

    public static int home = 2131296644;

    public static int honorRequest = 2131296647;

    public static int icon = 2131296651;

    public static int icon_group = 2131296655;

    public static int ignore = 2131296657;

    public static int ignoreRequest = 2131296658;

    public static int image = 2131296659;

    public static int info = 2131296715;

    public static int invisible = 2131296716;

    public static int italic = 2131296723;

    public static int jumpToEnd = 2131296769;

    public static int jumpToStart = 2131296770;

    public static int layout = 2131296810;

    public static int left = 2131296863;

    /**
     * line1 and line3 hold consecutive values, 2131296869 and 2131296870, so a digit in a name
     * does not predict the value. linear comes after line3 at 2131296873 because the digit 3 sorts
     * before the letter a.
     */
    public static int line1 = 2131296869;

    public static int line3 = 2131296870;

    public static int linear = 2131296873;

    /**
     * listMode precedes list_item, 2131296876 then 2131296879, because uppercase M comes before
     * underscore in ASCII. The next field, message, rises to 2131297033.
     */
    public static int listMode = 2131296876;

    public static int list_item = 2131296879;

    public static int message = 2131297033;

    public static int middle = 2131297041;

    public static int motion_base = 2131297054;

    public static int multiply = 2131297081;

    public static int none = 2131297096;

    public static int normal = 2131297097;

    public static int notification_background = 2131297099;

    public static int notification_main_column = 2131297100;

    public static int notification_main_column_container = 2131297101;

    public static int off = 2131297104;

    public static int on = 2131297105;

    public static int packed = 2131297118;

    public static int parent = 2131297137;

    public static int parentPanel = 2131297138;

    public static int parentRelative = 2131297139;

    public static int path = 2131297143;

    public static int pathRelative = 2131297144;

    public static int percent = 2131297147;

    public static int position = 2131297157;

    public static int postLayout = 2131297158;

    public static int progress_circular = 2131297173;

    public static int progress_horizontal = 2131297174;

    public static int radio = 2131297179;

    public static int rectangles = 2131297183;

    public static int report_drawn = 2131297196;

    public static int reverseSawtooth = 2131297198;

    public static int right = 2131297199;

    public static int right_icon = 2131297202;

    public static int right_side = 2131297203;

    public static int sawtooth = 2131297220;

    public static int screen = 2131297244;

    public static int scrollIndicatorDown = 2131297246;

    public static int scrollIndicatorUp = 2131297247;

    public static int scrollView = 2131297248;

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

    public static int select_dialog_listview = 2131297270;

    public static int separate = 2131297279;

    public static int separateBottom = 2131297280;

    public static int shortcut = 2131297303;

    public static int sin = 2131297317;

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

    public static int startVertical = 2131297342;

    public static int staticLayout = 2131297344;

    public static int staticPostLayout = 2131297345;

    public static int stop = 2131297347;

    public static int submenuarrow = 2131297349;

    public static int submit_area = 2131297350;

    public static int tabMode = 2131297353;

    /**
     * The thirteen tag_ fields, from tag_accessibility_actions to
     * tag_window_insets_animation_callback, hold the unbroken run 2131297358 to 2131297370, so
     * within this group value order matches field order exactly.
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
     * text2 is text plus one, 2131297399 and 2131297400. textSpacerNoButtons follows at 2131297402
     * because the digit 2 sorts before S.
     */
    public static int text = 2131297399;

    public static int text2 = 2131297400;

    public static int textSpacerNoButtons = 2131297402;

    public static int textSpacerNoTitle = 2131297403;

    public static int time = 2131297433;

    public static int title = 2131297443;

    public static int titleDividerNoCustom = 2131297444;

    /**
     * title_template at 2131297481 comes after titleDividerNoCustom at 2131297444 because
     * underscore sorts after uppercase D, which keeps the rising order.
     */
    public static int title_template = 2131297481;

    public static int toast_text = 2131297484;

    public static int top = 2131297496;

    public static int topPanel = 2131297498;

    public static int triangle = 2131297516;

    public static int tv_agree = 2131297527;

    public static int tv_agreement = 2131297528;

    public static int tv_cancel = 2131297532;

    public static int tv_confirm = 2131297535;

    public static int tv_content = 2131297540;

    public static int tv_privacy = 2131297557;

    public static int tv_title = 2131297578;

    public static int tv_value = 2131297579;

    public static int unchecked = 2131297603;

    public static int uniform = 2131297604;

    public static int up = 2131297606;

    /**
     * The four view_tree_ fields are consecutive, 2131297633 to 2131297636.
     */
    public static int view_tree_lifecycle_owner = 2131297633;

    public static int view_tree_on_back_pressed_dispatcher_owner = 2131297634;

    public static int view_tree_saved_state_registry_owner = 2131297635;

    public static int view_tree_view_model_store_owner = 2131297636;

    public static int visible = 2131297640;

    public static int visible_removing_fragment_view_tag = 2131297641;

    public static int webview = 2131297647;

    public static int wrap = 2131297650;

    /**
     * wrap_content holds the largest value in the table, 2131297651. Each field stands alone, so
     * reassigning one leaves every other value as it was.
     */
    public static int wrap_content = 2131297651;
}
