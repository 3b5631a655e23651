/*
 * Row for the printer's local nickname; tapping it opens a text input. The entered text is shown
 * at once and stored in the app preferences under the printer's device name. A parameter-change
 * code is then posted so the detail list rebuilds and reads the nickname back.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.res5.StringResources;

class NickNameItem extends ValueItem {

    final PrinterDetailFragment fragment;

    NickNameItem(PrinterDetailFragment fragment, Object icon, Object title, Object value, boolean bShownEndIcon) {
        super(icon, title, value, bShownEndIcon);

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.DzCommon_nick_name),
                null, (String) value, false, (text, bExtra) -> {
            try {
                // Empty or null input is stored as an empty string, not removed. rebuildItems then
                // finds a stored value and shows a blank nickname instead of the device name.
                if (StringUtils.isEmpty(text)) text = "";
                setValue(text);
                // The key is the device name, and rebuildItems reads this key with the device name
                // as the default.
                DzApplication.prefs.put(fragment.printerInfo.mDeviceName, text);
                // This parameter change has no printer info, so the handler just rebuilds with the
                // current printerInfo.
                DzPrinterManager.piCurrChanged.sendCode(DzPrinterManager.WhatCurrPrinterParamChanged);
            } catch (Throwable t) {
                // Any failure while storing or posting is only printed. The row text may already
                // show the new name.
                t.printStackTrace();
            }
        });
        dialog.show(fragment.getChildFragmentManager(), "InputDialog");
    }
}
