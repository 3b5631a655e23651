/*
 * Callback that receives three option values and a view when a wheel selection is confirmed.
 */
package com.syrovia.view.pickerView.listener;

import android.view.View;

/**
 * 滚轮选项确定之后的回调监听
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int option2, int options3, View v);
}
