/*
 * Row showing the default font name. Tapping opens the font list screen preselected with the
 * current font, and the FontSelectCallback passed along stores the choice and updates this row.
 */
package app.settings;

import android.view.View;

import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.FontListActivity;

// 设定字体
class SpecifyFontItem extends ValueItem {

    final LabelParamListPage page;

    SpecifyFontItem(LabelParamListPage page, Object _icon, Object _title, Object _value, boolean bShowIcon) {
        super(_icon, _title, _value, bShowIcon);
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (null == page.listActivity) {
            return;
        }

        FontListActivity.start(page.listActivity, LabelViewSettings.defaultInstance.getFontName(), true, new FontSelectCallback(this));
    }
}
