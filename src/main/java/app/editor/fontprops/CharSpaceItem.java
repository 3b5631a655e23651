/*
 * Edits character spacing for the selected font controls in three ways: a typed value from a
 * dialog, a relative offset, and the current value read from the first FontControl. The dialog
 * path clamps to 0..10 and writes both the menu value and each control. applyOffset moves each
 * control by the same amount from its own spacing.
 */
package app.editor.fontprops;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import app.res.StringResources;
import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;


public class CharSpaceItem extends FloatPropertyEditor {
    private final CmActivity activity;

    public CharSpaceItem(CmActivity host, PropertyContext propertyContext) {
        // 0.5, 0 and 10 go to FloatPropertyEditor; 0 and 10 match the range the dialog hints at
        // and clamps to.
        super(propertyContext, Integer.valueOf(StringResources.DzLabelEditor_charSpace_prop_name), 0.5f, 0.0f, 10.0f);
        this.activity = host;
    }

	@Override
	public float getValue() {
		return findControl(FontControl.class).getCharSpace();
	}

	@Override
	public void showInputDialog(View v, String strValue) {
		new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_charSpace_prop_name), EditorLength.rangeHint(0, 10), strValue, true, (text, id) -> {
			// Empty text, text that FloatConfigValue.parse turns into null, or a parse that throws
			// all leave 0.
			float value = 0;
			try {
				if (!TextUtils.isEmpty(text)) {
					FloatConfigValue floatValue = FloatConfigValue.parse(text);
					if (floatValue != null) {
						// The value is clamped to the 0..10 range, so "15" becomes 10.
						value = floatValue.value;
						if (value < 0) {
							value = 0;
						} else if (value > 10) {
							value = 10;
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// The menu value and every FontControl both get the same clamped value.
			setValue(value);
			for (BaseControl control : getControls()) {
				if (control instanceof FontControl) {
					((FontControl) control).setCharSpace(value);
				}
			}
		}).show(this.activity.getSupportFragmentManager(), "InputDialog");
	}

	@Override
	public void applyOffset(float delta) {
		for (BaseControl control : getControls()) {
			if (control instanceof FontControl) {
				FontControl font = (FontControl) control;
				// Example: spacings 1 and 3 with delta 0.5 become 1.5 and 3.5, so differences
				// between controls are kept.
				font.setCharSpace(font.getCharSpace() + delta);
			}
		}
	}
}
