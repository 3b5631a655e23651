/*
 * Activity result callback used when a border is replaced: when the list screen returns a String,
 * that String becomes the fragment label's border image, and any other result type is ignored.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;

import com.syrovia.view.DzActivity;

class BorderResultCallback extends DzActivity.ActivityCallback {
    final EditorFunctionFragment fragment;
    BorderResultCallback(EditorFunctionFragment fagment){
        this.fragment = fagment;
    }

    @Override
    public void onOk(Activity activity, Object ret) {
        super.onOk(activity, ret);
        if (ret instanceof String) {
            fragment.label.setBorderImage((String) ret);
        }
    }
}
