/*
 * Hides a MyEditTextView's clear icon when run; that view posts it 100 ms after its field loses
 * focus.
 */
package com.syrovia.weidabase.view;

import android.view.View;

class HideClearIconTask implements Runnable {
    /*package*/ final MyEditTextView view;

    HideClearIconTask(MyEditTextView myEditTextView) {
        this.view = myEditTextView;
    }

    @Override
    public void run() {
        view.clearIcon.setVisibility(View.GONE);
    }
}
