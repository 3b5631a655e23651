/*
 * Builds a list row of four position buttons and hands each tap to an abstract callback that a
 * subclass implements. The layout is inflated only when no recycled view is given. The listeners
 * are rebound on every initView call, so a reused row always calls the item it currently shows.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ImageView;

import app.res.ViewIds;

import com.syrovia.view.menu.ItemBase;

/**
 * Row with the position buttons: top, centre horizontally, centre vertically and fill the label.
 * Subclasses supply what each button does.
 */
public abstract class PositionItem extends ItemBase {
    protected PositionItem(Object key, Object value) {
        super(key, value);
    }

    /**
     * A replacement layout must keep location_top as a RelativeLayout and the other three ids as
     * ImageViews. initView casts to exactly those types before attaching listeners, so any other
     * view type throws ClassCastException.
     */
    protected int getLayoutId() {
        return com.syrovia.weidabase.R.layout.layout_item_location1;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes in the XML are not
            // applied here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        ((RelativeLayout) convertView.findViewById(ViewIds.location_top)).setOnClickListener(v -> onUpClick());
        ((ImageView) convertView.findViewById(ViewIds.location_horizontal_center)).setOnClickListener(v -> onCenterHorizontalClick());
        ((ImageView) convertView.findViewById(ViewIds.location_vertical_center)).setOnClickListener(v -> onCenterVerticalClick());
        ((ImageView) convertView.findViewById(ViewIds.location_fill)).setOnClickListener(v -> onFillLabelClick());
        return convertView;
    }

    public abstract void onUpClick();

    public abstract void onCenterHorizontalClick();

    public abstract void onCenterVerticalClick();

    public abstract void onFillLabelClick();
}
