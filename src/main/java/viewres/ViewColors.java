package viewres;

/**
 * Color resource ids, taken from the generated R class.
 */
public abstract class ViewColors {
    /**
     * Copies of the R ids, read when this class is first initialised.
     */
    public static int DZ_ORANGE_COLOR = com.syrovia.weidacore.R.color.DZ_ORANGE_COLOR;
    public static int DZ_SYSTEM_ACTION_COLOR = com.syrovia.weidacore.R.color.DZ_SYSTEM_ACTION_COLOR;
}
