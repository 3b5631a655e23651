/*
 * Callback that receives the chosen Date and a view when a time is selected.
 */
package com.syrovia.view.pickerView.listener;

import android.view.View;

import java.util.Date;

/**
 * 时间选择的回调
 */

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
