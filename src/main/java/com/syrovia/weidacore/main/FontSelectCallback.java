/*
 * Receives the font chosen in FontListActivity. Only a Font.FontInfo result is used: its fontName
 * goes to each FontControl in the owning activity's contentControls, reached through the stored
 * FontMenuItem, and that row then shows the chosen name.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;

import com.syrovia.cloud.font.Font;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.DzActivity;

/**
 * 选择线缆字体的回调
 */
class FontSelectCallback extends DzActivity.ActivityCallback {
    final FontMenuItem fontMenuItem;

    FontSelectCallback(FontMenuItem fontMenuItem) {
        this.fontMenuItem = fontMenuItem;
    }

    @Override
    public void onOk(Activity activity, Object data) {
        if (data instanceof Font.FontInfo) {
            Font.FontInfo selectedFontInfo = (Font.FontInfo) data;

            String fontName = selectedFontInfo.fontName;

            if (fontMenuItem.activity.contentControls != null && !fontMenuItem.activity.contentControls.isEmpty()) {
                for (Object o : fontMenuItem.activity.contentControls) {
                    if (o instanceof FontControl) {
                        FontControl control = (FontControl) o;
                        control.setFontName(fontName);
                    }
                }
            }
            // The row falls back to fontName when fontNameL is empty, while the controls always
            // get fontName.
            String name = !StringUtils.isEmpty(selectedFontInfo.fontNameL) ? selectedFontInfo.fontNameL : fontName;
            fontMenuItem.setValue(name);
        }
    }
}
