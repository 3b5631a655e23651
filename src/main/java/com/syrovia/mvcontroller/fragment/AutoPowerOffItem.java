/*
 * Row showing the auto power-off time as a label; tapping it opens a wheel picker over the
 * fragment's shared label list. The picked label is turned into minutes by parseMinutes and sent
 * with setAutoPowerOff, then the setting is queried again so the row can be rebuilt from the
 * printer's answer.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.view.dialog.WheelViewDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.res5.StringResources;

class AutoPowerOffItem extends ValueItem {
    final PrinterDetailFragment fragment;
    final String currentLabel;

    AutoPowerOffItem(PrinterDetailFragment fragment, Object icon, Object title, Object value, boolean bShownEndIcon, String currentLabel) {
        super(icon, title, value, bShownEndIcon);

        this.fragment = fragment;
        this.currentLabel = currentLabel;
    }

    @Override
    public void onClick(View view) {
        // rebuildItems builds currentLabel with formatAutoPowerOff, which returns an element of
        // this same list, so the wheel opens on the current setting.
        int mSelectedIndex = PrinterDetailFragment.autoPowerOffLabels.indexOf(currentLabel);
        WheelViewDialog wheelViewDialog = new WheelViewDialog(ResourceUtils.getString(StringResources.wdvc_printer_auto_power_off),
                mSelectedIndex, PrinterDetailFragment.autoPowerOffLabels, (index) -> {
            String selectedLabel = (String) PrinterDetailFragment.autoPowerOffLabels.get(index);
            // For example, a label whose first space-separated token is "2" and which contains the
            // hour word becomes 120; the "none" label becomes 0.
            int value = fragment.parseMinutes(selectedLabel);
            // The value sent is minutes, not a list index.
            fragment.setAutoPowerOff(value, (progress, bExtra) -> {
                fragment.refreshAutoPowerOff();
            });
            // This query is sent at once, without waiting for the set command's progress. A second
            // query follows from the listener.
            fragment.refreshAutoPowerOff();
        });
        wheelViewDialog.show(fragment.getChildFragmentManager(), "WheelViewDialog");
    }
}
