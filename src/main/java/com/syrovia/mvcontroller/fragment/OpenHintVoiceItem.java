/*
 * Switch row for the printer's hint voice. It sends the opposite of the switch state through
 * resetModeDefault and, when progress is reported, re-queries the model.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

class OpenHintVoiceItem extends SwitchItem {
    final PrinterDetailFragment fragment;

    OpenHintVoiceItem(PrinterDetailFragment fragment, Object icon, Object name, boolean checked) {
        super(icon, name, checked);
        this.fragment = fragment;
    }

    @Override
    protected void onCheckedChanged(View view, boolean bChecked, IOSStyleView.OnChangeType changeType) {
        // The inverted value is sent. For example, switching on sends false.
        fragment.setOpenHintVoice(!bChecked, (progress, bExtra) -> {
            fragment.refreshModel();
        });
    }
}
