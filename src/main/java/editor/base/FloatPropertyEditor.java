package editor.base;

import android.view.View;

import com.syrovia.editor.label.utils.EditorLength;

import app.ui.item.SteppedValueItem;

/**
 * Property row for a float value in millimetres: minus/plus step the value by step, a tap on the
 * value opens the subclass's input dialog.
 */
public abstract class FloatPropertyEditor extends ControlMenuItem {

    public FloatPropertyEditor(PropertyContext context, Object name) {
        // Defaults are a step of 0.5 mm, a minimum of 0 and a maximum of 999999.
        this(context, name, 0.5f, 0.0f);
    }

    public FloatPropertyEditor(PropertyContext context, Object name, float step, float minValue) {
        this(context, name, step, minValue, 999999.0f);
    }

    public FloatPropertyEditor(PropertyContext context, Object name, float step, float minValue, float maxValue) {
        this(context, name, step, minValue, maxValue, true);
    }

    public FloatPropertyEditor(PropertyContext context, Object name, float step, float minValue, float maxValue, boolean valueClickable) {
        super(context);
        // The item starts at 0; the value shown comes from getValue, through getValueSource and
        // refresh.
        menuItem = new SteppedValueItem(null, name, 0.0f, minValue, maxValue, step, valueClickable) {
            @Override
            protected void onStepChange(View view, float oldValue, float newValue) {
                // Passes the difference, not the new value, so every selected control moves by the
                // same amount and keeps its own value. Example: 3.0 to 3.5 adds 0.5 to each.
                applyOffset(newValue - oldValue);
            }

            @Override
            protected Object getValueSource() {
                return EditorLength.formatTwoDecimals(FloatPropertyEditor.this.getValue());
            }

            @Override
            protected void onValueClick(View view) {
                // The dialog opens with the same two-decimal text that is displayed.
                showInputDialog(view, EditorLength.formatTwoDecimals(FloatPropertyEditor.this.getValue()));
            }
        };
    }

    /** The value of the primary control. */
    public abstract float getValue();

    public abstract void showInputDialog(View view, String value);

    /** Adds offset to the value of every selected control. */
    public abstract void applyOffset(float offset);

    public void setValue(float value) {
        ((SteppedValueItem) menuItem).setValue(value);
    }

    @Override
    public void refresh(int flag) {
        setValue(getValue());
    }
}
