/*
 * Menu row for the default label height. A tap opens an input dialog, the entry is parsed and
 * clamped to 1–300, and the value is written to the shared settings. When the setter returns true,
 * the page saves the defaults and the row shows the new height.
 */
package app.settings;

import android.text.TextUtils;
import android.view.View;

import app.resources2.StringIds;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

class HeightItem extends ValueItem {
    final LabelParamListPage page;
    /**
     * Height at the time the menu was built; it only prefills the dialog, so later edits on this
     * row do not change what the dialog offers until the menu is rebuilt.
     */
    final float initialHeight;

    HeightItem(LabelParamListPage _page, Object _icon, Object _title, Object _value, boolean bShowIcon, float height) {
        super(_icon, _title, _value, bShowIcon);
        page = _page;
        initialHeight = height;
    }

    @Override
    protected Object getValue() {
        // The stored value goes through EditorLength before display, so setValue can take the raw
        // float from the dialog.
        EditorLength length = new EditorLength(value);
        return length.toNormalMmString();
    }

    @Override
    public void onClick(View v) {
        new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_label_height),
                EditorLength.rangeHint(1, 300), "" + initialHeight, true,
                (result, context) -> {
                    // Empty or unparseable input keeps the current height; nothing is written.
                    float fValue = Float.NaN;
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            FloatConfigValue value = FloatConfigValue.parse(result);
                            if (value != null) {
                                fValue = value.value;
                                // Out-of-range input is clamped, not rejected: 0.5 becomes 1 and
                                // 450 becomes 300.
                                if (fValue < 1) {
                                    fValue = 1;
                                } else if (fValue > 300) {
                                    fValue = 300;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (!Float.isNaN(fValue) && LabelViewSettings.defaultInstance.setLabelHeight(fValue)) {
                        page.refreshLabel();
                        setValue(fValue);
                    }
                }).show(page.listActivity.getSupportFragmentManager(), "InputDialog");
    }
}
