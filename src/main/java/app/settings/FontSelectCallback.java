/*
 * Receives the result of the font list screen; only a Font.FontInfo is used, and its name is
 * written as the default font. When that setter returns true, the defaults are saved and the font
 * row shows the new name.
 */
package app.settings;

import android.app.Activity;

import com.syrovia.cloud.font.Font;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DzActivity;

// 字体选择回调
class FontSelectCallback extends DzActivity.ActivityCallback {
    final SpecifyFontItem specifyFontItem;

    FontSelectCallback(SpecifyFontItem item) {
        specifyFontItem = item;
    }

    @Override
    public void onOk(Activity activity, Object result) {
        if (result instanceof Font.FontInfo) {
            Font.FontInfo fontInfo = (Font.FontInfo) result;
            String fontName = fontInfo.fontName;
            if (LabelViewSettings.defaultInstance.setFontName(fontName)) {
                specifyFontItem.page.refreshLabel();
                specifyFontItem.setValue(fontName);
            }
        }
    }
}
