/*
 * Collects the property rows for one control or a selection of controls and treats the first
 * control as the owner. Each PropertyItem adds itself here from its constructor. It goes into
 * mAllItems in creation order, and also into mViewItems if it implements PropViewItem. getAdapter
 * turns the items' widgets into a list adapter, optionally wrapped as a titled group.
 * onPropertyChanged passes a change code out to one of the two lists. Items read their owner and
 * controls back through this group.
 */
package com.syrovia.weidabase.prop;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzClass;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class PropertyGroup {
    public final BaseControl mOwner;
    public final List<BaseControl> mControls;
    /**
     * Group header and footer text; getAdapter may fill in the footer.
     */
    public Object mHeaderHint, mFooterHint;

    public final List<PropertyItem> mAllItems = new ArrayList<>();
    public final List<PropertyItem> mViewItems = new ArrayList<>();

    public PropertyGroup(BaseControl control) {
        this(getList(control), null, null);
    }

    public PropertyGroup(BaseControl control, Object headerHint) {
        this(getList(control), headerHint, null);
    }

    public PropertyGroup(BaseControl control, Object headerHint, Object footerHint) {
        this(getList(control), headerHint, footerHint);
    }

    public PropertyGroup(List<BaseControl> controls) {
        this(controls, null, null);
    }

    public PropertyGroup(List<BaseControl> controls, Object headerHint) {
        this(controls, headerHint, null);
    }

    public PropertyGroup(List<BaseControl> controls, Object headerHint, Object footerHint) {
        // A null or empty list has no owner, so construction fails with InvalidParameterException.
        if (controls == null || controls.size() <= 0) {
            throw new InvalidParameterException();
        }

        mOwner = controls.get(0);
        mControls = controls;

        mHeaderHint = headerHint;
        mFooterHint = footerHint;
    }

    protected static List<BaseControl> getList(BaseControl control) {
        // Wraps a single control in a new, mutable list.
        List<BaseControl> list = new ArrayList<>();

        list.add(control);

        return list;
    }

    public void addProperty(PropertyItem propertyItem) {
        mAllItems.add(propertyItem);

        if (propertyItem instanceof PropViewItem) {
            mViewItems.add(propertyItem);
        }
    }

    public ItemsAdapter getAdapter() {
        return getAdapter(false);
    }

    public ItemsAdapter getAdapter(boolean groupView) {
        ItemsBuilder builder = new ItemsBuilder();

        if (groupView) {
            builder.beginGroup(mHeaderHint);
        }

        for (PropertyItem item : mAllItems) {
            builder.add(item.getItemBase());
            // The first non-null item footer hint is saved in the field, so it persists across
            // later calls, even ones where groupView is false.
            if (mFooterHint == null) {
                mFooterHint = item.getFooterHint();
            }
        }

        if (groupView) {
            builder.endGroup(mFooterHint);
        }

        return builder.getAdapter();
    }

    /**
     * Masks the code with 0x1023: a result of 1 notifies only mViewItems, 0 notifies nobody, and
     * any other result notifies every item; for example 0x21 masks to 0x21 and reaches all items,
     * while 0x4 masks to 0 and is dropped.
     */
    public void onPropertyChanged(int property) {
        // a change of part 1 alone only concerns the view items
        switch (property & 0x1023) {
            case 1:
                for (PropertyItem item : mViewItems) {
                    item.onPropertyChanged(property);
                }

                break;

            case 0:
                break;

            default:
                for (PropertyItem item : mAllItems) {
                    item.onPropertyChanged(property);
                }

                break;
        }
    }

    public BaseControl getOwner() {
        return mOwner;
    }

    public <T extends BaseControl> T getOwner(Class<T> clazz) {
        // Checks the owner first, then each control in list order, and returns the first that
        // DzClass.isSubclassOf accepts for clazz, or null.
        if (mOwner != null && DzClass.isSubclassOf(mOwner.getClass(), clazz)) {
            return (T) mOwner;
        }

        if (mControls != null) {
            for (BaseControl control : mControls) {
                if (control != null && DzClass.isSubclassOf(control.getClass(), clazz)) {
                    return (T) control;
                }
            }
        }

        return null;
    }

    public List<BaseControl> getControls() {
        return mControls;
    }

    public <T extends BaseControl> List<T> getControls(Class<T> clazz) {
        return DzArrayList.filterByClass(mControls, clazz);
    }

}
