/*
 * Holds integer identifiers for drawables, one public static int field per name. Every value
 * shares the upper half 0x7f08, which keeps this set apart from the 0x7f09 and 0x7f10 sets in the
 * sibling classes of this package, so an id from this class never equals one from those. Within
 * the file the values rise strictly as the field names go up in character-code order, so each
 * value is unique here.
 */
package app.res2;

/**
 * Declared abstract with no abstract members, so it is never instantiated directly and only its
 * static fields are used. The fields are not final, so they are not constant expressions: they
 * cannot be switch case labels or annotation arguments, and each read fetches the current field
 * value at run time rather than a value fixed at compile time.
 */
public abstract class DrawableIds {
  /**
   * Lowest value in the class. The values are not contiguous past the first block, so an id cannot
   * be derived by adding a field's position to 0x7f080007; it must be read from its own field.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080007;

  public static int abc_action_bar_item_background_material = 0x7f080008;

  public static int abc_btn_borderless_material = 0x7f080009;

  public static int abc_btn_check_material = 0x7f08000a;

  /**
   * The _anim variant sorts right after abc_btn_check_material because a longer name with the same
   * prefix comes later, so its value is the base value plus one: 0x7f08000a + 1 = 0x7f08000b.
   */
  public static int abc_btn_check_material_anim = 0x7f08000b;

  public static int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;

  public static int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;

  public static int abc_btn_colored_material = 0x7f08000e;

  public static int abc_btn_default_mtrl_shape = 0x7f08000f;

  public static int abc_btn_radio_material = 0x7f080010;

  public static int abc_btn_radio_material_anim = 0x7f080011;

  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;

  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;

  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;

  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;

  public static int abc_cab_background_internal_bg = 0x7f080016;

  public static int abc_cab_background_top_material = 0x7f080017;

  public static int abc_cab_background_top_mtrl_alpha = 0x7f080018;

  public static int abc_control_background_material = 0x7f080019;

  public static int abc_dialog_material_background = 0x7f08001a;

  public static int abc_edit_text_material = 0x7f08001b;

  public static int abc_ic_ab_back_material = 0x7f08001c;

  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;

  public static int abc_ic_clear_material = 0x7f08001e;

  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;

  public static int abc_ic_go_search_api_material = 0x7f080020;

  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;

  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;

  public static int abc_ic_menu_overflow_material = 0x7f080023;

  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;

  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;

  public static int abc_ic_menu_share_mtrl_alpha = 0x7f080026;

  public static int abc_ic_search_api_material = 0x7f080027;

  public static int abc_ic_voice_search_api_material = 0x7f080028;

  public static int abc_item_background_holo_dark = 0x7f080029;

  public static int abc_item_background_holo_light = 0x7f08002a;

  public static int abc_list_divider_material = 0x7f08002b;

  public static int abc_list_divider_mtrl_alpha = 0x7f08002c;

  public static int abc_list_focused_holo = 0x7f08002d;

  public static int abc_list_longpressed_holo = 0x7f08002e;

  public static int abc_list_pressed_holo_dark = 0x7f08002f;

  public static int abc_list_pressed_holo_light = 0x7f080030;

  public static int abc_list_selector_background_transition_holo_dark = 0x7f080031;

  public static int abc_list_selector_background_transition_holo_light = 0x7f080032;

  public static int abc_list_selector_disabled_holo_dark = 0x7f080033;

  public static int abc_list_selector_disabled_holo_light = 0x7f080034;

  public static int abc_list_selector_holo_dark = 0x7f080035;

  public static int abc_list_selector_holo_light = 0x7f080036;

  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080037;

  public static int abc_popup_background_mtrl_mult = 0x7f080038;

  public static int abc_ratingbar_indicator_material = 0x7f080039;

  public static int abc_ratingbar_material = 0x7f08003a;

  public static int abc_ratingbar_small_material = 0x7f08003b;

  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08003c;

  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003d;

  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003e;

  public static int abc_scrubber_primary_mtrl_alpha = 0x7f08003f;

  public static int abc_scrubber_track_mtrl_alpha = 0x7f080040;

  public static int abc_seekbar_thumb_material = 0x7f080041;

  public static int abc_seekbar_tick_mark_material = 0x7f080042;

  public static int abc_seekbar_track_material = 0x7f080043;

  public static int abc_spinner_mtrl_am_alpha = 0x7f080044;

  public static int abc_spinner_textfield_background_material = 0x7f080045;

  public static int abc_star_black_48dp = 0x7f080046;

  public static int abc_star_half_black_48dp = 0x7f080047;

  public static int abc_switch_thumb_material = 0x7f080048;

  public static int abc_switch_track_mtrl_alpha = 0x7f080049;

  public static int abc_tab_indicator_material = 0x7f08004a;

  public static int abc_tab_indicator_mtrl_alpha = 0x7f08004b;

  public static int abc_text_cursor_material = 0x7f08004c;

  public static int abc_text_select_handle_left_mtrl = 0x7f08004d;

  public static int abc_text_select_handle_middle_mtrl = 0x7f08004e;

  public static int abc_text_select_handle_right_mtrl = 0x7f08004f;

  public static int abc_textfield_activated_mtrl_alpha = 0x7f080050;

  public static int abc_textfield_default_mtrl_alpha = 0x7f080051;

  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080052;

  public static int abc_textfield_search_default_mtrl_alpha = 0x7f080053;

  public static int abc_textfield_search_material = 0x7f080054;

  /**
   * Last of the abc_ fields. The next value in the file is 0x7f08005e, so no field here holds
   * 0x7f080056 through 0x7f08005d, eight values, even though a range check from the lowest to the
   * highest value of this class would accept them.
   */
  public static int abc_vector_test = 0x7f080055;

  /**
   * Start of an 18-field bd_ocr block whose values run without gaps from 0x7f08005e to 0x7f08006f.
   * Within this block a value equals 0x7f08005e plus the field's index in the block:
   * bd_ocr_gallery, the fourth field, is 0x7f08005e + 3 = 0x7f080061.
   */
  public static int bd_ocr_cancel = 0x7f08005e;

  public static int bd_ocr_close = 0x7f08005f;

  public static int bd_ocr_confirm = 0x7f080060;

  public static int bd_ocr_gallery = 0x7f080061;

  public static int bd_ocr_hint_align_bank_card = 0x7f080062;

  public static int bd_ocr_hint_align_id_card = 0x7f080063;

  public static int bd_ocr_hint_align_id_card_back = 0x7f080064;

  public static int bd_ocr_id_card_locator_back = 0x7f080065;

  public static int bd_ocr_id_card_locator_front = 0x7f080066;

  public static int bd_ocr_light_off = 0x7f080067;

  public static int bd_ocr_light_on = 0x7f080068;

  public static int bd_ocr_passport_locator = 0x7f080069;

  public static int bd_ocr_reset = 0x7f08006a;

  public static int bd_ocr_rotate = 0x7f08006b;

  public static int bd_ocr_round_corner = 0x7f08006c;

  public static int bd_ocr_take_photo_highlight = 0x7f08006d;

  public static int bd_ocr_take_photo_normal = 0x7f08006e;

  public static int bd_ocr_take_photo_selector = 0x7f08006f;

  /**
   * Eight btn_ fields run without gaps from 0x7f08008b to 0x7f080092, ordered by name:
   * btn_checkbox_ sorts before btn_radio_ because 'c' precedes 'r'.
   */
  public static int btn_checkbox_checked_mtrl = 0x7f08008b;

  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08008c;

  public static int btn_checkbox_unchecked_mtrl = 0x7f08008d;

  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08008e;

  public static int btn_radio_off_mtrl = 0x7f08008f;

  public static int btn_radio_off_to_on_mtrl_animation = 0x7f080090;

  public static int btn_radio_on_mtrl = 0x7f080091;

  public static int btn_radio_on_to_off_mtrl_animation = 0x7f080092;

  /**
   * Six ic_call_ fields take 0x7f080124 through 0x7f080129; the _low and _video names sit next to
   * their base name because they share its prefix.
   */
  public static int ic_call_answer = 0x7f080124;

  public static int ic_call_answer_low = 0x7f080125;

  public static int ic_call_answer_video = 0x7f080126;

  public static int ic_call_answer_video_low = 0x7f080127;

  public static int ic_call_decline = 0x7f080128;

  public static int ic_call_decline_low = 0x7f080129;

  /**
   * Thirteen consecutive values, 0x7f0801bd through 0x7f0801c9, start here;
   * notify_panel_notification_icon_bg ends the run because 'notify' sorts after every
   * 'notification' name, since 'y' follows 'c'.
   */
  public static int notification_action_background = 0x7f0801bd;

  public static int notification_bg = 0x7f0801be;

  public static int notification_bg_low = 0x7f0801bf;

  public static int notification_bg_low_normal = 0x7f0801c0;

  public static int notification_bg_low_pressed = 0x7f0801c1;

  public static int notification_bg_normal = 0x7f0801c2;

  public static int notification_bg_normal_pressed = 0x7f0801c3;

  public static int notification_icon_background = 0x7f0801c4;

  public static int notification_oversize_large_icon_bg = 0x7f0801c5;

  public static int notification_template_icon_bg = 0x7f0801c6;

  public static int notification_template_icon_low_bg = 0x7f0801c7;

  public static int notification_tile_bg = 0x7f0801c8;

  public static int notify_panel_notification_icon_bg = 0x7f0801c9;

  /**
   * The two tooltip fields hold the largest values in the class, 0x7f0802db and 0x7f0802dc, and
   * close the ascending sequence.
   */
  public static int tooltip_frame_dark = 0x7f0802db;

  public static int tooltip_frame_light = 0x7f0802dc;
}
