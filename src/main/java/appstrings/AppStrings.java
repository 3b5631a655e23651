/*
 * Mirrors a few string resource ids from weidacore's R.string under the same names. Each value is
 * an id, not text, and must be resolved through Resources.getString or a similar call. Each field
 * is a non-final static read once when the class is initialized.
 */
package appstrings;

/**
 * String resource ids, taken from the generated R class.
 */
public abstract class AppStrings {
    public static int DzDataController_api_error_user_status_changed_need_relogin = com.syrovia.weidacore.R.string.DzDataController_api_error_user_status_changed_need_relogin;
    public static int app_name = com.syrovia.weidacore.R.string.app_name;
    public static int app_name_upload = com.syrovia.weidacore.R.string.app_name_upload;
    public static int dzview_update_apk_name = com.syrovia.weidacore.R.string.dzview_update_apk_name;
    public static int factory_name = com.syrovia.weidacore.R.string.factory_name;
    public static int genuine_key = com.syrovia.weidacore.R.string.genuine_key;
}
