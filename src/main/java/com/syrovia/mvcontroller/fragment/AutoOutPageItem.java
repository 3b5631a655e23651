/*
 * Switch row that turns the printer's automatic page feed-out on or off through the detail
 * fragment. When the change reports progress, whether success or not, it re-queries the mode.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

class AutoOutPageItem extends SwitchItem {

    final PrinterDetailFragment fragment;

    AutoOutPageItem(PrinterDetailFragment fragment, Object icon, Object name, boolean checked) {
        super(icon, name, checked);

        this.fragment = fragment;
    }

    @Override
    protected void onCheckedChanged(View view, boolean bChecked, IOSStyleView.OnChangeType changeType) {
        // The switch state goes straight to the controller's resetMode with no inversion. This
        // differs from OpenHintVoiceItem, which sends the opposite value.
        fragment.setAutoOutPage(bChecked, (progress, bExtra) -> {
            fragment.refreshAutoOutPage();
        });
    }
}
