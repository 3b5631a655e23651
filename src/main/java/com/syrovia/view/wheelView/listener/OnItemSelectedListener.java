/*
 * Single-method callback that receives a wheel item index.
 */
package com.syrovia.view.wheelView.listener;

/**
 * 滚轮选择控件各种监听接口
 */

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
