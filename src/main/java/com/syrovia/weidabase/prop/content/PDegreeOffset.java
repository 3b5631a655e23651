/*
 * Edits the degree offset of the selected content controls within -999 to 999, never zero. The
 * stepper holds the offset multiplied by 1000. The shown value and the value written to controls
 * divide by 1000. Stepper moves pass through getRealValue and typed input is clamped. Both paths
 * turn zero into ±1 and write the result to every ContentControl. onPropertyChanged clamps the
 * control's offset and maps 0 to 1 before scaling it into the stepper.
 */
package com.syrovia.weidabase.prop.content;

import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PDegreeOffset extends PropertyItem {

	public PDegreeOffset(final CmActivity activity, PropertyGroup owner) {
		super(owner);
		// 步进器的值以 1000 为单位
		mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_degreeOffset_prop_name, 1000, -999000, 999000) {
			@Override
			protected Object getShownValue() {
				// For example, 5000 shows as "5".
				return "" + ((Integer) itemValue / 1000);
			}

			@Override
			protected void onValueClick(View v) {
				String hintString = EditorLength.rangeHintWithUnit(-999, 999, "") + "\n" + //
						ResourceUtils.getString(R.string.DzLabelEditor_mean_decreasing_increasing);
				String valueString = "" + getValue() / 1000;

				InputDialog d = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_degreeOffset_prop_name), hintString, valueString, true, new InputDialog.OnDialogStringListener() {
					@Override
					public void onOKClick(String s) {
						// Empty input, or a parse that throws, leaves newValue at 1.
						int newValue = 1;
						if (!DzString.isEmpty(s)) {
							try {
								newValue = DzInteger.parse(s).value;
								// Out-of-range input is clamped: 1500 becomes 999 and -2000
								// becomes -999.
								if (newValue < -999 || newValue > 999) {
									if (newValue > 999) {
										newValue = 999;
									} else {
										newValue = -999;
									}
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						// Since 1 >= 0, a typed 0 always becomes -1, and the stepper is set to
						// -1000 to match.
						if (newValue == 0) {
							newValue = 1 >= newValue ? -1 : 1;
							setValue(newValue * 1000);
						}
						for (BaseControl control : PDegreeOffset.this.getControls()) {
							if (control instanceof ContentControl) {
								((ContentControl) control).setDegreeOffset(newValue);
							}
						}
					}
				});
				d.show(activity.getSupportFragmentManager(), "InputDialog");
			}

			@Override
			protected void onChanged(View v, int oldValue, int newValue) {
				// The raw stepper value is turned into a one-unit step from oldValue, snapped to a
				// multiple of 1000.
				newValue = PDegreeOffset.this.getRealValue(oldValue, newValue, -999000, 999000, 1000);
				// Stepping onto zero jumps past it in the direction of travel. For example, going
				// down from 1000, getRealValue gives 0, which becomes -1000. Going up from -1000
				// gives 1000.
				if (newValue == 0) {
					newValue = oldValue > 0 ? -1000 : 1000;
					setValue(newValue);
				}

				for (BaseControl control : PDegreeOffset.this.getControls()) {
					if (control instanceof ContentControl) {
						((ContentControl) control).setDegreeOffset(newValue / 1000);
					}
				}
			}
		};
	}

	@Override
	public void onPropertyChanged(int prop) {
		int degreeOffset = getOwner(ContentControl.class).getDegreeOffset();

		// Out-of-range stored offsets are clamped for display, and 0 is shown as 1.
		if (degreeOffset > 999) {
			degreeOffset = 999;
		} else if (degreeOffset < -999) {
			degreeOffset = -999;
		} else if (degreeOffset == 0) {
			degreeOffset = 1;
		}

		((ItemIosStepperValue) mItemBase).setValue(degreeOffset * 1000);
	}

	/**
	 * Moving up adds one unit. Moving down from a positive value subtracts 1 and then truncates,
	 * and from zero or below it subtracts one unit. No movement gives 0. Traces: 3000 up gives
	 * 4000, 5000 down gives 4999 and then 4000, and -3000 down gives -4000.
	 */
	private int getRealValue(int oldValue, int newValue, int min, int max, int unit) {
		int value = (oldValue < newValue) ? oldValue + unit //
				: (oldValue > newValue) ? ((oldValue > 0) ? (oldValue - 1) : (oldValue - unit)) //
						: 0;
		// Integer division truncates toward zero, snapping the value to a whole unit.
		value /= unit;
		value *= unit;

		// The result is kept within min and max, whatever the step.
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		return value;
	}

}
