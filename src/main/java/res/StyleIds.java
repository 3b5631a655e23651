package res;

/**
 * Style resource ids, taken from the generated R class.
 */
public abstract class StyleIds {
    /**
     * Read from R when this class initializes. It is not a constant.
     */
    public static int InsertTabletDialog = com.syrovia.weidacore.R.style.InsertTabletDialog;
}
