package commonres;

/**
 * String resource ids, taken from the generated R class.
 */
public abstract class CommonStrings {
    /**
     * Not final, so uses read these fields instead of inlining a constant.
     */
    public static int DzCommon_app_path = com.syrovia.weidacore.R.string.DzCommon_app_path;
    public static int DzCommon_cancel = com.syrovia.weidacore.R.string.DzCommon_cancel;
    public static int DzCommon_share = com.syrovia.weidacore.R.string.DzCommon_share;
}
