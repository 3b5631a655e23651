package com.syrovia.view;

/**
 * drawable资源ID常量
 *
 *
 */
abstract public class DrawableIds {
    /**
     * 获取abc_ab_share_pack_mtrl_alpha的资源ID
     */
    public static int abc_ab_share_pack_mtrl_alpha = R.drawable.abc_ab_share_pack_mtrl_alpha;
    /**
     * 获取abc_action_bar_item_background_material的资源ID
     */
    public static int abc_action_bar_item_background_material = R.drawable.abc_action_bar_item_background_material;
    /**
     * 获取abc_btn_borderless_material的资源ID
     */
    public static int abc_btn_borderless_material = R.drawable.abc_btn_borderless_material;
    /**
     * 获取abc_btn_check_material的资源ID
     */
    public static int abc_btn_check_material = R.drawable.abc_btn_check_material;
    /**
     * 获取abc_btn_check_material_anim的资源ID
     */
    public static int abc_btn_check_material_anim = R.drawable.abc_btn_check_material_anim;
    /**
     * 获取abc_btn_check_to_on_mtrl_000的资源ID
     */
    public static int abc_btn_check_to_on_mtrl_000 = R.drawable.abc_btn_check_to_on_mtrl_000;
    /**
     * 获取abc_btn_check_to_on_mtrl_015的资源ID
     */
    public static int abc_btn_check_to_on_mtrl_015 = R.drawable.abc_btn_check_to_on_mtrl_015;
    /**
     * 获取abc_btn_colored_material的资源ID
     */
    public static int abc_btn_colored_material = R.drawable.abc_btn_colored_material;
    /**
     * 获取abc_btn_default_mtrl_shape的资源ID
     */
    public static int abc_btn_default_mtrl_shape = R.drawable.abc_btn_default_mtrl_shape;
    /**
     * 获取abc_btn_radio_material的资源ID
     */
    public static int abc_btn_radio_material = R.drawable.abc_btn_radio_material;
    /**
     * 获取abc_btn_radio_material_anim的资源ID
     */
    public static int abc_btn_radio_material_anim = R.drawable.abc_btn_radio_material_anim;
    /**
     * 获取abc_btn_radio_to_on_mtrl_000的资源ID
     */
    public static int abc_btn_radio_to_on_mtrl_000 = R.drawable.abc_btn_radio_to_on_mtrl_000;
    /**
     * 获取abc_btn_radio_to_on_mtrl_015的资源ID
     */
    public static int abc_btn_radio_to_on_mtrl_015 = R.drawable.abc_btn_radio_to_on_mtrl_015;
    /**
     * 获取abc_btn_switch_to_on_mtrl_00001的资源ID
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = R.drawable.abc_btn_switch_to_on_mtrl_00001;
    /**
     * 获取abc_btn_switch_to_on_mtrl_00012的资源ID
     */
    public static int abc_btn_switch_to_on_mtrl_00012 = R.drawable.abc_btn_switch_to_on_mtrl_00012;
    /**
     * 获取abc_cab_background_internal_bg的资源ID
     */
    public static int abc_cab_background_internal_bg = R.drawable.abc_cab_background_internal_bg;
    /**
     * 获取abc_cab_background_top_material的资源ID
     */
    public static int abc_cab_background_top_material = R.drawable.abc_cab_background_top_material;
    /**
     * 获取abc_cab_background_top_mtrl_alpha的资源ID
     */
    public static int abc_cab_background_top_mtrl_alpha = R.drawable.abc_cab_background_top_mtrl_alpha;
    /**
     * 获取abc_control_background_material的资源ID
     */
    public static int abc_control_background_material = R.drawable.abc_control_background_material;
    /**
     * 获取abc_dialog_material_background的资源ID
     */
    public static int abc_dialog_material_background = R.drawable.abc_dialog_material_background;
    /**
     * 获取abc_edit_text_material的资源ID
     */
    public static int abc_edit_text_material = R.drawable.abc_edit_text_material;
    /**
     * 获取abc_ic_ab_back_material的资源ID
     */
    public static int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
    /**
     * 获取abc_ic_arrow_drop_right_black_24dp的资源ID
     */
    public static int abc_ic_arrow_drop_right_black_24dp = R.drawable.abc_ic_arrow_drop_right_black_24dp;
    /**
     * 获取abc_ic_clear_material的资源ID
     */
    public static int abc_ic_clear_material = R.drawable.abc_ic_clear_material;
    /**
     * 获取abc_ic_commit_search_api_mtrl_alpha的资源ID
     */
    public static int abc_ic_commit_search_api_mtrl_alpha = R.drawable.abc_ic_commit_search_api_mtrl_alpha;
    /**
     * 获取abc_ic_go_search_api_material的资源ID
     */
    public static int abc_ic_go_search_api_material = R.drawable.abc_ic_go_search_api_material;
    /**
     * 获取abc_ic_menu_copy_mtrl_am_alpha的资源ID
     */
    public static int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
    /**
     * 获取abc_ic_menu_cut_mtrl_alpha的资源ID
     */
    public static int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;
    /**
     * 获取abc_ic_menu_overflow_material的资源ID
     */
    public static int abc_ic_menu_overflow_material = R.drawable.abc_ic_menu_overflow_material;
    /**
     * 获取abc_ic_menu_paste_mtrl_am_alpha的资源ID
     */
    public static int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
    /**
     * 获取abc_ic_menu_selectall_mtrl_alpha的资源ID
     */
    public static int abc_ic_menu_selectall_mtrl_alpha = R.drawable.abc_ic_menu_selectall_mtrl_alpha;
    /**
     * 获取abc_ic_menu_share_mtrl_alpha的资源ID
     */
    public static int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;
    /**
     * 获取abc_ic_search_api_material的资源ID
     */
    public static int abc_ic_search_api_material = R.drawable.abc_ic_search_api_material;
    /**
     * 获取abc_ic_voice_search_api_material的资源ID
     */
    public static int abc_ic_voice_search_api_material = R.drawable.abc_ic_voice_search_api_material;
    /**
     * 获取abc_item_background_holo_dark的资源ID
     */
    public static int abc_item_background_holo_dark = R.drawable.abc_item_background_holo_dark;
    /**
     * 获取abc_item_background_holo_light的资源ID
     */
    public static int abc_item_background_holo_light = R.drawable.abc_item_background_holo_light;
    /**
     * 获取abc_list_divider_material的资源ID
     */
    public static int abc_list_divider_material = R.drawable.abc_list_divider_material;
    /**
     * 获取abc_list_divider_mtrl_alpha的资源ID
     */
    public static int abc_list_divider_mtrl_alpha = R.drawable.abc_list_divider_mtrl_alpha;
    /**
     * 获取abc_list_focused_holo的资源ID
     */
    public static int abc_list_focused_holo = R.drawable.abc_list_focused_holo;
    /**
     * 获取abc_list_longpressed_holo的资源ID
     */
    public static int abc_list_longpressed_holo = R.drawable.abc_list_longpressed_holo;
    /**
     * 获取abc_list_pressed_holo_dark的资源ID
     */
    public static int abc_list_pressed_holo_dark = R.drawable.abc_list_pressed_holo_dark;
    /**
     * 获取abc_list_pressed_holo_light的资源ID
     */
    public static int abc_list_pressed_holo_light = R.drawable.abc_list_pressed_holo_light;
    /**
     * 获取abc_list_selector_background_transition_holo_dark的资源ID
     */
    public static int abc_list_selector_background_transition_holo_dark = R.drawable.abc_list_selector_background_transition_holo_dark;
    /**
     * 获取abc_list_selector_background_transition_holo_light的资源ID
     */
    public static int abc_list_selector_background_transition_holo_light = R.drawable.abc_list_selector_background_transition_holo_light;
    /**
     * 获取abc_list_selector_disabled_holo_dark的资源ID
     */
    public static int abc_list_selector_disabled_holo_dark = R.drawable.abc_list_selector_disabled_holo_dark;
    /**
     * 获取abc_list_selector_disabled_holo_light的资源ID
     */
    public static int abc_list_selector_disabled_holo_light = R.drawable.abc_list_selector_disabled_holo_light;
    /**
     * 获取abc_list_selector_holo_dark的资源ID
     */
    public static int abc_list_selector_holo_dark = R.drawable.abc_list_selector_holo_dark;
    /**
     * 获取abc_list_selector_holo_light的资源ID
     */
    public static int abc_list_selector_holo_light = R.drawable.abc_list_selector_holo_light;
    /**
     * 获取abc_menu_hardkey_panel_mtrl_mult的资源ID
     */
    public static int abc_menu_hardkey_panel_mtrl_mult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
    /**
     * 获取abc_popup_background_mtrl_mult的资源ID
     */
    public static int abc_popup_background_mtrl_mult = R.drawable.abc_popup_background_mtrl_mult;
    /**
     * 获取abc_ratingbar_indicator_material的资源ID
     */
    public static int abc_ratingbar_indicator_material = R.drawable.abc_ratingbar_indicator_material;
    /**
     * 获取abc_ratingbar_material的资源ID
     */
    public static int abc_ratingbar_material = R.drawable.abc_ratingbar_material;
    /**
     * 获取abc_ratingbar_small_material的资源ID
     */
    public static int abc_ratingbar_small_material = R.drawable.abc_ratingbar_small_material;
    /**
     * 获取abc_scrubber_control_off_mtrl_alpha的资源ID
     */
    public static int abc_scrubber_control_off_mtrl_alpha = R.drawable.abc_scrubber_control_off_mtrl_alpha;
    /**
     * 获取abc_scrubber_control_to_pressed_mtrl_000的资源ID
     */
    public static int abc_scrubber_control_to_pressed_mtrl_000 = R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
    /**
     * 获取abc_scrubber_control_to_pressed_mtrl_005的资源ID
     */
    public static int abc_scrubber_control_to_pressed_mtrl_005 = R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
    /**
     * 获取abc_scrubber_primary_mtrl_alpha的资源ID
     */
    public static int abc_scrubber_primary_mtrl_alpha = R.drawable.abc_scrubber_primary_mtrl_alpha;
    /**
     * 获取abc_scrubber_track_mtrl_alpha的资源ID
     */
    public static int abc_scrubber_track_mtrl_alpha = R.drawable.abc_scrubber_track_mtrl_alpha;
    /**
     * 获取abc_seekbar_thumb_material的资源ID
     */
    public static int abc_seekbar_thumb_material = R.drawable.abc_seekbar_thumb_material;
    /**
     * 获取abc_seekbar_tick_mark_material的资源ID
     */
    public static int abc_seekbar_tick_mark_material = R.drawable.abc_seekbar_tick_mark_material;
    /**
     * 获取abc_seekbar_track_material的资源ID
     */
    public static int abc_seekbar_track_material = R.drawable.abc_seekbar_track_material;
    /**
     * 获取abc_spinner_mtrl_am_alpha的资源ID
     */
    public static int abc_spinner_mtrl_am_alpha = R.drawable.abc_spinner_mtrl_am_alpha;
    /**
     * 获取abc_spinner_textfield_background_material的资源ID
     */
    public static int abc_spinner_textfield_background_material = R.drawable.abc_spinner_textfield_background_material;
    /**
     * 获取abc_star_black_48dp的资源ID
     */
    public static int abc_star_black_48dp = R.drawable.abc_star_black_48dp;
    /**
     * 获取abc_star_half_black_48dp的资源ID
     */
    public static int abc_star_half_black_48dp = R.drawable.abc_star_half_black_48dp;
    /**
     * 获取abc_switch_thumb_material的资源ID
     */
    public static int abc_switch_thumb_material = R.drawable.abc_switch_thumb_material;
    /**
     * 获取abc_switch_track_mtrl_alpha的资源ID
     */
    public static int abc_switch_track_mtrl_alpha = R.drawable.abc_switch_track_mtrl_alpha;
    /**
     * 获取abc_tab_indicator_material的资源ID
     */
    public static int abc_tab_indicator_material = R.drawable.abc_tab_indicator_material;
    /**
     * 获取abc_tab_indicator_mtrl_alpha的资源ID
     */
    public static int abc_tab_indicator_mtrl_alpha = R.drawable.abc_tab_indicator_mtrl_alpha;
    /**
     * 获取abc_text_cursor_material的资源ID
     */
    public static int abc_text_cursor_material = R.drawable.abc_text_cursor_material;
    /**
     * 获取abc_text_select_handle_left_mtrl的资源ID
     */
    public static int abc_text_select_handle_left_mtrl = R.drawable.abc_text_select_handle_left_mtrl;
    /**
     * 获取abc_text_select_handle_middle_mtrl的资源ID
     */
    public static int abc_text_select_handle_middle_mtrl = R.drawable.abc_text_select_handle_middle_mtrl;
    /**
     * 获取abc_text_select_handle_right_mtrl的资源ID
     */
    public static int abc_text_select_handle_right_mtrl = R.drawable.abc_text_select_handle_right_mtrl;
    /**
     * 获取abc_textfield_activated_mtrl_alpha的资源ID
     */
    public static int abc_textfield_activated_mtrl_alpha = R.drawable.abc_textfield_activated_mtrl_alpha;
    /**
     * 获取abc_textfield_default_mtrl_alpha的资源ID
     */
    public static int abc_textfield_default_mtrl_alpha = R.drawable.abc_textfield_default_mtrl_alpha;
    /**
     * 获取abc_textfield_search_activated_mtrl_alpha的资源ID
     */
    public static int abc_textfield_search_activated_mtrl_alpha = R.drawable.abc_textfield_search_activated_mtrl_alpha;
    /**
     * 获取abc_textfield_search_default_mtrl_alpha的资源ID
     */
    public static int abc_textfield_search_default_mtrl_alpha = R.drawable.abc_textfield_search_default_mtrl_alpha;
    /**
     * 获取abc_textfield_search_material的资源ID
     */
    public static int abc_textfield_search_material = R.drawable.abc_textfield_search_material;
    /**
     * 获取abc_vector_test的资源ID
     */
    public static int abc_vector_test = R.drawable.abc_vector_test;
    /**
     * 获取agree_select的资源ID
     */
    public static int agree_select = R.drawable.agree_select;
    /**
     * 获取agree_unselect的资源ID
     */
    public static int agree_unselect = R.drawable.agree_unselect;
    /**
     * 获取animated_rotate_loading的资源ID
     */
    public static int animated_rotate_loading = R.drawable.animated_rotate_loading;
    /**
     * 获取app_icon的资源ID
     */
    public static int app_icon = R.drawable.app_icon;
    /**
     * 获取avd_hide_password的资源ID
     */
    public static int avd_hide_password = R.drawable.avd_hide_password;
    /**
     * 获取avd_show_password的资源ID
     */
    public static int avd_show_password = R.drawable.avd_show_password;
    /**
     * 获取background_splash的资源ID
     */
    public static int background_splash = R.drawable.background_splash;
    /**
     * 获取background_splash_en的资源ID
     */
    public static int background_splash_en = R.drawable.background_splash_en;
    /**
     * 获取bg_actionsheet_cancel的资源ID
     */
    public static int bg_actionsheet_cancel = R.drawable.bg_actionsheet_cancel;
    /**
     * 获取bg_actionsheet_header的资源ID
     */
    public static int bg_actionsheet_header = R.drawable.bg_actionsheet_header;
    /**
     * 获取bg_alertbutton_bottom的资源ID
     */
    public static int bg_alertbutton_bottom = R.drawable.bg_alertbutton_bottom;
    /**
     * 获取bg_alertbutton_left的资源ID
     */
    public static int bg_alertbutton_left = R.drawable.bg_alertbutton_left;
    /**
     * 获取bg_alertbutton_none的资源ID
     */
    public static int bg_alertbutton_none = R.drawable.bg_alertbutton_none;
    /**
     * 获取bg_alertbutton_right的资源ID
     */
    public static int bg_alertbutton_right = R.drawable.bg_alertbutton_right;
    /**
     * 获取bg_alertview_alert的资源ID
     */
    public static int bg_alertview_alert = R.drawable.bg_alertview_alert;
    /**
     * 获取btn_checkbox_checked_mtrl的资源ID
     */
    public static int btn_checkbox_checked_mtrl = R.drawable.btn_checkbox_checked_mtrl;
    /**
     * 获取btn_checkbox_checked_to_unchecked_mtrl_animation的资源ID
     */
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation;
    /**
     * 获取btn_checkbox_unchecked_mtrl的资源ID
     */
    public static int btn_checkbox_unchecked_mtrl = R.drawable.btn_checkbox_unchecked_mtrl;
    /**
     * 获取btn_checkbox_unchecked_to_checked_mtrl_animation的资源ID
     */
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation;
    /**
     * 获取btn_radio_off_mtrl的资源ID
     */
    public static int btn_radio_off_mtrl = R.drawable.btn_radio_off_mtrl;
    /**
     * 获取btn_radio_off_to_on_mtrl_animation的资源ID
     */
    public static int btn_radio_off_to_on_mtrl_animation = R.drawable.btn_radio_off_to_on_mtrl_animation;
    /**
     * 获取btn_radio_on_mtrl的资源ID
     */
    public static int btn_radio_on_mtrl = R.drawable.btn_radio_on_mtrl;
    /**
     * 获取btn_radio_on_to_off_mtrl_animation的资源ID
     */
    public static int btn_radio_on_to_off_mtrl_animation = R.drawable.btn_radio_on_to_off_mtrl_animation;
    /**
     * 获取busy_00的资源ID
     */
    public static int busy_00 = R.drawable.busy_00;
    /**
     * 获取busy_01的资源ID
     */
    public static int busy_01 = R.drawable.busy_01;
    /**
     * 获取busy_02的资源ID
     */
    public static int busy_02 = R.drawable.busy_02;
    /**
     * 获取busy_03的资源ID
     */
    public static int busy_03 = R.drawable.busy_03;
    /**
     * 获取busy_04的资源ID
     */
    public static int busy_04 = R.drawable.busy_04;
    /**
     * 获取busy_05的资源ID
     */
    public static int busy_05 = R.drawable.busy_05;
    /**
     * 获取busy_06的资源ID
     */
    public static int busy_06 = R.drawable.busy_06;
    /**
     * 获取busy_07的资源ID
     */
    public static int busy_07 = R.drawable.busy_07;
    /**
     * 获取busy_08的资源ID
     */
    public static int busy_08 = R.drawable.busy_08;
    /**
     * 获取busy_09的资源ID
     */
    public static int busy_09 = R.drawable.busy_09;
    /**
     * 获取busy_10的资源ID
     */
    public static int busy_10 = R.drawable.busy_10;
    /**
     * 获取busy_11的资源ID
     */
    public static int busy_11 = R.drawable.busy_11;
    /**
     * 获取busy_animation的资源ID
     */
    public static int busy_animation = R.drawable.busy_animation;
    /**
     * 获取button_add_normal的资源ID
     */
    public static int button_add_normal = R.drawable.button_add_normal;
    /**
     * 获取button_add_pressed的资源ID
     */
    public static int button_add_pressed = R.drawable.button_add_pressed;
    /**
     * 获取button_data_select的资源ID
     */
    public static int button_data_select = R.drawable.button_data_select;
    /**
     * 获取button_data_unselect的资源ID
     */
    public static int button_data_unselect = R.drawable.button_data_unselect;
    /**
     * 获取button_subtract_normal的资源ID
     */
    public static int button_subtract_normal = R.drawable.button_subtract_normal;
    /**
     * 获取button_subtract_pressed的资源ID
     */
    public static int button_subtract_pressed = R.drawable.button_subtract_pressed;
    /**
     * 获取clear_all的资源ID
     */
    public static int clear_all = R.drawable.clear_all;
    /**
     * 获取design_fab_background的资源ID
     */
    public static int design_fab_background = R.drawable.design_fab_background;
    /**
     * 获取design_ic_visibility的资源ID
     */
    public static int design_ic_visibility = R.drawable.design_ic_visibility;
    /**
     * 获取design_ic_visibility_off的资源ID
     */
    public static int design_ic_visibility_off = R.drawable.design_ic_visibility_off;
    /**
     * 获取design_password_eye的资源ID
     */
    public static int design_password_eye = R.drawable.design_password_eye;
    /**
     * 获取design_snackbar_background的资源ID
     */
    public static int design_snackbar_background = R.drawable.design_snackbar_background;
    /**
     * 获取divider_horizontal_dark的资源ID
     */
    public static int divider_horizontal_dark = R.drawable.divider_horizontal_dark;
    /**
     * 获取divider_horizontal_light的资源ID
     */
    public static int divider_horizontal_light = R.drawable.divider_horizontal_light;
    /**
     * 获取divider_vertical_dark的资源ID
     */
    public static int divider_vertical_dark = R.drawable.divider_vertical_dark;
    /**
     * 获取divider_vertical_light的资源ID
     */
    public static int divider_vertical_light = R.drawable.divider_vertical_light;
    /**
     * 获取edit_add_max的资源ID
     */
    public static int edit_add_max = R.drawable.edit_add_max;
    /**
     * 获取edit_add_normal的资源ID
     */
    public static int edit_add_normal = R.drawable.edit_add_normal;
    /**
     * 获取edit_minus_min的资源ID
     */
    public static int edit_minus_min = R.drawable.edit_minus_min;
    /**
     * 获取edit_minus_normal的资源ID
     */
    public static int edit_minus_normal = R.drawable.edit_minus_normal;
    /**
     * 获取ic_call_answer的资源ID
     */
    public static int ic_call_answer = R.drawable.ic_call_answer;
    /**
     * 获取ic_call_answer_low的资源ID
     */
    public static int ic_call_answer_low = R.drawable.ic_call_answer_low;
    /**
     * 获取ic_call_answer_video的资源ID
     */
    public static int ic_call_answer_video = R.drawable.ic_call_answer_video;
    /**
     * 获取ic_call_answer_video_low的资源ID
     */
    public static int ic_call_answer_video_low = R.drawable.ic_call_answer_video_low;
    /**
     * 获取ic_call_decline的资源ID
     */
    public static int ic_call_decline = R.drawable.ic_call_decline;
    /**
     * 获取ic_call_decline_low的资源ID
     */
    public static int ic_call_decline_low = R.drawable.ic_call_decline_low;
    /**
     * 获取ic_clock_black_24dp的资源ID
     */
    public static int ic_clock_black_24dp = R.drawable.ic_clock_black_24dp;
    /**
     * 获取ic_keyboard_black_24dp的资源ID
     */
    public static int ic_keyboard_black_24dp = R.drawable.ic_keyboard_black_24dp;
    /**
     * 获取ic_mtrl_checked_circle的资源ID
     */
    public static int ic_mtrl_checked_circle = R.drawable.ic_mtrl_checked_circle;
    /**
     * 获取ic_mtrl_chip_checked_black的资源ID
     */
    public static int ic_mtrl_chip_checked_black = R.drawable.ic_mtrl_chip_checked_black;
    /**
     * 获取ic_mtrl_chip_checked_circle的资源ID
     */
    public static int ic_mtrl_chip_checked_circle = R.drawable.ic_mtrl_chip_checked_circle;
    /**
     * 获取ic_mtrl_chip_close_circle的资源ID
     */
    public static int ic_mtrl_chip_close_circle = R.drawable.ic_mtrl_chip_close_circle;
    /**
     * 获取icon_cancel的资源ID
     */
    public static int icon_cancel = R.drawable.icon_cancel;
    /**
     * 获取icon_checked的资源ID
     */
    public static int icon_checked = R.drawable.icon_checked;
    /**
     * 获取icon_checked_normal的资源ID
     */
    public static int icon_checked_normal = R.drawable.icon_checked_normal;
    /**
     * 获取icon_checked_pressed的资源ID
     */
    public static int icon_checked_pressed = R.drawable.icon_checked_pressed;
    /**
     * 获取icon_edit_delete的资源ID
     */
    public static int icon_edit_delete = R.drawable.icon_edit_delete;
    /**
     * 获取icon_edit_delete_pressed的资源ID
     */
    public static int icon_edit_delete_pressed = R.drawable.icon_edit_delete_pressed;
    /**
     * 获取icon_listview_normal_end的资源ID
     */
    public static int icon_listview_normal_end = R.drawable.icon_listview_normal_end;
    /**
     * 获取icon_load_bg的资源ID
     */
    public static int icon_load_bg = R.drawable.icon_load_bg;
    /**
     * 获取icon_loading的资源ID
     */
    public static int icon_loading = R.drawable.icon_loading;
    /**
     * 获取icon_next的资源ID
     */
    public static int icon_next = R.drawable.icon_next;
    /**
     * 获取icon_page_left的资源ID
     */
    public static int icon_page_left = R.drawable.icon_page_left;
    /**
     * 获取icon_page_right的资源ID
     */
    public static int icon_page_right = R.drawable.icon_page_right;
    /**
     * 获取icon_prev的资源ID
     */
    public static int icon_prev = R.drawable.icon_prev;
    /**
     * 获取icon_refresh的资源ID
     */
    public static int icon_refresh = R.drawable.icon_refresh;
    /**
     * 获取icon_search的资源ID
     */
    public static int icon_search = R.drawable.icon_search;
    /**
     * 获取icon_switcher_off的资源ID
     */
    public static int icon_switcher_off = R.drawable.icon_switcher_off;
    /**
     * 获取icon_switcher_on的资源ID
     */
    public static int icon_switcher_on = R.drawable.icon_switcher_on;
    /**
     * 获取icon_title_back的资源ID
     */
    public static int icon_title_back = R.drawable.icon_title_back;
    /**
     * 获取icon_unchecked的资源ID
     */
    public static int icon_unchecked = R.drawable.icon_unchecked;
    /**
     * 获取icon_unchecked_normal的资源ID
     */
    public static int icon_unchecked_normal = R.drawable.icon_unchecked_normal;
    /**
     * 获取icon_unchecked_pressed的资源ID
     */
    public static int icon_unchecked_pressed = R.drawable.icon_unchecked_pressed;
    /**
     * 获取image_preview_download的资源ID
     */
    public static int image_preview_download = R.drawable.image_preview_download;
    /**
     * 获取invisible的资源ID
     */
    public static int invisible = R.drawable.invisible;
    /**
     * 获取material_cursor_drawable的资源ID
     */
    public static int material_cursor_drawable = R.drawable.material_cursor_drawable;
    /**
     * 获取material_ic_calendar_black_24dp的资源ID
     */
    public static int material_ic_calendar_black_24dp = R.drawable.material_ic_calendar_black_24dp;
    /**
     * 获取material_ic_clear_black_24dp的资源ID
     */
    public static int material_ic_clear_black_24dp = R.drawable.material_ic_clear_black_24dp;
    /**
     * 获取material_ic_edit_black_24dp的资源ID
     */
    public static int material_ic_edit_black_24dp = R.drawable.material_ic_edit_black_24dp;
    /**
     * 获取material_ic_keyboard_arrow_left_black_24dp的资源ID
     */
    public static int material_ic_keyboard_arrow_left_black_24dp = R.drawable.material_ic_keyboard_arrow_left_black_24dp;
    /**
     * 获取material_ic_keyboard_arrow_next_black_24dp的资源ID
     */
    public static int material_ic_keyboard_arrow_next_black_24dp = R.drawable.material_ic_keyboard_arrow_next_black_24dp;
    /**
     * 获取material_ic_keyboard_arrow_previous_black_24dp的资源ID
     */
    public static int material_ic_keyboard_arrow_previous_black_24dp = R.drawable.material_ic_keyboard_arrow_previous_black_24dp;
    /**
     * 获取material_ic_keyboard_arrow_right_black_24dp的资源ID
     */
    public static int material_ic_keyboard_arrow_right_black_24dp = R.drawable.material_ic_keyboard_arrow_right_black_24dp;
    /**
     * 获取material_ic_menu_arrow_down_black_24dp的资源ID
     */
    public static int material_ic_menu_arrow_down_black_24dp = R.drawable.material_ic_menu_arrow_down_black_24dp;
    /**
     * 获取material_ic_menu_arrow_up_black_24dp的资源ID
     */
    public static int material_ic_menu_arrow_up_black_24dp = R.drawable.material_ic_menu_arrow_up_black_24dp;
    /**
     * 获取mtrl_dialog_background的资源ID
     */
    public static int mtrl_dialog_background = R.drawable.mtrl_dialog_background;
    /**
     * 获取mtrl_dropdown_arrow的资源ID
     */
    public static int mtrl_dropdown_arrow = R.drawable.mtrl_dropdown_arrow;
    /**
     * 获取mtrl_ic_arrow_drop_down的资源ID
     */
    public static int mtrl_ic_arrow_drop_down = R.drawable.mtrl_ic_arrow_drop_down;
    /**
     * 获取mtrl_ic_arrow_drop_up的资源ID
     */
    public static int mtrl_ic_arrow_drop_up = R.drawable.mtrl_ic_arrow_drop_up;
    /**
     * 获取mtrl_ic_cancel的资源ID
     */
    public static int mtrl_ic_cancel = R.drawable.mtrl_ic_cancel;
    /**
     * 获取mtrl_ic_error的资源ID
     */
    public static int mtrl_ic_error = R.drawable.mtrl_ic_error;
    /**
     * 获取mtrl_navigation_bar_item_background的资源ID
     */
    public static int mtrl_navigation_bar_item_background = R.drawable.mtrl_navigation_bar_item_background;
    /**
     * 获取mtrl_popupmenu_background的资源ID
     */
    public static int mtrl_popupmenu_background = R.drawable.mtrl_popupmenu_background;
    /**
     * 获取mtrl_popupmenu_background_dark的资源ID
     */
    public static int mtrl_popupmenu_background_dark = R.drawable.mtrl_popupmenu_background_dark;
    /**
     * 获取mtrl_tabs_default_indicator的资源ID
     */
    public static int mtrl_tabs_default_indicator = R.drawable.mtrl_tabs_default_indicator;
    /**
     * 获取my_seekbar_style的资源ID
     */
    public static int my_seekbar_style = R.drawable.my_seekbar_style;
    /**
     * 获取my_seekbar_thumb_normal的资源ID
     */
    public static int my_seekbar_thumb_normal = R.drawable.my_seekbar_thumb_normal;
    /**
     * 获取my_seekbar_thumb_style的资源ID
     */
    public static int my_seekbar_thumb_style = R.drawable.my_seekbar_thumb_style;
    /**
     * 获取navigation_empty_icon的资源ID
     */
    public static int navigation_empty_icon = R.drawable.navigation_empty_icon;
    /**
     * 获取nothing的资源ID
     */
    public static int nothing = R.drawable.nothing;
    /**
     * 获取notification_action_background的资源ID
     */
    public static int notification_action_background = R.drawable.notification_action_background;
    /**
     * 获取notification_bg的资源ID
     */
    public static int notification_bg = R.drawable.notification_bg;
    /**
     * 获取notification_bg_low的资源ID
     */
    public static int notification_bg_low = R.drawable.notification_bg_low;
    /**
     * 获取notification_bg_low_normal的资源ID
     */
    public static int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
    /**
     * 获取notification_bg_low_pressed的资源ID
     */
    public static int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
    /**
     * 获取notification_bg_normal的资源ID
     */
    public static int notification_bg_normal = R.drawable.notification_bg_normal;
    /**
     * 获取notification_bg_normal_pressed的资源ID
     */
    public static int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
    /**
     * 获取notification_icon_background的资源ID
     */
    public static int notification_icon_background = R.drawable.notification_icon_background;
    /**
     * 获取notification_oversize_large_icon_bg的资源ID
     */
    public static int notification_oversize_large_icon_bg = R.drawable.notification_oversize_large_icon_bg;
    /**
     * 获取notification_template_icon_bg的资源ID
     */
    public static int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
    /**
     * 获取notification_template_icon_low_bg的资源ID
     */
    public static int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
    /**
     * 获取notification_tile_bg的资源ID
     */
    public static int notification_tile_bg = R.drawable.notification_tile_bg;
    /**
     * 获取notify_panel_notification_icon_bg的资源ID
     */
    public static int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
    /**
     * 获取refresh的资源ID
     */
    public static int refresh = R.drawable.refresh;
    /**
     * 获取round_corner_border_button的资源ID
     */
    public static int round_corner_border_button = R.drawable.round_corner_border_button;
    /**
     * 获取round_corner_border_search的资源ID
     */
    public static int round_corner_border_search = R.drawable.round_corner_border_search;
    /**
     * 获取round_corner_border_search1的资源ID
     */
    public static int round_corner_border_search1 = R.drawable.round_corner_border_search1;
    /**
     * 获取round_corner_border_search_basecolor的资源ID
     */
    public static int round_corner_border_search_basecolor = R.drawable.round_corner_border_search_basecolor;
    /**
     * 获取round_corner_border_text的资源ID
     */
    public static int round_corner_border_text = R.drawable.round_corner_border_text;
    /**
     * 获取round_edittext的资源ID
     */
    public static int round_edittext = R.drawable.round_edittext;
    /**
     * 获取search的资源ID
     */
    public static int search = R.drawable.search;
    /**
     * 获取seekbar_bg的资源ID
     */
    public static int seekbar_bg = R.drawable.seekbar_bg;
    /**
     * 获取seekbar_progress的资源ID
     */
    public static int seekbar_progress = R.drawable.seekbar_progress;
    /**
     * 获取selector_button_add的资源ID
     */
    public static int selector_button_add = R.drawable.selector_button_add;
    /**
     * 获取selector_button_subtract的资源ID
     */
    public static int selector_button_subtract = R.drawable.selector_button_subtract;
    /**
     * 获取selector_check_box的资源ID
     */
    public static int selector_check_box = R.drawable.selector_check_box;
    /**
     * 获取selector_check_state的资源ID
     */
    public static int selector_check_state = R.drawable.selector_check_state;
    /**
     * 获取selector_header_bg的资源ID
     */
    public static int selector_header_bg = R.drawable.selector_header_bg;
    /**
     * 获取selector_listitem_bg的资源ID
     */
    public static int selector_listitem_bg = R.drawable.selector_listitem_bg;
    /**
     * 获取selector_pickerview_btn的资源ID
     */
    public static int selector_pickerview_btn = R.drawable.selector_pickerview_btn;
    /**
     * 获取selector_search的资源ID
     */
    public static int selector_search = R.drawable.selector_search;
    /**
     * 获取selector_toolbar_bg的资源ID
     */
    public static int selector_toolbar_bg = R.drawable.selector_toolbar_bg;
    /**
     * 获取shape_dialog的资源ID
     */
    public static int shape_dialog = R.drawable.shape_dialog;
    /**
     * 获取shape_dialog_agreement的资源ID
     */
    public static int shape_dialog_agreement = R.drawable.shape_dialog_agreement;
    /**
     * 获取shape_dialog_bg的资源ID
     */
    public static int shape_dialog_bg = R.drawable.shape_dialog_bg;
    /**
     * 获取shape_dialog_course的资源ID
     */
    public static int shape_dialog_course = R.drawable.shape_dialog_course;
    /**
     * 获取shape_dialog_title的资源ID
     */
    public static int shape_dialog_title = R.drawable.shape_dialog_title;
    /**
     * 获取shape_download_image的资源ID
     */
    public static int shape_download_image = R.drawable.shape_download_image;
    /**
     * 获取shape_edit_text的资源ID
     */
    public static int shape_edit_text = R.drawable.shape_edit_text;
    /**
     * 获取shape_header_checked的资源ID
     */
    public static int shape_header_checked = R.drawable.shape_header_checked;
    /**
     * 获取shape_header_normal的资源ID
     */
    public static int shape_header_normal = R.drawable.shape_header_normal;
    /**
     * 获取shape_header_pressed的资源ID
     */
    public static int shape_header_pressed = R.drawable.shape_header_pressed;
    /**
     * 获取shape_listview_bg的资源ID
     */
    public static int shape_listview_bg = R.drawable.shape_listview_bg;
    /**
     * 获取shape_rect_bottom的资源ID
     */
    public static int shape_rect_bottom = R.drawable.shape_rect_bottom;
    /**
     * 获取shape_rect_button的资源ID
     */
    public static int shape_rect_button = R.drawable.shape_rect_button;
    /**
     * 获取shape_rect_top的资源ID
     */
    public static int shape_rect_top = R.drawable.shape_rect_top;
    /**
     * 获取shape_round_base_color_18的资源ID
     */
    public static int shape_round_base_color_18 = R.drawable.shape_round_base_color_18;
    /**
     * 获取shape_round_line的资源ID
     */
    public static int shape_round_line = R.drawable.shape_round_line;
    /**
     * 获取shape_round_rectangle的资源ID
     */
    public static int shape_round_rectangle = R.drawable.shape_round_rectangle;
    /**
     * 获取shape_round_rectangle1的资源ID
     */
    public static int shape_round_rectangle1 = R.drawable.shape_round_rectangle1;
    /**
     * 获取shape_round_rectangle2的资源ID
     */
    public static int shape_round_rectangle2 = R.drawable.shape_round_rectangle2;
    /**
     * 获取shape_round_rectangle3的资源ID
     */
    public static int shape_round_rectangle3 = R.drawable.shape_round_rectangle3;
    /**
     * 获取shape_round_rectangle4的资源ID
     */
    public static int shape_round_rectangle4 = R.drawable.shape_round_rectangle4;
    /**
     * 获取shape_round_rectangle_all的资源ID
     */
    public static int shape_round_rectangle_all = R.drawable.shape_round_rectangle_all;
    /**
     * 获取shape_round_rectangle_black的资源ID
     */
    public static int shape_round_rectangle_black = R.drawable.shape_round_rectangle_black;
    /**
     * 获取shape_round_rectangle_bottom的资源ID
     */
    public static int shape_round_rectangle_bottom = R.drawable.shape_round_rectangle_bottom;
    /**
     * 获取shape_round_rectangle_none的资源ID
     */
    public static int shape_round_rectangle_none = R.drawable.shape_round_rectangle_none;
    /**
     * 获取shape_round_rectangle_top的资源ID
     */
    public static int shape_round_rectangle_top = R.drawable.shape_round_rectangle_top;
    /**
     * 获取shape_round_rectangle_white_12的资源ID
     */
    public static int shape_round_rectangle_white_12 = R.drawable.shape_round_rectangle_white_12;
    /**
     * 获取shape_search_bg的资源ID
     */
    public static int shape_search_bg = R.drawable.shape_search_bg;
    /**
     * 获取shape_stream_layout_text的资源ID
     */
    public static int shape_stream_layout_text = R.drawable.shape_stream_layout_text;
    /**
     * 获取shape_title_opt_pressed的资源ID
     */
    public static int shape_title_opt_pressed = R.drawable.shape_title_opt_pressed;
    /**
     * 获取signature_paint_width的资源ID
     */
    public static int signature_paint_width = R.drawable.signature_paint_width;
    /**
     * 获取signature_redo的资源ID
     */
    public static int signature_redo = R.drawable.signature_redo;
    /**
     * 获取signature_undo的资源ID
     */
    public static int signature_undo = R.drawable.signature_undo;
    /**
     * 获取test_custom_background的资源ID
     */
    public static int test_custom_background = R.drawable.test_custom_background;
    /**
     * 获取theme_background的资源ID
     */
    public static int theme_background = R.drawable.theme_background;
    /**
     * 获取toast_background的资源ID
     */
    public static int toast_background = R.drawable.toast_background;
    /**
     * 获取tool_move_down的资源ID
     */
    public static int tool_move_down = R.drawable.tool_move_down;
    /**
     * 获取tool_move_left的资源ID
     */
    public static int tool_move_left = R.drawable.tool_move_left;
    /**
     * 获取tool_move_right的资源ID
     */
    public static int tool_move_right = R.drawable.tool_move_right;
    /**
     * 获取tool_move_up的资源ID
     */
    public static int tool_move_up = R.drawable.tool_move_up;
    /**
     * 获取toolbar_icon_back的资源ID
     */
    public static int toolbar_icon_back = R.drawable.toolbar_icon_back;
    /**
     * 获取toolbar_icon_close的资源ID
     */
    public static int toolbar_icon_close = R.drawable.toolbar_icon_close;
    /**
     * 获取toolbar_icon_delete的资源ID
     */
    public static int toolbar_icon_delete = R.drawable.toolbar_icon_delete;
    /**
     * 获取toolbar_icon_more的资源ID
     */
    public static int toolbar_icon_more = R.drawable.toolbar_icon_more;
    /**
     * 获取toolbar_icon_new的资源ID
     */
    public static int toolbar_icon_new = R.drawable.toolbar_icon_new;
    /**
     * 获取tooltip_frame_dark的资源ID
     */
    public static int tooltip_frame_dark = R.drawable.tooltip_frame_dark;
    /**
     * 获取tooltip_frame_light的资源ID
     */
    public static int tooltip_frame_light = R.drawable.tooltip_frame_light;
    /**
     * 获取triangle_select的资源ID
     */
    public static int triangle_select = R.drawable.triangle_select;
    /**
     * 获取visible的资源ID
     */
    public static int visible = R.drawable.visible;
}
