package res;

/**
 * Layout resource ids, taken from the generated R class.
 */
public abstract class Layout {
    /**
     * These fields are not final, so they are not compile-time constants and cannot serve as
     * switch case labels.
     */
    public static int activity_fontlist = com.syrovia.weidacore.R.layout.activity_fontlist;
    public static int layout_item_printer_common = com.syrovia.weidacore.R.layout.layout_item_printer_common;
    public static int layout_item_printer_connected = com.syrovia.weidacore.R.layout.layout_item_printer_connected;
}
