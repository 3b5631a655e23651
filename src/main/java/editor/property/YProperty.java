/*
 * Edits the y position of the selected controls. It works like the x editor but caps typed values
 * at the label's height instead of its width. Unparsable input becomes 0, the value is rounded to
 * two decimals and written to every selected control, and offsets are floored to the grid.
 */
package editor.property;

import android.view.View;

import app.res.StringResources;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;

public class YProperty extends FloatPropertyEditor {

    private final CmActivity activity;

    public YProperty(CmActivity activity, PropertyContext context) {
        super(context, StringResources.wd_y_prop_name, 0.5f, -999999, 999999f, true);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return getControl().getY();
    }

    @Override
    public void showInputDialog(View button, String value) {
        InputDialog dialog =  new InputDialog(ResourceUtils.getString(StringResources.wd_y_prop_name),
                ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm),
                value,
                true,
                (s, s2) -> {
                    // 输入值不超过标签高度，解析失败时取0
                    LabelControl labelControl = (LabelControl) getControl().getDocument();
                    // Holds the label height first, then the typed y capped at that height. The
                    // cap has no lower bound, so negative input stays negative.
                    float maxWidth = 0;
                    try {
                        maxWidth = labelControl.getHeight();
                        float tempW = FloatConfigValue.parse(s).value;
                        maxWidth = tempW > maxWidth ? maxWidth : tempW;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        maxWidth = 0;
                    }
                    for (BaseControl mBaseControl : getControls()) {
                        // For example, a typed 3.14159 becomes 314.159 + 0.5 = 314.659, floor 314,
                        // so 3.14.
                        maxWidth = ((int)Math.floor(maxWidth * 100f+0.5))/100f;
                        mBaseControl.setY(maxWidth);
                    }
                });
        dialog.show(activity.getSupportFragmentManager(),"InputDialog");
    }

    @Override
    public void applyOffset(float offset) {
        float effectiveSize = LabelViewSettings.defaultInstance.getEffectiveGridSize();
        for (BaseControl baseControl : getControls()) {
            float y = baseControl.getY();
            float currentWidth = y + offset;
            // Flooring moves a negative result further from zero: with grid 1, y 0.5 and offset
            // -1, the result is -0.5, floor -1.
            currentWidth = (int) Math.floor((double) currentWidth / effectiveSize) * effectiveSize;
            baseControl.setY(currentWidth);
        }
    }

}
