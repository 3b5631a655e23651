package res;

/**
 * Array resource ids, taken from the generated R class.
 */
public abstract class ArrayResources {
    /**
     * These are ids, not contents. Read them with getStringArray.
     */
    public static int GapType = com.syrovia.weidacore.R.array.GapType;
    public static int PrintDarkness = com.syrovia.weidacore.R.array.PrintDarkness;
    public static int PrintSpeed = com.syrovia.weidacore.R.array.PrintSpeed;
}
