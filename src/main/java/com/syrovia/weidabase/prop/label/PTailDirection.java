/*
 * Lets the user pick the tail direction of the selected labels from four segments. The segment
 * index is used directly as an index into the TailDirection enum, and a refresh selects the owner
 * label's direction by its ordinal.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 尾标方向
 */

public class PTailDirection extends PropertyItem {
    /**
     * The segments are joined with ";" in the order top, bottom, left, right. This order must
     * match the declaration order of TailDirection, because indexes map straight onto its values.
     */
    private String content = ResourceUtils.getString(R.string.DzLabelEditor_tailDirection_values_top) + ";" +
            ResourceUtils.getString(R.string.DzLabelEditor_tailDirection_values_bottom) + ";" +
            ResourceUtils.getString(R.string.DzLabelEditor_tailDirection_values_left) + ";" +
            ResourceUtils.getString(R.string.DzLabelEditor_tailDirection_values_right);

    public PTailDirection(PropertyGroup owner) {
        this(owner, 0);
    }

    /**
     * The index sets the segment selected before the first refresh.
     */
    public PTailDirection(PropertyGroup owner, int index) {
        super(owner);
        this.mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_tailDirection_prop_name, index, content) {
            @Override
            protected void onChanged(View anchor, int itemKey, int newValue, IOSStyleView.OnChangeType changeType) {
                // When itemKey equals newValue, nothing is written to the labels.
                if (itemKey == newValue)
                    return;
                for (BaseControl control : PTailDirection.this.getControls()) {
                    if (control instanceof LabelControl) {
                        LabelControl labelControl = (LabelControl) control;
                        // newValue must lie within the enum's range, which holds while there are
                        // exactly four segments.
                        labelControl.setTailDirection(LabelControl.TailDirection.values()[newValue]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int property) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner(LabelControl.class).getTailDirection().ordinal());
    }
}
