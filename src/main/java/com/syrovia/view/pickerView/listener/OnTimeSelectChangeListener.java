/*
 * Callback that receives the new Date whenever the time selection changes.
 */
package com.syrovia.view.pickerView.listener;

import java.util.Date;

/**
 * 时间选择的回调
 */

public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);
}
