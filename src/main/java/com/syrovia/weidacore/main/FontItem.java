/*
 * Menu row showing the label's font name; a tap opens FontListActivity on the current font, and
 * FontPickCallback receives the chosen entry. The callback writes the picked font name into every
 * FontControl among the activity's content controls and then updates this row's shown value, so
 * all cells share one font.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.FontListActivity;

import android.app.Activity;
import com.syrovia.cloud.font.Font;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.DzActivity;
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
        FontListActivity.start(activity, currentFontName, true, new FontPickCallback(this));
    }

    /**
     * FontListActivity 的字体选择回调
     *
     */
    static class FontPickCallback extends DzActivity.ActivityCallback {
        /**
         * The row whose activity and value the callback updates.
         */
        final FontItem fontItem;

        FontPickCallback(FontItem fontItem) {
            this.fontItem = fontItem;
        }

        @Override
        public void onOk(Activity activity, Object data) {
            // Results that are not a Font.FontInfo change neither the cells nor the row.
            if (data instanceof Font.FontInfo) {
                String fontName = ((Font.FontInfo) data).fontName;
                // contentControls may still be null before the label is loaded; then only the row
                // value changes.
                if (fontItem.activity.contentControls != null && !fontItem.activity.contentControls.isEmpty()) {
                    for (ContentControl contentControl : fontItem.activity.contentControls) {
                        if (contentControl instanceof FontControl) {
                            ((FontControl) contentControl).setFontName(fontName);
                        }
                    }
                }
                fontItem.setValue(fontName);
            }
        }
    }
}
