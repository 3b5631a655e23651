/*
 * Callback that receives three option values whenever the wheel selection changes.
 */
package com.syrovia.view.pickerView.listener;

/**
 * 滚轮选项改变的回调监听
 */
public interface OnOptionsSelectChangeListener {

    void onOptionsSelectChanged(int options1, int option2, int options3);
}
