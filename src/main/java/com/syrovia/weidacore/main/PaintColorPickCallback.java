/*
 * Applies a color list chosen on another screen: it parses the returned string into int colors,
 * sets them as the control's draw colors and shows the raw string on the row.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;

import com.syrovia.common.ColorValue;
import com.syrovia.view.DzActivity;

class PaintColorPickCallback extends DzActivity.ActivityCallback {
    final PaintColorItem item;

    PaintColorPickCallback(PaintColorItem item) {
        this.item = item;
    }

    @Override
    public void onOk(Activity activity, Object data) {
        if (data instanceof String) {
            String text = (String) data;
            ColorValue colorValue = ColorValue.parse(text);
            // Non-string results, or text that ColorValue cannot parse, leave the colors and the
            // row unchanged.
            if (colorValue != null) {
                int[] colors = colorValue.values;
                item.activity.labelControl.setDrawColors(colors); // 打印颜色
                item.setValue(text);
            }
        }
    }
}
