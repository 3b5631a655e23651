/*
 * Handles the font list result for one FontNameItem. A FontInfo result sets the control's font by
 * fontName and shows fontNameL in the row, or fontName when fontNameL is empty. Any other result
 * is ignored.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;

import com.syrovia.cloud.font.Font;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;

class FontPickCallback extends DzActivity.ActivityCallback {
    final FontNameItem owner;

    FontPickCallback(FontNameItem item) {
        owner = item;
    }

    @Override
    public void onOk(Activity targetActivity, Object obj) {
        if (obj instanceof Font.FontInfo) {
            Font.FontInfo fontInfo = (Font.FontInfo) obj;
            String fontName = fontInfo.fontName;
            this.owner.textControl.setFontName(fontName);
            String newVal = StringUtils.isEmpty(fontInfo.fontNameL) ? fontName : fontInfo.fontNameL;
            owner.setValue(newVal);
        }
    }
}
