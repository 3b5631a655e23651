/*
 * Blank spacer row in a property list: it shows an empty view, ignores taps and has no control
 * value to sync.
 */
package com.syrovia.weidabase.prop.empty;

import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzHelp;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemEmptyView;

/**
 * 空元素
 *
 */
public class PEmpty extends PropertyItem {

    public PEmpty(PropertyGroup owner) {
        super(owner);
        // Height is 36 density-independent units converted to pixels, e.g. 72 px at density 2.
        mItemBase = new ItemEmptyView(null, null, (int) (36 * DzHelp.getDensity(DzApplication.getContext()))) {
            @Override
            public void onClick(View v) {
                // 不支持点击事件
            }
        };
    }

    @Override
    public void onPropertyChanged(int reason) {

    }
}
