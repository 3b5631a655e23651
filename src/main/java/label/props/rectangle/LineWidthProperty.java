/*
 * Edits the line width of rectangle controls as a float property. A confirmed dialog value is
 * parsed, clamped to 0.25 through 10, stored with setValue and written to each RectangleControl.
 * applyOffset sends each selected control through applyDelta, which subclasses can override
 * together with the title passed to the protected constructor.
 */
package label.props.rectangle;

import android.text.TextUtils;
import android.view.View;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;
import app.res.StringResources;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;


public class LineWidthProperty extends FloatPropertyEditor {
    private final CmActivity activity;

    public LineWidthProperty(CmActivity activity, PropertyContext context) {
        // Delegates to the protected constructor with the standard line width title.
        this(activity, context, StringResources.DzLabelEditor_lineWidth_prop_name);
    }

    @Override
    public float getValue() {
        return findControl(RectangleControl.class).getLineWidth();
    }

    @Override
    public void showInputDialog(View anchor, String currentValue) {
        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_lineWidth_prop_name), EditorLength.rangeHintText("0.25", "10"), currentValue, true, (text, secondary) -> {
            // 0.25 is the result when the text is empty, parses to null, or throws.
            float value = 0.25f;
            try {
                if (!TextUtils.isEmpty(text)) {
                    FloatConfigValue ret = FloatConfigValue.parse(text);
                    if (ret != null) {
                        // Clamps into 0.25 through 10: 12 becomes 10, 0.1 becomes 0.25 and 3.5
                        // stays 3.5.
                        value = Math.min(Math.max(ret.value, 0.25f), 10f);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            setValue(value);

            for (BaseControl ctrl : getControls()) {
                if (ctrl instanceof RectangleControl) {
                    ((RectangleControl) ctrl).setLineWidth(value);
                }
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float delta) {
        for (BaseControl ctrl : getControls()) {
            applyDelta(ctrl, delta);
        }
    }

    /**
     * Per-control step for applyOffset; controls that are not rectangles are left unchanged, and
     * the new width is the current width plus delta.
     */
    protected void applyDelta(BaseControl ctrl, float delta) {
        if (ctrl instanceof RectangleControl) {
            RectangleControl control = (RectangleControl) ctrl;
            control.setLineWidth(control.getLineWidth() + delta);
        }
    }

    protected LineWidthProperty(CmActivity activity, PropertyContext context, Object title) {
        // The 0.25 and 10 passed here match the bounds the dialog clamps to.
        super(context, title, 0.25f, 0.25f, 10f);
        this.activity = activity;
    }
}
