/*
 * Height editor for the selected controls, built on FloatPropertyEditor with the height property
 * name. A value typed into the input dialog is capped at the label's height, raised to each
 * control's stored height and rounded to two decimals. applyOffset instead snaps the height to the
 * grid. After any height change, table controls are rebound through TableLayoutHelper so that
 * their layout follows the new size.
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


/**
 * 属性高度菜单项数据
 *
 */
public class HeightPropertyAction extends FloatPropertyEditor {

    private final CmActivity activity;

    public HeightPropertyAction(CmActivity activity, PropertyContext context) {
        super(context, StringResources.wd_height_prop_name, 0.5f, -999999.0f, 999999.0f, true);

        this.activity = activity;
    }

    @Override
    public void refresh(int flag) {
        // Tables are rebound after the base refresh, on every refresh.
        super.refresh(flag);

        for (BaseControl control : getControls()) {
            if (control instanceof TableControl) {
                TableControl table = (TableControl)control;
                TableLayoutHelper.getInstance(table).bind(table);
            }
        }
    }

    @Override
    public float getValue() {
        return getControl().getHeightValue();
    }

    @Override
    public void showInputDialog(View v, String value) {
        new InputDialog(ResourceUtils.getString(StringResources.wd_height_prop_name),
                ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm), value, true,
                (String input, String parameter) -> {
                    // commit into document label, no higher than the label itself
                    LabelControl label = (LabelControl) getControl().getDocument();

                    float height;

                    // The cap is the label's height, e.g. label 30 and input 40 give 30. A parse
                    // failure or a missing label makes the height 0, which the loop below raises
                    // to each control's stored height.
                    try {
                        height = label.getHeight();
                        float inputHeight = FloatConfigValue.parse(input).value;
                        if (!(inputHeight > height)) {
                            height = inputHeight;
                        }
                    } catch (Throwable err) {
                        err.printStackTrace();
                        height = 0;
                    }

                    for (BaseControl control : getControls()) {
                        float low = control.getStoredHeight();
                        // The height never drops below a control's stored height; the raised
                        // value applies to this control only.
                        float controlHeight = height;
                        if (controlHeight < low) {
                            controlHeight = low;
                        }
                        // Rounds half up to two decimals, e.g. 12.346 becomes 12.35 and 12.344
                        // becomes 12.34.
                        controlHeight = ((int)Math.floor(controlHeight * 100.0f + 0.5f)) / 100.0f;
                        control.setHeight(controlHeight);
                        if (control instanceof TableControl) {
                            TableControl table = (TableControl)control;
                            TableLayoutHelper.getInstance(table).bind(table);
                        }
                    }
                })
            .show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float verticalOffset) {
        float precision = LabelViewSettings.defaultInstance.getEffectiveGridSize();
        for (BaseControl control : getControls()) {
            // Adds the offset, then rounds down to a grid multiple, e.g. height 10, offset 1.3 and
            // grid 0.5 give floor(22.6) * 0.5 = 11.
            control.setHeight((int)Math.floor((control.getHeightValue() + verticalOffset) / precision) * precision);
            if (control instanceof TableControl) {
                TableControl table = (TableControl)control;
                TableLayoutHelper.getInstance(table).bind(table);
            }
        }
    }
}
