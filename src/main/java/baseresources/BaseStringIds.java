package baseresources;

/**
 * String resource ids, taken from the generated R class.
 */
public abstract class BaseStringIds {
    /**
     * BaseStrings and CommonStringIds hold this same weidacore id.
     */
    public static int DzCommon_cancel = com.syrovia.weidacore.R.string.DzCommon_cancel;
}
