package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.FontListActivity;

class FontItem extends ValueItem {

    final PrintCourseActivity activity;
    final String currentFontName;

    FontItem(PrintCourseActivity activity, Object icon, Object title, Object value, boolean hasEndIcon, String currentFontName) {
        super(icon, title, value, hasEndIcon);
        this.activity = activity;
        this.currentFontName = currentFontName;
    }

    @Override
    public void onClick(View v) {
        // Opens the font list; the chosen font comes back through FontPickCallback.
        FontListActivity.start(activity, currentFontName, true, new FontPickCallback(this));
    }
}
