/*
 * Holds a flat table of named int values as public static fields of an abstract class, with no
 * methods. The fields are not final, so they are not compile-time constants: readers fetch them at
 * run time, they cannot be case labels or annotation values, and an assignment anywhere changes
 * what every later reader sees. Every value begins 0x7f06, no two fields share a value, and the
 * range runs from 0x7f060000 at DZ_BACKGROUND_COLOR to 0x7f060170 at white. Declaration order
 * often differs from value order, so neighbours in the source need not be neighbours in number.
 */
package app.res5;

/**
 * abstract only blocks direct instantiation; with no instance members and no private constructor,
 * a subclass could still be declared.
 */
public abstract class ColorResources {
	
	/**
	 * The three DzPrinterView_ entries take consecutive values 0x7f060013 to 0x7f060015, directly
	 * after DZ_WHITE_COLOR at 0x7f060012.
	 */
	public static int DzPrinterView_printer_tabbar_operation =  0x7f060013;
	public static int DzPrinterView_printer_title_option = 0x7f060014;
	public static int DzPrinterView_printer_verification =   0x7f060015;
	
	//用户背景色
	public static int MY_BACKGROUND_COLOR = 0x7f060016;
	//用户基础颜色
	public static int MY_BASE_COLOR = 0x7f060017;
	/**
	 * Declared between MY_BASE_COLOR and MY_GRAY_COLOR but numbered above both: 0x7f06001b is one
	 * more than MY_GRAY_COLOR's 0x7f06001a.
	 */
	public static int MY_HIG_BACKGROUND_COLOR = 0x7f06001b;
	//用户浅灰色
	public static int MY_GRAY_COLOR = 0x7f06001a;
	//用户深灰色
	public static int MY_DARKGRAY_COLOR = 0x7f060018;
	
	/**
	 * 设置系统的颜色
	 */
	public static int DZ_BASE_COLOR = 0x7f060001;//基础颜色 
	/**
	 * The DZ_ group, the DzPrinterView_ entries and MY_BACKGROUND_COLOR, MY_BASE_COLOR and
	 * MY_DARKGRAY_COLOR together give exactly one field to every value from 0x7f060000 through
	 * 0x7f060018; 0x7f060019 is held by no field in this class.
	 */
	public static int DZ_BLACK_COLOR = 0x7f060002;//黑色
	public static int DZ_WHITE_COLOR = 0x7f060012;//白色
	public static int DZ_GRAY_COLOR = 0x7f060008;//灰色
	public static int DZ_DARK_GRAY_COLOR = 0x7f060005;//深灰色
	public static int DZ_DARK_COLOR = 0x7f060004;//深色
	public static int DZ_LOW_COLOR = 0x7f06000c;//低色
	public static int DZ_HIGH_COLOR = 0x7f06000a;//高色
	public static int DZ_RED_COLOR = 0x7f06000e;//红色
	public static int DZ_GREEN_COLOR = 0x7f060009;//绿色
	public static int DZ_ORANGE_COLOR = 0x7f06000d;//橙色
	public static int DZ_LABEL_TITLE_COLOR = 0x7f06000b;//标签标题栏颜色
	/**
	 * Holds the lowest value in the class, 0x7f060000, although it is declared near the end of its
	 * group.
	 */
	public static int DZ_BACKGROUND_COLOR = 0x7f060000;//背景颜色
	public static int DZ_CLEAR_COLOR = 0x7f060003;//透明颜色
	/**
	 * The two DZ_DISMISS_ entries are consecutive, black at 0x7f060006 and white at 0x7f060007,
	 * filling the space between DZ_DARK_GRAY_COLOR at 0x7f060005 and DZ_GRAY_COLOR at 0x7f060008.
	 */
	public static int DZ_DISMISS_BLACK_COLOR = 0x7f060006;
	public static int DZ_DISMISS_WHITE_COLOR = 0x7f060007;
	
	/**
	 * The line entry is listed first, but by value the order is DZ_SYSTEM_ACTION_COLOR 0x7f06000f,
	 * DZ_SYSTEM_ACTION_COLOR2 0x7f060010, then DZ_SYSTEM_LINE_COLOR 0x7f060011.
	 */
	public static int DZ_SYSTEM_LINE_COLOR = 0x7f060011;//线条颜色
	public static int DZ_SYSTEM_ACTION_COLOR = 0x7f06000f;//突出颜色
	public static int DZ_SYSTEM_ACTION_COLOR2 = 0x7f060010;//突出颜色2
	
	/**
	 * The efitor_param_ entries fall by one per field, from 0x7f06009f for white to 0x7f06009b for
	 * black.
	 */
	public static int efitor_param_color_white = 0x7f06009f;//白色
	public static int efitor_param_color_red = 0x7f06009e;//红色
	public static int efitor_param_color_green = 0x7f06009d;//绿色
	public static int efitor_param_color_blue = 0x7f06009c;//蓝色
	public static int efitor_param_color_black = 0x7f06009b;//黑色
	
	/**
	 * With the efitor_param_ and editor_border_ entries, this area covers every value from
	 * 0x7f060093 to 0x7f06009f exactly once, in no set order.
	 */
	public static int editor_green_color_1 = 0x7f060098;//绿色
	public static int editor_red_color = 0x7f060099;//红色
	public static int editor_red_color_1 = 0x7f06009a;//红色
	public static int editor_blue_color_1 = 0x7f060093;//蓝色
	
	/**
	 * The four border entries hold 0x7f060094 to 0x7f060097, but they are declared label, first,
	 * single, others while value order is first, label, others, single.
	 */
	public static int editor_border_label = 0x7f060095;//边框 - 标签
	public static int editor_border_first = 0x7f060094;//边框 - 第一个
	public static int editor_border_single = 0x7f060097;//边框 - 单个
	public static int editor_border_others = 0x7f060096;//边框 - 其他
	
	/**
	 * Battery entries rise by one from green at 0x7f060043 to red at 0x7f060045, between
	 * background_white at 0x7f060042 and bgColor_actionsheet_cancel_nor at 0x7f060046 in value.
	 */
	public static int battery_green = 0x7f060043;//电池 绿色
	public static int battery_orange = 0x7f060044;//电池 橙色
	public static int battery_red = 0x7f060045;//电池 红色
	
	/**
	 * The download text value 0x7f060060 is one above the cancel text's 0x7f06005f although
	 * declared first; dialog_choose_template_download sits far away at 0x7f06008e.
	 */
	public static int choose_template_download_btn_text = 0x7f060060;//下载模板按钮的颜色
	public static int choose_template_cancel_btn_text = 0x7f06005f;//取消模板按钮的颜色
	public static int dialog_choose_template_download = 0x7f06008e;//下载模板弹窗的颜色 
	
	/**
	 * Answer and decline take consecutive values 0x7f060057 and 0x7f060058, between
	 * button_material_light and cardview_dark_background.
	 */
	public static int call_notification_answer_color= 0x7f060057;//通知确定颜色
	public static int call_notification_decline_color = 0x7f060058;//通知取消颜色
	
	/**
	 * notification_action_color_filter at 0x7f060129 and notification_icon_bg_color at 0x7f06012a
	 * are consecutive though declared apart; 0x7f06012b belongs to no field here.
	 */
	public static int notification_action_color_filter = 0x7f060129;
	/**
	 * Its value 0x7f060142 directly follows purple_700's 0x7f060141; nothing in this class holds
	 * 0x7f060143 to 0x7f060146.
	 */
	public static int radiobutton_themeable_attribute_color = 0x7f060142;

	//隐私协议
	public static int privacy_agreement_color = 0x7f06013e;

	//课程确定
	public static int course_confirm_color = 0x7f060064;

	public static int notification_icon_bg_color = 0x7f06012a;
	/**
	 * Is one above ripple_material_dark, declared near the end at 0x7f060147, and differs from
	 * androidx_core_ripple_material_light at 0x7f06003b.
	 */
	public static int ripple_material_light = 0x7f060148;
	/**
	 * Pairs with secondary_text_default_material_dark, 0x7f060152 here against 0x7f060151 there;
	 * no field holds 0x7f060149 to 0x7f060150.
	 */
	public static int secondary_text_default_material_light = 0x7f060152;


	/**
	 * From here to background_white the values rise by exactly one per field, 0x7f060020 through
	 * 0x7f060042; no field holds 0x7f06001c to 0x7f06001f.
	 */
	public static int abc_background_cache_hint_selector_material_dark = 0x7f060020;
	public static int abc_background_cache_hint_selector_material_light = 0x7f060021;
	public static int abc_btn_colored_borderless_text_material = 0x7f060022;
	public static int abc_btn_colored_text_material = 0x7f060023;
	public static int abc_color_highlight_material = 0x7f060024;
	public static int abc_decor_view_status_guard = 0x7f060025;
	public static int abc_decor_view_status_guard_light = 0x7f060026;
	/**
	 * In every _dark and _light pair declared side by side in this class, the dark value is one
	 * below the light one, here 0x7f060027 against 0x7f060028.
	 */
	public static int abc_hint_foreground_material_dark = 0x7f060027;
	public static int abc_hint_foreground_material_light = 0x7f060028;
	public static int abc_primary_text_disable_only_material_dark = 0x7f060029;
	public static int abc_primary_text_disable_only_material_light = 0x7f06002a;
	public static int abc_primary_text_material_dark = 0x7f06002b;
	public static int abc_primary_text_material_light = 0x7f06002c;
	/**
	 * The four abc_search_url_text entries run 0x7f06002d through 0x7f060030 in the order they are
	 * declared.
	 */
	public static int abc_search_url_text = 0x7f06002d;
	public static int abc_search_url_text_normal = 0x7f06002e;
	public static int abc_search_url_text_pressed = 0x7f06002f;
	public static int abc_search_url_text_selected = 0x7f060030;
	public static int abc_secondary_text_material_dark = 0x7f060031;
	public static int abc_secondary_text_material_light = 0x7f060032;
	/**
	 * The six abc_tint_ entries follow one after another from 0x7f060033 to 0x7f060038.
	 */
	public static int abc_tint_btn_checkable = 0x7f060033;
	public static int abc_tint_default = 0x7f060034;
	public static int abc_tint_edittext = 0x7f060035;
	public static int abc_tint_seek_thumb = 0x7f060036;
	public static int abc_tint_spinner = 0x7f060037;
	public static int abc_tint_switch_track = 0x7f060038;
	public static int accent_material_dark = 0x7f060039;
	public static int accent_material_light = 0x7f06003a;
	/**
	 * The androidx_core_ pair holds 0x7f06003b and 0x7f06003c, separate from ripple_material_light
	 * at 0x7f060148 and secondary_text_default_material_light at 0x7f060152 declared above.
	 */
	public static int androidx_core_ripple_material_light = 0x7f06003b;
	public static int androidx_core_secondary_text_default_material_light = 0x7f06003c;
	public static int background_floating_material_dark = 0x7f06003d;
	public static int background_floating_material_light = 0x7f06003e;
	public static int background_material_dark = 0x7f06003f;
	public static int background_material_light = 0x7f060040;
	public static int background_titlebar = 0x7f060041;
	public static int background_white = 0x7f060042;
	/**
	 * Another unbroken run starts here: bgColor_actionsheet_cancel_nor to button_material_light
	 * take 0x7f060046 through 0x7f060056, one per field.
	 */
	public static int bgColor_actionsheet_cancel_nor = 0x7f060046;
	public static int bgColor_alert_button_press = 0x7f060047;
	public static int bgColor_alertview_alert = 0x7f060048;
	public static int bgColor_alertview_alert_start = 0x7f060049;
	public static int bgColor_divier = 0x7f06004a;
	public static int bgColor_overlay = 0x7f06004b;
	public static int bg_pressed_on_dark = 0x7f06004c;
	/**
	 * A separate field from DZ_BLACK_COLOR at 0x7f060002 and efitor_param_color_black at
	 * 0x7f06009b; assigning one leaves the others unchanged.
	 */
	public static int black = 0x7f06004d;
	public static int black20 = 0x7f06004e;
	public static int bright_foreground_disabled_material_dark = 0x7f06004f;
	public static int bright_foreground_disabled_material_light = 0x7f060050;
	public static int bright_foreground_inverse_material_dark = 0x7f060051;
	public static int bright_foreground_inverse_material_light = 0x7f060052;
	public static int bright_foreground_material_dark = 0x7f060053;
	public static int bright_foreground_material_light = 0x7f060054;
	public static int button_material_dark = 0x7f060055;
	public static int button_material_light = 0x7f060056;
	/**
	 * The cardview_ entries and the next two run 0x7f060059 to 0x7f06005e; the values 0x7f060061
	 * to 0x7f060063 after the template entries belong to no field.
	 */
	public static int cardview_dark_background = 0x7f060059;
	public static int cardview_light_background = 0x7f06005a;
	public static int cardview_shadow_end_color = 0x7f06005b;
	public static int cardview_shadow_start_color = 0x7f06005c;
	public static int cell_background_selected = 0x7f06005d;
	public static int checkbox_themeable_attribute_color = 0x7f06005e;
	/**
	 * The design_ entries from here to design_snackbar_background_color run 0x7f060065 through
	 * 0x7f06008a with no gap; 0x7f060064 just below is course_confirm_color.
	 */
	public static int design_bottom_navigation_shadow_color = 0x7f060065;
	public static int design_box_stroke_color = 0x7f060066;
	/**
	 * Each design_dark_default_color_ entry is exactly 0x0d below the design_default_color_ entry
	 * with the same suffix, for example background at 0x7f060067 here and 0x7f060074 below.
	 */
	public static int design_dark_default_color_background = 0x7f060067;
	public static int design_dark_default_color_error = 0x7f060068;
	public static int design_dark_default_color_on_background = 0x7f060069;
	public static int design_dark_default_color_on_error = 0x7f06006a;
	public static int design_dark_default_color_on_primary = 0x7f06006b;
	public static int design_dark_default_color_on_secondary = 0x7f06006c;
	public static int design_dark_default_color_on_surface = 0x7f06006d;
	/**
	 * Adding 13 to 0x7f06006e gives 0x7f06007b, the value of design_default_color_primary.
	 */
	public static int design_dark_default_color_primary = 0x7f06006e;
	public static int design_dark_default_color_primary_dark = 0x7f06006f;
	public static int design_dark_default_color_primary_variant = 0x7f060070;
	public static int design_dark_default_color_secondary = 0x7f060071;
	public static int design_dark_default_color_secondary_variant = 0x7f060072;
	public static int design_dark_default_color_surface = 0x7f060073;
	/**
	 * The thirteen design_default_color_ entries occupy 0x7f060074 to 0x7f060080 in the same
	 * suffix order as the dark set above.
	 */
	public static int design_default_color_background = 0x7f060074;
	public static int design_default_color_error = 0x7f060075;
	public static int design_default_color_on_background = 0x7f060076;
	public static int design_default_color_on_error = 0x7f060077;
	public static int design_default_color_on_primary = 0x7f060078;
	public static int design_default_color_on_secondary = 0x7f060079;
	public static int design_default_color_on_surface = 0x7f06007a;
	public static int design_default_color_primary = 0x7f06007b;
	public static int design_default_color_primary_dark = 0x7f06007c;
	public static int design_default_color_primary_variant = 0x7f06007d;
	public static int design_default_color_secondary = 0x7f06007e;
	public static int design_default_color_secondary_variant = 0x7f06007f;
	public static int design_default_color_surface = 0x7f060080;
	public static int design_error = 0x7f060081;
	/**
	 * The three fab shadow entries are declared end, mid, start and numbered in that order,
	 * 0x7f060082 to 0x7f060084.
	 */
	public static int design_fab_shadow_end_color = 0x7f060082;
	public static int design_fab_shadow_mid_color = 0x7f060083;
	public static int design_fab_shadow_start_color = 0x7f060084;
	public static int design_fab_stroke_end_inner_color = 0x7f060085;
	public static int design_fab_stroke_end_outer_color = 0x7f060086;
	public static int design_fab_stroke_top_inner_color = 0x7f060087;
	public static int design_fab_stroke_top_outer_color = 0x7f060088;
	public static int design_icon_tint = 0x7f060089;
	/**
	 * Nothing in this class holds 0x7f06008b to 0x7f06008d, between this value and
	 * dialog_choose_template_download.
	 */
	public static int design_snackbar_background_color = 0x7f06008a;
	/**
	 * The four dim_foreground_ entries fill 0x7f06008f to 0x7f060092, ending just before the
	 * editor values start at 0x7f060093.
	 */
	public static int dim_foreground_disabled_material_dark = 0x7f06008f;
	public static int dim_foreground_disabled_material_light = 0x7f060090;
	public static int dim_foreground_material_dark = 0x7f060091;
	public static int dim_foreground_material_light = 0x7f060092;
	/**
	 * Opens a run of eleven values, 0x7f0600a0 to 0x7f0600aa, ending at
	 * highlighted_text_material_light; 0x7f0600ab is held by no field.
	 */
	public static int error_color_material_dark = 0x7f0600a0;
	public static int error_color_material_light = 0x7f0600a1;
	public static int foreground_high_light = 0x7f0600a2;
	public static int foreground_material_dark = 0x7f0600a3;
	public static int foreground_material_light = 0x7f0600a4;
	public static int foreground_on_light = 0x7f0600a5;
	public static int foreground_titlebar_back = 0x7f0600a6;
	public static int foreground_titlebar_title = 0x7f0600a7;
	/**
	 * Separate from DZ_GRAY_COLOR at 0x7f060008 and MY_GRAY_COLOR at 0x7f06001a.
	 */
	public static int gray = 0x7f0600a8;
	public static int highlighted_text_material_dark = 0x7f0600a9;
	public static int highlighted_text_material_light = 0x7f0600aa;
	/**
	 * The next thirty-six fields run from 0x7f0600ac to 0x7f0600cf, one per field, in declaration
	 * order.
	 */
	public static int iOS_backgroundColor = 0x7f0600ac;
	public static int iOS_backgroundDark = 0x7f0600ad;
	public static int iOS_backgroundHeader = 0x7f0600ae;
	/**
	 * The backgroundColor and background_color entries differ only in case and underscore yet are
	 * distinct fields, at 0x7f0600ac and 0x7f0600af.
	 */
	public static int iOS_background_color = 0x7f0600af;
	public static int iOS_darkGary_color = 0x7f0600b0;
	public static int iOS_dark_color = 0x7f0600b1;
	public static int iOS_foregroundColor = 0x7f0600b2;
	public static int iOS_gray_color = 0x7f0600b3;
	public static int iOS_groupBackColor = 0x7f0600b4;
	public static int iOS_hintTextColor = 0x7f0600b5;
	public static int iOS_image_green = 0x7f0600b6;
	public static int iOS_image_green_light = 0x7f0600b7;
	public static int iOS_image_purple = 0x7f0600b8;
	public static int iOS_image_red = 0x7f0600b9;
	public static int iOS_image_yellow = 0x7f0600ba;
	public static int iOS_inputHintColor_dark = 0x7f0600bb;
	public static int iOS_label_back = 0x7f0600bc;
	public static int iOS_lightingColorDisabled = 0x7f0600bd;
	public static int iOS_lightingColorFocused = 0x7f0600be;
	public static int iOS_lightingColorNormal = 0x7f0600bf;
	public static int iOS_lightingColorPressed = 0x7f0600c0;
	public static int iOS_lightingColorSelected = 0x7f0600c1;
	public static int iOS_listValueColor = 0x7f0600c2;
	public static int iOS_list_back = 0x7f0600c3;
	public static int iOS_negativeButtonColor = 0x7f0600c4;
	public static int iOS_positiveButtonColor = 0x7f0600c5;
	public static int iOS_segmentBackgroundNormal = 0x7f0600c6;
	public static int iOS_segmentBackgroundPressed = 0x7f0600c7;
	public static int iOS_segmentBackgroundSelected = 0x7f0600c8;
	public static int iOS_segmentForegroundDisabled = 0x7f0600c9;
	public static int iOS_segmentForegroundNormal = 0x7f0600ca;
	public static int iOS_segmentForegroundSelected = 0x7f0600cb;
	public static int iOS_separateBackgroundNormal = 0x7f0600cc;
	public static int iOS_separateBackgroundSelected = 0x7f0600cd;
	public static int iOS_separateForegroundNormal = 0x7f0600ce;
	public static int iOS_separateForegroundSelected = 0x7f0600cf;
	/**
	 * The values 0x7f0600d0 and 0x7f0600d1 are skipped; from here a run of 87 fields reaches
	 * 0x7f060128 at mtrl_textinput_hovered_box_stroke_color.
	 */
	public static int iOS_separateNotSupportColor = 0x7f0600d2;
	public static int iOS_separatorDark = 0x7f0600d3;
	/**
	 * Numbers in the material_ names are name parts only; values follow declaration order, so
	 * material_grey_50 at 0x7f0600dc comes after material_grey_300 at 0x7f0600db.
	 */
	public static int material_blue_grey_800 = 0x7f0600d4;
	public static int material_blue_grey_900 = 0x7f0600d5;
	public static int material_blue_grey_950 = 0x7f0600d6;
	public static int material_cursor_color = 0x7f0600d7;
	public static int material_deep_teal_200 = 0x7f0600d8;
	public static int material_deep_teal_500 = 0x7f0600d9;
	public static int material_grey_100 = 0x7f0600da;
	public static int material_grey_300 = 0x7f0600db;
	public static int material_grey_50 = 0x7f0600dc;
	public static int material_grey_600 = 0x7f0600dd;
	public static int material_grey_800 = 0x7f0600de;
	public static int material_grey_850 = 0x7f0600df;
	public static int material_grey_900 = 0x7f0600e0;
	/**
	 * The material_on_ entries form three groups of three for background, primary and surface,
	 * 0x7f0600e1 to 0x7f0600e9, then material_on_surface_stroke at 0x7f0600ea.
	 */
	public static int material_on_background_disabled = 0x7f0600e1;
	public static int material_on_background_emphasis_high_type = 0x7f0600e2;
	public static int material_on_background_emphasis_medium = 0x7f0600e3;
	public static int material_on_primary_disabled = 0x7f0600e4;
	public static int material_on_primary_emphasis_high_type = 0x7f0600e5;
	public static int material_on_primary_emphasis_medium = 0x7f0600e6;
	public static int material_on_surface_disabled = 0x7f0600e7;
	public static int material_on_surface_emphasis_high_type = 0x7f0600e8;
	public static int material_on_surface_emphasis_medium = 0x7f0600e9;
	public static int material_on_surface_stroke = 0x7f0600ea;
	/**
	 * The six slider entries hold 0x7f0600eb to 0x7f0600f0.
	 */
	public static int material_slider_active_tick_marks_color = 0x7f0600eb;
	public static int material_slider_active_track_color = 0x7f0600ec;
	public static int material_slider_halo_color = 0x7f0600ed;
	public static int material_slider_inactive_tick_marks_color = 0x7f0600ee;
	public static int material_slider_inactive_track_color = 0x7f0600ef;
	public static int material_slider_thumb_color = 0x7f0600f0;
	public static int material_timepicker_button_background = 0x7f0600f1;
	public static int material_timepicker_button_stroke = 0x7f0600f2;
	public static int material_timepicker_clock_text_color = 0x7f0600f3;
	public static int material_timepicker_clockface = 0x7f0600f4;
	public static int material_timepicker_modebutton_tint = 0x7f0600f5;
	/**
	 * The mtrl_btn_ entries take 0x7f0600f6 to 0x7f0600fd; the next value, 0x7f0600fe, goes to
	 * mtrl_calendar_item_stroke_color.
	 */
	public static int mtrl_btn_bg_color_selector = 0x7f0600f6;
	public static int mtrl_btn_ripple_color = 0x7f0600f7;
	public static int mtrl_btn_stroke_color_selector = 0x7f0600f8;
	public static int mtrl_btn_text_btn_bg_color_selector = 0x7f0600f9;
	public static int mtrl_btn_text_btn_ripple_color = 0x7f0600fa;
	public static int mtrl_btn_text_color_disabled = 0x7f0600fb;
	public static int mtrl_btn_text_color_selector = 0x7f0600fc;
	public static int mtrl_btn_transparent_bg_color = 0x7f0600fd;
	public static int mtrl_calendar_item_stroke_color = 0x7f0600fe;
	public static int mtrl_calendar_selected_range = 0x7f0600ff;
	/**
	 * The first value in declaration order at or above 0x7f060100.
	 */
	public static int mtrl_card_view_foreground = 0x7f060100;
	public static int mtrl_card_view_ripple = 0x7f060101;
	public static int mtrl_chip_background_color = 0x7f060102;
	public static int mtrl_chip_close_icon_tint = 0x7f060103;
	public static int mtrl_chip_surface_color = 0x7f060104;
	public static int mtrl_chip_text_color = 0x7f060105;
	public static int mtrl_choice_chip_background_color = 0x7f060106;
	public static int mtrl_choice_chip_ripple_color = 0x7f060107;
	public static int mtrl_choice_chip_text_color = 0x7f060108;
	/**
	 * Separate from design_error at 0x7f060081 and the two error_color_material_ entries at
	 * 0x7f0600a0 and 0x7f0600a1.
	 */
	public static int mtrl_error = 0x7f060109;
	public static int mtrl_fab_bg_color_selector = 0x7f06010a;
	public static int mtrl_fab_icon_text_color_selector = 0x7f06010b;
	public static int mtrl_fab_ripple_color = 0x7f06010c;
	public static int mtrl_filled_background_color = 0x7f06010d;
	public static int mtrl_filled_icon_tint = 0x7f06010e;
	public static int mtrl_filled_stroke_color = 0x7f06010f;
	public static int mtrl_indicator_text_color = 0x7f060110;
	public static int mtrl_navigation_bar_colored_item_tint = 0x7f060111;
	public static int mtrl_navigation_bar_colored_ripple_color = 0x7f060112;
	public static int mtrl_navigation_bar_item_tint = 0x7f060113;
	public static int mtrl_navigation_bar_ripple_color = 0x7f060114;
	public static int mtrl_navigation_item_background_color = 0x7f060115;
	public static int mtrl_navigation_item_icon_tint = 0x7f060116;
	public static int mtrl_navigation_item_text_color = 0x7f060117;
	public static int mtrl_on_primary_text_btn_text_color_selector = 0x7f060118;
	public static int mtrl_on_surface_ripple_color = 0x7f060119;
	public static int mtrl_outlined_icon_tint = 0x7f06011a;
	public static int mtrl_outlined_stroke_color = 0x7f06011b;
	public static int mtrl_popupmenu_overlay_color = 0x7f06011c;
	public static int mtrl_scrim_color = 0x7f06011d;
	public static int mtrl_tabs_colored_ripple_color = 0x7f06011e;
	public static int mtrl_tabs_icon_color_selector = 0x7f06011f;
	public static int mtrl_tabs_icon_color_selector_colored = 0x7f060120;
	public static int mtrl_tabs_legacy_text_color_selector = 0x7f060121;
	public static int mtrl_tabs_ripple_color = 0x7f060122;
	public static int mtrl_text_btn_text_color_selector = 0x7f060123;
	/**
	 * The five mtrl_textinput_ entries close the long run, ending at 0x7f060128.
	 */
	public static int mtrl_textinput_default_box_stroke_color = 0x7f060124;
	public static int mtrl_textinput_disabled_color = 0x7f060125;
	public static int mtrl_textinput_filled_box_default_background_color = 0x7f060126;
	public static int mtrl_textinput_focused_box_stroke_color = 0x7f060127;
	public static int mtrl_textinput_hovered_box_stroke_color = 0x7f060128;
	/**
	 * The nine pickerview_ fields occupy 0x7f06012c to 0x7f060134; 0x7f060135 after them is held
	 * by no field.
	 */
	public static int pickerview_bgColor_default = 0x7f06012c;
	public static int pickerview_bgColor_overlay = 0x7f06012d;
	public static int pickerview_bg_topbar = 0x7f06012e;
	public static int pickerview_timebtn_nor = 0x7f06012f;
	public static int pickerview_timebtn_pre = 0x7f060130;
	public static int pickerview_topbar_title = 0x7f060131;
	public static int pickerview_wheelview_textcolor_center = 0x7f060132;
	public static int pickerview_wheelview_textcolor_divider = 0x7f060133;
	public static int pickerview_wheelview_textcolor_out = 0x7f060134;
	/**
	 * The primary_ entries run eight in a row from 0x7f060136 to 0x7f06013d, with
	 * privacy_agreement_color's 0x7f06013e next.
	 */
	public static int primary_dark_material_dark = 0x7f060136;
	public static int primary_dark_material_light = 0x7f060137;
	public static int primary_material_dark = 0x7f060138;
	public static int primary_material_light = 0x7f060139;
	public static int primary_text_default_material_dark = 0x7f06013a;
	public static int primary_text_default_material_light = 0x7f06013b;
	public static int primary_text_disabled_material_dark = 0x7f06013c;
	public static int primary_text_disabled_material_light = 0x7f06013d;
	/**
	 * Numbers in the purple_ and teal_ names are name parts only: purple_200 to purple_700 hold
	 * 0x7f06013f to 0x7f060141, and teal_200 and teal_700 hold 0x7f06015d and 0x7f06015e.
	 */
	public static int purple_200 = 0x7f06013f;
	public static int purple_500 = 0x7f060140;
	public static int purple_700 = 0x7f060141;
	/**
	 * One below ripple_material_light, which is declared near the top at 0x7f060148.
	 */
	public static int ripple_material_dark = 0x7f060147;
	/**
	 * Pairs with the light entry above at 0x7f060152; the next field jumps to 0x7f060153.
	 */
	public static int secondary_text_default_material_dark = 0x7f060151;
	/**
	 * From here to textColor_alert_title the values rise by one per field, 0x7f060153 to
	 * 0x7f060167.
	 */
	public static int secondary_text_disabled_material_dark = 0x7f060153;
	public static int secondary_text_disabled_material_light = 0x7f060154;
	public static int selector_header_textcolor = 0x7f060155;
	public static int selector_pager_textcolor_ios = 0x7f060156;
	public static int switch_thumb_disabled_material_dark = 0x7f060157;
	public static int switch_thumb_disabled_material_light = 0x7f060158;
	public static int switch_thumb_material_dark = 0x7f060159;
	public static int switch_thumb_material_light = 0x7f06015a;
	public static int switch_thumb_normal_material_dark = 0x7f06015b;
	public static int switch_thumb_normal_material_light = 0x7f06015c;
	public static int teal_200 = 0x7f06015d;
	public static int teal_700 = 0x7f06015e;
	public static int test_mtrl_calendar_day = 0x7f06015f;
	public static int test_mtrl_calendar_day_selected = 0x7f060160;
	/**
	 * The seven textColor_ entries are consecutive, 0x7f060161 to 0x7f060167, declared in
	 * alphabetical order.
	 */
	public static int textColor_actionsheet_msg = 0x7f060161;
	public static int textColor_actionsheet_title = 0x7f060162;
	public static int textColor_alert_button_cancel = 0x7f060163;
	public static int textColor_alert_button_destructive = 0x7f060164;
	public static int textColor_alert_button_others = 0x7f060165;
	public static int textColor_alert_msg = 0x7f060166;
	public static int textColor_alert_title = 0x7f060167;
	/**
	 * Skips 0x7f060168; the two tooltip entries and transparent take 0x7f060169 to 0x7f06016b.
	 */
	public static int tooltip_background_dark = 0x7f060169;
	public static int tooltip_background_light = 0x7f06016a;
	/**
	 * A separate field from DZ_CLEAR_COLOR at 0x7f060003.
	 */
	public static int transparent = 0x7f06016b;
	/**
	 * Holds the highest value in the class, 0x7f060170; no field holds 0x7f06016c to 0x7f06016f,
	 * and it is distinct from DZ_WHITE_COLOR and efitor_param_color_white.
	 */
	public static int white = 0x7f060170;

}
