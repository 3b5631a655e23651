/*
 * Builds a CustomLineSpaceMenu for entering a free line spacing in millimetres and refreshes its
 * stored value from the first FontControl.
 */
package app.editor.fontprops;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.ValueItem;

import app.res.StringResources;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class CustomLineSpaceItem extends ControlMenuItem {
	public CustomLineSpaceItem(CmActivity activity, PropertyContext propertyContext) {
		super(propertyContext);
		Object value = findControl(FontControl.class).getLineSpaceValue();
		// The initial value is the numeric line space when the control holds a FloatConfigValue,
		// otherwise 0.
		this.menuItem = new CustomLineSpaceMenu(this, null, StringResources.DzLabelEditor_lineSpace_prop_name,
				value instanceof FloatConfigValue ? ((FloatConfigValue) value).value : 0f, true, activity);
	}

	@Override
	public void refresh(int flag) {
		// The raw line space value is passed on as is, whether it is numeric or not.
		FontControl control = findControl(FontControl.class);
		((ValueItem) this.menuItem).setValue(control.getLineSpaceValue());
	}
}
