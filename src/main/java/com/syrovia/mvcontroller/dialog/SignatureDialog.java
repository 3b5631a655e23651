/*
 * Dialog that hosts a SignatureFragment and hands the drawn signature to a callback when confirm
 * is pressed. The fragment is created once and reused, so the bitmap read on confirm comes from
 * the fragment the user drew on.
 */
package com.syrovia.mvcontroller.dialog;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.syrovia.mvcontroller.fragment.SignatureFragment;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;

public class SignatureDialog extends DzDialogFragment {

    private final SignatureCallback callback;
    private SignatureFragment signatureFragment;

    public SignatureDialog(SignatureCallback callback) {
        this.callback = callback;
    }

    @Override
    protected float getWidthRatio() {
        return 0.9F;
    }

    @Override
    protected float getHeightRatio() {
        return 0.55F;
    }

    @Override
    protected int dialogStyle() {
        return 1;
    }

    @Override
    protected String getConfirmButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_confirm);
    }

    @Override
    protected Fragment getFragment() {
        // Created lazily on first request and kept, because onConfirmClick reads from this same
        // field.
        if(signatureFragment == null)
            signatureFragment = new SignatureFragment();
        return signatureFragment;
    }

    @Override
    protected void onConfirmClick() {
        super.onConfirmClick();
        // The base confirm handling runs first. If no fragment was ever requested or no callback
        // was given, nothing is delivered.
        if(callback != null && signatureFragment != null)
            callback.onSigned(signatureFragment.getSignatureBitmap());
    }

    public interface SignatureCallback {
        void onSigned(Bitmap bitmap);
    }

}
