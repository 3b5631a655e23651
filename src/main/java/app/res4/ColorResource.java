/*
 * Mirrors colour resource ids from weidacore's R.color under the same names, each read once at
 * class initialization. The values are resource ids, not ARGB colours. Drawing with one directly
 * gives a wrong colour, so it must first be resolved through Resources or ContextCompat.getColor.
 */
package app.res4;

/**
 * Color resource ids, taken from the generated R class.
 */
public abstract class ColorResource {
    public static int DZ_RED_COLOR = com.syrovia.weidacore.R.color.DZ_RED_COLOR;
    public static int DZ_SYSTEM_LINE_COLOR = com.syrovia.weidacore.R.color.DZ_SYSTEM_LINE_COLOR;
    public static int cell_background_selected = com.syrovia.weidacore.R.color.cell_background_selected;
    public static int editor_border_first = com.syrovia.weidacore.R.color.editor_border_first;
    public static int editor_border_label = com.syrovia.weidacore.R.color.editor_border_label;
    public static int editor_border_others = com.syrovia.weidacore.R.color.editor_border_others;
    public static int editor_border_single = com.syrovia.weidacore.R.color.editor_border_single;
    public static int iOS_positiveButtonColor = com.syrovia.weidacore.R.color.iOS_positiveButtonColor;
}
