package com.syrovia.view;

/**
 * Color resource ids, taken from the generated R class.
 */
public abstract class BaseColors {
    public static int DZ_BASE_COLOR = com.syrovia.weidacore.R.color.DZ_BASE_COLOR;
    public static int DZ_GRAY_COLOR = com.syrovia.weidacore.R.color.DZ_GRAY_COLOR;
    public static int iOS_listValueColor = com.syrovia.weidacore.R.color.iOS_listValueColor;
}
