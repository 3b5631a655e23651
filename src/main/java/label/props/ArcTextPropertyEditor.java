/*
 * Edits the line width of arc-text controls within a range of 0 to 10. The shown value is read
 * from the arc-text control that findControl returns, while the input dialog and applyOffset write
 * to every arc-text control among the edited controls.
 */
package label.props;

import android.view.View;

import app.res.StringResources;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;

import java.util.List;

/**
 * 弧形文本线宽属性
 */
public class ArcTextPropertyEditor extends FloatPropertyEditor {

    private final CmActivity activity;

    public ArcTextPropertyEditor(CmActivity activity, PropertyContext context) {
        this(activity, context, StringResources.DzLabelEditor_lineWidth_prop_name);
    }

    protected ArcTextPropertyEditor(CmActivity activity, PropertyContext context, Object nameRes) {
        // The step is 0.25, with a range of 0 to 10, which matches the clamp in showInputDialog.
        super(context, nameRes, 0.25f, 0, 10);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return findControl(ArcTextControl.class).getLineWidth();
    }

    @Override
    public void showInputDialog(View anchor, String value) {
        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_lineWidth_prop_name), EditorLength.rangeHint(0, 10), value, true, (text, extra) -> {
            // Starting at 0 means unparseable text sets the width to 0. Parsed values are clamped,
            // so 12.5 becomes 10 and -3 becomes 0.
            float lineWidth = 0;
            try {
                lineWidth = FloatConfigValue.parse(text).value;
                if (lineWidth < 0) {
                    lineWidth = 0;
                } else {
                    lineWidth = Math.min(lineWidth, 10f);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The clamped value is stored in the editor and then copied to each arc-text control;
            // other control types are skipped.
            setValue(lineWidth);
            for (BaseControl control : getControls()) {
                if (control instanceof ArcTextControl) {
                    ((ArcTextControl) control).setLineWidth(lineWidth);
                }
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float deltaX) {
        for (BaseControl control : getControls()) {
            offsetArcControl(control, deltaX);
        }
    }

    /**
     * Adds deltaX to the current width without the 0 to 10 clamp that the dialog applies, so
     * repeated offsets can move the width outside that range.
     */
    protected void offsetArcControl(BaseControl control, float deltaX) {
        if (control instanceof ArcTextControl) {
            ArcTextControl arcControl = (ArcTextControl) control;
            arcControl.setLineWidth(arcControl.getLineWidth() + deltaX);
        }
    }
}
