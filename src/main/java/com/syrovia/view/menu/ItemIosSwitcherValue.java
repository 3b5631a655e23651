/*
 * Shows a list row with a name, an optional leading icon, an optional value text and a switch
 * bound to a boolean. Toggling the switch writes itemValue and then calls the onChanged hook with
 * UIClick as the change type. The value text is picked from the objects array by the boolean, and
 * it is hidden when nothing is shown.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSStyleView;

/**
 * IOS风格的ListItem显示
 */
public class ItemIosSwitcherValue extends ItemBase {

    /**
     * 列表项
     */
    public ItemIosSwitcherValue(int name, boolean value) {
        // Uses a null key.
        this(null, name, value);
    }

    /**
     * 列表项
     */
    public ItemIosSwitcherValue(Object key, Object name, boolean value) {
        super(key, name);
        itemValue = value;
    }

    public boolean getValue() {
        return itemValue;
    }

    /**
     * Changes only the stored state; nothing in this class redraws an already bound switch here.
     */
    public void setValue(boolean value) {
        if (itemValue != value) {
            itemValue = value;
        }
    }

    /**
     * Needs at least two entries. Index 0 is shown for false and index 1 for true, so {"Off",
     * "On"} with true shows "On". Fewer entries give null.
     */
    protected Object getShownValue() {
        if (objects != null && objects.length >= 2) {
            return objects[itemValue ? 1 : 0];
        }
        return null;
    }

    /**
     * Empty hook for subclasses. It is called after itemValue is updated, so getValue() inside it
     * returns isChecked.
     */
    protected void onChanged(final View view, final boolean isChecked, final IOSStyleView.OnChangeType type) {

    }

    public boolean itemValue;

    public Object[] objects;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_switchervalue_ios,
                    null);
        }
        final ImageView ivBegin = convertView.findViewById(R.id.listitem_icon_begin);
        final AutoScaleTextView tvName = convertView.findViewById(R.id.listitem_name);
        final TextView tvValue = convertView.findViewById(R.id.listitem_value);
        final SwitchButton btnSwitcher = convertView.findViewById(R.id.listitem_switcher);
        btnSwitcher.setColor(ResourceUtils.getColor(R.color.DZ_BASE_COLOR),
                ResourceUtils.getColor(R.color.MY_BACKGROUND_COLOR));
        btnSwitcher.setEnabled(true);
        // The listener is detached before setChecked and reattached after it, so restoring the
        // stored state on a reused view does not go through this item's listener and onChanged.
        btnSwitcher.setOnCheckedChangeListener(null);
        btnSwitcher.setChecked(getValue());
        btnSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            itemValue = isChecked;
            onChanged(buttonView, isChecked, IOSStyleView.OnChangeType.UIClick);
        });

        if (tvName != null) {
            if (DzView.setViewContent(ivBegin, beginIcon)) {
                ivBegin.setVisibility(View.VISIBLE);
            } else {
                ivBegin.setVisibility(View.GONE);
            }

            DzView.setViewContent(tvName, getShownName());
            // The value view is GONE whenever setViewContent reports that nothing was shown, for
            // example when getShownValue returns null.
            if (DzView.setViewContent(tvValue, getShownValue())) {
                tvValue.setVisibility(View.VISIBLE);
            } else {
                tvValue.setVisibility(View.GONE);
            }
            return convertView;
        }

        return null;
    }
}
