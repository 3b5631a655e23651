package com.syrovia.weidabase.prop.line;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.view.menu.ItemSeparateImageValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 线形
 */
public class PLineType extends PropertyItem {
    public PLineType(PropertyGroup owner) {
        super(owner);
        // The image order has to follow the LineType enum order, because the picked index is used
        // directly as an ordinal.
        List<Integer> imgs = new ArrayList<>();
        imgs.add(R.drawable.property_line_gary);
        imgs.add(R.drawable.property_dash_line_gary);
        imgs.add(R.drawable.property_left_slash_line);
        imgs.add(R.drawable.property_right_slash_line);

        List<Integer> selectedList = new ArrayList<>();
        selectedList.add(getOwner(LineControl.class).getLineType().ordinal());
        mItemBase = new ItemSeparateImageValue(R.string.DzLabelEditor_lineType_prop_name, imgs, selectedList) {
            @Override
            public void onClick(List<Integer> selectedItem) {
                // An empty or null selection changes nothing, and only the first selected index is
                // used.
                if (selectedItem == null || selectedItem.size() == 0) {
                    return;
                }
                int selectedType = selectedItem.get(0);

                for (BaseControl control : getControls()) {
                    if (control instanceof LineControl) {
                        LineControl lineControl = (LineControl) control;
                        lineControl.setLineType(LineControl.LineType.values()[selectedType]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int type) {
        List<Integer> selectedList = new ArrayList<>();
        selectedList.add(getOwner(LineControl.class).getLineType().ordinal());
        ((ItemSeparateImageValue) mItemBase).setSelectedIndex(selectedList);
    }
}
