/*
 * Single-method callback that receives a completion result as an untyped Object.
 */
package com.syrovia.cloud;

/**
 * 完成回调接口
 */
public interface OnComplateCallback {
    public void onComplate(Object data);

}
