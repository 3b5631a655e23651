/*
 * Callback with no arguments, called when the time selection changes.
 */
package com.syrovia.view.pickerView.listener;

/**
 * 时间选择监听
 */
public interface ISelectTimeCallback {

    void onTimeSelectChanged();
}
