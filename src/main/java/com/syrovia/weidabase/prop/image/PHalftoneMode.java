/*
 * Presents the halftone mode of image controls as a six-position selector. The first entry uses
 * the auto label and the rest are five numbered modes. The selector position is written unchanged
 * as the halftone mode on every selected ImageControl. onPropertyChanged reads the owner's mode
 * back into the selector. The property name carries a (VIP) suffix and is drawn in the orange
 * color.
 */
package com.syrovia.weidabase.prop.image;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PHalftoneMode extends PropertyItem {

    public PHalftoneMode(PropertyGroup owner) {
        super(owner);
        // Order matters here: position n is stored as halftone mode n, so inserting or reordering
        // entries changes the values written to the controls.
        String items = String.format("%s;%s;%s;%s;%s;%s",
                ResourceUtils.getString(R.string.DzLabelEditor_codeShape_auto),
                ResourceUtils.getString(R.string.DzLabelEditor_halftoneMode_1),
                ResourceUtils.getString(R.string.DzLabelEditor_halftoneMode_2),
                ResourceUtils.getString(R.string.DzLabelEditor_halftoneMode_3),
                ResourceUtils.getString(R.string.DzLabelEditor_halftoneMode_4),
                ResourceUtils.getString(R.string.DzLabelEditor_halftoneMode_5)
        );
        mItemBase = new ItemSeparateSValue(
                ResourceUtils.getString(R.string.DzLabelEditor_halftoneMode_prop_name) + "(VIP)",
                3, items) {
            @Override
            public int getNameColor() {
                return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
            }

            @Override
            protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // Re-selecting the current position writes nothing.
                if (oldIndex == newIndex) {
                    return;
                }

                // Controls that are not ImageControls are skipped, so a mixed selection changes
                // only its image controls.
                for (BaseControl c : getControls()) {
                    if (c instanceof ImageControl) {
                        ((ImageControl) c).setHalftoneMode(newIndex);
                    }
                }
            }

            @Override
            protected Object getShownValue() {
                return null;
            }
        };
    }

    @Override
    public void onPropertyChanged(int value) {
        // Negative stored modes are clamped to position 0, the auto entry. So -1 shows as auto,
        // while 4 shows the fourth numbered mode.
        int colorIndex = Math.max(0, getOwner(ImageControl.class).getHalftoneMode());
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(colorIndex);
    }
}
