/*
 * Shows an image control's color mode as a three-option selector and writes the chosen mode to
 * every ImageControl in the selection. Selector positions and ColorMode ordinals differ by one
 * after the first entry. onChanged therefore shifts the position up before indexing
 * ColorMode.values(). onPropertyChanged shifts the owner's ordinal down when it refreshes the
 * selector.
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

public class PColorMode extends PropertyItem {

    public PColorMode(PropertyGroup owner) {
        super(owner);
        String items = ResourceUtils.getString(R.string.DzLabelEditor_label_original) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_colorMode_values_bw) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_colorMode_values_half);
        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_colorMode_prop_name, 0, items) {

            @Override
            protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // Re-selecting the current position writes nothing to the controls.
                if (oldIndex == newIndex) {
                    return;
                }
                // The list skips ColorMode ordinal 1
                if(newIndex>0){
                    // Worked mapping: position 0 stays ordinal 0, position 1 becomes ordinal 2 and
                    // position 2 becomes ordinal 3.
                    newIndex++;
                }
                // Controls of other types in a mixed selection are skipped.
                for (BaseControl c : getControls()) {
                    if (c instanceof ImageControl) {
                        ((ImageControl) c).setColorMode(ImageControl.ColorMode.values()[newIndex]);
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
        // Only the owner ImageControl is read, so a mixed selection shows the owner's mode.
        int colorIndex = getOwner(ImageControl.class).getColorMode().ordinal();
        // This undoes the shift in onChanged: ordinal 3 shows position 2 and ordinal 2 shows
        // position 1. Ordinal 1 has no slot of its own, so it shows position 0 just like ordinal
        // 0.
        if(colorIndex>0){
            colorIndex--;
        }
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(colorIndex);
    }
}
