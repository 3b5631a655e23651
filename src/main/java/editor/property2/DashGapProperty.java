/*
 * Edits the dash gap of selected line controls as a float property. The current value is read from
 * the LineControl that findControl returns. A dialog parses and clamps the entered value and sets
 * it on every selected LineControl, and applyOffset shifts each line's own gap.
 */
package editor.property2;

import android.text.TextUtils;
import android.view.View;

import app.res.StringResources;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;


public class DashGapProperty extends FloatPropertyEditor
{
    private final CmActivity activity;

    public DashGapProperty(CmActivity activity, PropertyContext context)
    {
        super(context, StringResources.DzLabelEditor_dashGap_prop_name, 0.5F, 0.25F, 10.0F);
        this.activity = activity;
    }

    @Override
    public float getValue()
    {
        return findControl(LineControl.class).getDashGap();
    }

    @Override
    public void showInputDialog(View view, String currentValue)
    {
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dashGap_prop_name), EditorLength.rangeHintText("0.25", "10"), currentValue, true, (fieldText, fieldText2) -> {
            float dashGap;
            try
            {
                if (!TextUtils.isEmpty(fieldText))
                {
                    FloatConfigValue fcv = FloatConfigValue.parse(fieldText);
                    // Empty text, a null parse result or any exception all give 0.25; otherwise
                    // the value is clamped to the 0.25 to 10 range, so 15 becomes 10 and 0.1
                    // becomes 0.25.
                    dashGap = fcv == null ? 0.25F : Math.min(Math.max(fcv.value, 0.25F), 10.0F);
                } else
                    dashGap = 0.25F;
            } catch (Throwable e)
            {
                e.printStackTrace();
                dashGap = 0.25F;
            }

            setValue(dashGap);

            // Controls in the selection that are not LineControl are skipped, so mixed selections
            // only change their lines.
            for (BaseControl control : getControls())
                if (control instanceof LineControl)
                    ((LineControl) control).setDashGap(dashGap);
        });
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float shift)
    {
        for (BaseControl control : getControls())
            if (control instanceof LineControl)
            {
                LineControl line = (LineControl) control;
                // Each line keeps its own base value, so lines with different gaps keep their
                // difference; no range check is done in this method.
                line.setDashGap(line.getDashGap() + shift);
            }
    }
}
