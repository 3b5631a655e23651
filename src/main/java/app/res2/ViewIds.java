/*
 * Holds integer identifiers as public static int fields sharing the upper half 0x7f09, which keeps
 * them apart from the 0x7f08 and 0x7f10 sets in the sibling classes. Values rise strictly as the
 * field names go up in character-code order, with digits and uppercase letters sorting before '_'
 * and '_' before lowercase letters, so every value is distinct. Runs of consecutive values are
 * broken by gaps, so values cannot be computed from field positions.
 */
package app.res2;

/**
 * Abstract with no abstract members, so only its static fields are used; they are not final, so
 * each read happens at run time and none can be a switch case label.
 */
public abstract class ViewIds {
  /**
   * The first value, 0x7f090016; it and the 32 accessibility_custom_action_ fields after it are
   * consecutive up to 0x7f090036.
   */
  public static int accessibility_action_clickable_span = 0x7f090016;

  /**
   * Values follow the name as text, not the number in its suffix: _1 is 0x7f090018, _10 through
   * _19 take 0x7f090019 to 0x7f090022, and _2 comes only after them at 0x7f090023. So custom
   * action n cannot be computed as 0x7f090017 + n; for n = 2 that gives 0x7f090019, which is _10.
   */
  public static int accessibility_custom_action_0 = 0x7f090017;

  public static int accessibility_custom_action_1 = 0x7f090018;

  public static int accessibility_custom_action_10 = 0x7f090019;

  public static int accessibility_custom_action_11 = 0x7f09001a;

  public static int accessibility_custom_action_12 = 0x7f09001b;

  public static int accessibility_custom_action_13 = 0x7f09001c;

  public static int accessibility_custom_action_14 = 0x7f09001d;

  public static int accessibility_custom_action_15 = 0x7f09001e;

  public static int accessibility_custom_action_16 = 0x7f09001f;

  public static int accessibility_custom_action_17 = 0x7f090020;

  public static int accessibility_custom_action_18 = 0x7f090021;

  public static int accessibility_custom_action_19 = 0x7f090022;

  public static int accessibility_custom_action_2 = 0x7f090023;

  public static int accessibility_custom_action_20 = 0x7f090024;

  public static int accessibility_custom_action_21 = 0x7f090025;

  public static int accessibility_custom_action_22 = 0x7f090026;

  public static int accessibility_custom_action_23 = 0x7f090027;

  public static int accessibility_custom_action_24 = 0x7f090028;

  public static int accessibility_custom_action_25 = 0x7f090029;

  public static int accessibility_custom_action_26 = 0x7f09002a;

  public static int accessibility_custom_action_27 = 0x7f09002b;

  public static int accessibility_custom_action_28 = 0x7f09002c;

  public static int accessibility_custom_action_29 = 0x7f09002d;

  /**
   * _3 lands at 0x7f09002e, after _29, and _30 and _31 follow it before _4 at 0x7f090031, for the
   * same text-ordering reason.
   */
  public static int accessibility_custom_action_3 = 0x7f09002e;

  public static int accessibility_custom_action_30 = 0x7f09002f;

  public static int accessibility_custom_action_31 = 0x7f090030;

  public static int accessibility_custom_action_4 = 0x7f090031;

  public static int accessibility_custom_action_5 = 0x7f090032;

  public static int accessibility_custom_action_6 = 0x7f090033;

  public static int accessibility_custom_action_7 = 0x7f090034;

  public static int accessibility_custom_action_8 = 0x7f090035;

  /**
   * _9 closes the run at 0x7f090036 because '9' sorts after every other leading digit.
   */
  public static int accessibility_custom_action_9 = 0x7f090036;

  public static int action_bar = 0x7f090037;

  public static int action_bar_activity_content = 0x7f090038;

  public static int action_bar_container = 0x7f090039;

  public static int action_bar_root = 0x7f09003a;

  public static int action_bar_spinner = 0x7f09003b;

  public static int action_bar_subtitle = 0x7f09003c;

  public static int action_bar_title = 0x7f09003d;

  public static int action_container = 0x7f09003e;

  public static int action_context_bar = 0x7f09003f;

  public static int action_divider = 0x7f090040;

  public static int action_image = 0x7f090041;

  public static int action_menu_divider = 0x7f090042;

  public static int action_menu_presenter = 0x7f090043;

  public static int action_mode_bar = 0x7f090044;

  public static int action_mode_bar_stub = 0x7f090045;

  public static int action_mode_close_button = 0x7f090046;

  public static int action_text = 0x7f090047;

  /**
   * actions sorts after action_text because '_' (0x5F) precedes 's' (0x73).
   */
  public static int actions = 0x7f090048;

  public static int activity_chooser_view_content = 0x7f090049;

  public static int add = 0x7f09004a;

  public static int album_button = 0x7f09004b;

  /**
   * alertTitle at 0x7f09004d follows the unbroken run from 0x7f090016 to 0x7f09004b, since no
   * field here holds 0x7f09004c; gaps widen after it, as async at 0x7f09005b shows.
   */
  public static int alertTitle = 0x7f09004d;

  public static int async = 0x7f09005b;

  public static int blocking = 0x7f090072;

  public static int buttonPanel = 0x7f0900a1;

  public static int camera_view = 0x7f0900a4;

  public static int cancel_button = 0x7f0900a5;

  public static int checkbox = 0x7f0900af;

  public static int checked = 0x7f0900b0;

  public static int chronometer = 0x7f0900b8;

  public static int confirm_button = 0x7f0900c3;

  public static int confirm_result_container = 0x7f0900c4;

  public static int content = 0x7f0900cd;

  public static int contentPanel = 0x7f0900cf;

  public static int crop_container = 0x7f0900da;

  public static int crop_mask_view = 0x7f0900db;

  public static int crop_view = 0x7f0900dc;

  public static int crop_view_container = 0x7f0900dd;

  public static int custom = 0x7f0900df;

  public static int customPanel = 0x7f0900e0;

  public static int decor_content_parent = 0x7f0900f3;

  public static int default_activity_button = 0x7f0900f4;

  public static int dialog_button = 0x7f0900fc;

  public static int display_image_view = 0x7f090110;

  public static int edit_query = 0x7f09011f;

  public static int edit_text_id = 0x7f090121;

  public static int expand_activities_button = 0x7f09013f;

  public static int expanded_menu = 0x7f090140;

  public static int forever = 0x7f090165;

  public static int fragment_container_view_tag = 0x7f090166;

  public static int group_divider = 0x7f090176;

  public static int hide_ime_id = 0x7f09017e;

  public static int home = 0x7f090184;

  public static int icon = 0x7f09018b;

  public static int icon_group = 0x7f09018f;

  public static int image = 0x7f090193;

  public static int info = 0x7f0901cb;

  public static int italic = 0x7f0901d3;

  public static int light_button = 0x7f090263;

  public static int line1 = 0x7f090265;

  public static int line3 = 0x7f090266;

  /**
   * listMode, 0x7f09026c, comes before list_item, 0x7f09026f, because uppercase 'M' (0x4D)
   * precedes '_' (0x5F) in character codes; case-insensitive sorting would reverse them.
   */
  public static int listMode = 0x7f09026c;

  public static int list_item = 0x7f09026f;

  public static int message = 0x7f090309;

  public static int multiply = 0x7f090339;

  public static int none = 0x7f090348;

  public static int normal = 0x7f090349;

  public static int notification_background = 0x7f09034b;

  public static int notification_main_column = 0x7f09034c;

  public static int notification_main_column_container = 0x7f09034d;

  public static int ocr_album_button = 0x7f09034e;

  public static int ocr_take_photo_button = 0x7f09034f;

  /**
   * off and on sit after the ocr_ fields because their second letters 'f' and 'n' follow 'c'.
   */
  public static int off = 0x7f090350;

  public static int on = 0x7f090351;

  public static int overlay_view = 0x7f09035d;

  public static int parentPanel = 0x7f090372;

  public static int progress_circular = 0x7f090395;

  public static int progress_horizontal = 0x7f090396;

  public static int radio = 0x7f09039b;

  public static int report_drawn = 0x7f0903ac;

  public static int right_icon = 0x7f0903b2;

  public static int right_side = 0x7f0903b3;

  public static int rotate_button = 0x7f0903bb;

  public static int screen = 0x7f0903dc;

  /**
   * scrollIndicatorDown and scrollIndicatorUp come before scrollView since 'I' precedes 'V'.
   */
  public static int scrollIndicatorDown = 0x7f0903de;

  public static int scrollIndicatorUp = 0x7f0903df;

  public static int scrollView = 0x7f0903e0;

  public static int search_badge = 0x7f0903e2;

  public static int search_bar = 0x7f0903e3;

  public static int search_button = 0x7f0903e4;

  public static int search_close_btn = 0x7f0903e5;

  public static int search_edit_frame = 0x7f0903e7;

  public static int search_go_btn = 0x7f0903e9;

  public static int search_mag_icon = 0x7f0903ec;

  public static int search_plate = 0x7f0903ee;

  public static int search_src_text = 0x7f0903ef;

  public static int search_voice_btn = 0x7f0903f0;

  public static int select_dialog_listview = 0x7f0903f6;

  public static int shortcut = 0x7f090417;

  public static int spacer = 0x7f09042d;

  public static int special_effects_controller_view_tag = 0x7f090430;

  public static int split_action_bar = 0x7f090432;

  public static int src_atop = 0x7f090436;

  public static int src_in = 0x7f090437;

  public static int src_over = 0x7f090438;

  public static int submenuarrow = 0x7f090445;

  public static int submit_area = 0x7f090446;

  public static int tabMode = 0x7f090449;

  /**
   * The 13 tag_ fields are consecutive from 0x7f09044e to 0x7f09045a, and take_photo_button
   * continues at 0x7f09045b because 'tag' sorts before 'tak'.
   */
  public static int tag_accessibility_actions = 0x7f09044e;

  public static int tag_accessibility_clickable_spans = 0x7f09044f;

  public static int tag_accessibility_heading = 0x7f090450;

  public static int tag_accessibility_pane_title = 0x7f090451;

  public static int tag_on_apply_window_listener = 0x7f090452;

  public static int tag_on_receive_content_listener = 0x7f090453;

  public static int tag_on_receive_content_mime_types = 0x7f090454;

  public static int tag_screen_reader_focusable = 0x7f090455;

  public static int tag_state_description = 0x7f090456;

  public static int tag_transition_group = 0x7f090457;

  public static int tag_unhandled_key_event_manager = 0x7f090458;

  public static int tag_unhandled_key_listeners = 0x7f090459;

  public static int tag_window_insets_animation_callback = 0x7f09045a;

  public static int take_photo_button = 0x7f09045b;

  public static int take_picture_container = 0x7f09045c;

  public static int text = 0x7f090477;

  public static int text2 = 0x7f090478;

  /**
   * textSpacerNoButtons, 0x7f09047a, follows text2, 0x7f090478, since the digit '2' precedes 'S'.
   */
  public static int textSpacerNoButtons = 0x7f09047a;

  public static int textSpacerNoTitle = 0x7f09047b;

  public static int time = 0x7f090499;

  public static int title = 0x7f0904a3;

  /**
   * titleDividerNoCustom directly follows title, while title_template comes after it at 0x7f0904c9
   * since 'D' precedes '_'.
   */
  public static int titleDividerNoCustom = 0x7f0904a4;

  public static int title_template = 0x7f0904c9;

  public static int topPanel = 0x7f0904da;

  public static int unchecked = 0x7f090543;

  public static int uniform = 0x7f090544;

  public static int up = 0x7f090546;

  /**
   * The four view_tree_ fields are consecutive, 0x7f090561 to 0x7f090564.
   */
  public static int view_tree_lifecycle_owner = 0x7f090561;

  public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f090562;

  public static int view_tree_saved_state_registry_owner = 0x7f090563;

  public static int view_tree_view_model_store_owner = 0x7f090564;

  public static int visible_removing_fragment_view_tag = 0x7f090569;

  /**
   * Largest value in the class, 0x7f090573.
   */
  public static int wrap_content = 0x7f090573;
}
