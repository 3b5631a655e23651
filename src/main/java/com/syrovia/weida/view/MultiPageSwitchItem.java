package com.syrovia.weida.view;

import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

/**
 * Switch row of the print settings: print multi-page copies collated (page by page per copy).
 * The owner reads isSelect in onSelectChanged.
 */
public class MultiPageSwitchItem extends SwitchItem {

    protected boolean isSelect;

    public MultiPageSwitchItem(boolean isSelect) {
        super(R.string.dzp_print_collateCopies, isSelect);
        this.isSelect = isSelect;
    }

    /**
     * Both flags are updated before onSelectChanged, so an override reads the new state.
     */
    @Override
    protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
        checked = isChecked;
        isSelect = isChecked;
        onSelectChanged();
    }

    protected void onSelectChanged() {
    }
}
