package onlinestrings;

/**
 * String resource ids, taken from the generated R class.
 */
public abstract class OnlineStrings {
    /**
     * Read from R when this class initializes, and the field stays mutable.
     */
    public static int online_login_id = com.syrovia.weidacore.R.string.online_login_id;
}
