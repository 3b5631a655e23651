/*
 * Mirrors view attribute ids from weidacore's R.styleable. The int[] fields are attribute sets
 * passed to obtainStyledAttributes, and the two LabelView_ ints are indexes into a TypedArray
 * built from the LabelView set.
 */
package app.res.view.attrs;

/**
 * Styleable (custom view attribute) ids, taken from the generated R class.
 */
public abstract class Styleable {
    public static int[] DownloadProgerssView = com.syrovia.weidacore.R.styleable.DownloadProgerssView;
    public static int[] ImageTextView = com.syrovia.weidacore.R.styleable.ImageTextView;
    public static int[] LabelView = com.syrovia.weidacore.R.styleable.LabelView;
    public static int LabelView_editMode = com.syrovia.weidacore.R.styleable.LabelView_editMode;
    public static int LabelView_rotatePreview = com.syrovia.weidacore.R.styleable.LabelView_rotatePreview;
}
