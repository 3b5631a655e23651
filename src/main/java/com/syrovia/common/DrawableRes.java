/*
 * Holds a table of named int values as public static fields, read as DrawableRes.name with no
 * instance. Because none is final, a read fetches the current value at run time rather than a
 * constant folded in by the compiler, so any assignment elsewhere changes what every later reader
 * sees, and no field can serve as a switch case label, which Java limits to constant expressions.
 * Names run in alphabetical order and the values rise with them, in runs that step by one
 * separated by gaps, so no two fields share a value and each value maps back to a single name.
 */
package com.syrovia.common;

/**
 * Abstract so that new DrawableRes() will not compile; every member is static, so no object is
 * ever needed to read them.
 */
public abstract class DrawableRes {
	/**
	 * The abc_ run starts here at 2131230727 and climbs by exactly one per field, reaching
	 * 2131230805 at abc_vector_test, so its 79 fields fill that range with no gaps.
	 */
	public static int abc_ab_share_pack_mtrl_alpha = 2131230727;
	public static int abc_action_bar_item_background_material = 2131230728;
	public static int abc_btn_borderless_material = 2131230729;
	public static int abc_btn_check_material = 2131230730;
	public static int abc_btn_check_material_anim = 2131230731;
	public static int abc_btn_check_to_on_mtrl_000 = 2131230732;
	public static int abc_btn_check_to_on_mtrl_015 = 2131230733;
	public static int abc_btn_colored_material = 2131230734;
	public static int abc_btn_default_mtrl_shape = 2131230735;
	public static int abc_btn_radio_material = 2131230736;
	public static int abc_btn_radio_material_anim = 2131230737;
	public static int abc_btn_radio_to_on_mtrl_000 = 2131230738;
	public static int abc_btn_radio_to_on_mtrl_015 = 2131230739;
	public static int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
	public static int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
	public static int abc_cab_background_internal_bg = 2131230742;
	public static int abc_cab_background_top_material = 2131230743;
	public static int abc_cab_background_top_mtrl_alpha = 2131230744;
	public static int abc_control_background_material = 2131230745;
	public static int abc_dialog_material_background = 2131230746;
	public static int abc_edit_text_material = 2131230747;
	public static int abc_ic_ab_back_material = 2131230748;
	public static int abc_ic_arrow_drop_right_black_24dp = 2131230749;
	public static int abc_ic_clear_material = 2131230750;
	public static int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
	public static int abc_ic_go_search_api_material = 2131230752;
	public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
	public static int abc_ic_menu_cut_mtrl_alpha = 2131230754;
	public static int abc_ic_menu_overflow_material = 2131230755;
	public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
	public static int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
	public static int abc_ic_menu_share_mtrl_alpha = 2131230758;
	public static int abc_ic_search_api_material = 2131230759;
	public static int abc_ic_voice_search_api_material = 2131230760;
	public static int abc_item_background_holo_dark = 2131230761;
	public static int abc_item_background_holo_light = 2131230762;
	public static int abc_list_divider_material = 2131230763;
	public static int abc_list_divider_mtrl_alpha = 2131230764;
	public static int abc_list_focused_holo = 2131230765;
	public static int abc_list_longpressed_holo = 2131230766;
	public static int abc_list_pressed_holo_dark = 2131230767;
	public static int abc_list_pressed_holo_light = 2131230768;
	public static int abc_list_selector_background_transition_holo_dark = 2131230769;
	public static int abc_list_selector_background_transition_holo_light = 2131230770;
	public static int abc_list_selector_disabled_holo_dark = 2131230771;
	public static int abc_list_selector_disabled_holo_light = 2131230772;
	public static int abc_list_selector_holo_dark = 2131230773;
	public static int abc_list_selector_holo_light = 2131230774;
	public static int abc_menu_hardkey_panel_mtrl_mult = 2131230775;
	public static int abc_popup_background_mtrl_mult = 2131230776;
	public static int abc_ratingbar_indicator_material = 2131230777;
	public static int abc_ratingbar_material = 2131230778;
	public static int abc_ratingbar_small_material = 2131230779;
	public static int abc_scrubber_control_off_mtrl_alpha = 2131230780;
	public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;
	public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;
	public static int abc_scrubber_primary_mtrl_alpha = 2131230783;
	public static int abc_scrubber_track_mtrl_alpha = 2131230784;
	public static int abc_seekbar_thumb_material = 2131230785;
	public static int abc_seekbar_tick_mark_material = 2131230786;
	public static int abc_seekbar_track_material = 2131230787;
	public static int abc_spinner_mtrl_am_alpha = 2131230788;
	public static int abc_spinner_textfield_background_material = 2131230789;
	public static int abc_star_black_48dp = 2131230790;
	public static int abc_star_half_black_48dp = 2131230791;
	public static int abc_switch_thumb_material = 2131230792;
	public static int abc_switch_track_mtrl_alpha = 2131230793;
	public static int abc_tab_indicator_material = 2131230794;
	public static int abc_tab_indicator_mtrl_alpha = 2131230795;
	public static int abc_text_cursor_material = 2131230796;
	public static int abc_text_select_handle_left_mtrl = 2131230797;
	public static int abc_text_select_handle_middle_mtrl = 2131230798;
	public static int abc_text_select_handle_right_mtrl = 2131230799;
	public static int abc_textfield_activated_mtrl_alpha = 2131230800;
	public static int abc_textfield_default_mtrl_alpha = 2131230801;
	public static int abc_textfield_search_activated_mtrl_alpha = 2131230802;
	public static int abc_textfield_search_default_mtrl_alpha = 2131230803;
	public static int abc_textfield_search_material = 2131230804;
	public static int abc_vector_test = 2131230805;
	/**
	 * agree_select and agree_unselect carry the abc_ run on without a break, at 2131230806 and
	 * 2131230807.
	 */
	public static int agree_select = 2131230806;
	public static int agree_unselect = 2131230807;
	/**
	 * A gap opens here: 2131230859 is 52 above agree_unselect, and the eight btn_ fields then
	 * climb by one to 2131230866.
	 */
	public static int btn_checkbox_checked_mtrl = 2131230859;
	public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230860;
	public static int btn_checkbox_unchecked_mtrl = 2131230861;
	public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230862;
	public static int btn_radio_off_mtrl = 2131230863;
	public static int btn_radio_off_to_on_mtrl_animation = 2131230864;
	public static int btn_radio_on_mtrl = 2131230865;
	public static int btn_radio_on_to_off_mtrl_animation = 2131230866;
	/**
	 * The ic_call_ values begin 146 higher, at 2131231012, and run by one to 2131231017, each
	 * plain name followed directly by its _low form.
	 */
	public static int ic_call_answer = 2131231012;
	public static int ic_call_answer_low = 2131231013;
	public static int ic_call_answer_video = 2131231014;
	public static int ic_call_answer_video_low = 2131231015;
	public static int ic_call_decline = 2131231016;
	public static int ic_call_decline_low = 2131231017;
	/**
	 * The notification_ fields and the single notify_ field make one unbroken run of thirteen
	 * values, 2131231165 to 2131231177.
	 */
	public static int notification_action_background = 2131231165;
	public static int notification_bg = 2131231166;
	public static int notification_bg_low = 2131231167;
	public static int notification_bg_low_normal = 2131231168;
	public static int notification_bg_low_pressed = 2131231169;
	public static int notification_bg_normal = 2131231170;
	public static int notification_bg_normal_pressed = 2131231171;
	public static int notification_icon_background = 2131231172;
	public static int notification_oversize_large_icon_bg = 2131231173;
	public static int notification_template_icon_bg = 2131231174;
	public static int notification_template_icon_low_bg = 2131231175;
	public static int notification_tile_bg = 2131231176;
	public static int notify_panel_notification_icon_bg = 2131231177;
	/**
	 * The two shape_dialog_ values sit four apart, 2131231363 and 2131231367, so unlike the runs
	 * above they are not consecutive.
	 */
	public static int shape_dialog_agreement = 2131231363;
	public static int shape_dialog_course = 2131231367;
	/**
	 * toast_background stands alone at 2131231440, with no neighbour one above or below it.
	 */
	public static int toast_background = 2131231440;
	/**
	 * The two tooltip_ fields close the table at 2131231451 and 2131231452, the largest values in
	 * the file.
	 */
	public static int tooltip_frame_dark = 2131231451;
	public static int tooltip_frame_light = 2131231452;
}
