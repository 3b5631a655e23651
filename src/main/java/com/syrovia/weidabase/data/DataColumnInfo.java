/*
 * Holds one spreadsheet column's position, title, binding, image and selection flags, and its new
 * parameter type.
 */
package com.syrovia.weidabase.data;

public class DataColumnInfo {
    public boolean isBonded;    // 标识此列参数是否被某个标签打印元素绑定
    public boolean hasImage;    // 标识此列参数是否在excel中绑定了图片
    public int headerIndex;     // 标识此列在excel中的列索引
    public String headerName;   // 标识此列在excel中的列标题
    public boolean isSelected;  // 标识此列参数是否被选中
    public int newParamType;    // 标识此列的新参数类型

}
