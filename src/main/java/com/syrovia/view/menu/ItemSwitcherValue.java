/*
 * A menu row with an on/off switch image, a name, an optional begin icon and an optional label for
 * the current state. The boolean fields itemValue and itemEnabled are the state; setValue and
 * setSwitcherEnabled update them and, when a view is bound, redraw the switch image and the label
 * directly. While the row is attached to a window, a click on the switch toggles the value and
 * then reports it through onChanged. The convenience constructors all funnel into the first one,
 * wrapping int resource ids as Integer objects.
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
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView;

/**
 * 开关选值菜单项
 */
public class ItemSwitcherValue extends ItemBase {

    /**
     * The begin icon and the name are each either a resource id or content, given as Object.
     */
    public ItemSwitcherValue(Object beginIcon, Object shownName, boolean value, boolean enabled) {
        super(beginIcon, shownName);
        itemValue = value;
        itemEnabled = enabled;
    }

    /**
     * Enabled by default, with no begin icon.
     */
    public ItemSwitcherValue(int shownNameID, boolean value) {
        this(null, Integer.valueOf(shownNameID), value, true);
    }

    public ItemSwitcherValue(int shownNameID, boolean value, boolean enabled) {
        this(null, Integer.valueOf(shownNameID), value, enabled);
    }

    public ItemSwitcherValue(CharSequence shownName, boolean value) {
        this(null, shownName, value, true);
    }

    public ItemSwitcherValue(CharSequence shownName, boolean value, boolean enabled) {
        this(null, shownName, value, enabled);
    }

    /**
     * Both ids are boxed, so the base class receives Integer objects instead of text.
     */
    public ItemSwitcherValue(int beginIconID, int shownNameID, boolean value) {
        this(Integer.valueOf(beginIconID), Integer.valueOf(shownNameID), value, true);
    }

    public ItemSwitcherValue(int beginIconID, CharSequence shownName, boolean value) {
        this(Integer.valueOf(beginIconID), shownName, value, true);
    }

    /**
     * 当前开关值
     */
    public boolean itemValue;

    /**
     * 获取当前开关值
     */
    public boolean getValue() {
        return itemValue;
    }

    /**
     * 设置开关值
     */
    public void setValue(boolean value) {
        // A no-op when unchanged; otherwise the switch image and the label are redrawn only if the
        // switch view is currently bound.
        if (itemValue != value) {
            itemValue = value;
            ImageView switch_view = getSwitcherView();
            if (switch_view != null) {
                switch_view.setImageResource(itemValue ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
                TextView value_view = getChild(R.id.listitem_value);
                // The label is refreshed too, because getShownValue depends on itemValue.
                value_view.setVisibility(DzView.setViewContent(value_view, getShownValue()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public ItemSwitcherValue setNameTextColor(int nameTextColor) {
        if (nameTextColor != this.nameTextColor) {
            this.nameTextColor = nameTextColor;
        }
        // refreshView runs even when the color is unchanged; the builder-style return allows
        // chaining after construction.
        refreshView();
        return this;
    }

    /**
     * Holds a color resource id, which initView resolves through ResourceUtils.getColor, so
     * setNameTextColor expects an id rather than a color value.
     */
    private int nameTextColor = R.color.foreground_on_light;

    /**
     * 当前开关是否被使能
     */
    public boolean itemEnabled;

    public boolean isSwitcherEnabled() {
        return itemEnabled;
    }

    /**
     * 设置当前开关是否被使能
     */
    public void setSwitcherEnabled(boolean enabled) {
        if (itemEnabled != enabled) {
            itemEnabled = enabled;
            ImageView switch_view = getSwitcherView();
            if (switch_view != null) {
                switch_view.setEnabled(itemEnabled);
                TextView value_view = getChild(R.id.listitem_value);
                value_view.setVisibility(DzView.setViewContent(value_view, getShownValue()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public IOSImageView getSwitcherView() {
        return getChild(R.id.listitem_switcher);
    }

    /**
     * 开关值显示的内容
     */
    public Object[] valueDescs;

    /**
     * Index 0 is the off text and index 1 the on text; for example, with {"Off", "On"} and
     * itemValue true, the label shows "On".
     */
    protected Object getShownValue() {
        // Fewer than two entries, or a disabled switch, means no label, and the value view
        // collapses.
        if (valueDescs == null || valueDescs.length < 2) {
            return null;
        } else if (!itemEnabled) {
            return null;
        } else {
            return valueDescs[itemValue ? 1 : 0];
        }
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_item_switchervalue, null);
        }

        final ImageView icon_view = (ImageView) convertView.findViewById(R.id.listitem_icon_begin);
        final TextView name_view = (TextView) convertView.findViewById(R.id.listitem_name);
        final TextView value_view = (TextView) convertView.findViewById(R.id.listitem_value);
        final ImageView switch_view = (ImageView) convertView.findViewById(R.id.listitem_switcher);
        if (name_view == null) {
            return null;
        }

        icon_view.setVisibility(DzView.setViewContent(icon_view, beginIcon) ? View.VISIBLE : View.GONE);

        DzView.setViewContent(name_view, getShownName());
        name_view.setTextColor(ResourceUtils.getColor(nameTextColor));
        value_view.setVisibility(DzView.setViewContent(value_view, getShownValue()) ? View.VISIBLE : View.GONE);

        // The image is chosen from itemValue on every bind, because a recycled view may show the
        // other state.
        switch_view.setImageResource(itemValue ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
        switch_view.setEnabled(itemEnabled);

        return convertView;
    }

    @Override
    protected void onAttachedToWindow(View view) {
        super.onAttachedToWindow(view);

        final ImageView switch_view = getSwitcherView();
        if (switch_view != null) {
            switch_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored once the item has no view, and while the switch is
                    // disabled.
                    if (getView() != null && isSwitcherEnabled()) {
                        boolean value = !getValue();
                        ItemSwitcherValue.this.setValue(value);
                        // Reports the value after setValue has stored it, with UIClick as the
                        // change type, so subclasses can tell taps apart.
                        ItemSwitcherValue.this.onChanged(view, value, IOSStyleView.OnChangeType.UIClick);
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow(View view) {
        // Removes the click listener before the base class detaches, so a recycled view does not
        // toggle this item.
        ImageView switch_view = getSwitcherView();
        if (switch_view != null) {
            switch_view.setOnClickListener(null);
        }
        super.onDetachedFromWindow(view);
    }

    /**
     * Hook called after each user toggle; it does nothing by default.
     */
    protected void onChanged(View view, boolean value, IOSStyleView.OnChangeType changeType) {
    }
}
