/*
 * Shows the first FontControl's printed line spacing in millimetres and lets the user type a new
 * one in a dialog. The typed number is stored as the item's value and then written to every
 * FontControl of the owning CustomLineSpaceItem.
 */
package app.editor.fontprops;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

import app.res.StringResources;


class CustomLineSpaceMenu extends ValueItem {
	final CustomLineSpaceItem item;
	final CmActivity activity;

	CustomLineSpaceMenu(CustomLineSpaceItem item, Object key, Object name, Object value, boolean showEndIcon, CmActivity activity) {
		super(key, name, value, showEndIcon);
		this.item = item;
		this.activity = activity;
	}

	@Override
	protected Object getValue() {
		// The displayed text comes from getPrintLineSpace with two decimals plus the mm unit, not
		// from the stored value.
		return FloatConfigValue.doubleToString(this.item.findControl(FontControl.class).getPrintLineSpace(), 2) + " " + ResourceUtils.getString(StringResources.DzLabelEditor_str_mm);
	}

	@Override
	public void onClick(View view) {
		new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_lineSpace_prop_name), ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm), value + "", true, (text, id) -> {
			// Empty or unparseable input falls back to 0.
			float floatValue = 0.0f;
			try {
				if (!TextUtils.isEmpty(text)) {
					floatValue = FloatConfigValue.parse(text).value;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			setValue(floatValue);
			// Reads back the value setValue just stored; the cast needs it to still be the boxed
			// Float passed in.
			floatValue = ((Float)value).floatValue();
			for (BaseControl control : item.getControls()) {
				if (control instanceof FontControl) {
					((FontControl) control).setLineSpaceValue(floatValue);
				}
			}
		}).show(this.activity.getSupportFragmentManager(), "InputDialog");
	}
}
