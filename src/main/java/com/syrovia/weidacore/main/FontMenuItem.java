/*
 * Menu row that shows the cable label's font. A tap opens FontListActivity with fontName and a
 * FontSelectCallback holding this row, so the chosen font reaches the activity's controls and this
 * row's value.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.FontListActivity;

class FontMenuItem extends ValueItem {
    final PrintCableActivity activity;
    final String fontName;

    FontMenuItem(PrintCableActivity activity, Object icon, Object title, Object value,
                 boolean hasEnd, String fontName) {
        super(icon, title, value, hasEnd);
        this.activity = activity;
        this.fontName = fontName;
    }

    @Override
    public void onClick(View view) {
        FontListActivity.start(activity, fontName, true, new FontSelectCallback(this));
    }
}
