/*
 * Holds one mutable public static int, dzview_dialog_call, with a fixed value.
 */
package com.syrovia.view;

/**
 * 对话框相关的资源ID
 */
public abstract class DialogLayoutIds {
	public static int dzview_dialog_call = 0x7f030006;
}
