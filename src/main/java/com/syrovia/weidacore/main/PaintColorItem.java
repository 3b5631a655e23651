/*
 * Print color row that opens the ribbon color list and hands the pick to a PaintColorPickCallback
 * bound to this row.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import app.settings.RibbonColorListActivity;

import com.syrovia.view.menu.ValueItem;

class PaintColorItem extends ValueItem {
    final LabelSettingActivity activity;

    PaintColorItem(LabelSettingActivity activity, Object title, Object value) {
        super(title, value);

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RibbonColorListActivity.start(activity, new PaintColorPickCallback(this));
    }
}
