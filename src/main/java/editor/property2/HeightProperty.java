/*
 * Edits control height as a float property. The dialog caps the entered value at the label
 * document's height, then gives each selected control the larger of that value and its stored
 * height, rounded to hundredths. applyOffset instead adds a shift and snaps the result down to the
 * grid.
 */
package editor.property2;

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


public class HeightProperty extends FloatPropertyEditor
{
    private final CmActivity activity;

    public HeightProperty(CmActivity activity, PropertyContext context)
    {
        super(context, StringResources.wd_height_prop_name, 0.5F, 0.25F, 99999.0F, true);
        this.activity = activity;
    }

    @Override
    public float getValue()
    {
        return getControl().getHeightValue();
    }

    @Override
    public void showInputDialog(View view, String currentValue)
    {
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.wd_height_prop_name), ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm), currentValue, true, (fieldText, fieldText2) -> {
            LabelControl label = (LabelControl) getControl().getDocument();
            float height;
            try
            {
                height = label.getHeight();
                float parsed = FloatConfigValue.parse(fieldText).value;
                // Input larger than the label's height is ignored in favor of that height: with a
                // 30 label, 45 gives 30 and 20 stays 20. A failed parse falls through to height 0.
                if (!(parsed > height))
                    height = parsed;
            } catch (Throwable e1)
            {
                e1.printStackTrace();
                height = 0.0F;
            }

            float maxHeight = height;

            for (BaseControl control : getControls())
            {
                float storedHeight = control.getStoredHeight();
                float controlHeight = maxHeight;

                if (controlHeight < storedHeight)
                    controlHeight = storedHeight;

                // Rounds half up to two decimals, 12.345 becoming 12.35; the stored height acts as
                // a lower bound, so input 20 on a control storing 25 sets 25.
                controlHeight = (int) Math.floor(controlHeight * 100.0F + 0.5F) / 100.0F;

                control.setHeight(controlHeight);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float shift)
    {
        float gridSize = LabelViewSettings.defaultInstance.getEffectiveGridSize();
        for (BaseControl control : getControls())
        {
            float newHeight = control.getHeightValue() + shift;
            // Snaps down to a multiple of the grid size unless the sum is exactly 0.25, which is
            // exact as a float: with grid 0.5, 3.2 + 0.5 = 3.7 snaps to 3.5.
            if (newHeight != 0.25)
                newHeight = (float) ((int) Math.floor(newHeight / (double) gridSize)) * gridSize;

            control.setHeight(newHeight);
        }
    }
}
