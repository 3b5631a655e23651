package com.syrovia.weidacore.view;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.view.DzContext;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.weidabase.fragment.CommonTemplateFragment;

import app.group.ui.TemplateDialogListener;

/**
 * Dialog that hosts CommonTemplateFragment (the commonly used labels); opening one closes the
 * dialog, and the opened label becomes the current one.
 */
public class CommonTemplateDialog extends DzDialogFragment {
    private final Context context;

    public CommonTemplateDialog(Context context) {
        this.context = context;
    }

    /**
     * Used when the system recreates the dialog; its restored list is kept.
     */
    public CommonTemplateDialog() {
        this(DzContext.getApplicationContext());
    }

    @Override
    protected int dialogStyle() {
        return DialogStyle.Bottom.getValue();
    }

    @Override
    protected float getWidthRatio() {
        return 0.95f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.7f;
    }

    @Override
    protected Fragment getFragment() {
        return new CommonTemplateFragment(context, GlobalManager.sGlobalManager, this::dismiss,
                new TemplateDialogListener(this));
    }
}
