package res;

/**
 * Array resource ids, taken from the generated R class.
 */
public abstract class ArrayResourceIds {
    /**
     * These are ids, not the arrays. Load the contents through the app's Resources.
     */
    public static int DateFormat = com.syrovia.weidacore.R.array.DateFormat;
    public static int TimeFormat = com.syrovia.weidacore.R.array.TimeFormat;
}
