/*
 * Shows a list row with a name, an optional leading icon, a numeric value and minus/plus buttons
 * that step the value by one within [itemMinValue, itemMaxValue]. Each button click changes
 * itemValue directly and reports the old and new values through the onChanged hook, which
 * subclasses override. The value text can also be clickable, reported through onValueClick. The
 * button tints are chosen in initView from the value and bounds at bind time, and the setters call
 * refreshView so that a changed value or bound is redrawn.
 */
package com.syrovia.view.menu;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;

/**
 * IOS风格的ListItem显示
 */
public class ItemIosStepperValue extends ItemBase {
    /**
     * Passes a null key, and turns on value clicks through the five-argument constructor.
     */
    public ItemIosStepperValue(Object name, int value, int minValue, int maxValue) {
        this(null, name, value, minValue, maxValue);
    }

    public ItemIosStepperValue(Object key, Object name, int value, int minValue, int maxValue) {
        this(key, name, value, minValue, maxValue, true);
    }

    /**
     * Stores the bounds as given; the constructor does not clamp value into [minValue, maxValue].
     */
    public ItemIosStepperValue(Object key, Object name, int value, int minValue, int maxValue, boolean supportValueClick) {
        super(key, name);
        itemValue = value;
        itemMinValue = minValue;
        itemMaxValue = maxValue;
        this.supportValueClick = supportValueClick;
    }

    public int getValue() {
        return itemValue;
    }

    /**
     * Redraws only when the value actually changes; like the bound setters, it does not clamp.
     */
    public void setValue(int value) {
        if (itemValue != value) {
            itemValue = value;
            refreshView();
        }
    }

    public void setMinValue(int minValue) {
        if (itemMinValue != minValue) {
            itemMinValue = minValue;
            refreshView();
        }
    }

    public void setMaxValue(int maxValue) {
        if (itemMaxValue != maxValue) {
            itemMaxValue = maxValue;
            refreshView();
        }
    }

    /**
     * Renders the value as a decimal string, for example 7 becomes "7"; initView only shows the
     * result when it is a String.
     */
    protected Object getShownValue() {
        return (itemValue + "");
    }

    /**
     * A return of -1 keeps the name color from the layout; a subclass returns a color int to
     * override it.
     */
    public int getNameColor() {
        return -1;
    }

    /**
     * Called after itemValue already holds newValue, so getValue() inside an override returns the
     * new value; view is the row root.
     */
    protected void onChanged(final View view, final int oldValue, final int newValue) {

    }

    /**
     * Only reached when supportValueClick is true, since only then is a click listener attached to
     * the value text.
     */
    protected void onValueClick(View view) {
    }

    public int itemValue;
    protected int itemMinValue;
    protected int itemMaxValue;
    protected boolean supportValueClick;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_steppervalue_ios,
                    null);
        }
        final ImageView ivBegin = convertView.findViewById(R.id.listitem_icon_begin);
        final AutoScaleTextView tvName = convertView.findViewById(R.id.listitem_name);
        if (getNameColor() != -1) {
            tvName.setTextColor(getNameColor());
        }
        final IOSImageView imgMinus = convertView.findViewById(R.id.img_minus);
        imgMinus.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_min));
        final View root = convertView;
        imgMinus.setOnClickListener(v -> {
            // Stepping stops at the lower bound, for example min 1 and value 1 makes the click a
            // no-op and onChanged is not called.
            if (itemValue <= itemMinValue) return;
            int oldValue = itemValue;
            itemValue = oldValue - 1;
            onChanged(root, oldValue, itemValue);
        });
        final AutoScaleTextView tvValue = convertView.findViewById(R.id.listitem_value);

        // When value clicks are on, the value text uses the base color and reports clicks;
        // otherwise it is shown in gray.
        if (supportValueClick) {
            tvValue.setTextColor(ResourceUtils.getColor(R.color.DZ_BASE_COLOR));
            tvValue.setOnClickListener(v -> {
                onValueClick(tvValue);
            });
        } else {
            tvValue.setTextColor(ResourceUtils.getColor(R.color.DZ_GRAY_COLOR));
        }
        final IOSImageView imgAdd = convertView.findViewById(R.id.img_add);
        imgAdd.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_max));

        imgAdd.setOnClickListener(v -> {
            // Stepping stops at the upper bound, the mirror of the minus check.
            if (itemValue >= itemMaxValue) return;
            int oldValue = itemValue;
            itemValue = oldValue + 1;
            onChanged(root, oldValue, getValue());
        });

        // Nothing is bound and null is returned if the layout has no name view.
        if (tvName != null) {
            final ColorStateList colorGray = ColorStateList.valueOf(ResourceUtils.getColor(R.color.DZ_GRAY_COLOR));
            final ColorStateList colorBase = ColorStateList.valueOf(ResourceUtils.getColor(R.color.DZ_BASE_COLOR));
            // Gray marks a button that is at its bound. For example min 0, max 10, value 0 gives
            // gray minus and base plus; min equal to max equal to value grays both.
            if (itemValue == itemMinValue && itemValue == itemMaxValue) {
                imgMinus.setImageTintList(colorGray);
                imgAdd.setImageTintList(colorGray);
            } else if (itemValue == itemMinValue) {
                imgMinus.setImageTintList(colorGray);
                imgAdd.setImageTintList(colorBase);
            } else if (itemValue == itemMaxValue) {
                imgMinus.setImageTintList(colorBase);
                imgAdd.setImageTintList(colorGray);
            } else {
                imgMinus.setImageTintList(colorBase);
                imgAdd.setImageTintList(colorBase);
            }
            if (DzView.setViewContent(ivBegin, beginIcon)) {
                ivBegin.setVisibility(View.VISIBLE);
            } else {
                ivBegin.setVisibility(View.GONE);
            }

            DzView.setViewContent(tvName, getShownName());
            Object value = getShownValue();
            // A non-String shown value leaves the text view unchanged.
            if (value instanceof String) {
                tvValue.setText((String) value);
            }
            return convertView;
        }

        return null;
    }
}
