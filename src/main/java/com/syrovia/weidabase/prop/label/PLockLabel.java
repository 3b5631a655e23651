/*
 * Reuses the movement-lock switch under the label-lock caption.
 */
package com.syrovia.weidabase.prop.label;

import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.base.PLockMovement;

/**
 * 属性面板——锁定定位
 */
public class PLockLabel extends PLockMovement {
    public PLockLabel(PropertyGroup owner) {
        super(owner, R.string.DzLabelEditor_lockLabel_prop_name);
    }
}
