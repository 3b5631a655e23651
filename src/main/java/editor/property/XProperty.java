/*
 * Edits the x position of the selected controls, either from a typed value or by a grid-snapped
 * offset. A typed value is capped at the label's width, rounded to two decimals, and then given to
 * every selected control as the same x.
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

public class XProperty extends FloatPropertyEditor {
    private final CmActivity activity;

    public XProperty(CmActivity activity, PropertyContext context) {
        super(context, StringResources.wd_x_prop_name, 0.5f, -999999, 999999f, true);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return getControl().getX();
    }

    @Override
    public void showInputDialog(View button, String value) {
        InputDialog dialog =  new InputDialog(ResourceUtils.getString(StringResources.wd_x_prop_name),
                ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm),
                value,
                true,
                (s, s2) -> {
                	// 输入值不超过标签宽度，解析失败时取0
                	LabelControl labelControl = (LabelControl) getControl().getDocument();
                    float maxWidth = 0;
                    try {
                    	maxWidth = labelControl.getWidth();
                    	float tempW = FloatConfigValue.parse(s).value;
						// Only an upper bound is applied here, so a negative typed value passes
						// through unchanged.
						maxWidth = tempW > maxWidth ? maxWidth : tempW;
					} catch (Throwable t) {
						t.printStackTrace();
						maxWidth = 0;
					}
                    for (BaseControl mBaseControl : getControls()) {
                        // The rounded result is stored back into the shared variable, so every
                        // control receives the same x.
                        maxWidth = ((int)Math.floor(maxWidth * 100f+0.5))/100f;
                        mBaseControl.setX(maxWidth);
                    }
                });
        dialog.show(activity.getSupportFragmentManager(),"InputDialog");
    }

    @Override
    public void applyOffset(float offset) {
        float effectiveSize = LabelViewSettings.defaultInstance.getEffectiveGridSize();
        for (BaseControl baseControl : getControls()) {
            float x = baseControl.getX();
            float currentWidth = x + offset;
            // The shifted x is floored to a grid multiple: with grid 2, x 5 and offset 2, the
            // result is 7 / 2 = 3.5, floor 3, so x becomes 6.
            currentWidth = (int) Math.floor((double) currentWidth / effectiveSize) * effectiveSize;
            baseControl.setX(currentWidth);
        }
    }

}
