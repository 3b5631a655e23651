/*
 * Edits control width through a typed dialog or a grid-snapped offset. After each change it
 * re-binds any table control to its layout helper, so the table layout follows the new width.
 * Typed values are capped at the label's width, raised to each control's minimum width and rounded
 * to two decimals; offsets are floored to the grid.
 */
package editor.property;

import android.view.View;

import app.res.StringResources;
import app.ui.guide.TableLayoutHelper;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;

public class WidthProperty extends FloatPropertyEditor {
    private final CmActivity activity;

    public WidthProperty(CmActivity activity, PropertyContext context) {
        super(context, StringResources.wd_width_prop_name, 0.5f, -999999, 999999f, true);
        this.activity = activity;
    }
    @Override
    public void refresh(int flag) {
        // The base refresh runs first. Table controls are then re-bound on every refresh, not only
        // after an edit.
        super.refresh(flag);
        for (BaseControl baseControl : getControls()) {
            if (baseControl instanceof TableControl) {
                TableControl tableControl = (TableControl) baseControl;
                TableLayoutHelper.getInstance(tableControl).bind(tableControl);
            }
        }
    }

    @Override
    public float getValue() {
        return getControl().getWidthValue();
    }

    @Override
    public void showInputDialog(View button, String value) {
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.wd_width_prop_name),
                ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm),
                value,
                true,
                (s, s2) -> {
                	// 输入值不超过标签宽度，解析失败时取0
                	LabelControl labelControl = (LabelControl) getControl().getDocument();
                    // Any throw inside the try, whether from parsing or from reading the label
                    // width, resets the value to 0. The minimum-width step below can still raise
                    // that 0 for each control.
                    float maxWidth = 0;
                    try {
                    	maxWidth = labelControl.getWidth();
                    	float tempW = FloatConfigValue.parse(s).value;
						maxWidth = tempW > maxWidth ? maxWidth : tempW;
					} catch (Throwable t) {
						t.printStackTrace();
						maxWidth = 0;
					}
                    for (BaseControl mBaseControl : getControls()) {
                        float cWidth = (float) mBaseControl.getMinWidth();
                        // Each control's minimum width can raise the value for that control
                        // only.
                        float controlWidth = maxWidth < cWidth ? cWidth : maxWidth;
                        // Rounds to two decimals by shifting, adding half and flooring: 12.3456
                        // becomes 1234.56 + 0.5 = 1235.06, floor 1235, divided by 100 gives 12.35.
                        controlWidth = ((int)Math.floor(controlWidth * 100f+0.5))/100f;
                        mBaseControl.setWidth(controlWidth);
                        if (mBaseControl instanceof TableControl) {
                            TableControl tableControl = (TableControl) mBaseControl;
                            TableLayoutHelper.getInstance(tableControl).bind(tableControl);
                        }
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }


    @Override
    public void applyOffset(float offset) {
        // 偏移时也需要进行较正
        float effectiveSize = LabelViewSettings.defaultInstance.getEffectiveGridSize();
        for (BaseControl baseControl : getControls()) {
            float width = baseControl.getWidthValue();
            float currentWidth = width + offset;
            // Snaps the shifted width down to a whole number of grid steps. With grid 1.5, width
            // 10 and offset 1, the result is 11 / 1.5 = 7.33, floor 7, so the width becomes 10.5.
            currentWidth = (int) Math.floor((double) currentWidth / effectiveSize) * effectiveSize;
            baseControl.setWidth(currentWidth);
            if (baseControl instanceof TableControl) {
                TableControl tableControl = (TableControl) baseControl;
                TableLayoutHelper.getInstance(tableControl).bind(tableControl);
            }
        }
    }

}
