package com.syrovia.view.wheelView.interfaces;

/**
 * 滚轮选择控件行数据接口
 */
public interface IPickerViewData {
    /**
     * 用于滚轮选择控件数据展示时实现
     *
     * @return String
     */
    String getPickerViewText();
}
