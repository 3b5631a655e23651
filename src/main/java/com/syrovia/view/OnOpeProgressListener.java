/*
 * Callback contract reporting when a touch-driven progress interaction begins or ends.
 */
package com.syrovia.view;

public interface OnOpeProgressListener
{
    int CommonState_Begin = 1;
    int CommonState_End = 0;

    void onTouchProgress(int newState);
}
