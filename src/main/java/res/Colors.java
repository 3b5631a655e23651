package res;

/**
 * Color resource ids, taken from the generated R class.
 */
public abstract class Colors {
    /**
     * Same R id as Color.DZ_GREEN_COLOR. The fields are set when this class initializes.
     */
    public static int DZ_GREEN_COLOR = com.syrovia.weidacore.R.color.DZ_GREEN_COLOR;
    public static int DZ_SYSTEM_ACTION_COLOR = com.syrovia.weidacore.R.color.DZ_SYSTEM_ACTION_COLOR;
    public static int DZ_SYSTEM_ACTION_COLOR2 = com.syrovia.weidacore.R.color.DZ_SYSTEM_ACTION_COLOR2;
    public static int iOS_image_red = com.syrovia.weidacore.R.color.iOS_image_red;
}
