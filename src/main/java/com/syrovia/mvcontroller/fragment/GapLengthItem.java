/*
 * Row showing the label gap length in millimetres; tapping it opens a text input prefilled with
 * the current length. The entered number is clamped, converted to hundredths of a millimetre and
 * rounded down to a 0.5 mm step. It is then sent through the fragment, and the row's text updates
 * right away while a query refreshes it later.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.res5.StringResources;

class GapLengthItem extends ValueItem {
    final PrinterDetailFragment fragment;
    final double gapLength;

    GapLengthItem(PrinterDetailFragment fragment, Object icon, Object title, Object value, boolean bShownEndIcon, double gapLength) {
        super(icon, title, value, bShownEndIcon);

        this.fragment = fragment;
        this.gapLength = gapLength;
    }

    @Override
    public void onClick(View view) {
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.wdvc_label_gaplength),
                null, FloatConfigValue.doubleToString(gapLength, 2), true, (text, bExtra) -> {
            // Empty input sends nothing and keeps the old value.
            if (StringUtils.isEmpty(text)) return;
            float f = FloatConfigValue.parse(text, 0);//  接受小数传参
            // The gap is limited to 0–30 mm. Text that FloatConfigValue cannot parse uses the
            // default 0 passed here.
            if (f < 0) f = 0;
            if (f > 30) f = 30;
            // Worked example: 2.37 mm becomes 237 hundredths. Integer division then gives 237 / 50
            // * 50 = 200, so 2.00 mm is sent.
            int v = (int) (f * 100);
            v = v / 50 * 50;
            fragment.setGapLength(v, (progress, bExtra2) -> {
                fragment.refreshGapLength();
            });
            // The row shows the rounded value before the printer confirms it, so the text already
            // matches what was sent.
            setValue(FloatConfigValue.doubleToString(v / 100.0, 2) + ResourceUtils.getString(StringResources.str_mm));
        });
        dialog.show(fragment.getChildFragmentManager(), "InputDialog");
    }
}
