/*
 * Wraps a single list of floats; values stays null until assigned.
 */
package com.syrovia.weidabase.data;

import java.util.List;

public class TableSettingInfo {
    public List<Float> values;  // 行列高度宽度的集合
}
