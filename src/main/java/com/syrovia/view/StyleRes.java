package com.syrovia.view;

/**
 * Style resource ids, taken from the generated R class.
 */
public abstract class StyleRes {
    /**
     * Non-final, so the values are read when this class loads rather than copied into callers.
     */
    public static int LoadProgressDialog = com.syrovia.weidacore.R.style.LoadProgressDialog;
    public static int loading_dialog = com.syrovia.weidacore.R.style.loading_dialog;
}
