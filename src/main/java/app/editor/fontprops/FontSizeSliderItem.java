/*
 * Drives font size from a 0..100 slider spread evenly over the preset sizes. The chosen preset is
 * converted to millimetres and written as the font height of every FontControl. refresh maps the
 * first control's height in points back to a slider position, but only when it differs from the
 * last stored value beyond the isEqual tolerance.
 */
package app.editor.fontprops;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.view.menu.SeekBarItem;

import app.res.StringResources;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class FontSizeSliderItem extends ControlMenuItem {
    private final FontSizes.FontSize[] fontSizes = FontSizes.createFontSizes();

    public FontSizeSliderItem(PropertyContext context) {
        super(context);
        this.menuItem = new FontSizeSlider();
    }

    @Override
    public void refresh(int flag) {
        ((FontSizeSlider) this.menuItem).setFontSizeValue(findControl(FontControl.class).getFontHeightPoints());
    }

    class FontSizeSlider extends SeekBarItem {
        protected final EditorLength value = new EditorLength();
        protected int index = 0;

        public FontSizeSlider() {
            super(null, Integer.valueOf(StringResources.DzLabelEditor_fontSize_prop_name), 0);
        }

        @Override
        protected void onValueChanged(int newValue) {
            // Example with 20 presets: position 50 gives round(10) = 10, and 100 gives 20, which
            // is clamped to the last index 19.
            int i = Math.round(((float) newValue) / 100.0f * ((float) FontSizeSliderItem.this.fontSizes.length));
            this.index = Math.min(FontSizeSliderItem.this.fontSizes.length - 1, i);
            float fontSizeValue = FontSizes.ptToMm(FontSizeSliderItem.this.fontSizes[this.index].size);
            for (BaseControl control : FontSizeSliderItem.this.getControls()) {
                if (control instanceof FontControl) {
                    ((FontControl) control).setFontHeight(fontSizeValue);
                }
            }
        }

		public void setFontSizeValue(float fontSizePt) {
			if (!FloatConfigValue.isEqual(this.value.value, fontSizePt, 2)) {
				this.value.value = fontSizePt;
				this.index = FontSizes.findIndex(fontSizePt);
				// Reverse mapping: index 10 of 20 gives 50, and the last index is forced to 100 so
				// the slider's end matches the largest preset.
				int position = Math.round(100.0f * (((float) this.index) / ((float) FontSizeSliderItem.this.fontSizes.length)));
				super.setCurrentValue(this.index == FontSizeSliderItem.this.fontSizes.length - 1 ? 100 : position);
				refreshView();
			}
		}
    }
}
