/*
 * Exposes seventeen layout resource ids from the generated R class as static fields. The fields
 * are not final, so each takes its value from R when this class is initialized and keeps it unless
 * code assigns the field.
 */
package res;

/**
 * Layout resource ids, taken from the generated R class.
 */
public abstract class LayoutIds {
    /**
     * Each value is the int id given to the layout at build time. It is the kind of id a layout
     * inflater or an activity's setContentView accepts.
     */
    public static int activity_table_setting = com.syrovia.weidacore.R.layout.activity_table_setting;
    public static int activity_upload_select_user = com.syrovia.weidacore.R.layout.activity_upload_select_user;
    public static int capture = com.syrovia.weidacore.R.layout.capture;
    public static int dialog_choose_template = com.syrovia.weidacore.R.layout.dialog_choose_template;
    public static int fragment_layout_template = com.syrovia.weidacore.R.layout.fragment_layout_template;
    public static int huawei_capture = com.syrovia.weidacore.R.layout.huawei_capture;
    public static int layout_data_file_data_item = com.syrovia.weidacore.R.layout.layout_data_file_data_item;
    public static int layout_data_file_item = com.syrovia.weidacore.R.layout.layout_data_file_item;
    public static int layout_data_set_print_item = com.syrovia.weidacore.R.layout.layout_data_set_print_item;
    public static int layout_empty_footer = com.syrovia.weidacore.R.layout.layout_empty_footer;
    public static int layout_permission_explanation_dialog = com.syrovia.weidacore.R.layout.layout_permission_explanation_dialog;
    public static int layout_print_progress_dialog = com.syrovia.weidacore.R.layout.layout_print_progress_dialog;
    public static int layout_printer_details_dialog = com.syrovia.weidacore.R.layout.layout_printer_details_dialog;
    public static int layout_printer_list_dialog = com.syrovia.weidacore.R.layout.layout_printer_list_dialog;
    public static int layout_printer_state = com.syrovia.weidacore.R.layout.layout_printer_state;
    public static int layout_ribbon_template_dialog = com.syrovia.weidacore.R.layout.layout_ribbon_template_dialog;
    public static int listitem_choose_template = com.syrovia.weidacore.R.layout.listitem_choose_template;
}
