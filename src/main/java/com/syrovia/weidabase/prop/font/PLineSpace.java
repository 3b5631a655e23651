/*
 * Line-spacing row for font controls, with preset segments and a custom segment.
 * ItemLineSpaceValue keeps the current setting in itemValue, either a FontControl.LineSpace preset
 * or a FloatConfigValue holding a custom number, and setEditValue maps that onto the selected
 * segment. Picking a preset writes it to every selected FontControl. Picking custom copies the
 * owner's print line space as a numeric value and opens an input dialog whose entry is then
 * clamped and applied.
 */
package com.syrovia.weidabase.prop.font;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzObjectsUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 行间距属性
 *
 */
public class PLineSpace extends PropertyItem {
    private final CmActivity mActivity;

    public PLineSpace(CmActivity activity, PropertyGroup owner) {
        super(owner);
        mActivity = activity;
        mItemBase = new ItemLineSpaceValue(0);
    }

    /**
     * The owner's line-space value may be a preset or a number; setEditValue handles both.
     */
    @Override
    public void onPropertyChanged(int reason) {
        ((ItemLineSpaceValue) mItemBase).setEditValue(getOwner(FontControl.class).getLineSpaceValue());
    }

    /**
     * 不可输入数值类型属性。
     *
     */
    class ItemLineSpaceValue extends ItemSeparateSValue {
        /**
         * Either a LineSpace preset or a FloatConfigValue; onClick opens the dialog only for the
         * latter.
         */
        protected Object itemValue;

        public ItemLineSpaceValue(int selectedIndex) {
            // Segment labels are one semicolon-separated string: three presets followed by the
            // custom entry.
            super(R.string.DzLabelEditor_lineSpace_prop_name, selectedIndex, ResourceUtils.getString(R.string.DzLabelEditor_lineSpace_values_10) + ";" + ResourceUtils.getString(R.string.DzLabelEditor_lineSpace_values_15) + ";" + ResourceUtils.getString(R.string.DzLabelEditor_lineSpace_values_20) + ";" + ResourceUtils.getString(R.string.DzLabelEditor_lineSpace_values_custom));
        }

        public void setEditValue(Object value) {
            // Unchanged values are skipped, so the segment and the view are not refreshed.
            if (!DzObjectsUtils.equals(itemValue, value)) {
                if (value instanceof FontControl.LineSpace) {
                    itemValue = value;
                    int v = ((FontControl.LineSpace) value).ordinal();
                    // Preset ordinal 2 selects segment 1, ordinal 3 selects segment 2, and any
                    // other ordinal selects segment 0.
                    switch (v) {
                        case 2:
                            v = 1;
                            break;

                        case 3:
                            v = 2;
                            break;

                        default:
                            v = 0;
                            break;
                    }
                    setSelectedIndex(v);
                } else {
                    // A numeric spacing is clamped to 0..100 and stored as a FloatConfigValue, which
                    // selects the custom segment.
                    float f = FloatConfigValue.parse(value, 0);
                    if (f < 0)
                        f = 0;
                    else if (f > 100)
                        f = 100;

                    itemValue = new FloatConfigValue(f);
                    setSelectedIndex(FontControl.LineSpace.values().length - 1);
                }

                refreshView();
            }
        }

        @Override
        protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
            // Segments before the last map back to presets, the inverse of setEditValue: segment 1
            // gives ordinal 2, segment 2 gives ordinal 3, and anything else gives ordinal 0.
            if (newIndex < FontControl.LineSpace.values().length - 1) {
                FontControl.LineSpace value;
                switch (newIndex) {
                    case 1:
                        value = FontControl.LineSpace.values()[2];
                        break;

                    case 2:
                        value = FontControl.LineSpace.values()[3];
                        break;

                    default:
                        value = FontControl.LineSpace.values()[0];
                        break;
                }
                for (final BaseControl ctrl : getControls()) {
                    if (ctrl instanceof FontControl) {
                        final FontControl fc = (FontControl) ctrl;
                        fc.setLineSpace(value);
                    }
                }
                // Syncs itemValue and the selected segment with the preset just applied.
                setEditValue(value);
            } else {
                // Switching to custom seeds every FontControl with the owner's current print line
                // space as a numeric value, stores it through setEditValue and then opens the
                // input dialog.
                float v = getOwner(FontControl.class).getPrintLineSpace();
                for (final BaseControl ctrl : getControls()) {
                    if (ctrl instanceof FontControl) {
                        final FontControl fc = (FontControl) ctrl;
                        fc.setLineSpaceValue(v);
                    }
                }
                setEditValue(v);
                onClick(getView());
            }
        }

        public void onClick(View view) {
            // Only a custom numeric setting can be edited by number.
            if (!(itemValue instanceof FloatConfigValue))
                return;
            String value = new EditorLength((FloatConfigValue) itemValue).toSimpleString();
            final InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_lineSpace_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), value, true, (InputDialog.OnDialogStringListener) value1 -> {
                // An empty, unparsable or failing entry becomes 0.
                float f = 0;
                if (!TextUtils.isEmpty(value1)) {
                    try {
                        final FloatConfigValue d = FloatConfigValue.parse(value1);
                        f = d.value;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // setEditValue clamps to 0..100, so the value applied is read back from itemValue,
                // e.g. an entry of 150 is applied as 100.
                setEditValue(f);
                f = ((FloatConfigValue) itemValue).value;

                for (final BaseControl ctrl : getControls()) {
                    if (ctrl instanceof FontControl) {
                        final FontControl fc = (FontControl) ctrl;
                        fc.setLineSpaceValue(f);
                    }
                }
            });
            inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
        }

        @Override
        protected void onAttachedToWindow(View view) {
            super.onAttachedToWindow(view);
            {
                // Tapping the custom segment view, if that view exists, opens the dialog when that
                // segment is already selected; otherwise it selects the segment and runs the
                // custom branch of onChanged.
                View customView = getSeparateView().getSeparateView(FontControl.LineSpace.values().length);
                if (customView != null) {
                    customView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getSelectedIndex() == FontControl.LineSpace.values().length)
                                ItemLineSpaceValue.this.onClick(v);
                            else {
                                setSelectedIndex(FontControl.LineSpace.values().length);
                                onChanged(v, 0, FontControl.LineSpace.values().length, IOSStyleView.OnChangeType.UIClick);
                            }
                        }
                    });
                }
            }
        }
    }

}
