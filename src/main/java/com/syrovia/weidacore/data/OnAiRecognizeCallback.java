/*
 * Single-method callback that receives recognized content as one string.
 */
package com.syrovia.weidacore.data;

public interface OnAiRecognizeCallback {
    void onRecognize(String content);
}
