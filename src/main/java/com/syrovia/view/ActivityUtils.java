package com.syrovia.view;

/**
 * 软键盘的显示与隐藏，与DzSoftInput相同。
 */
public class ActivityUtils extends DzSoftInput {
}
