package app.resources2;

/**
 * Array resource ids, taken from the generated R class.
 */
public abstract class ArrayRes {
    /**
     * These are resource ids; the arrays themselves come from the app's Resources.
     */
    public static int GapType = com.syrovia.weidacore.R.array.GapType;
    public static int LabelType = com.syrovia.weidacore.R.array.LabelType;
    public static int PrintDarkness = com.syrovia.weidacore.R.array.PrintDarkness;
    public static int PrintSpeed = com.syrovia.weidacore.R.array.PrintSpeed;
}
