/*
 * Declares a set of public static int fields, each named after an entry and set to a fixed
 * hexadecimal value. The values rise by one in declaration order. Nothing here reads or changes
 * them, so their meaning comes from the code that uses them.
 */
package com.syrovia.view;

/**
 * The class is abstract and declares only static fields, so it cannot be instantiated directly and
 * is read as AnimResIds.name.
 */
abstract public class AnimResIds {

    /**
     * None of these fields is final, so Java does not inline them as compile-time constants. Each
     * read fetches the current value, and any code that assigns one changes what every later
     * reader sees.
     */
    public static int abc_fade_in = 0x7f010000;

    public static int abc_fade_out = 0x7f010001;

    public static int abc_grow_fade_in_from_bottom = 0x7f010002;

    public static int abc_popup_enter = 0x7f010003;

    public static int abc_popup_exit = 0x7f010004;

    public static int abc_shrink_fade_out_from_bottom = 0x7f010005;

    public static int abc_slide_in_bottom = 0x7f010006;

    public static int abc_slide_in_top = 0x7f010007;

    public static int abc_slide_out_bottom = 0x7f010008;

    public static int abc_slide_out_top = 0x7f010009;

    public static int abc_tooltip_enter = 0x7f01000a;

    public static int abc_tooltip_exit = 0x7f01000b;

    public static int activity_close_enter = 0x7f01000c;

    public static int activity_close_exit = 0x7f01000d;

    public static int activity_open_enter = 0x7f01000e;

    public static int activity_open_exit = 0x7f01000f;

    public static int app_close_enter = 0x7f010010;

    public static int app_close_exit = 0x7f010011;

    public static int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010012;

    public static int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010013;

    public static int btn_checkbox_to_checked_icon_null_animation = 0x7f010014;

    public static int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010015;

    public static int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010016;

    public static int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010017;

    public static int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010018;

    public static int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010019;

    public static int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001a;

    public static int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001b;

    public static int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001c;

    public static int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001d;

    public static int design_bottom_sheet_slide_in = 0x7f01001e;

    public static int design_bottom_sheet_slide_out = 0x7f01001f;

    public static int design_snackbar_in = 0x7f010020;

    public static int design_snackbar_out = 0x7f010021;

    public static int dialog_loading_anim = 0x7f010022;

    public static int fade_in_center = 0x7f010023;

    public static int fade_out_center = 0x7f010024;

    public static int fragment_fast_out_extra_slow_in = 0x7f010025;

    /**
     * The sequence skips two values here: the field above holds 0x7f010025 and this one holds
     * 0x7f010028, so 0x7f010026 and 0x7f010027 belong to no field in this class.
     */
    public static int mtrl_bottom_sheet_slide_in = 0x7f010028;

    public static int mtrl_bottom_sheet_slide_out = 0x7f010029;

    public static int mtrl_card_lowers_interpolator = 0x7f01002a;

    public static int pickerview_dialog_scale_in = 0x7f01002b;

    public static int pickerview_dialog_scale_out = 0x7f01002c;

    public static int pickerview_slide_in_bottom = 0x7f01002d;

    public static int pickerview_slide_out_bottom = 0x7f01002e;

    public static int popup_view_close_back = 0x7f01002f;

    public static int popup_view_close_view = 0x7f010030;

    public static int popup_view_open_back = 0x7f010031;

    public static int popup_view_open_busy = 0x7f010032;

    public static int popup_view_open_view = 0x7f010033;

    public static int push_bottom_in = 0x7f010034;

    public static int push_bottom_out = 0x7f010035;

    public static int slide_in_bottom = 0x7f010036;

    /**
     * Last and highest entry, 0x7f010037; from 0x7f010000 up to here the class declares 54 fields.
     */
    public static int slide_out_bottom = 0x7f010037;

}
