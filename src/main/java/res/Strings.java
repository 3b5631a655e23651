/*
 * Exposes nine string resource ids from the generated R class as static, non-final fields. Each
 * field is filled when this class is initialized.
 */
package res;

/**
 * String resource ids, taken from the generated R class.
 */
public abstract class Strings {
    /**
     * These are resource ids, not text; the text comes from passing an id to a getString call.
     */
    public static int DzCommon_confirm = com.syrovia.weidacore.R.string.DzCommon_confirm;
    public static int DzCommon_data_not_found_data_column = com.syrovia.weidacore.R.string.DzCommon_data_not_found_data_column;
    public static int wd_data_column_display_head = com.syrovia.weidacore.R.string.wd_data_column_display_head;
    public static int wd_main_type_cable_select_label = com.syrovia.weidacore.R.string.wd_main_type_cable_select_label;
    public static int wd_main_type_course_select_label = com.syrovia.weidacore.R.string.wd_main_type_course_select_label;
    public static int wd_message_no_matching_template_was_found = com.syrovia.weidacore.R.string.wd_message_no_matching_template_was_found;
    public static int wd_message_no_user_was_found = com.syrovia.weidacore.R.string.wd_message_no_user_was_found;
    public static int wd_tip_data_column = com.syrovia.weidacore.R.string.wd_tip_data_column;
    public static int wdvc_message_print_progress = com.syrovia.weidacore.R.string.wdvc_message_print_progress;
}
