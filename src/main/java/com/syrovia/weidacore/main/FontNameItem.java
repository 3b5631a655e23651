/*
 * A menu row naming the font of one text control. A tap opens the font list with that name
 * preselected, and passes a FontPickCallback that writes the chosen font back to the control and
 * to this row.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.FontListActivity;

class FontNameItem extends ValueItem {
    final PrintAssetActivity activity;
    final String fontName;
    final TextControl textControl;

    FontNameItem(PrintAssetActivity activity, Object key, Object value, Object subtxt, boolean displayArrow, String fontName, TextControl textControl) {
        super(key, value, subtxt, displayArrow);
        this.activity = activity;
        this.fontName = fontName;
        this.textControl = textControl;
    }

    @Override
    public void onClick(View view) {
        FontListActivity.start(this.activity, this.fontName, true, new FontPickCallback(this));
    }
}
