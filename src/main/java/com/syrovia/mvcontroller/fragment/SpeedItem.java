/*
 * Stepper row for print speed. It works like the darkness row: the stepper value is an index into
 * the printer's supported speeds, and getValueText maps the list entry to a PrintSpeed string.
 * onValueChanged clamps the index, sends the entry minus one through the fragment, and re-queries
 * speed whatever the result.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import java.util.List;

import res.ArrayResources;

class SpeedItem extends StepperItem {
    final PrinterDetailFragment fragment;
    final List speedValues;
    final int minIndex;
    final int maxIndex;

    SpeedItem(PrinterDetailFragment fragment, Object icon, Object title, int index,
              int minValue, int maxValue, boolean bValueClickable, List speedList, int minIndex, int maxIndex) {
        super(icon, title, index, minValue, maxValue, bValueClickable);

        this.fragment = fragment;
        speedValues = speedList;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
    }

    @Override
    protected Object getValueText() {
        String[] speedStringArray = ResourceUtils.getResources().getStringArray(ArrayResources.PrintSpeed);
        // An entry outside the PrintSpeed array shows the string at minIndex, which is 1 when
        // built by rebuildItems.
        int value = (int) speedValues.get(this.value);
        if (value >= 0 && value < speedStringArray.length) {
            return speedStringArray[value];
        } else {
            return speedStringArray[minIndex];
        }
    }

    @Override
    protected void onValueChanged(View view, int oldValue, int newValue) {
        // Clamping to [minIndex, maxIndex] keeps the lookup inside the list. With rebuildItems'
        // values, index 0 is never sent.
        newValue = Math.min(newValue, maxIndex);
        newValue = Math.max(newValue, minIndex);
        newValue = ((Integer) speedValues.get(newValue)).intValue();
        // Unlike DarknessItem, the re-query runs for every progress report, not only on Success.
        fragment.setSpeed(newValue - 1, (progress, bExtra) -> fragment.refreshSpeed());
    }
}
