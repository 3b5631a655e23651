/*
 * Display modes that ItemsBuilder passes to items, headers, footers and dividers.
 */
package com.syrovia.view.menu;

/**
 * 列表项的显示模式：直角矩形、圆角矩形（分组首尾圆角）或由列表项自行决定。
 */
public enum ItemMode {
    Rectangle,
    RoundedRectangle,
    Customize
}
