/*
 * Toggles multirow printing on the document root rather than on the selected controls. It does
 * nothing when the root is not a LabelControl. The switch, its refresh and the footer tip all read
 * the same root flag, and the tip is shown only while the feature is off.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.Guides;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 标签多排标签打印
 */
public class PMultirowPrinting extends PropertyItem {
    public PMultirowPrinting(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemIosSwitcherValue(R.string.wd_label_setting_multirow_printing, false) {
            @Override
            protected void onChanged(View anchor, boolean checked, IOSStyleView.OnChangeType changeType) {
                // The document, not the owner, carries the flag, so the setting applies to the
                // whole label.
                Guides rootContainer = PMultirowPrinting.this.getOwner().getDocument();
                if (rootContainer instanceof LabelControl) {
                    LabelControl labelControl = (LabelControl) rootContainer;
                    labelControl.setMultirowPrint(checked);
                    // The page range is recomputed right after the flag changes, since multirow
                    // printing alters how pages are laid out.
                    labelControl.invalidatePageRange();
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int property) {
        // The switch is only refreshed when the document is a LabelControl. Otherwise it keeps its
        // previous state.
        Guides rootContainer = getOwner().getDocument();
        if (rootContainer instanceof LabelControl) {
            LabelControl labelControl = (LabelControl) rootContainer;
            ((ItemIosSwitcherValue) mItemBase).setValue(labelControl.isMultirowPrint());
        }
    }

    @Override
    public Object getFooterHint() {
        // Returns the tip string only when multirow printing is off. It returns null when the
        // feature is on or when the document is not a LabelControl.
        Guides rootContainer = getOwner().getDocument();
        if (rootContainer instanceof LabelControl) {
            LabelControl labelControl = (LabelControl) rootContainer;
            if (!labelControl.isMultirowPrint()) {
                return ResourceUtils.getString(R.string.wd_label_setting_multirow_printing_tip);
            }
        }

        return null;
    }
}
