/*
 * Exposes eleven layout resource ids from the generated R class as static, non-final fields. Each
 * field is filled from R when this class is initialized.
 */
package res;

/**
 * Layout resource ids, taken from the generated R class.
 */
public abstract class Layouts {
    /**
     * Each value is a layout id that can be passed to an inflater or to setContentView.
     */
    public static int activity_insert_data_column = com.syrovia.weidacore.R.layout.activity_insert_data_column;
    public static int activity_login = com.syrovia.weidacore.R.layout.activity_login;
    public static int activity_search_user = com.syrovia.weidacore.R.layout.activity_search_user;
    public static int activity_select_cable_label = com.syrovia.weidacore.R.layout.activity_select_cable_label;
    public static int activity_select_course_label = com.syrovia.weidacore.R.layout.activity_select_course_label;
    public static int activity_select_photo_label = com.syrovia.weidacore.R.layout.activity_select_photo_label;
    public static int activity_splash = com.syrovia.weidacore.R.layout.activity_splash;
    public static int layout_common_template = com.syrovia.weidacore.R.layout.layout_common_template;
    public static int layout_data_file_preview = com.syrovia.weidacore.R.layout.layout_data_file_preview;
    public static int layout_label_setting_popup_view = com.syrovia.weidacore.R.layout.layout_label_setting_popup_view;
    public static int layout_signature_dialog = com.syrovia.weidacore.R.layout.layout_signature_dialog;
}
