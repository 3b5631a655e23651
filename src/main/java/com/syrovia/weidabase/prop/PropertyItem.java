/*
 * Base for one property row: it binds a widget in mItemBase to a PropertyGroup and forwards owner
 * and control lookups to that group.
 */
package com.syrovia.weidabase.prop;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ItemBase;

import java.util.List;

public abstract class PropertyItem {
    public final PropertyGroup mGroup;

    /**
     * Assigned by subclass constructors; getAdapter hands it to the builder as it is.
     */
    protected ItemBase mItemBase;

    public PropertyItem(PropertyGroup group) {
        mGroup = group;
        // Registration runs before the subclass constructor body, so mItemBase is still null here;
        // the group's adapter must be built only after construction finishes.
        mGroup.addProperty(this);
    }

    public abstract void onPropertyChanged(int flag);

    public BaseControl getOwner() {
        return mGroup.getOwner();
    }

    public <T extends BaseControl> T getOwner(Class<T> clazz) {
        return mGroup.getOwner(clazz);
    }

    public List<BaseControl> getControls() {
        return mGroup.getControls();
    }

    public <T extends BaseControl> List<T> getControls(Class<T> clazz) {
        return mGroup.getControls(clazz);
    }

    public ItemBase getItemBase() {
        return mItemBase;
    }

    /**
     * Null by default; the first item returning non-null supplies the group's footer if the group
     * has none.
     */
    public Object getFooterHint() {
        return null;
    }

}
