/*
 * Copies the AutoScaleTextView styleable array and its attribute indexes from the weidacore R
 * class into static fields, so this package reads them under these names.
 */
package com.syrovia.common;

/**
 * Styleable (custom view attribute) ids, taken from the generated R class.
 */
public abstract class StyleableIds {
    /**
     * The array is the attribute id list for obtainStyledAttributes. The int fields below are
     * indexes into the TypedArray it returns, not resource ids.
     */
    public static int[] AutoScaleTextView = com.syrovia.weidacore.R.styleable.AutoScaleTextView;
    public static int AutoScaleTextView_autoReturn_autoScale = com.syrovia.weidacore.R.styleable.AutoScaleTextView_autoReturn_autoScale;
    public static int AutoScaleTextView_horAlignment_autoScale = com.syrovia.weidacore.R.styleable.AutoScaleTextView_horAlignment_autoScale;
    public static int AutoScaleTextView_minTextSize_autoScale = com.syrovia.weidacore.R.styleable.AutoScaleTextView_minTextSize_autoScale;
    public static int AutoScaleTextView_textColor_autoScale = com.syrovia.weidacore.R.styleable.AutoScaleTextView_textColor_autoScale;
    public static int AutoScaleTextView_verAlignment_autoScale = com.syrovia.weidacore.R.styleable.AutoScaleTextView_verAlignment_autoScale;
}
