/*
 * Edits font size through a stepper that moves between preset point sizes, and through a list
 * picker of the same presets. The stepper's integer value is the preset index times 1000, so each
 * step is one preset. A size that matches no preset carries a negative index and lands on a preset
 * at the next step. Every change converts points to millimetres and writes that font height to
 * each FontControl, while refresh feeds the first control's height in points back through
 * setFontSize.
 */
package app.editor.fontprops;

import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.StepperItem;

import app.res.StringResources;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;
import app.storage.GlobalManager2;
import app.storage.Controller;

import java.util.ArrayList;
import java.util.List;

public class FontSizeItem extends ControlMenuItem {
    private FontSizes.FontSize[] fontSizes = FontSizes.createFontSizes();

    public FontSizeItem(PropertyContext propertyContext) {
        super(propertyContext);
        this.menuItem = new FontSizeMenu();
    }

    /**
     * Moves one step from currentValue toward newValue, rounds down to a multiple of delta and
     * clamps the result to minVal..maxVal. Example with delta 1000: 2000 toward 3000 gives 3000,
     * and 2000 toward 1000 gives 1999, truncated to 1000. Equal values give 0.
     */
    private int clampStep(int currentValue, int newValue, int minVal, int maxVal, int delta) {
        int calculatedValue;
        if (currentValue < newValue) {
            calculatedValue = currentValue + delta;
        } else if (currentValue > newValue) {
            calculatedValue = currentValue > 0 ? currentValue - 1 : currentValue - delta;
        } else {
            calculatedValue = 0;
        }
        int targetValue = (calculatedValue / delta) * delta;
        if (targetValue < minVal) {
            targetValue = minVal;
        }
        return targetValue > maxVal ? maxVal : targetValue;
    }

    class FontSizeMenu extends StepperItem {
        protected final EditorLength length = new EditorLength();
        protected int index = 0;

        public FontSizeMenu() {
            // The range is 0 to (presets minus one) times 1000, so 10 presets give 0..9000.
            super(null, Integer.valueOf(StringResources.DzLabelEditor_fontSize_prop_name), 0, 0, Math.round((float) ((FontSizeItem.this.fontSizes.length - 1) * 1000)), false);
        }

		@Override
		protected Object getValueText() {
			if (this.index >= 0) {
				String name = FontSizeItem.this.fontSizes[this.index].toString();
				// Preset labels get a " pt" suffix except when the language code is "zh" or "tc";
				// a non-preset size shows the stored value with one decimal.
				return (StringUtils.equalsNullable(DzApplication.getLanguage().code, "zh") || StringUtils.equalsNullable(DzApplication.getLanguage().code, "tc")) ? name : name + " pt";
			}
			return FloatConfigValue.doubleToString(this.length.value, 1);
		}

		@Override
		protected void onValueChanged(View view, int oldValue, int newValue) {
			int newIndex = FontSizeItem.this.clampStep(oldValue, newValue, 0, (FontSizeItem.this.fontSizes.length - 1) * 1000, 1000) / 1000;
			// From a non-preset index, stepping up lands on (-index)-1 and stepping down on
			// (-index)-2, floored at 0; for example, -3 gives 2 up or 1 down. The clampStep result
			// is only used when the index is a preset.
			if (this.index < 0) {
				if (oldValue < newValue) {
					this.index = (-this.index) - 1;
				} else {
					this.index = (-this.index) - 2;
				}
				if (this.index < 0) {
					this.index = 0;
				}
			} else {
				this.index = newIndex;
			}
			float newSize = FontSizeItem.this.fontSizes[this.index].size;
			setFontSize(newSize);
			float mmValue = FontSizes.ptToMm(newSize);
			for (BaseControl control : FontSizeItem.this.getControls()) {
				if (control instanceof FontControl) {
					((FontControl) control).setFontHeight(mmValue);
				}
			}
		}

		public void setFontSize(float sizeValue) {
			// Only changes larger than the FloatConfigValue.isEqual tolerance reset the index and stepper,
			// which also stops feedback while syncing.
			if (!FloatConfigValue.isEqual(this.length.value, sizeValue, 2)) {
				this.length.value = sizeValue;
				this.index = FontSizes.findIndex(sizeValue);
				// a negative index means the size is not one of the preset sizes
				if (this.index >= 0) {
					// Non-preset sizes still set a stepper position: -1 uses 1000, and -3 uses
					// 2000.
					super.setValue(this.index * 1000);
				} else if (this.index == -1) {
					super.setValue(1000);
				} else {
					super.setValue(((-this.index) - 1) * 1000);
				}
				refreshView();
			}
		}

		@Override
		public void onClick(View view) {
			Controller editorSettings = FontSizeItem.this.getControl().getEditorSettings();
			BaseControl control = FontSizeItem.this.getControl();
			float value = this.length.value;
			// The picker opens only when both the editor settings and the control are available,
			// with the current size's index preselected.
			if (editorSettings != null && control != null) {
				List<NameValueItem> fontSizeItems = new ArrayList<>();
				for (FontSizes.FontSize fontSize : FontSizes.fontSizes) {
					fontSizeItems.add(new NameValueItem.NameValueItemNoEnd(fontSize.getLabel(), fontSize.toMmString()));
				}
				editorSettings.selectColumn(control, StringResources.DzLabelEditor_fontSize_prop_name, fontSizeItems, FontSizes.findIndex(value), new GlobalManager2.SelectListener() {
					@Override
					public void onSelected(Object tag, Object data) {
						IntValue intValue = IntValue.parseValue(data);
						// A null parse or a negative index leaves the size unchanged.
						if (intValue != null && intValue.value >= 0) {
							float selectedSize = FontSizes.fontSizes[intValue.value].size;
							setFontSize(selectedSize);
							float mmValue = FontSizes.ptToMm(selectedSize);
							for (BaseControl control : FontSizeItem.this.getControls()) {
								if (control instanceof FontControl) {
									((FontControl) control).setFontHeight(mmValue);
								}
							}
						}
					}

					@Override
					public void onCancel(Object tag) {
					}
				});
			}
		}
    }

    @Override
    public void refresh(int flag) {
        ((FontSizeMenu) this.menuItem).setFontSize(findControl(FontControl.class).getFontHeightPoints());
    }
}
