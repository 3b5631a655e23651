/*
 * Holds drawable resource ids as static int fields of an abstract class, with no methods and no
 * instances. Each field copies the same-named id from com.syrovia.lead.R.drawable, and callers
 * read the ids through this class instead. Because the fields are not final, they are not
 * compile-time constants. Callers therefore read the current value at run time, and the ids cannot
 * serve as switch case labels.
 */
package app.res4;

/** 资源 Drawable ID */
public abstract class DrawableIds
{
    /**
     * These fields are public static and not final, so any code can reassign them; each starts as
     * the matching drawable id of the com.syrovia.lead resource class, read once when this
     * class is first loaded.
     */
    public static int abc_ab_share_pack_mtrl_alpha = com.syrovia.lead.R.drawable.abc_ab_share_pack_mtrl_alpha;

    /**
     * Each initializer names its source field directly, so renaming or removing that drawable
     * breaks the build here rather than failing at run time.
     */
    public static int abc_action_bar_item_background_material = com.syrovia.lead.R.drawable.abc_action_bar_item_background_material;

    public static int abc_btn_borderless_material = com.syrovia.lead.R.drawable.abc_btn_borderless_material;

    public static int abc_btn_check_material = com.syrovia.lead.R.drawable.abc_btn_check_material;

    public static int abc_btn_check_material_anim = com.syrovia.lead.R.drawable.abc_btn_check_material_anim;

    /**
     * The numbered names, such as _000 and _015, are separate ids, and each is copied on its own
     * with no link between them.
     */
    public static int abc_btn_check_to_on_mtrl_000 = com.syrovia.lead.R.drawable.abc_btn_check_to_on_mtrl_000;

    public static int abc_btn_check_to_on_mtrl_015 = com.syrovia.lead.R.drawable.abc_btn_check_to_on_mtrl_015;

    public static int abc_btn_colored_material = com.syrovia.lead.R.drawable.abc_btn_colored_material;

    public static int abc_btn_default_mtrl_shape = com.syrovia.lead.R.drawable.abc_btn_default_mtrl_shape;

    public static int abc_btn_radio_material = com.syrovia.lead.R.drawable.abc_btn_radio_material;

    public static int abc_btn_radio_material_anim = com.syrovia.lead.R.drawable.abc_btn_radio_material_anim;

    public static int abc_btn_radio_to_on_mtrl_000 = com.syrovia.lead.R.drawable.abc_btn_radio_to_on_mtrl_000;

    public static int abc_btn_radio_to_on_mtrl_015 = com.syrovia.lead.R.drawable.abc_btn_radio_to_on_mtrl_015;

    /**
     * Like every entry, these two are independent fields; reassigning one leaves its neighbours as
     * they were.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = com.syrovia.lead.R.drawable.abc_btn_switch_to_on_mtrl_00001;

    public static int abc_btn_switch_to_on_mtrl_00012 = com.syrovia.lead.R.drawable.abc_btn_switch_to_on_mtrl_00012;

    public static int abc_cab_background_internal_bg = com.syrovia.lead.R.drawable.abc_cab_background_internal_bg;

    public static int abc_cab_background_top_material = com.syrovia.lead.R.drawable.abc_cab_background_top_material;

    public static int abc_cab_background_top_mtrl_alpha = com.syrovia.lead.R.drawable.abc_cab_background_top_mtrl_alpha;

    public static int abc_control_background_material = com.syrovia.lead.R.drawable.abc_control_background_material;

    public static int abc_dialog_material_background = com.syrovia.lead.R.drawable.abc_dialog_material_background;

    public static int abc_edit_text_material = com.syrovia.lead.R.drawable.abc_edit_text_material;

    public static int abc_ic_ab_back_material = com.syrovia.lead.R.drawable.abc_ic_ab_back_material;

    public static int abc_ic_arrow_drop_right_black_24dp = com.syrovia.lead.R.drawable.abc_ic_arrow_drop_right_black_24dp;

    public static int abc_ic_clear_material = com.syrovia.lead.R.drawable.abc_ic_clear_material;

    public static int abc_ic_commit_search_api_mtrl_alpha = com.syrovia.lead.R.drawable.abc_ic_commit_search_api_mtrl_alpha;

    public static int abc_ic_go_search_api_material = com.syrovia.lead.R.drawable.abc_ic_go_search_api_material;

    public static int abc_ic_menu_copy_mtrl_am_alpha = com.syrovia.lead.R.drawable.abc_ic_menu_copy_mtrl_am_alpha;

    public static int abc_ic_menu_cut_mtrl_alpha = com.syrovia.lead.R.drawable.abc_ic_menu_cut_mtrl_alpha;

    public static int abc_ic_menu_overflow_material = com.syrovia.lead.R.drawable.abc_ic_menu_overflow_material;

    public static int abc_ic_menu_paste_mtrl_am_alpha = com.syrovia.lead.R.drawable.abc_ic_menu_paste_mtrl_am_alpha;

    public static int abc_ic_menu_selectall_mtrl_alpha = com.syrovia.lead.R.drawable.abc_ic_menu_selectall_mtrl_alpha;

    public static int abc_ic_menu_share_mtrl_alpha = com.syrovia.lead.R.drawable.abc_ic_menu_share_mtrl_alpha;

    public static int abc_ic_search_api_material = com.syrovia.lead.R.drawable.abc_ic_search_api_material;

    public static int abc_ic_voice_search_api_material = com.syrovia.lead.R.drawable.abc_ic_voice_search_api_material;

    public static int abc_item_background_holo_dark = com.syrovia.lead.R.drawable.abc_item_background_holo_dark;

    public static int abc_item_background_holo_light = com.syrovia.lead.R.drawable.abc_item_background_holo_light;

    public static int abc_list_divider_material = com.syrovia.lead.R.drawable.abc_list_divider_material;

    public static int abc_list_divider_mtrl_alpha = com.syrovia.lead.R.drawable.abc_list_divider_mtrl_alpha;

    public static int abc_list_focused_holo = com.syrovia.lead.R.drawable.abc_list_focused_holo;

    public static int abc_list_longpressed_holo = com.syrovia.lead.R.drawable.abc_list_longpressed_holo;

    public static int abc_list_pressed_holo_dark = com.syrovia.lead.R.drawable.abc_list_pressed_holo_dark;

    public static int abc_list_pressed_holo_light = com.syrovia.lead.R.drawable.abc_list_pressed_holo_light;

    public static int abc_list_selector_background_transition_holo_dark = com.syrovia.lead.R.drawable.abc_list_selector_background_transition_holo_dark;

    public static int abc_list_selector_background_transition_holo_light = com.syrovia.lead.R.drawable.abc_list_selector_background_transition_holo_light;

    public static int abc_list_selector_disabled_holo_dark = com.syrovia.lead.R.drawable.abc_list_selector_disabled_holo_dark;

    public static int abc_list_selector_disabled_holo_light = com.syrovia.lead.R.drawable.abc_list_selector_disabled_holo_light;

    public static int abc_list_selector_holo_dark = com.syrovia.lead.R.drawable.abc_list_selector_holo_dark;

    public static int abc_list_selector_holo_light = com.syrovia.lead.R.drawable.abc_list_selector_holo_light;

    public static int abc_menu_hardkey_panel_mtrl_mult = com.syrovia.lead.R.drawable.abc_menu_hardkey_panel_mtrl_mult;

    public static int abc_popup_background_mtrl_mult = com.syrovia.lead.R.drawable.abc_popup_background_mtrl_mult;

    public static int abc_ratingbar_indicator_material = com.syrovia.lead.R.drawable.abc_ratingbar_indicator_material;

    public static int abc_ratingbar_material = com.syrovia.lead.R.drawable.abc_ratingbar_material;

    public static int abc_ratingbar_small_material = com.syrovia.lead.R.drawable.abc_ratingbar_small_material;

    public static int abc_scrubber_control_off_mtrl_alpha = com.syrovia.lead.R.drawable.abc_scrubber_control_off_mtrl_alpha;

    public static int abc_scrubber_control_to_pressed_mtrl_000 = com.syrovia.lead.R.drawable.abc_scrubber_control_to_pressed_mtrl_000;

    public static int abc_scrubber_control_to_pressed_mtrl_005 = com.syrovia.lead.R.drawable.abc_scrubber_control_to_pressed_mtrl_005;

    public static int abc_scrubber_primary_mtrl_alpha = com.syrovia.lead.R.drawable.abc_scrubber_primary_mtrl_alpha;

    public static int abc_scrubber_track_mtrl_alpha = com.syrovia.lead.R.drawable.abc_scrubber_track_mtrl_alpha;

    public static int abc_seekbar_thumb_material = com.syrovia.lead.R.drawable.abc_seekbar_thumb_material;

    public static int abc_seekbar_tick_mark_material = com.syrovia.lead.R.drawable.abc_seekbar_tick_mark_material;

    public static int abc_seekbar_track_material = com.syrovia.lead.R.drawable.abc_seekbar_track_material;

    public static int abc_spinner_mtrl_am_alpha = com.syrovia.lead.R.drawable.abc_spinner_mtrl_am_alpha;

    public static int abc_spinner_textfield_background_material = com.syrovia.lead.R.drawable.abc_spinner_textfield_background_material;

    public static int abc_star_black_48dp = com.syrovia.lead.R.drawable.abc_star_black_48dp;

    public static int abc_star_half_black_48dp = com.syrovia.lead.R.drawable.abc_star_half_black_48dp;

    public static int abc_switch_thumb_material = com.syrovia.lead.R.drawable.abc_switch_thumb_material;

    public static int abc_switch_track_mtrl_alpha = com.syrovia.lead.R.drawable.abc_switch_track_mtrl_alpha;

    public static int abc_tab_indicator_material = com.syrovia.lead.R.drawable.abc_tab_indicator_material;

    public static int abc_tab_indicator_mtrl_alpha = com.syrovia.lead.R.drawable.abc_tab_indicator_mtrl_alpha;

    public static int abc_text_cursor_material = com.syrovia.lead.R.drawable.abc_text_cursor_material;

    public static int abc_text_select_handle_left_mtrl = com.syrovia.lead.R.drawable.abc_text_select_handle_left_mtrl;

    public static int abc_text_select_handle_middle_mtrl = com.syrovia.lead.R.drawable.abc_text_select_handle_middle_mtrl;

    public static int abc_text_select_handle_right_mtrl = com.syrovia.lead.R.drawable.abc_text_select_handle_right_mtrl;

    public static int abc_textfield_activated_mtrl_alpha = com.syrovia.lead.R.drawable.abc_textfield_activated_mtrl_alpha;

    public static int abc_textfield_default_mtrl_alpha = com.syrovia.lead.R.drawable.abc_textfield_default_mtrl_alpha;

    public static int abc_textfield_search_activated_mtrl_alpha = com.syrovia.lead.R.drawable.abc_textfield_search_activated_mtrl_alpha;

    public static int abc_textfield_search_default_mtrl_alpha = com.syrovia.lead.R.drawable.abc_textfield_search_default_mtrl_alpha;

    public static int abc_textfield_search_material = com.syrovia.lead.R.drawable.abc_textfield_search_material;

    /**
     * This is the last entry of the abc_ group.
     */
    public static int abc_vector_test = com.syrovia.lead.R.drawable.abc_vector_test;

    /**
     * From here on, the names no longer carry the abc_ prefix; they still resolve through the same
     * com.syrovia.lead resource class.
     */
    public static int agree_select = com.syrovia.lead.R.drawable.agree_select;

    public static int agree_unselect = com.syrovia.lead.R.drawable.agree_unselect;

    public static int btn_checkbox_checked_mtrl = com.syrovia.lead.R.drawable.btn_checkbox_checked_mtrl;

    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = com.syrovia.lead.R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation;

    public static int btn_checkbox_unchecked_mtrl = com.syrovia.lead.R.drawable.btn_checkbox_unchecked_mtrl;

    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = com.syrovia.lead.R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation;

    public static int btn_radio_off_mtrl = com.syrovia.lead.R.drawable.btn_radio_off_mtrl;

    public static int btn_radio_off_to_on_mtrl_animation = com.syrovia.lead.R.drawable.btn_radio_off_to_on_mtrl_animation;

    public static int btn_radio_on_mtrl = com.syrovia.lead.R.drawable.btn_radio_on_mtrl;

    public static int btn_radio_on_to_off_mtrl_animation = com.syrovia.lead.R.drawable.btn_radio_on_to_off_mtrl_animation;

    /**
     * Five ids named after file types follow. Nothing here maps a file extension to one of them,
     * so a caller choosing an icon keeps its own mapping.
     */
    public static int file_csv = com.syrovia.lead.R.drawable.file_csv;

    public static int file_netdata = com.syrovia.lead.R.drawable.file_netdata;

    public static int file_pdf = com.syrovia.lead.R.drawable.file_pdf;

    public static int file_xls = com.syrovia.lead.R.drawable.file_xls;

    public static int file_xlsx = com.syrovia.lead.R.drawable.file_xlsx;

    /**
     * Names with a _low suffix are ids of their own and are not derived from the plain entry
     * beside them.
     */
    public static int ic_call_answer = com.syrovia.lead.R.drawable.ic_call_answer;

    public static int ic_call_answer_low = com.syrovia.lead.R.drawable.ic_call_answer_low;

    public static int ic_call_answer_video = com.syrovia.lead.R.drawable.ic_call_answer_video;

    public static int ic_call_answer_video_low = com.syrovia.lead.R.drawable.ic_call_answer_video_low;

    public static int ic_call_decline = com.syrovia.lead.R.drawable.ic_call_decline;

    public static int ic_call_decline_low = com.syrovia.lead.R.drawable.ic_call_decline_low;

    public static int icon_action_scan = com.syrovia.lead.R.drawable.icon_action_scan;

    public static int label_editor_child_lock = com.syrovia.lead.R.drawable.label_editor_child_lock;

    public static int label_null_image = com.syrovia.lead.R.drawable.label_null_image;

    public static int modifier_horizontal = com.syrovia.lead.R.drawable.modifier_horizontal;

    public static int modifier_vertical = com.syrovia.lead.R.drawable.modifier_vertical;

    /**
     * The notification_ entries, like the rest, are plain int copies with no grouping structure.
     */
    public static int notification_action_background = com.syrovia.lead.R.drawable.notification_action_background;

    public static int notification_bg = com.syrovia.lead.R.drawable.notification_bg;

    public static int notification_bg_low = com.syrovia.lead.R.drawable.notification_bg_low;

    public static int notification_bg_low_normal = com.syrovia.lead.R.drawable.notification_bg_low_normal;

    public static int notification_bg_low_pressed = com.syrovia.lead.R.drawable.notification_bg_low_pressed;

    public static int notification_bg_normal = com.syrovia.lead.R.drawable.notification_bg_normal;

    public static int notification_bg_normal_pressed = com.syrovia.lead.R.drawable.notification_bg_normal_pressed;

    public static int notification_icon_background = com.syrovia.lead.R.drawable.notification_icon_background;

    public static int notification_oversize_large_icon_bg = com.syrovia.lead.R.drawable.notification_oversize_large_icon_bg;

    public static int notification_template_icon_bg = com.syrovia.lead.R.drawable.notification_template_icon_bg;

    public static int notification_template_icon_low_bg = com.syrovia.lead.R.drawable.notification_template_icon_low_bg;

    public static int notification_tile_bg = com.syrovia.lead.R.drawable.notification_tile_bg;

    public static int notify_panel_notification_icon_bg = com.syrovia.lead.R.drawable.notify_panel_notification_icon_bg;

    /**
     * Four ids are named after orientations. No angle or index is attached to them, so a caller
     * that picks one from a rotation value does its own mapping.
     */
    public static int orientation_left90 = com.syrovia.lead.R.drawable.orientation_left90;

    public static int orientation_normal = com.syrovia.lead.R.drawable.orientation_normal;

    public static int orientation_right90 = com.syrovia.lead.R.drawable.orientation_right90;

    public static int orientation_rotate180 = com.syrovia.lead.R.drawable.orientation_rotate180;

    /**
     * These two dialog shapes are listed together only by name order.
     */
    public static int shape_dialog_agreement = com.syrovia.lead.R.drawable.shape_dialog_agreement;

    public static int shape_dialog_course = com.syrovia.lead.R.drawable.shape_dialog_course;

    public static int toast_background = com.syrovia.lead.R.drawable.toast_background;

    public static int tooltip_frame_dark = com.syrovia.lead.R.drawable.tooltip_frame_dark;

    /**
     * To add an id, add a field here with the same name as in the resource class, initialized the
     * same way. Existing callers are unaffected because each field is read independently.
     */
    public static int tooltip_frame_light = com.syrovia.lead.R.drawable.tooltip_frame_light;
}
