package res;

/**
 * Layout resource ids, taken from the generated R class.
 */
public abstract class LayoutResources {
    /**
     * Same R id as LayoutIds.layout_printer_details_dialog.
     */
    public static int layout_printer_details_dialog = com.syrovia.weidacore.R.layout.layout_printer_details_dialog;
}
