/*
 * Seek-bar variant of the font-size row. The bar spans the FontPoundList table, and each drag
 * picks the nearest table entry and sets its size, converted from points to millimetres, as the
 * font height of every selected FontControl. onPropertyChanged moves the bar to the owner's
 * current point height.
 */
package com.syrovia.weidabase.prop.font;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontPoundList;
import com.syrovia.view.menu.ItemSeekBarValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 磅值高度
 *
 */
public class PFontHeightSeekBar extends PropertyItem {
    private final FontPoundList.FontPoundDesc[] fontPoundDescs = FontPoundList.getFontPoundDescs();

    public PFontHeightSeekBar(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemFontPoundValue();
    }

    @Override
    public void onPropertyChanged(int reason) {
        ((ItemFontPoundValue) mItemBase).setValue(getOwner(FontControl.class).getFontHeightPoints());
    }

    /**
     * 可输入数值类型属性
     *
     */
    class ItemFontPoundValue extends ItemSeekBarValue {
        protected final EditorLength mLength = new EditorLength();

        protected int mActualIndex = 0;

        public ItemFontPoundValue() {
            super(null, R.string.DzLabelEditor_fontSize_prop_name, 0);

        }

        public void setValue(float value) {
            if (!FloatConfigValue.isEqual(mLength.value, value, 2)) {
                mLength.value = value;
                mActualIndex = FontPoundList.getMatchedIndex(value);
                // Progress is the index's share of the table in percent, e.g. index 10 of 20
                // entries gives 50; the last entry is forced to 100 because index/length never
                // reaches 1.
                float v = (float) mActualIndex / fontPoundDescs.length * 100;

                super.setProgress(Math.round(mActualIndex == fontPoundDescs.length - 1 ? 100 : v));

                refreshView();
            }
        }

        @Override
        protected void onProgressChange(float percent) {
            // percent is scaled by the table length and rounded, e.g. 0.5 with 20 entries gives
            // 10; a full bar would give 20, so the result is capped at the last index.
            int v = Math.round(percent * fontPoundDescs.length);
            v = Math.min(fontPoundDescs.length - 1, v);
            mActualIndex = v;
            float value = fontPoundDescs[v].mPound;
            // 磅值转毫米
            float f = FontPoundList.Pound2MM(value);

            for (final BaseControl ctrl : getControls()) {
                if (ctrl instanceof FontControl) {
                    final FontControl fc = (FontControl) ctrl;
                    fc.setFontHeight(f);
                }
            }
        }

    }

}
