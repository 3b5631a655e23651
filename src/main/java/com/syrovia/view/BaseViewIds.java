package com.syrovia.view;

/**
 * View ids, taken from the generated R class.
 */
public abstract class BaseViewIds {
    public static int img_add = com.syrovia.weidacore.R.id.img_add;
    public static int img_minus = com.syrovia.weidacore.R.id.img_minus;
    public static int listitem_icon_begin = com.syrovia.weidacore.R.id.listitem_icon_begin;
    public static int listitem_icon_end = com.syrovia.weidacore.R.id.listitem_icon_end;
    public static int listitem_name = com.syrovia.weidacore.R.id.listitem_name;
    public static int listitem_value = com.syrovia.weidacore.R.id.listitem_value;
}
