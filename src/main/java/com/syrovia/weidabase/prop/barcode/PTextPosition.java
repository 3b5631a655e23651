/*
 * Lets the user choose where a barcode's text goes with a three-segment control whose segments are
 * hide, top and bottom. A selected segment index is mapped through sTextPositions to a position
 * value and written to the selected barcode controls. onPropertyChanged maps the owner's position
 * back to a segment index.
 */
package com.syrovia.weidabase.prop.barcode;

import android.view.View;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.List;

public class PTextPosition extends PropertyItem {

    public PTextPosition(PropertyGroup owner) {
        // This overload starts with no preselected segment.
        this(owner, null);
    }

    public PTextPosition(PropertyGroup owner, List<Integer> selectedIndex) {
        super(owner);
        // The segment labels are joined with ';' in the order hide, top, bottom. Segment index 0,
        // 1 and 2 therefore line up with sTextPositions[0..2].
        String values = ResourceUtils.getString(R.string.DzLabelEditor_label_hide)
                + ";" + ResourceUtils.getString(R.string.DzLabelEditor_label_barcode_top)
                + ";" + ResourceUtils.getString(R.string.DzLabelEditor_label_barcode_bottom);
        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_label_tex_flagt, 0, values, selectedIndex) {
            @Override
            protected void onChanged(View button, int oldSelectedIndex, int newSelectedIndex, IOSStyleView.OnChangeType changeType) {
                // Choosing the segment that is already selected writes nothing to the controls.
                if (oldSelectedIndex == newSelectedIndex) return;

                // The segment index is translated through sTextPositions, so segment 1 gives
                // position value 1.
                int textPosition = sTextPositions[newSelectedIndex];
                for (BaseControl control : PTextPosition.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setTextPosition(textPosition);
                    }
                }
            }
        };
    }

    // Text position value for each selectable index: hidden, top, bottom
    protected static final int[] sTextPositions = new int[]{0, 1, 2};

    @Override
    public void onPropertyChanged(int what) {
        int textPosition = getOwner(BarcodeControl.class).getTextPosition();
        // Any position value other than 0, 1 or 2 falls back to index 2, so an unexpected value
        // such as 7 shows the bottom segment.
        int index = 2;
        switch (textPosition) {
            case 0:
                index = 0;
                break;

            case 1:
                index = 1;
                break;

            case 2:
                index = 2;
                break;
        }
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(index);
    }
}
