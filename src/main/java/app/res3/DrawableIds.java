/*
 * Holds 314 named int ids as public static fields and has no methods. The fields are not final, so
 * javac does not inline them: each read fetches the field's current value, and none can serve as a
 * switch case label. Values share the 0x7f08 prefix and rise strictly from the first field to the
 * last, so no two fields hold the same id. The low bits skip many values between neighbours, so
 * code that steps from one id to the next must stay inside a run of consecutive values.
 */
package app.res3;

/**
 * Being abstract, the class cannot be created with new, so fields are read statically, as in
 * DrawableIds.app_icon.
 */
public abstract class DrawableIds {
  /**
   * Lowest value here: 0x7f080007 is 2131230727 in decimal, and the 0x7f high byte keeps every id
   * in this class positive as a signed int. No field here holds 0x7f080000 to 0x7f080006.
   */
  public static int abc_ab_share_pack_mtrl_alpha=0x7f080007;
  public static int abc_action_bar_item_background_material=0x7f080008;
  public static int abc_btn_borderless_material=0x7f080009;
  public static int abc_btn_check_material=0x7f08000a;
  public static int abc_btn_check_material_anim=0x7f08000b;
  /**
   * The check pair at 0x0c and 0x0d is adjacent, as is the radio pair below at 0x12 and 0x13.
   */
  public static int abc_btn_check_to_on_mtrl_000=0x7f08000c;
  public static int abc_btn_check_to_on_mtrl_015=0x7f08000d;
  public static int abc_btn_colored_material=0x7f08000e;
  public static int abc_btn_default_mtrl_shape=0x7f08000f;
  public static int abc_btn_radio_material=0x7f080010;
  public static int abc_btn_radio_material_anim=0x7f080011;
  public static int abc_btn_radio_to_on_mtrl_000=0x7f080012;
  public static int abc_btn_radio_to_on_mtrl_015=0x7f080013;
  /**
   * The switch pair at 0x14 and 0x15 continues the run without a break. Every value from
   * 0x7f080007 through 0x7f08005d belongs to a field, 87 ids in all.
   */
  public static int abc_btn_switch_to_on_mtrl_00001=0x7f080014;
  public static int abc_btn_switch_to_on_mtrl_00012=0x7f080015;
  public static int abc_cab_background_internal_bg=0x7f080016;
  public static int abc_cab_background_top_material=0x7f080017;
  public static int abc_cab_background_top_mtrl_alpha=0x7f080018;
  public static int abc_control_background_material=0x7f080019;
  public static int abc_dialog_material_background=0x7f08001a;
  public static int abc_edit_text_material=0x7f08001b;
  public static int abc_ic_ab_back_material=0x7f08001c;
  public static int abc_ic_arrow_drop_right_black_24dp=0x7f08001d;
  public static int abc_ic_clear_material=0x7f08001e;
  public static int abc_ic_commit_search_api_mtrl_alpha=0x7f08001f;
  public static int abc_ic_go_search_api_material=0x7f080020;
  public static int abc_ic_menu_copy_mtrl_am_alpha=0x7f080021;
  public static int abc_ic_menu_cut_mtrl_alpha=0x7f080022;
  public static int abc_ic_menu_overflow_material=0x7f080023;
  public static int abc_ic_menu_paste_mtrl_am_alpha=0x7f080024;
  public static int abc_ic_menu_selectall_mtrl_alpha=0x7f080025;
  public static int abc_ic_menu_share_mtrl_alpha=0x7f080026;
  public static int abc_ic_search_api_material=0x7f080027;
  public static int abc_ic_voice_search_api_material=0x7f080028;
  public static int abc_item_background_holo_dark=0x7f080029;
  public static int abc_item_background_holo_light=0x7f08002a;
  public static int abc_list_divider_material=0x7f08002b;
  public static int abc_list_divider_mtrl_alpha=0x7f08002c;
  public static int abc_list_focused_holo=0x7f08002d;
  public static int abc_list_longpressed_holo=0x7f08002e;
  public static int abc_list_pressed_holo_dark=0x7f08002f;
  public static int abc_list_pressed_holo_light=0x7f080030;
  public static int abc_list_selector_background_transition_holo_dark=0x7f080031;
  public static int abc_list_selector_background_transition_holo_light=0x7f080032;
  public static int abc_list_selector_disabled_holo_dark=0x7f080033;
  public static int abc_list_selector_disabled_holo_light=0x7f080034;
  public static int abc_list_selector_holo_dark=0x7f080035;
  public static int abc_list_selector_holo_light=0x7f080036;
  public static int abc_menu_hardkey_panel_mtrl_mult=0x7f080037;
  public static int abc_popup_background_mtrl_mult=0x7f080038;
  public static int abc_ratingbar_indicator_material=0x7f080039;
  public static int abc_ratingbar_material=0x7f08003a;
  public static int abc_ratingbar_small_material=0x7f08003b;
  public static int abc_scrubber_control_off_mtrl_alpha=0x7f08003c;
  public static int abc_scrubber_control_to_pressed_mtrl_000=0x7f08003d;
  public static int abc_scrubber_control_to_pressed_mtrl_005=0x7f08003e;
  public static int abc_scrubber_primary_mtrl_alpha=0x7f08003f;
  public static int abc_scrubber_track_mtrl_alpha=0x7f080040;
  public static int abc_seekbar_thumb_material=0x7f080041;
  public static int abc_seekbar_tick_mark_material=0x7f080042;
  public static int abc_seekbar_track_material=0x7f080043;
  public static int abc_spinner_mtrl_am_alpha=0x7f080044;
  public static int abc_spinner_textfield_background_material=0x7f080045;
  public static int abc_star_black_48dp=0x7f080046;
  public static int abc_star_half_black_48dp=0x7f080047;
  public static int abc_switch_thumb_material=0x7f080048;
  public static int abc_switch_track_mtrl_alpha=0x7f080049;
  public static int abc_tab_indicator_material=0x7f08004a;
  public static int abc_tab_indicator_mtrl_alpha=0x7f08004b;
  public static int abc_text_cursor_material=0x7f08004c;
  public static int abc_text_select_handle_left_mtrl=0x7f08004d;
  public static int abc_text_select_handle_middle_mtrl=0x7f08004e;
  public static int abc_text_select_handle_right_mtrl=0x7f08004f;
  public static int abc_textfield_activated_mtrl_alpha=0x7f080050;
  public static int abc_textfield_default_mtrl_alpha=0x7f080051;
  public static int abc_textfield_search_activated_mtrl_alpha=0x7f080052;
  public static int abc_textfield_search_default_mtrl_alpha=0x7f080053;
  public static int abc_textfield_search_material=0x7f080054;
  public static int abc_vector_test=0x7f080055;
  public static int agree_select=0x7f080056;
  public static int agree_unselect=0x7f080057;
  public static int animated_rotate_loading=0x7f080058;
  public static int app_icon=0x7f080059;
  public static int avd_hide_password=0x7f08005a;
  public static int avd_show_password=0x7f08005b;
  public static int background_splash=0x7f08005c;
  public static int background_splash_en=0x7f08005d;
  /**
   * First break in the sequence: after background_splash_en at 0x7f08005d the next id is
   * 0x7f080070, so the 18 values 0x5e through 0x6f belong to no field here.
   */
  public static int bg_actionsheet_cancel=0x7f080070;
  public static int bg_actionsheet_header=0x7f080071;
  public static int bg_alertbutton_bottom=0x7f080072;
  public static int bg_alertbutton_left=0x7f080073;
  public static int bg_alertbutton_none=0x7f080074;
  public static int bg_alertbutton_right=0x7f080075;
  public static int bg_alertview_alert=0x7f080076;
  /**
   * Another jump: 0x7f080076 to 0x7f08008b skips 20 values, 0x77 through 0x8a.
   */
  public static int btn_checkbox_checked_mtrl=0x7f08008b;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation=0x7f08008c;
  public static int btn_checkbox_unchecked_mtrl=0x7f08008d;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation=0x7f08008e;
  public static int btn_radio_off_mtrl=0x7f08008f;
  public static int btn_radio_off_to_on_mtrl_animation=0x7f080090;
  public static int btn_radio_on_mtrl=0x7f080091;
  public static int btn_radio_on_to_off_mtrl_animation=0x7f080092;
  /**
   * busy_00 through busy_11 occupy 12 consecutive ids, 0x7f080093 to 0x7f08009e. While no field is
   * reassigned, busy_00 + i gives busy_i for i from 0 to 11; for example, busy_00 + 7 = 0x7f08009a
   * = busy_07.
   */
  public static int busy_00=0x7f080093;
  public static int busy_01=0x7f080094;
  public static int busy_02=0x7f080095;
  public static int busy_03=0x7f080096;
  public static int busy_04=0x7f080097;
  public static int busy_05=0x7f080098;
  public static int busy_06=0x7f080099;
  public static int busy_07=0x7f08009a;
  public static int busy_08=0x7f08009b;
  public static int busy_09=0x7f08009c;
  public static int busy_10=0x7f08009d;
  public static int busy_11=0x7f08009e;
  /**
   * busy_00 + 12 equals this value, so an index one past busy_11 lands on busy_animation rather
   * than on another busy_ frame.
   */
  public static int busy_animation=0x7f08009f;
  public static int button_add_normal=0x7f0800a0;
  public static int button_add_pressed=0x7f0800a1;
  public static int button_data_select=0x7f0800a2;
  public static int button_data_unselect=0x7f0800a3;
  public static int button_subtract_normal=0x7f0800a4;
  public static int button_subtract_pressed=0x7f0800a5;
  /**
   * From 0x7f0800a5 to 0x7f0800bb, 21 values have no field in this class.
   */
  public static int clear_all=0x7f0800bb;
  /**
   * A wider gap of 34 values, 0xbc through 0xdd, comes before this field. The design_ and divider_
   * ids then run consecutively up to 0x7f0800e6.
   */
  public static int design_fab_background=0x7f0800de;
  public static int design_ic_visibility=0x7f0800df;
  public static int design_ic_visibility_off=0x7f0800e0;
  public static int design_password_eye=0x7f0800e1;
  public static int design_snackbar_background=0x7f0800e2;
  public static int divider_horizontal_dark=0x7f0800e3;
  public static int divider_horizontal_light=0x7f0800e4;
  public static int divider_vertical_dark=0x7f0800e5;
  public static int divider_vertical_light=0x7f0800e6;
  /**
   * The edit_ ids form two adjacent pairs, 0xe9/0xea and 0xf5/0xf6, separated by ten unused
   * values.
   */
  public static int edit_add_max=0x7f0800e9;
  public static int edit_add_normal=0x7f0800ea;
  public static int edit_minus_min=0x7f0800f5;
  public static int edit_minus_normal=0x7f0800f6;
  /**
   * 43 unused values, 0xf7 through 0x121, lie between edit_minus_normal and hotkey.
   */
  public static int hotkey=0x7f080122;
  public static int hotkey_background=0x7f080123;
  /**
   * The six ic_call_ ids are consecutive, 0x124 through 0x129, and the two 24dp icons follow
   * directly.
   */
  public static int ic_call_answer=0x7f080124;
  public static int ic_call_answer_low=0x7f080125;
  public static int ic_call_answer_video=0x7f080126;
  public static int ic_call_answer_video_low=0x7f080127;
  public static int ic_call_decline=0x7f080128;
  public static int ic_call_decline_low=0x7f080129;
  public static int ic_clock_black_24dp=0x7f08012a;
  public static int ic_keyboard_black_24dp=0x7f08012b;
  /**
   * Two-value gaps sit before this field (0x12c, 0x12d) and before icon_cancel (0x132, 0x133).
   */
  public static int ic_mtrl_checked_circle=0x7f08012e;
  public static int ic_mtrl_chip_checked_black=0x7f08012f;
  public static int ic_mtrl_chip_checked_circle=0x7f080130;
  public static int ic_mtrl_chip_close_circle=0x7f080131;
  public static int icon_cancel=0x7f080134;
  public static int icon_checked=0x7f080135;
  public static int icon_checked_normal=0x7f080136;
  public static int icon_checked_pressed=0x7f080137;
  public static int icon_edit_delete=0x7f080138;
  public static int icon_edit_delete_pressed=0x7f080139;
  /**
   * Single-value gaps fall at 0x13a, 0x141 and 0x147 inside the icon_ group, so the icon_ ids are
   * not one contiguous range.
   */
  public static int icon_listview_normal_end=0x7f08013b;
  public static int icon_load_bg=0x7f08013c;
  public static int icon_loading=0x7f08013d;
  public static int icon_next=0x7f08013e;
  public static int icon_page_left=0x7f08013f;
  public static int icon_page_right=0x7f080140;
  public static int icon_prev=0x7f080142;
  public static int icon_refresh=0x7f080143;
  public static int icon_search=0x7f080144;
  public static int icon_switcher_off=0x7f080145;
  public static int icon_switcher_on=0x7f080146;
  public static int icon_title_back=0x7f080148;
  public static int icon_unchecked=0x7f080149;
  public static int icon_unchecked_normal=0x7f08014a;
  public static int icon_unchecked_pressed=0x7f08014b;
  public static int image_preview_download=0x7f08014c;
  /**
   * invisible stands alone: 19 unused values precede it, and 47 follow before
   * material_cursor_drawable at 0x7f080190.
   */
  public static int invisible=0x7f080160;
  public static int material_cursor_drawable=0x7f080190;
  public static int material_ic_calendar_black_24dp=0x7f080191;
  public static int material_ic_clear_black_24dp=0x7f080192;
  public static int material_ic_edit_black_24dp=0x7f080193;
  public static int material_ic_keyboard_arrow_left_black_24dp=0x7f080194;
  public static int material_ic_keyboard_arrow_next_black_24dp=0x7f080195;
  public static int material_ic_keyboard_arrow_previous_black_24dp=0x7f080196;
  public static int material_ic_keyboard_arrow_right_black_24dp=0x7f080197;
  public static int material_ic_menu_arrow_down_black_24dp=0x7f080198;
  public static int material_ic_menu_arrow_up_black_24dp=0x7f080199;
  /**
   * Four unused values, 0x19a through 0x19d, separate this field from
   * material_ic_menu_arrow_up_black_24dp.
   */
  public static int mtrl_dialog_background=0x7f08019e;
  public static int mtrl_dropdown_arrow=0x7f08019f;
  public static int mtrl_ic_arrow_drop_down=0x7f0801a0;
  public static int mtrl_ic_arrow_drop_up=0x7f0801a1;
  public static int mtrl_ic_cancel=0x7f0801a2;
  public static int mtrl_ic_error=0x7f0801a3;
  public static int mtrl_navigation_bar_item_background=0x7f0801a4;
  public static int mtrl_popupmenu_background=0x7f0801a5;
  public static int mtrl_popupmenu_background_dark=0x7f0801a6;
  public static int mtrl_tabs_default_indicator=0x7f0801a7;
  public static int my_seekbar_style=0x7f0801a8;
  public static int my_seekbar_thumb_normal=0x7f0801a9;
  public static int my_seekbar_thumb_style=0x7f0801aa;
  /**
   * 16 unused values come before this field. From here the notification ids run unbroken up to
   * 0x1c9.
   */
  public static int navigation_empty_icon=0x7f0801bb;
  public static int nothing=0x7f0801bc;
  public static int notification_action_background=0x7f0801bd;
  public static int notification_bg=0x7f0801be;
  public static int notification_bg_low=0x7f0801bf;
  public static int notification_bg_low_normal=0x7f0801c0;
  public static int notification_bg_low_pressed=0x7f0801c1;
  public static int notification_bg_normal=0x7f0801c2;
  public static int notification_bg_normal_pressed=0x7f0801c3;
  public static int notification_icon_background=0x7f0801c4;
  public static int notification_oversize_large_icon_bg=0x7f0801c5;
  public static int notification_template_icon_bg=0x7f0801c6;
  public static int notification_template_icon_low_bg=0x7f0801c7;
  public static int notification_tile_bg=0x7f0801c8;
  public static int notify_panel_notification_icon_bg=0x7f0801c9;
  /**
   * This is the largest jump in the class: from 0x7f0801c9 to 0x7f080221, 87 values have no field
   * here.
   */
  public static int refresh=0x7f080221;
  /**
   * The round_corner_ and round_edittext ids are scattered (0x226, 0x22c, 0x22d, 0x22e, 0x231,
   * 0x232) rather than contiguous.
   */
  public static int round_corner_border_button=0x7f080226;
  public static int round_corner_border_search=0x7f08022c;
  public static int round_corner_border_search1=0x7f08022d;
  public static int round_corner_border_search_basecolor=0x7f08022e;
  public static int round_corner_border_text=0x7f080231;
  public static int round_edittext=0x7f080232;
  /**
   * rssi_0 through rssi_5 are six consecutive ids, 0x7f08023f to 0x7f080244, so rssi_0 + n gives
   * rssi_n for n from 0 to 5; for example, rssi_0 + 4 = 0x7f080243 = rssi_4. An n of 6 would land
   * on scan_area, not on another rssi_ id.
   */
  public static int rssi_0=0x7f08023f;
  public static int rssi_1=0x7f080240;
  public static int rssi_2=0x7f080241;
  public static int rssi_3=0x7f080242;
  public static int rssi_4=0x7f080243;
  public static int rssi_5=0x7f080244;
  public static int scan_area=0x7f080245;
  /**
   * The value 0x246 is skipped here. The scan_ and scankit_ ids after it are consecutive up to
   * search at 0x25e.
   */
  public static int scan_close_light=0x7f080247;
  public static int scan_line=0x7f080248;
  public static int scan_open_light=0x7f080249;
  public static int scankit_appbar_pressed_selected=0x7f08024a;
  public static int scankit_appbar_pressed_shape=0x7f08024b;
  public static int scankit_back=0x7f08024c;
  public static int scankit_dialog_bg=0x7f08024d;
  public static int scankit_divider_h=0x7f08024e;
  public static int scankit_flash_selected_selector2=0x7f08024f;
  public static int scankit_flash_selector=0x7f080250;
  public static int scankit_flashlight_layer_off=0x7f080251;
  public static int scankit_flashlight_layer_on=0x7f080252;
  public static int scankit_flashlight_off=0x7f080253;
  public static int scankit_flashlight_on=0x7f080254;
  public static int scankit_hivision_light=0x7f080255;
  public static int scankit_ic_back=0x7f080256;
  public static int scankit_ic_back_mirroring=0x7f080257;
  public static int scankit_ic_light_off=0x7f080258;
  public static int scankit_ic_light_on=0x7f080259;
  public static int scankit_ic_photo=0x7f08025a;
  public static int scankit_photo=0x7f08025b;
  public static int scankit_scan_light=0x7f08025c;
  public static int scankit_scan_tail=0x7f08025d;
  public static int search=0x7f08025e;
  /**
   * One value, 0x25f, sits between search and seekbar_bg.
   */
  public static int seekbar_bg=0x7f080260;
  public static int seekbar_progress=0x7f080261;
  public static int selector_button_add=0x7f080262;
  public static int selector_button_subtract=0x7f080263;
  public static int selector_check_box=0x7f080264;
  public static int selector_check_state=0x7f080265;
  public static int selector_header_bg=0x7f080266;
  public static int selector_listitem_bg=0x7f080268;
  public static int selector_pickerview_btn=0x7f080269;
  public static int selector_scan_result=0x7f08026a;
  public static int selector_search=0x7f08026b;
  public static int selector_toolbar_bg=0x7f08026d;
  /**
   * 15 unused values, 0x26e through 0x27c, separate this field from selector_toolbar_bg.
   */
  public static int shape_choose_scan_result_cancel=0x7f08027d;
  public static int shape_choose_scan_result_ok=0x7f08027e;
  public static int shape_dialog=0x7f080282;
  public static int shape_dialog_agreement=0x7f080283;
  public static int shape_dialog_bg=0x7f080284;
  public static int shape_dialog_choose_scan_result=0x7f080285;
  public static int shape_dialog_course=0x7f080287;
  public static int shape_dialog_title=0x7f080288;
  public static int shape_download_image=0x7f080289;
  public static int shape_edit_text=0x7f08028a;
  public static int shape_header_checked=0x7f08028b;
  public static int shape_header_normal=0x7f08028c;
  public static int shape_header_pressed=0x7f08028d;
  public static int shape_listitem_scan_result=0x7f08028e;
  public static int shape_listview_bg=0x7f08028f;
  public static int shape_manual_input=0x7f080290;
  /**
   * The shape_rect_ ids skip 0x291, 0x292 and 0x295, so the three rect shapes are not adjacent.
   */
  public static int shape_rect_bottom=0x7f080293;
  public static int shape_rect_button=0x7f080294;
  public static int shape_rect_top=0x7f080296;
  public static int shape_round_base_color_18=0x7f080297;
  /**
   * Six unused values lie between shape_round_base_color_18 and this field.
   */
  public static int shape_round_line=0x7f08029e;
  public static int shape_round_rectangle=0x7f08029f;
  public static int shape_round_rectangle1=0x7f0802a0;
  public static int shape_round_rectangle2=0x7f0802a1;
  public static int shape_round_rectangle3=0x7f0802a2;
  public static int shape_round_rectangle4=0x7f0802a3;
  /**
   * Within the shape_round_rectangle group, gaps fall at 0x2a4, 0x2a8 to 0x2b2, 0x2b4 and 0x2b6 to
   * 0x2ba.
   */
  public static int shape_round_rectangle_all=0x7f0802a5;
  public static int shape_round_rectangle_black=0x7f0802a6;
  public static int shape_round_rectangle_bottom=0x7f0802a7;
  public static int shape_round_rectangle_none=0x7f0802b3;
  public static int shape_round_rectangle_top=0x7f0802b5;
  public static int shape_round_rectangle_white_12=0x7f0802bb;
  public static int shape_search_bg=0x7f0802bd;
  public static int shape_stream_layout_text=0x7f0802be;
  public static int shape_title_opt_pressed=0x7f0802bf;
  /**
   * The three signature_ ids are consecutive, 0x2c4 to 0x2c6, after a four-value gap.
   */
  public static int signature_paint_width=0x7f0802c4;
  public static int signature_redo=0x7f0802c5;
  public static int signature_undo=0x7f0802c6;
  /**
   * Five unused values come before this field, and two more separate it from theme_background.
   */
  public static int test_custom_background=0x7f0802cc;
  public static int theme_background=0x7f0802cf;
  public static int toast_background=0x7f0802d0;
  /**
   * The four tool_move_ ids take 0x2d1 to 0x2d4 in declaration order, and the toolbar_icon_ ids
   * continue directly from 0x2d5 to 0x2d9.
   */
  public static int tool_move_down=0x7f0802d1;
  public static int tool_move_left=0x7f0802d2;
  public static int tool_move_right=0x7f0802d3;
  public static int tool_move_up=0x7f0802d4;
  public static int toolbar_icon_back=0x7f0802d5;
  public static int toolbar_icon_close=0x7f0802d6;
  public static int toolbar_icon_delete=0x7f0802d7;
  public static int toolbar_icon_more=0x7f0802d8;
  public static int toolbar_icon_new=0x7f0802d9;
  /**
   * The two tooltip frames at 0x2db and 0x2dc follow a single skipped value, 0x2da.
   */
  public static int tooltip_frame_dark=0x7f0802db;
  public static int tooltip_frame_light=0x7f0802dc;
  public static int triangle_select=0x7f0802dd;
  /**
   * Highest value: 0x7f0802e0, or 2131231456 in decimal. The 314 fields cover a span of 730 values
   * from 0x007 to 0x2e0, so 416 slots in that span have no field here.
   */
  public static int visible=0x7f0802e0;
}
