/*
 * Edits the label width in the editor's property panel. getValue reads the label control's width,
 * the input dialog sets one width on every LabelControl, and applyOffset moves each one's width by
 * a delta.
 */
package app.label.settings;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;

import app.res.StringResources;

import java.util.Iterator;

public class LabelWidthSetting extends FloatPropertyEditor {
    private final CmActivity activity;
    /**
     * Range for typed widths; the same numbers build the dialog's range hint.
     */
    private final int minValue = 5;
    private final int maxValue = 1000;

    /**
     * When false, the dialog starts blank rather than with the current width.
     */
    protected boolean showCurrentValue;

    public LabelWidthSetting(CmActivity activity, PropertyContext holder, boolean show) {
        super(holder, StringResources.DzLabelEditor_label_width);
        this.showCurrentValue = show;
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return this.findControl(LabelControl.class).getWidth();
    }

    @Override
    public void showInputDialog(View sender, final String value) {
        new InputDialog(
                ResourceUtils.getString(StringResources.DzLabelEditor_label_width),
                EditorLength.rangeHint(minValue, maxValue),
                !showCurrentValue ? null : value, false,
                (input, extra) -> {
                    float width;
                    try {
                        FloatConfigValue parsed = FloatConfigValue.parse(input);
                        // Keeps the width inside 5..1000: 0 becomes 5 and 2000 becomes 1000.
                        width = Math.min(Math.max(parsed.value, minValue), maxValue);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // A parse failure uses the default label width from LabelViewSettings,
                        // which skips the clamp.
                        width = LabelViewSettings.defaultInstance.getLabelWidth();
                    }
                    // Stores the width as the editor value first, then applies it to each
                    // LabelControl in the controls.
                    setValue(width);
                    Iterator iterator = getControls().iterator();
                    while(iterator.hasNext()) {
                        BaseControl control = (BaseControl)iterator.next();
                        if (control instanceof LabelControl) {
                            ((LabelControl)control).setLabelWidth(width);
                        }
                    }

                }
        ).show(this.activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float delta) {
        Iterator iterator = this.getControls().iterator();

        while(iterator.hasNext()) {
            BaseControl control = (BaseControl)iterator.next();
            if (control instanceof LabelControl) {
                LabelControl labelControl = (LabelControl)control;
                // Adds delta to each label's own current width without a range check: 60 with a
                // delta of 5 gives 65.
                labelControl.setLabelWidth(labelControl.getWidth() + delta);
            }
        }
    }
}
