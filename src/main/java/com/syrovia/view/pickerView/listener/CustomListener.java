/*
 * Callback that receives a view so the caller can set up a custom layout.
 */
package com.syrovia.view.pickerView.listener;

import android.view.View;

/**
 * 自定义布局
 */
public interface CustomListener {

    void customLayout(View v);

}
