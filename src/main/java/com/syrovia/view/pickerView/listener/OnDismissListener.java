package com.syrovia.view.pickerView.listener;

/**
 * Notified when a picker is dismissed, with the object that handled it.
 */
public interface OnDismissListener {
    /**
     * 消失时回调
     *
     * @param o dismiss事件被响应的对象
     */
    void onDismiss(Object o);
}
