/*
 * Maps a switch to the mirror mode of every selected label. Checked writes LT2RB and unchecked
 * writes None. The switch starts unchecked unless the caller passes true.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 *  属性面板——镜像打印
 */
public class PMirrorMode extends PropertyItem {

    public PMirrorMode(PropertyGroup owner) {
        this(owner, false);
    }

    public PMirrorMode(PropertyGroup owner, boolean check) {
        super(owner);
        this.mItemBase = new ItemIosSwitcherValue(null, R.string.DzLabelEditor_mirrorMode_prop_name, check) {
            @Override
            protected void onChanged(View anchor, boolean checked, IOSStyleView.OnChangeType changeType) {
                // The switch can only produce these two modes.
                LabelControl.MirrorMode mirror = checked ? LabelControl.MirrorMode.LT2RB : LabelControl.MirrorMode.None;
                for (BaseControl control : PMirrorMode.this.getControls()) {
                    if (control instanceof LabelControl) {
                        LabelControl labelControl = (LabelControl) control;
                        labelControl.setMirrorMode(mirror);
                    }
                }
            }
        };
    }

    /**
     * Any mode other than None shows the switch as on, so a label in a different mirrored mode is
     * still displayed as checked.
     */
    @Override
    public void onPropertyChanged(int property) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner(LabelControl.class).getMirrorMode() != LabelControl.MirrorMode.None);
    }
}
