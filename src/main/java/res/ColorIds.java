/*
 * Re-exposes color resource ids from the weidacore R class as static int fields on one holder
 * class.
 */
package res;

/**
 * Color resource ids, taken from the generated R class.
 */
public abstract class ColorIds {
    /**
     * Fields are not final, so they cannot be switch case labels.
     */
    public static int DZ_GREEN_COLOR = com.syrovia.weidacore.R.color.DZ_GREEN_COLOR;
    public static int DZ_ORANGE_COLOR = com.syrovia.weidacore.R.color.DZ_ORANGE_COLOR;
    public static int DZ_RED_COLOR = com.syrovia.weidacore.R.color.DZ_RED_COLOR;
    public static int DZ_WHITE_COLOR = com.syrovia.weidacore.R.color.DZ_WHITE_COLOR;
    public static int MY_GRAY_COLOR = com.syrovia.weidacore.R.color.MY_GRAY_COLOR;
}
