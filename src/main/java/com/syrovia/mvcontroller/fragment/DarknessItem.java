/*
 * Stepper row for print darkness. The stepper value is an index into the printer's list of
 * supported darkness levels, not a level itself. getValueText turns that index into a display
 * string from the PrintDarkness array. onValueChanged clamps the index, looks up the level and
 * sends it to the printer through the fragment, re-querying only when the command succeeds.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import java.util.List;

import res.ArrayResources;

class DarknessItem extends StepperItem {
    final PrinterDetailFragment fragment;
    final List darknessValues;
    final int minIndex;
    final int maxIndex;

    DarknessItem(PrinterDetailFragment fragment, Object icon, Object title, int index,
                 int minValue, int maxValue, boolean bValueClickable, List darknessList, int minIndex, int maxIndex) {
        super(icon, title, index, minValue, maxValue, bValueClickable);

        this.fragment = fragment;
        darknessValues = darknessList;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
    }

    @Override
    protected Object getValueText() {
        String[] mDarknessStringArray = ResourceUtils.getResources().getStringArray(ArrayResources.PrintDarkness);
        // The list entry is used as a position in the PrintDarkness string array. An entry outside
        // the array falls back to the string at minIndex, which rebuildItems sets to 1.
        int value = (int) darknessValues.get(this.value);
        if (value >= 0 && value < mDarknessStringArray.length) {
            return mDarknessStringArray[value];
        } else {
            return mDarknessStringArray[minIndex];
        }
    }

    @Override
    protected void onValueChanged(View view, int oldValue, int newValue) {
        // The index is clamped to [minIndex, maxIndex]. With the values rebuildItems passes (1 and
        // size-1), index 0 can never be sent from here.
        newValue = Math.min(newValue, maxIndex);
        newValue = Math.max(newValue, minIndex);
        newValue = ((Integer) darknessValues.get(newValue)).intValue();
        // List entries are the printer's 0-based darkness plus one (see rebuildItems), so one is
        // subtracted before sending. For example, an entry of 3 sends 2.
        fragment.setDarkness(newValue - 1, (progress, bExtra) -> {
            if (progress == IDzPrinter.GeneralProgress.Success) {
                fragment.refreshDarkness();
            }
        });
    }
}
