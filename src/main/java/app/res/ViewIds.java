/*
 * Holds a flat table of named view id numbers as public static int fields in the app.res package;
 * other code reads them by name as ViewIds.name, and the class has no methods, constructors of its
 * own or instance state. Each value is a hex literal beginning 0x7f09, and since the high byte
 * 0x7f is below 0x80 every value is a positive int. Being abstract, the class cannot be created
 * with new, and none of its members needs an instance. None of the fields is final, so each is
 * shared mutable static state that is read at run time rather than inlined into callers, and none
 * can serve as a switch case label.
 */
package app.res;

/**
 * 视图id文件
 */
public abstract class ViewIds {

    /**
     * Lowest value in the table, 0x7f090001, which is 2131296257 in decimal: 0x7f000000 is
     * 2130706432, plus 0x90000 (589824), plus 1. A log or debugger that prints these ids in
     * decimal shows numbers of that size. Names are laid out in character-code order, so
     * upper-case names such as BOTTOM_END come before any lower-case name, and BOTTOM_END sorts
     * ahead of BOTTOM_START because 'E' precedes 'S'.
     */
    public static int BOTTOM_END=0x7f090001;

    public static int BOTTOM_START=0x7f090002;

    /**
     * Java names are case-sensitive, so Bottom (0x7f090003) and bottom (0x7f090076, further down)
     * are two separate fields with two different values; passing one where the other is expected
     * looks up a different view.
     */
    public static int Bottom=0x7f090003;

    /**
     * The values have gaps: Bottom is 0x7f090003 and Center is 0x7f090005, with nothing here
     * holding 0x7f090004. One id therefore cannot be worked out from a neighbour by adding an
     * offset. Center is also separate from the lower-case center at 0x7f0900a9.
     */
    public static int Center=0x7f090005;

    /**
     * Separate from the lower-case left, which holds 0x7f09025f; only the exact spelling picks
     * this value.
     */
    public static int Left=0x7f090007;

    public static int NO_DEBUG=0x7f090009;

    /**
     * Separate from the lower-case right at 0x7f0903af. Right takes 0x7f09000a, and the next
     * field, SHOW_ALL, skips 0x7f09000b.
     */
    public static int Right=0x7f09000a;

    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS hold the consecutive values 0x7f09000c, 0x7f09000d and
     * 0x7f09000e, in the same order as their names.
     */
    public static int SHOW_ALL=0x7f09000c;

    public static int SHOW_PATH=0x7f09000d;

    public static int SHOW_PROGRESS=0x7f09000e;

    /**
     * Stretch (0x7f090010) and the lower-case stretch (0x7f090444) are distinct fields with
     * distinct values.
     */
    public static int Stretch=0x7f090010;

    public static int TOP_END=0x7f090011;

    public static int TOP_START=0x7f090012;

    /**
     * Top is the last upper-case name, at 0x7f090013; the lower-case top further down holds
     * 0x7f0904d8, a different value.
     */
    public static int Top=0x7f090013;

    /**
     * First lower-case name. It takes 0x7f090014, the value right after Top, so the upper-case
     * block and the lower-case block meet without a gap here.
     */
    public static int about_us_page_container=0x7f090014;

    public static int accelerate=0x7f090015;

    public static int accessibility_action_clickable_span=0x7f090016;

    /**
     * The accessibility_custom_action_ run holds 32 fields, suffixes 0 through 31, on the
     * contiguous values 0x7f090017 to 0x7f090036 (0x36 minus 0x17 is 31, so 32 values). The run is
     * ordered by the suffix as text, not as a number, so a value cannot be computed from its
     * suffix. For example, suffix 1 is 0x7f090018 but suffix 10 follows it at 0x7f090019.
     */
    public static int accessibility_custom_action_0=0x7f090017;

    public static int accessibility_custom_action_1=0x7f090018;

    /**
     * Third in the run despite suffix 10: text order puts "10" right after "1", so the value is
     * 0x7f090019, not 0x7f090017 plus 10.
     */
    public static int accessibility_custom_action_10=0x7f090019;

    public static int accessibility_custom_action_11=0x7f09001a;

    public static int accessibility_custom_action_12=0x7f09001b;

    public static int accessibility_custom_action_13=0x7f09001c;

    public static int accessibility_custom_action_14=0x7f09001d;

    public static int accessibility_custom_action_15=0x7f09001e;

    public static int accessibility_custom_action_16=0x7f09001f;

    public static int accessibility_custom_action_17=0x7f090020;

    public static int accessibility_custom_action_18=0x7f090021;

    public static int accessibility_custom_action_19=0x7f090022;

    /**
     * Suffix 2 comes after suffix 19 in text order, so it holds 0x7f090023, one above _19's
     * 0x7f090022, and sits eleven places into the run.
     */
    public static int accessibility_custom_action_2=0x7f090023;

    public static int accessibility_custom_action_20=0x7f090024;

    public static int accessibility_custom_action_21=0x7f090025;

    public static int accessibility_custom_action_22=0x7f090026;

    public static int accessibility_custom_action_23=0x7f090027;

    public static int accessibility_custom_action_24=0x7f090028;

    public static int accessibility_custom_action_25=0x7f090029;

    public static int accessibility_custom_action_26=0x7f09002a;

    public static int accessibility_custom_action_27=0x7f09002b;

    public static int accessibility_custom_action_28=0x7f09002c;

    public static int accessibility_custom_action_29=0x7f09002d;

    /**
     * Suffix 3 follows suffix 29 (0x7f09002d) and so holds 0x7f09002e; suffixes 30 and 31 then sit
     * between it and suffix 4.
     */
    public static int accessibility_custom_action_3=0x7f09002e;

    public static int accessibility_custom_action_30=0x7f09002f;

    public static int accessibility_custom_action_31=0x7f090030;

    public static int accessibility_custom_action_4=0x7f090031;

    public static int accessibility_custom_action_5=0x7f090032;

    public static int accessibility_custom_action_6=0x7f090033;

    public static int accessibility_custom_action_7=0x7f090034;

    public static int accessibility_custom_action_8=0x7f090035;

    /**
     * Last of the 32-field run at 0x7f090036, after suffix 8 at 0x7f090035; action_bar continues
     * directly at 0x7f090037.
     */
    public static int accessibility_custom_action_9=0x7f090036;

    /**
     * The action_bar, action_mode and action_menu names below are separate ids; each lookup needs
     * the exact name used in the matching layout.
     */
    public static int action_bar=0x7f090037;

    public static int action_bar_activity_content=0x7f090038;

    public static int action_bar_container=0x7f090039;

    public static int action_bar_root=0x7f09003a;

    public static int action_bar_spinner=0x7f09003b;

    public static int action_bar_subtitle=0x7f09003c;

    public static int action_bar_title=0x7f09003d;

    public static int action_container=0x7f09003e;

    public static int action_context_bar=0x7f09003f;

    public static int action_divider=0x7f090040;

    public static int action_image=0x7f090041;

    public static int action_menu_divider=0x7f090042;

    public static int action_menu_presenter=0x7f090043;

    public static int action_mode_bar=0x7f090044;

    public static int action_mode_bar_stub=0x7f090045;

    public static int action_mode_close_button=0x7f090046;

    public static int action_text=0x7f090047;

    public static int actions=0x7f090048;

    public static int activity_chooser_view_content=0x7f090049;

    /**
     * add holds 0x7f09004a and the next field, alertButtonListView, holds 0x7f09004c, so
     * 0x7f09004b is unused in this table.
     */
    public static int add=0x7f09004a;

    public static int alertButtonListView=0x7f09004c;

    public static int alertTitle=0x7f09004d;

    public static int aligned=0x7f09004e;

    /**
     * A two-value gap precedes this field: aligned is 0x7f09004e and "and" is 0x7f090051, so
     * 0x7f09004f and 0x7f090050 are not held by any field here.
     */
    public static int and=0x7f090051;

    public static int animateToEnd=0x7f090052;

    public static int animateToStart=0x7f090053;

    public static int appIcon=0x7f090054;

    public static int appName=0x7f090055;

    /**
     * appIcon, appName and app_version sort by character code: 'I' (73) and 'N' (78) both come
     * before '_' (95), which places app_version last of the three.
     */
    public static int app_version=0x7f090056;

    public static int arc=0x7f090057;

    public static int asConfigured=0x7f090058;

    public static int ast_alert_item=0x7f090059;

    /**
     * ast_alert_item sorts before astv_message because '_' (95) precedes 'v' (118) in character
     * code.
     */
    public static int astv_message=0x7f09005a;

    public static int async=0x7f09005b;

    public static int auto=0x7f09005c;

    public static int autoComplete=0x7f09005d;

    public static int autoCompleteToEnd=0x7f09005e;

    public static int autoCompleteToStart=0x7f09005f;

    public static int auto_focus=0x7f090060;

    public static int back_img_in=0x7f090062;

    public static int back_layout=0x7f090063;

    public static int back_layout_landscape=0x7f090064;

    public static int background_splash=0x7f090065;

    public static int barrier=0x7f090068;

    public static int baseline=0x7f090069;

    /**
     * battery_charging and battery_not_charging hold the adjacent values 0x7f09006a and
     * 0x7f09006b.
     */
    public static int battery_charging=0x7f09006a;

    public static int battery_not_charging=0x7f09006b;

    public static int beginLayout=0x7f09006c;

    public static int bg_layout=0x7f09006f;

    public static int blocking=0x7f090072;

    public static int bluetooth_switcher_view=0x7f090073;

    /**
     * Lower-case counterpart of Bottom; this one is 0x7f090076, while Bottom is 0x7f090003.
     */
    public static int bottom=0x7f090076;

    public static int bottomLayout=0x7f090077;

    public static int bounce=0x7f09007a;

    /**
     * btnCancel (0x7f09007b), btn_cancel (0x7f090080) and cancel_button (0x7f0900a5) are three
     * distinct ids. Code that looks up one of them will not find a view tagged with another.
     */
    public static int btnCancel=0x7f09007b;

    /**
     * btnSubmit sits right after btnCancel at 0x7f09007c; it is a different field from
     * confirm_button and the other confirm names below.
     */
    public static int btnSubmit=0x7f09007c;

    public static int btn_cancel=0x7f090080;

    public static int btn_change=0x7f090081;

    public static int btn_disconnect_view=0x7f090086;

    public static int btn_first=0x7f090087;

    public static int btn_flash=0x7f090088;

    /**
     * btn_flash, btn_flash_img and btn_flash_txt hold consecutive values 0x7f090088 to 0x7f09008a;
     * ivFlash and the flash_light names further down are separate ids.
     */
    public static int btn_flash_img=0x7f090089;

    public static int btn_flash_txt=0x7f09008a;

    public static int btn_import_font=0x7f09008e;

    public static int btn_login=0x7f090091;

    public static int btn_more_view=0x7f090094;

    public static int btn_printer_light=0x7f090098;

    public static int btn_seconde=0x7f09009b;

    public static int btn_third=0x7f09009e;

    public static int buttonName=0x7f0900a0;

    public static int buttonPanel=0x7f0900a1;

    public static int cancel_button=0x7f0900a5;

    public static int cancel_view=0x7f0900a6;

    public static int cdv_data_file=0x7f0900a7;

    /**
     * Lower-case center, 0x7f0900a9, is distinct from Center at 0x7f090005.
     */
    public static int center=0x7f0900a9;

    public static int chain=0x7f0900ac;

    public static int checkScanResult=0x7f0900ae;

    public static int checkbox=0x7f0900af;

    public static int checked=0x7f0900b0;

    public static int chip=0x7f0900b1;

    /**
     * chip1, chip2 and chip3 hold 0x7f0900b2 to 0x7f0900b4, directly after chip at 0x7f0900b1 and
     * before chip_group at 0x7f0900b5.
     */
    public static int chip1=0x7f0900b2;

    public static int chip2=0x7f0900b3;

    public static int chip3=0x7f0900b4;

    public static int chip_group=0x7f0900b5;

    public static int choose_template_item_container=0x7f0900b6;

    public static int choose_template_tag=0x7f0900b7;

    public static int chronometer=0x7f0900b8;

    public static int circle_center=0x7f0900b9;

    public static int clear_text=0x7f0900bb;

    public static int clear_view=0x7f0900bc;

    public static int clockwise=0x7f0900bf;

    public static int color_view=0x7f0900c1;

    public static int confirm_button=0x7f0900c3;

    public static int confirm_view=0x7f0900c5;

    public static int connect_time_view=0x7f0900c6;

    public static int container=0x7f0900cb;

    public static int container_content=0x7f0900cc;

    public static int content=0x7f0900cd;

    public static int contentLayout=0x7f0900ce;

    public static int contentPanel=0x7f0900cf;

    public static int content_container=0x7f0900d0;

    public static int contiguous=0x7f0900d1;

    public static int coordinator=0x7f0900d2;

    public static int cos=0x7f0900d3;

    public static int counterclockwise=0x7f0900d4;

    public static int courseItemList=0x7f0900d5;

    /**
     * csv here (0x7f0900de) is distinct from pager_radio_data_csv further down (0x7f090367).
     */
    public static int csv=0x7f0900de;

    public static int custom=0x7f0900df;

    public static int customPanel=0x7f0900e0;

    public static int cut=0x7f0900e1;

    public static int data_file_item_view=0x7f0900e4;

    public static int data_file_name=0x7f0900e5;

    public static int data_file_size=0x7f0900e6;

    public static int data_item_recycler=0x7f0900e7;

    public static int data_item_view=0x7f0900e8;

    public static int data_recyclerview=0x7f0900e9;

    public static int data_sheet_title=0x7f0900ea;

    public static int date_picker_actions=0x7f0900eb;

    public static int day=0x7f0900ec;

    public static int decelerate=0x7f0900ed;

    public static int decelerateAndComplete=0x7f0900ee;

    /**
     * decode, decode_bitmap, decode_failed and decode_succeeded take 0x7f0900ef to 0x7f0900f2.
     * They are separate from the scankit_decode names further down, which hold 0x7f0903d1 to
     * 0x7f0903d3.
     */
    public static int decode=0x7f0900ef;

    public static int decode_bitmap=0x7f0900f0;

    public static int decode_failed=0x7f0900f1;

    public static int decode_succeeded=0x7f0900f2;

    public static int decor_content_parent=0x7f0900f3;

    public static int default_activity_button=0x7f0900f4;

    public static int deltaRelative=0x7f0900f5;

    public static int design_bottom_sheet=0x7f0900f7;

    public static int design_menu_item_action_area=0x7f0900f8;

    public static int design_menu_item_action_area_stub=0x7f0900f9;

    public static int design_menu_item_text=0x7f0900fa;

    public static int design_navigation_view=0x7f0900fb;

    public static int dialog_button=0x7f0900fc;

    public static int dialog_image_download=0x7f0900fd;

    public static int dialog_image_refresh=0x7f0900fe;

    public static int dialog_image_view=0x7f0900ff;

    public static int dialog_message=0x7f090100;

    public static int dialog_negative=0x7f090101;

    public static int dialog_positive=0x7f090102;

    public static int dialog_rotate_img=0x7f090103;

    public static int dialog_shown_layout=0x7f090104;

    public static int dialog_sure_btn=0x7f090105;

    /**
     * dialog_tilte (0x7f090106) and dialog_title (0x7f090108) are two separate fields whose names
     * differ by two letters. A lookup reaches the intended view only when the spelling matches the
     * one the layout uses.
     */
    public static int dialog_tilte=0x7f090106;

    /**
     * dialog_tip_conent holds 0x7f090107, between dialog_tilte and dialog_title; it is unrelated
     * to tip_content further down (0x7f09049b).
     */
    public static int dialog_tip_conent=0x7f090107;

    public static int dialog_title=0x7f090108;

    public static int dialog_view=0x7f090109;

    public static int disjoint=0x7f09010f;

    public static int download=0x7f090111;

    public static int dragDown=0x7f090112;

    public static int dragEnd=0x7f090113;

    public static int dragLeft=0x7f090114;

    public static int dragRight=0x7f090115;

    public static int dragStart=0x7f090116;

    public static int dragUp=0x7f090117;

    public static int dropdown_menu=0x7f090118;

    /**
     * dzview_progressbar, dzview_progresscon and dzview_progresshint hold consecutive values
     * 0x7f090119 to 0x7f09011b.
     */
    public static int dzview_progressbar=0x7f090119;

    public static int dzview_progresscon=0x7f09011a;

    public static int dzview_progresshint=0x7f09011b;

    public static int easeIn=0x7f09011c;

    public static int easeInOut=0x7f09011d;

    public static int easeOut=0x7f09011e;

    public static int edit_query=0x7f09011f;

    public static int edit_search=0x7f090120;

    public static int edit_text_id=0x7f090121;

    public static int edittext_view=0x7f090128;

    public static int elastic=0x7f090129;

    public static int emptyImage=0x7f09012b;

    public static int emptyText=0x7f09012c;

    public static int empty_view=0x7f09012d;

    public static int end=0x7f09012e;

    public static int endToStart=0x7f09012f;

    public static int enhance_tab_view=0x7f090130;

    public static int errorMessageLayout=0x7f090133;

    public static int et_content=0x7f090135;

    public static int et_net_data_api=0x7f090136;

    /**
     * et_register_1 to et_register_3 hold 0x7f090138 to 0x7f09013a in suffix order, since
     * single-digit suffixes compare the same as text and as numbers.
     */
    public static int et_register_1=0x7f090138;

    public static int et_register_2=0x7f090139;

    public static int et_register_3=0x7f09013a;

    public static int et_search=0x7f09013b;

    public static int execute_delay=0x7f09013d;

    public static int expand_activities_button=0x7f09013f;

    public static int expanded_menu=0x7f090140;

    public static int fade=0x7f090141;

    /**
     * fangshuixing, fangsixing and fangyouxing each have suffixes 1 to 5, and together they fill
     * the fifteen consecutive values 0x7f090142 to 0x7f090150 with no gap: 0x7f090142 to
     * 0x7f090146, then 0x7f090147 to 0x7f09014b, then 0x7f09014c to 0x7f090150.
     */
    public static int fangshuixing1=0x7f090142;

    public static int fangshuixing2=0x7f090143;

    public static int fangshuixing3=0x7f090144;

    public static int fangshuixing4=0x7f090145;

    public static int fangshuixing5=0x7f090146;

    /**
     * fangsixing1 starts at 0x7f090147, one above fangshuixing5 at 0x7f090146.
     */
    public static int fangsixing1=0x7f090147;

    public static int fangsixing2=0x7f090148;

    public static int fangsixing3=0x7f090149;

    public static int fangsixing4=0x7f09014a;

    public static int fangsixing5=0x7f09014b;

    /**
     * fangyouxing1 starts at 0x7f09014c, one above fangsixing5 at 0x7f09014b.
     */
    public static int fangyouxing1=0x7f09014c;

    public static int fangyouxing2=0x7f09014d;

    public static int fangyouxing3=0x7f09014e;

    public static int fangyouxing4=0x7f09014f;

    public static int fangyouxing5=0x7f090150;

    public static int fill=0x7f090151;

    public static int filled=0x7f090154;

    public static int first_column_item=0x7f090155;

    public static int first_item=0x7f090156;

    public static int fixed=0x7f090158;

    public static int fl_data_type_layout=0x7f09015d;

    public static int fl_layout=0x7f09015e;

    public static int flash_light_layout=0x7f09015f;

    public static int flash_light_ll=0x7f090160;

    public static int flash_light_text=0x7f090161;

    public static int flip=0x7f090162;

    public static int floating=0x7f090163;

    public static int forever=0x7f090165;

    public static int fragment_container_view_tag=0x7f090166;

    public static int frame_data_view=0x7f090169;

    public static int full=0x7f09016a;

    public static int fullscreen=0x7f09016b;

    /**
     * Note the upper-case L in gallery_Layout and gallery_Layout_landscape (0x7f09016c,
     * 0x7f09016d); these are distinct from imageLayout, image_layout and the other layout names.
     */
    public static int gallery_Layout=0x7f09016c;

    public static int gallery_Layout_landscape=0x7f09016d;

    public static int ghost_view=0x7f09016e;

    public static int ghost_view_holder=0x7f09016f;

    public static int gird_button_text=0x7f090170;

    public static int glide_custom_view_target_tag=0x7f090171;

    public static int gone=0x7f090172;

    public static int grid=0x7f090175;

    public static int group_divider=0x7f090176;

    public static int guide_title_view=0x7f090179;

    public static int guideline=0x7f09017a;

    public static int header_title=0x7f09017b;

    public static int hide_ime_id=0x7f09017e;

    public static int home=0x7f090184;

    public static int honorRequest=0x7f090187;

    public static int hour=0x7f090188;

    public static int hs_color_view=0x7f090189;

    public static int hsv_data_item_layout=0x7f09018a;

    public static int icon=0x7f09018b;

    public static int icon_back=0x7f09018c;

    public static int icon_begin=0x7f09018d;

    public static int icon_connect_type=0x7f09018e;

    public static int icon_group=0x7f09018f;

    public static int ignore=0x7f090191;

    public static int ignoreRequest=0x7f090192;

    public static int image=0x7f090193;

    /**
     * imageLayout (0x7f090194) and image_layout (0x7f09019b) are different ids, as are imageView
     * (0x7f090195), image_view (0x7f09019e) and imgView (0x7f0901a5).
     */
    public static int imageLayout=0x7f090194;

    public static int imageView=0x7f090195;

    public static int image_bottom=0x7f090196;

    public static int image_clear=0x7f090197;

    public static int image_downloading=0x7f090198;

    public static int image_file_icon=0x7f090199;

    public static int image_first=0x7f09019a;

    public static int image_layout=0x7f09019b;

    public static int image_second=0x7f09019c;

    public static int image_top=0x7f09019d;

    public static int image_view=0x7f09019e;

    /**
     * image_view_1 to image_view_4 hold 0x7f09019f to 0x7f0901a2, directly after image_view at
     * 0x7f09019e.
     */
    public static int image_view_1=0x7f09019f;

    public static int image_view_2=0x7f0901a0;

    public static int image_view_3=0x7f0901a1;

    public static int image_view_4=0x7f0901a2;

    public static int imgView=0x7f0901a5;

    public static int img_add=0x7f0901a6;

    public static int img_btn=0x7f0901a7;

    public static int img_clear=0x7f0901a8;

    public static int img_delete=0x7f0901a9;

    public static int img_download=0x7f0901aa;

    public static int img_first=0x7f0901ab;

    public static int img_font=0x7f0901ac;

    public static int img_item_printer_rssi=0x7f0901b4;

    public static int img_label_param=0x7f0901b5;

    public static int img_last=0x7f0901b6;

    public static int img_logo=0x7f0901b8;

    public static int img_minus=0x7f0901bb;

    public static int img_scan=0x7f0901bf;

    public static int img_select=0x7f0901c0;

    public static int img_svg=0x7f0901c3;

    public static int img_switcher=0x7f0901c4;

    public static int import_file=0x7f0901ca;

    public static int info=0x7f0901cb;

    public static int invisible=0x7f0901cc;

    public static int inward=0x7f0901cd;

    /**
     * The five ioslv_ names fill 0x7f0901ce to 0x7f0901d2; divider comes first and header_sep
     * last, by character order.
     */
    public static int ioslv_divider=0x7f0901ce;

    public static int ioslv_footer_hint=0x7f0901cf;

    public static int ioslv_footer_sep=0x7f0901d0;

    public static int ioslv_header_hint=0x7f0901d1;

    public static int ioslv_header_sep=0x7f0901d2;

    public static int italic=0x7f0901d3;

    public static int itemLayout=0x7f0901d4;

    public static int item_button=0x7f0901d5;

    public static int item_connect=0x7f0901d6;

    public static int item_label_delete=0x7f0901de;

    public static int item_label_name=0x7f0901e1;

    public static int item_label_root=0x7f0901e2;

    public static int item_label_title=0x7f0901e6;

    public static int item_permission=0x7f0901e8;

    public static int item_printer_common=0x7f0901e9;

    public static int item_scan_name=0x7f0901ea;

    public static int item_touch_helper_previous_elevation=0x7f0901ec;

    public static int item_view=0x7f0901ee;

    public static int ivFlash=0x7f0901ef;

    public static int ivScan=0x7f0901f0;

    public static int iv_busy_animation=0x7f0901f1;

    public static int iv_busy_cancel=0x7f0901f2;

    public static int iv_checkable=0x7f0901f3;

    public static int iv_clear=0x7f0901f4;

    public static int iv_container=0x7f0901f5;

    public static int iv_left=0x7f0901f7;

    /**
     * The four iv_page names are ordered by spelling, not by page direction: pageend 0x7f0901f9,
     * pageleft 0x7f0901fa, pageright 0x7f0901fb, pagestart 0x7f0901fc.
     */
    public static int iv_pageend=0x7f0901f9;

    public static int iv_pageleft=0x7f0901fa;

    public static int iv_pageright=0x7f0901fb;

    public static int iv_pagestart=0x7f0901fc;

    public static int iv_rssi=0x7f0901fd;

    public static int iv_top_divider=0x7f0901fe;

    public static int iv_value_edit=0x7f0901ff;

    public static int iv_value_hint=0x7f090200;

    public static int jumpToEnd=0x7f090201;

    public static int jumpToStart=0x7f090202;

    /**
     * kangziwaixianxing1 to kangziwaixianxing5 fill the five consecutive values 0x7f090203 to
     * 0x7f090207.
     */
    public static int kangziwaixianxing1=0x7f090203;

    public static int kangziwaixianxing2=0x7f090204;

    public static int kangziwaixianxing3=0x7f090205;

    public static int kangziwaixianxing4=0x7f090206;

    public static int kangziwaixianxing5=0x7f090207;

    public static int labelName=0x7f090208;

    public static int labelView=0x7f090209;

    public static int label_details_close=0x7f090211;

    public static int label_details_content=0x7f090212;

    public static int label_details_title=0x7f090213;

    public static int label_title_size=0x7f09021e;

    public static int label_view_editor=0x7f09021f;

    public static int labeled=0x7f090222;

    public static int layout=0x7f09022a;

    public static int layout_add=0x7f09022b;

    public static int layout_color_view=0x7f09022d;

    public static int layout_delete_btn=0x7f090230;

    public static int layout_delete_edit=0x7f090231;

    public static int layout_edit_btn=0x7f090232;

    public static int layout_first=0x7f090236;

    public static int layout_font_list=0x7f090237;

    public static int layout_import_font=0x7f090242;

    public static int layout_label_view=0x7f090246;

    public static int layout_last=0x7f090247;

    public static int layout_minus=0x7f09024a;

    public static int layout_move_view=0x7f09024b;

    public static int layout_printer_state=0x7f090250;

    /**
     * The seven layout_procuct_ names, spelled as they stand, fill 0x7f090251 to 0x7f090257. Five
     * of their suffixes match the name groups with numbered items; the other two match
     * shiyongwendu and the zhantielaoguxing group.
     */
    public static int layout_procuct_fangshuixing=0x7f090251;

    public static int layout_procuct_fangsixing=0x7f090252;

    public static int layout_procuct_fangyouxing=0x7f090253;

    public static int layout_procuct_kangziwaixianxing=0x7f090254;

    public static int layout_procuct_naimocaxing=0x7f090255;

    public static int layout_procuct_shiyongwendu=0x7f090256;

    public static int layout_procuct_zhantielaoguxing=0x7f090257;

    public static int layout_register_reset=0x7f090258;

    public static int layout_select_btn=0x7f09025b;

    public static int layout_set_num=0x7f09025c;

    public static int left=0x7f09025f;

    public static int leftToRight=0x7f090260;

    public static int left_bottom=0x7f090261;

    public static int left_top=0x7f090262;

    public static int line=0x7f090264;

    public static int line1=0x7f090265;

    public static int line3=0x7f090266;

    public static int line_bottom=0x7f090267;

    public static int line_top=0x7f090268;

    public static int linear=0x7f090269;

    public static int linearLayout=0x7f09026a;

    public static int linear_item_border=0x7f09026b;

    public static int listMode=0x7f09026c;

    public static int list_about_us=0x7f09026d;

    public static int list_item=0x7f09026f;

    public static int list_item_checkbox=0x7f090270;

    public static int list_item_gird_button=0x7f090271;

    public static int list_item_name=0x7f090272;

    public static int list_labels=0x7f090273;

    /**
     * listitem_button_1 to listitem_button_4 hold 0x7f090275 to 0x7f090278; 0x7f090274 is skipped
     * before them.
     */
    public static int listitem_button_1=0x7f090275;

    public static int listitem_button_2=0x7f090276;

    public static int listitem_button_3=0x7f090277;

    public static int listitem_button_4=0x7f090278;

    public static int listitem_icon_begin=0x7f090279;

    public static int listitem_icon_check=0x7f09027a;

    public static int listitem_icon_end=0x7f09027c;

    public static int listitem_icon_value=0x7f09027d;

    /**
     * listitem_name is 0x7f09027f and listitem_name1 to listitem_name4 follow at 0x7f090280 to
     * 0x7f090283.
     */
    public static int listitem_name=0x7f09027f;

    public static int listitem_name1=0x7f090280;

    public static int listitem_name2=0x7f090281;

    public static int listitem_name3=0x7f090282;

    public static int listitem_name4=0x7f090283;

    public static int listitem_required=0x7f090288;

    public static int listitem_seekbar=0x7f090289;

    public static int listitem_segment=0x7f09028a;

    /**
     * listitem_sep, listitem_sep_2, listitem_sep_3 and listitem_sep_4 hold 0x7f09028b to
     * 0x7f09028e; listitem_separate, at 0x7f09028f, is a separate field.
     */
    public static int listitem_sep=0x7f09028b;

    public static int listitem_sep_2=0x7f09028c;

    public static int listitem_sep_3=0x7f09028d;

    public static int listitem_sep_4=0x7f09028e;

    public static int listitem_separate=0x7f09028f;

    public static int listitem_status=0x7f090290;

    public static int listitem_stepper=0x7f090291;

    public static int listitem_switcher=0x7f090292;

    public static int listitem_value=0x7f090293;

    public static int listitem_value_content=0x7f090294;

    public static int listviewLayout=0x7f090295;

    public static int listview_item=0x7f090296;

    public static int listview_item_line1=0x7f090297;

    public static int listview_item_line2=0x7f090298;

    public static int listview_title=0x7f090299;

    public static int listview_title_icon=0x7f09029a;

    public static int listview_title_name=0x7f09029b;

    public static int ll_data_sheet=0x7f09029c;

    public static int ll_data_view=0x7f09029d;

    public static int ll_edit_layout2=0x7f09029e;

    public static int ll_factory=0x7f0902a0;

    public static int ll_item_view=0x7f0902a5;

    public static int ll_label=0x7f0902a6;

    public static int ll_left=0x7f0902a8;

    public static int ll_login_name=0x7f0902a9;

    public static int ll_login_password=0x7f0902aa;

    public static int ll_login_register=0x7f0902ab;

    public static int ll_logo_title_view=0x7f0902ac;

    public static int ll_parent=0x7f0902af;

    public static int ll_privacy_view=0x7f0902b0;

    public static int ll_search_view=0x7f0902b1;

    public static int ll_seekbar_layout=0x7f0902b2;

    public static int ll_switcher_layout=0x7f0902b6;

    public static int ll_top=0x7f0902ba;

    public static int loAlertButtons=0x7f0902bc;

    public static int loAlertHeader=0x7f0902bd;

    /**
     * The location_ block has 30 fields on the unbroken range 0x7f0902be to 0x7f0902db (0xdb minus
     * 0xbe is 29). Within it, the align names come first and the table names sit between
     * location_select_all and location_top.
     */
    public static int location_align_horizontal_center=0x7f0902be;

    public static int location_align_horizontal_gap=0x7f0902bf;

    public static int location_align_horizontal_left=0x7f0902c0;

    public static int location_align_horizontal_right=0x7f0902c1;

    public static int location_align_vertical_bottom=0x7f0902c2;

    public static int location_align_vertical_center=0x7f0902c3;

    public static int location_align_vertical_gap=0x7f0902c4;

    public static int location_align_vertical_top=0x7f0902c5;

    public static int location_bottom=0x7f0902c6;

    public static int location_fill=0x7f0902c7;

    public static int location_horizontal_center=0x7f0902c8;

    public static int location_last_page=0x7f0902c9;

    public static int location_layer_bottom=0x7f0902ca;

    public static int location_layer_top=0x7f0902cb;

    public static int location_left=0x7f0902cc;

    public static int location_next_page=0x7f0902cd;

    public static int location_right=0x7f0902ce;

    public static int location_select_all=0x7f0902cf;

    /**
     * The ten location_table_ fields take 0x7f0902d0 to 0x7f0902d9, ordered by spelling: add,
     * delete and insert, each for column then row, followed by merge, the two select names and
     * split.
     */
    public static int location_table_add_column=0x7f0902d0;

    public static int location_table_add_row=0x7f0902d1;

    public static int location_table_delete_column=0x7f0902d2;

    public static int location_table_delete_row=0x7f0902d3;

    public static int location_table_insert_column=0x7f0902d4;

    public static int location_table_insert_row=0x7f0902d5;

    public static int location_table_merge_cell=0x7f0902d6;

    public static int location_table_select_all_cell=0x7f0902d7;

    public static int location_table_select_table=0x7f0902d8;

    public static int location_table_split_cell=0x7f0902d9;

    public static int location_top=0x7f0902da;

    public static int location_vertical_center=0x7f0902db;

    public static int login_factory=0x7f0902dc;

    public static int login_name=0x7f0902de;

    public static int login_password=0x7f0902df;

    public static int login_verify_code=0x7f0902e4;

    public static int logo_list_container=0x7f0902e5;

    public static int logo_title=0x7f0902e6;

    public static int logo_title_text=0x7f0902e7;

    public static int logo_title_view=0x7f0902e8;

    public static int lv_group=0x7f0902eb;

    public static int lv_listview=0x7f0902ec;

    public static int lv_logo_group=0x7f0902ed;

    public static int lv_logo_list=0x7f0902ee;

    public static int lv_opt_container=0x7f0902ef;

    public static int main_container_page=0x7f0902f2;

    public static int margin=0x7f0902f4;

    public static int masked=0x7f0902f5;

    /**
     * The material_clock_ names fill 0x7f0902f6 to 0x7f0902fb; the material_ names continue
     * unbroken through material_value_index at 0x7f090308.
     */
    public static int material_clock_display=0x7f0902f6;

    public static int material_clock_face=0x7f0902f7;

    public static int material_clock_hand=0x7f0902f8;

    public static int material_clock_period_am_button=0x7f0902f9;

    public static int material_clock_period_pm_button=0x7f0902fa;

    public static int material_clock_period_toggle=0x7f0902fb;

    public static int material_hour_text_input=0x7f0902fc;

    public static int material_hour_tv=0x7f0902fd;

    public static int material_label=0x7f0902fe;

    public static int material_minute_text_input=0x7f0902ff;

    public static int material_minute_tv=0x7f090300;

    public static int material_textinput_timepicker=0x7f090301;

    public static int material_timepicker_cancel_button=0x7f090302;

    public static int material_timepicker_container=0x7f090303;

    public static int material_timepicker_edit_text=0x7f090304;

    public static int material_timepicker_mode_button=0x7f090305;

    public static int material_timepicker_ok_button=0x7f090306;

    public static int material_timepicker_view=0x7f090307;

    public static int material_value_index=0x7f090308;

    public static int message=0x7f090309;

    public static int middle=0x7f090311;

    public static int min=0x7f090312;

    public static int mini=0x7f090313;

    public static int mode_fixed=0x7f090314;

    public static int mode_scrollable=0x7f090315;

    public static int month=0x7f090316;

    public static int month_grid=0x7f090317;

    public static int month_navigation_bar=0x7f090318;

    public static int month_navigation_fragment_toggle=0x7f090319;

    public static int month_navigation_next=0x7f09031a;

    public static int month_navigation_previous=0x7f09031b;

    public static int month_title=0x7f09031c;

    public static int more_information_line=0x7f09031d;

    public static int motion_base=0x7f09031e;

    /**
     * mtrl_anchor_parent sits at 0x7f090321 after motion_base at 0x7f09031e, skipping two values.
     * The mtrl_ names then run unbroken to 0x7f090337.
     */
    public static int mtrl_anchor_parent=0x7f090321;

    public static int mtrl_calendar_day_selector_frame=0x7f090322;

    public static int mtrl_calendar_days_of_week=0x7f090323;

    public static int mtrl_calendar_frame=0x7f090324;

    public static int mtrl_calendar_main_pane=0x7f090325;

    public static int mtrl_calendar_months=0x7f090326;

    public static int mtrl_calendar_selection_frame=0x7f090327;

    public static int mtrl_calendar_text_input_frame=0x7f090328;

    public static int mtrl_calendar_year_selector_frame=0x7f090329;

    public static int mtrl_card_checked_layer_id=0x7f09032a;

    public static int mtrl_child_content_container=0x7f09032b;

    public static int mtrl_internal_children_alpha_tag=0x7f09032c;

    public static int mtrl_motion_snapshot_view=0x7f09032d;

    public static int mtrl_picker_fullscreen=0x7f09032e;

    public static int mtrl_picker_header=0x7f09032f;

    public static int mtrl_picker_header_selection_text=0x7f090330;

    public static int mtrl_picker_header_title_and_selection=0x7f090331;

    public static int mtrl_picker_header_toggle=0x7f090332;

    public static int mtrl_picker_text_input_date=0x7f090333;

    public static int mtrl_picker_text_input_range_end=0x7f090334;

    public static int mtrl_picker_text_input_range_start=0x7f090335;

    public static int mtrl_picker_title_text=0x7f090336;

    public static int mtrl_view_tag_bottom_padding=0x7f090337;

    public static int multiply=0x7f090339;

    public static int mutiple_select_hor_view=0x7f09033a;

    public static int myseekbar=0x7f09033b;

    /**
     * naimocaxing1 to naimocaxing5 fill 0x7f09033c to 0x7f090340.
     */
    public static int naimocaxing1=0x7f09033c;

    public static int naimocaxing2=0x7f09033d;

    public static int naimocaxing3=0x7f09033e;

    public static int naimocaxing4=0x7f09033f;

    public static int naimocaxing5=0x7f090340;

    public static int navigation_bar_item_icon_view=0x7f090341;

    public static int navigation_bar_item_labels_group=0x7f090342;

    public static int navigation_bar_item_large_label_view=0x7f090343;

    public static int navigation_bar_item_small_label_view=0x7f090344;

    public static int navigation_header_container=0x7f090345;

    public static int none=0x7f090348;

    public static int normal=0x7f090349;

    public static int notification_background=0x7f09034b;

    public static int notification_main_column=0x7f09034c;

    public static int notification_main_column_container=0x7f09034d;

    public static int off=0x7f090350;

    public static int on=0x7f090351;

    public static int operation=0x7f090352;

    public static int option_ok=0x7f090354;

    public static int option_scan=0x7f090355;

    /**
     * options1 to options3 hold 0x7f090356 to 0x7f090358, and optionspicker follows at 0x7f090359.
     */
    public static int options1=0x7f090356;

    public static int options2=0x7f090357;

    public static int options3=0x7f090358;

    public static int optionspicker=0x7f090359;

    public static int outline=0x7f09035a;

    public static int outmost_container=0x7f09035b;

    public static int outward=0x7f09035c;

    public static int packed=0x7f09035e;

    public static int padding_value_right=0x7f09035f;

    public static int pager_bar=0x7f090360;

    /**
     * The five pager_radio_data_ names fill 0x7f090367 to 0x7f09036b, ordered csv, excel, net,
     * none, pdf.
     */
    public static int pager_radio_data_csv=0x7f090367;

    public static int pager_radio_data_excel=0x7f090368;

    public static int pager_radio_data_net=0x7f090369;

    public static int pager_radio_data_none=0x7f09036a;

    public static int pager_radio_data_pdf=0x7f09036b;

    public static int parallax=0x7f090370;

    public static int parent=0x7f090371;

    public static int parentPanel=0x7f090372;

    public static int parentRelative=0x7f090373;

    public static int parent_matrix=0x7f090374;

    public static int parent_view=0x7f090375;

    public static int password_toggle=0x7f090376;

    public static int path=0x7f090377;

    public static int pathRelative=0x7f090378;

    public static int pbar_container=0x7f090379;

    public static int percent=0x7f09037b;

    public static int permission_name=0x7f09037c;

    public static int permission_status=0x7f09037d;

    public static int permission_tip=0x7f09037e;

    public static int pin=0x7f09037f;

    public static int popup_bottom_layout=0x7f090380;

    public static int popup_view_back=0x7f090382;

    public static int popup_view_root=0x7f090383;

    public static int popup_view_view=0x7f090384;

    public static int position=0x7f090385;

    public static int postLayout=0x7f090386;

    public static int preview_view=0x7f090387;

    public static int printProgress=0x7f090388;

    public static int printerLayout=0x7f09038b;

    public static int printer_name_view=0x7f09038c;

    /**
     * printer_power_left_view1 to printer_power_left_view4 hold 0x7f09038d to 0x7f090390, and
     * printer_power_right_view follows at 0x7f090391.
     */
    public static int printer_power_left_view1=0x7f09038d;

    public static int printer_power_left_view2=0x7f09038e;

    public static int printer_power_left_view3=0x7f09038f;

    public static int printer_power_left_view4=0x7f090390;

    public static int printer_power_right_view=0x7f090391;

    public static int printer_status_view=0x7f090392;

    public static int progressBar=0x7f090393;

    public static int progressLayout=0x7f090394;

    public static int progress_circular=0x7f090395;

    public static int progress_horizontal=0x7f090396;

    public static int quit=0x7f09039a;

    public static int radio=0x7f09039b;

    public static int rcv_data_sheet=0x7f09039d;

    public static int rcv_grid_button=0x7f09039e;

    public static int rectangles=0x7f09039f;

    public static int recycler_alert=0x7f0903a0;

    public static int recycler_content_list=0x7f0903a1;

    public static int recycler_header_list=0x7f0903a4;

    public static int recycler_line_list=0x7f0903a6;

    public static int recycler_permission=0x7f0903a7;

    public static int recycler_view=0x7f0903a8;

    public static int refreshLayout=0x7f0903a9;

    public static int report_drawn=0x7f0903ac;

    public static int resultList=0x7f0903ad;

    public static int reverseSawtooth=0x7f0903ae;

    /**
     * Lower-case right, 0x7f0903af, is a different field and value from Right at 0x7f09000a.
     */
    public static int right=0x7f0903af;

    public static int rightToLeft=0x7f0903b0;

    public static int right_bottom=0x7f0903b1;

    public static int right_icon=0x7f0903b2;

    public static int right_side=0x7f0903b3;

    public static int right_top=0x7f0903b4;

    public static int rl_listview_item=0x7f0903b9;

    public static int rounded=0x7f0903bc;

    public static int row_index_key=0x7f0903bd;

    public static int rv_font_group=0x7f0903be;

    public static int rv_font_list=0x7f0903bf;

    public static int rv_topbar=0x7f0903c1;

    public static int save_non_transition_alpha=0x7f0903c2;

    public static int save_overlay_view=0x7f0903c3;

    public static int sawtooth=0x7f0903c4;

    public static int scale=0x7f0903c6;

    public static int scanLayout=0x7f0903c7;

    public static int scan_area=0x7f0903c8;

    public static int scan_manual_input=0x7f0903c9;

    public static int scan_middle_title_name=0x7f0903ca;

    public static int scan_parent_view=0x7f0903cb;

    public static int scan_tip=0x7f0903cc;

    public static int scan_title=0x7f0903cd;

    public static int scan_title_landscape=0x7f0903ce;

    public static int scan_title_layout=0x7f0903cf;

    /**
     * The twelve scankit_ names fill 0x7f0903d0 to 0x7f0903db. They are separate from the plain
     * decode, quit and back_img_in names elsewhere in the table; scankit_quit is 0x7f0903d6 while
     * quit is 0x7f09039a.
     */
    public static int scankit_back_img_in_land=0x7f0903d0;

    public static int scankit_decode=0x7f0903d1;

    public static int scankit_decode_failed=0x7f0903d2;

    public static int scankit_decode_succeeded=0x7f0903d3;

    public static int scankit_img_btn_in_land=0x7f0903d4;

    public static int scankit_launch_product_query=0x7f0903d5;

    public static int scankit_quit=0x7f0903d6;

    public static int scankit_restart_preview=0x7f0903d7;

    public static int scankit_return_scan_result=0x7f0903d8;

    public static int scankit_title_frame=0x7f0903d9;

    public static int scankit_title_scan_land=0x7f0903da;

    public static int scankit_title_scan_land_level_two=0x7f0903db;

    public static int screen=0x7f0903dc;

    public static int scrollIndicatorDown=0x7f0903de;

    public static int scrollIndicatorUp=0x7f0903df;

    public static int scrollView=0x7f0903e0;

    public static int scrollable=0x7f0903e1;

    public static int search_badge=0x7f0903e2;

    public static int search_bar=0x7f0903e3;

    public static int search_button=0x7f0903e4;

    public static int search_close_btn=0x7f0903e5;

    public static int search_edit_frame=0x7f0903e7;

    public static int search_empty_view=0x7f0903e8;

    public static int search_go_btn=0x7f0903e9;

    public static int search_mag_icon=0x7f0903ec;

    public static int search_nothing_tip_view=0x7f0903ed;

    public static int search_plate=0x7f0903ee;

    public static int search_src_text=0x7f0903ef;

    public static int search_voice_btn=0x7f0903f0;

    public static int searched_label_list=0x7f0903f1;

    public static int second=0x7f0903f2;

    public static int seekbar=0x7f0903f3;

    public static int select_dialog_listview=0x7f0903f6;

    public static int select_view=0x7f0903fa;

    public static int selectd_view=0x7f0903fb;

    public static int selected=0x7f0903fc;

    public static int selected_view=0x7f0903fd;

    public static int selection_type=0x7f0903fe;

    public static int separate=0x7f0903ff;

    public static int separateBottom=0x7f090400;

    public static int share=0x7f090413;

    public static int sheet_title_preview=0x7f090415;

    public static int shiyongwendu=0x7f090416;

    public static int shortcut=0x7f090417;

    public static int shown_data_file_view=0x7f09041b;

    /**
     * signature_paint_width_1 to signature_paint_width_6 hold 0x7f09041c to 0x7f090421;
     * signature_redo and signature_undo follow at 0x7f090422 and 0x7f090423.
     */
    public static int signature_paint_width_1=0x7f09041c;

    public static int signature_paint_width_2=0x7f09041d;

    public static int signature_paint_width_3=0x7f09041e;

    public static int signature_paint_width_4=0x7f09041f;

    public static int signature_paint_width_5=0x7f090420;

    public static int signature_paint_width_6=0x7f090421;

    public static int signature_redo=0x7f090422;

    public static int signature_undo=0x7f090423;

    public static int simple=0x7f090424;

    public static int sin=0x7f090425;

    public static int slide=0x7f090427;

    public static int slidingmenumain=0x7f090428;

    public static int snackbar_action=0x7f090429;

    public static int snackbar_text=0x7f09042a;

    public static int spacer=0x7f09042d;

    public static int special_effects_controller_view_tag=0x7f090430;

    public static int spline=0x7f090431;

    public static int split_action_bar=0x7f090432;

    public static int spread=0x7f090433;

    public static int spread_inside=0x7f090434;

    public static int square=0x7f090435;

    public static int src_atop=0x7f090436;

    public static int src_in=0x7f090437;

    public static int src_over=0x7f090438;

    public static int standard=0x7f09043a;

    public static int start=0x7f09043b;

    public static int startHorizontal=0x7f09043c;

    public static int startToEnd=0x7f09043d;

    public static int startVertical=0x7f09043e;

    public static int state_icon_view=0x7f09043f;

    public static int staticLayout=0x7f090440;

    public static int staticPostLayout=0x7f090441;

    public static int stepper_view=0x7f090442;

    public static int stop=0x7f090443;

    /**
     * Lower-case stretch, 0x7f090444, is distinct from Stretch at 0x7f090010.
     */
    public static int stretch=0x7f090444;

    public static int submenuarrow=0x7f090445;

    public static int submit_area=0x7f090446;

    public static int surfaceView=0x7f090447;

    public static int tabLayout=0x7f090448;

    public static int tabMode=0x7f090449;

    public static int tab_item_indicator=0x7f09044a;

    public static int tab_item_text=0x7f09044b;

    public static int table_listview=0x7f09044c;

    public static int table_view=0x7f09044d;

    /**
     * The thirteen tag_ names fill 0x7f09044e to 0x7f09045a; templateList follows at 0x7f090469,
     * so the values between are not held here.
     */
    public static int tag_accessibility_actions=0x7f09044e;

    public static int tag_accessibility_clickable_spans=0x7f09044f;

    public static int tag_accessibility_heading=0x7f090450;

    public static int tag_accessibility_pane_title=0x7f090451;

    public static int tag_on_apply_window_listener=0x7f090452;

    public static int tag_on_receive_content_listener=0x7f090453;

    public static int tag_on_receive_content_mime_types=0x7f090454;

    public static int tag_screen_reader_focusable=0x7f090455;

    public static int tag_state_description=0x7f090456;

    public static int tag_transition_group=0x7f090457;

    public static int tag_unhandled_key_event_manager=0x7f090458;

    public static int tag_unhandled_key_listeners=0x7f090459;

    public static int tag_window_insets_animation_callback=0x7f09045a;

    public static int templateList=0x7f090469;

    public static int test_checkbox_android_button_tint=0x7f090473;

    public static int test_checkbox_app_button_tint=0x7f090474;

    public static int test_radiobutton_android_button_tint=0x7f090475;

    public static int test_radiobutton_app_button_tint=0x7f090476;

    /**
     * text (0x7f090477) and text2 (0x7f090478) are adjacent; textView, text_btn and the textinput_
     * names are separate ids.
     */
    public static int text=0x7f090477;

    public static int text2=0x7f090478;

    public static int textSpacerNoButtons=0x7f09047a;

    public static int textSpacerNoTitle=0x7f09047b;

    public static int textView=0x7f09047e;

    public static int text_bottom=0x7f09047f;

    public static int text_btn=0x7f090480;

    public static int text_font=0x7f090482;

    public static int text_input_end_icon=0x7f090484;

    public static int text_input_error_icon=0x7f090485;

    public static int text_input_start_icon=0x7f090486;

    public static int textinput_counter=0x7f09048d;

    public static int textinput_error=0x7f09048e;

    public static int textinput_helper_text=0x7f09048f;

    public static int textinput_placeholder=0x7f090490;

    public static int textinput_prefix_text=0x7f090491;

    public static int textinput_suffix_text=0x7f090492;

    public static int time=0x7f090499;

    public static int timepicker=0x7f09049a;

    public static int tip_content=0x7f09049b;

    public static int tip_dialog_desc=0x7f09049c;

    public static int tip_dialog_icon=0x7f09049d;

    public static int tip_dialog_left_btn=0x7f09049e;

    public static int tip_dialog_right_btn=0x7f09049f;

    public static int tip_dialog_title=0x7f0904a0;

    public static int tip_text=0x7f0904a1;

    public static int tip_view=0x7f0904a2;

    /**
     * title (0x7f0904a3), tvTitle (0x7f0904f2), tv_title (0x7f09052a) and title_view (0x7f0904ca)
     * are four distinct ids.
     */
    public static int title=0x7f0904a3;

    public static int titleDividerNoCustom=0x7f0904a4;

    public static int title_back=0x7f0904a5;

    public static int title_backicon=0x7f0904a7;

    public static int title_backicon_only=0x7f0904a8;

    public static int title_backtext=0x7f0904a9;

    public static int title_btn_confirm=0x7f0904aa;

    public static int title_btn_new_user=0x7f0904ab;

    public static int title_center_view=0x7f0904ac;

    public static int title_date_left=0x7f0904ad;

    public static int title_date_right=0x7f0904ae;

    public static int title_layout_view=0x7f0904b0;

    public static int title_main=0x7f0904b1;

    public static int title_main_ios=0x7f0904b2;

    public static int title_main_left=0x7f0904b3;

    public static int title_mainicon=0x7f0904b5;

    public static int title_mainname=0x7f0904b6;

    /**
     * title_opticon, title_option and title_opttext each carry a plain name plus suffixes _2 to
     * _5. Together they fill fifteen consecutive values, 0x7f0904b8 to 0x7f0904c6, with each group
     * of five in suffix order.
     */
    public static int title_opticon=0x7f0904b8;

    public static int title_opticon_2=0x7f0904b9;

    public static int title_opticon_3=0x7f0904ba;

    public static int title_opticon_4=0x7f0904bb;

    public static int title_opticon_5=0x7f0904bc;

    public static int title_option=0x7f0904bd;

    public static int title_option_2=0x7f0904be;

    public static int title_option_3=0x7f0904bf;

    public static int title_option_4=0x7f0904c0;

    public static int title_option_5=0x7f0904c1;

    public static int title_opttext=0x7f0904c2;

    public static int title_opttext_2=0x7f0904c3;

    public static int title_opttext_3=0x7f0904c4;

    public static int title_opttext_4=0x7f0904c5;

    public static int title_opttext_5=0x7f0904c6;

    public static int title_scan=0x7f0904c7;

    public static int title_scan_level_two=0x7f0904c8;

    public static int title_template=0x7f0904c9;

    public static int title_view=0x7f0904ca;

    public static int title_width_height=0x7f0904cb;

    public static int toast_text=0x7f0904cc;

    /**
     * toolbar_func1, toolbar_func2 and toolbar_func3 each have a plain, an _icon and a _name id,
     * giving the nine consecutive values 0x7f0904ce to 0x7f0904d6.
     */
    public static int toolbar_func1=0x7f0904ce;

    public static int toolbar_func1_icon=0x7f0904cf;

    public static int toolbar_func1_name=0x7f0904d0;

    public static int toolbar_func2=0x7f0904d1;

    public static int toolbar_func2_icon=0x7f0904d2;

    public static int toolbar_func2_name=0x7f0904d3;

    public static int toolbar_func3=0x7f0904d4;

    public static int toolbar_func3_icon=0x7f0904d5;

    public static int toolbar_func3_name=0x7f0904d6;

    public static int toolbar_view=0x7f0904d7;

    /**
     * Lower-case top, 0x7f0904d8, is distinct from Top at 0x7f090013.
     */
    public static int top=0x7f0904d8;

    public static int topLayout=0x7f0904d9;

    public static int topPanel=0x7f0904da;

    public static int touch_outside=0x7f0904db;

    /**
     * The nine tr_item_ names fill 0x7f0904dc to 0x7f0904e4. The txt_item_ names further down
     * share their suffixes, plus one, txt_item_printer_bttype, that has no tr_item_ match.
     */
    public static int tr_item_connect_time=0x7f0904dc;

    public static int tr_item_printer_address=0x7f0904dd;

    public static int tr_item_printer_charge=0x7f0904de;

    public static int tr_item_printer_hardversion=0x7f0904df;

    public static int tr_item_printer_name=0x7f0904e0;

    public static int tr_item_printer_power=0x7f0904e1;

    public static int tr_item_printer_softversion=0x7f0904e2;

    public static int tr_item_printer_status=0x7f0904e3;

    public static int tr_item_printer_type=0x7f0904e4;

    public static int transition_current_scene=0x7f0904e7;

    public static int transition_layout_save=0x7f0904e8;

    public static int transition_position=0x7f0904e9;

    public static int transition_scene_layoutid_cache=0x7f0904ea;

    public static int transition_transform=0x7f0904eb;

    public static int triangle=0x7f0904ec;

    public static int trigger=0x7f0904ed;

    public static int tvAlert=0x7f0904ee;

    public static int tvAlertCancel=0x7f0904ef;

    public static int tvAlertMsg=0x7f0904f0;

    public static int tvAlertTitle=0x7f0904f1;

    public static int tvTitle=0x7f0904f2;

    public static int tv_agree=0x7f0904f7;

    public static int tv_agreement=0x7f0904f8;

    public static int tv_agreement_view=0x7f0904f9;

    public static int tv_busy_hint=0x7f0904fa;

    public static int tv_cancel=0x7f0904fc;

    public static int tv_change_time=0x7f0904fd;

    public static int tv_close=0x7f0904fe;

    public static int tv_confirm=0x7f0904ff;

    public static int tv_confirm_cancel=0x7f090500;

    public static int tv_confirm_ok=0x7f090501;

    public static int tv_confirm_title=0x7f090502;

    public static int tv_confirm_view=0x7f090503;

    public static int tv_content=0x7f090504;

    public static int tv_create=0x7f090506;

    public static int tv_download=0x7f090507;

    public static int tv_epc=0x7f090508;

    public static int tv_epcValue=0x7f090509;

    public static int tv_last_page=0x7f09050d;

    public static int tv_message=0x7f09050e;

    public static int tv_message_hint=0x7f09050f;

    public static int tv_next_page=0x7f090511;

    public static int tv_pageinfo=0x7f090512;

    public static int tv_privacy=0x7f090515;

    public static int tv_product_about_content=0x7f090516;

    public static int tv_product_about_title=0x7f090517;

    public static int tv_register=0x7f090518;

    public static int tv_reset_password=0x7f090519;

    public static int tv_search=0x7f09051b;

    /**
     * The ten tv_template_ names fill 0x7f09051e to 0x7f090527 as content and title pairs; within
     * each pair, content sorts before title by spelling.
     */
    public static int tv_template_material_content=0x7f09051e;

    public static int tv_template_material_title=0x7f09051f;

    public static int tv_template_name_content=0x7f090520;

    public static int tv_template_name_title=0x7f090521;

    public static int tv_template_rotation_content=0x7f090522;

    public static int tv_template_rotation_title=0x7f090523;

    public static int tv_template_size_content=0x7f090524;

    public static int tv_template_size_title=0x7f090525;

    public static int tv_template_type_content=0x7f090526;

    public static int tv_template_type_title=0x7f090527;

    public static int tv_tid=0x7f090528;

    public static int tv_tidValue=0x7f090529;

    public static int tv_title=0x7f09052a;

    public static int tv_value=0x7f09052b;

    public static int tv_verify=0x7f09052c;

    public static int tx_grid_button=0x7f09052f;

    /**
     * The ten txt_item_ names fill 0x7f090531 to 0x7f09053a; txt_item_printer_bttype sits third,
     * at 0x7f090533, between address and charge.
     */
    public static int txt_item_connect_time=0x7f090531;

    public static int txt_item_printer_address=0x7f090532;

    public static int txt_item_printer_bttype=0x7f090533;

    public static int txt_item_printer_charge=0x7f090534;

    public static int txt_item_printer_hardversion=0x7f090535;

    public static int txt_item_printer_name=0x7f090536;

    public static int txt_item_printer_power=0x7f090537;

    public static int txt_item_printer_softversion=0x7f090538;

    public static int txt_item_printer_status=0x7f090539;

    public static int txt_item_printer_type=0x7f09053a;

    public static int txt_register=0x7f09053d;

    public static int txt_title_view=0x7f090541;

    public static int txt_value=0x7f090542;

    public static int unchecked=0x7f090543;

    public static int uniform=0x7f090544;

    public static int unlabeled=0x7f090545;

    public static int up=0x7f090546;

    public static int upload_select_user_edit_search=0x7f090548;

    public static int vDivider=0x7f09054a;

    public static int version=0x7f09054b;

    public static int viewStubHorizontal=0x7f09054d;

    public static int viewStubVertical=0x7f09054e;

    public static int view_charging=0x7f09054f;

    public static int view_data_item=0x7f090551;

    /**
     * view_edit_clear, view_edit_clear1 and view_edit_clear2 hold 0x7f090552 to 0x7f090554, and
     * view_edittext to view_edittext2 follow at 0x7f090555 to 0x7f090557.
     */
    public static int view_edit_clear=0x7f090552;

    public static int view_edit_clear1=0x7f090553;

    public static int view_edit_clear2=0x7f090554;

    public static int view_edittext=0x7f090555;

    public static int view_edittext1=0x7f090556;

    public static int view_edittext2=0x7f090557;

    public static int view_gap=0x7f090558;

    public static int view_image=0x7f090559;

    public static int view_layer=0x7f09055c;

    public static int view_offset_helper=0x7f09055d;

    public static int view_signature=0x7f09055e;

    public static int view_text=0x7f09055f;

    public static int view_tip_content=0x7f090560;

    public static int view_tree_lifecycle_owner=0x7f090561;

    public static int view_tree_on_back_pressed_dispatcher_owner=0x7f090562;

    public static int view_tree_saved_state_registry_owner=0x7f090563;

    public static int view_tree_view_model_store_owner=0x7f090564;

    public static int view_wheelview=0x7f090565;

    /**
     * viewfinderView (0x7f090566) and viewfinder_view (0x7f090567) are adjacent but separate ids.
     */
    public static int viewfinderView=0x7f090566;

    public static int viewfinder_view=0x7f090567;

    public static int visible=0x7f090568;

    public static int visible_removing_fragment_view_tag=0x7f090569;

    public static int webview=0x7f09056f;

    public static int withinBounds=0x7f090571;

    public static int wrap=0x7f090572;

    public static int wrap_content=0x7f090573;

    public static int wv_agreement=0x7f090574;

    public static int year=0x7f090575;

    public static int zero_corner_chip=0x7f090576;

    /**
     * zhantielaoguxing1 to zhantielaoguxing5 fill 0x7f090577 to 0x7f09057b and close the table.
     */
    public static int zhantielaoguxing1=0x7f090577;

    public static int zhantielaoguxing2=0x7f090578;

    public static int zhantielaoguxing3=0x7f090579;

    public static int zhantielaoguxing4=0x7f09057a;

    /**
     * Highest value in the table, 0x7f09057b, which is 2131297659 in decimal (2131296256 plus
     * 0x57b, or 1403).
     */
    public static int zhantielaoguxing5=0x7f09057b;

}
