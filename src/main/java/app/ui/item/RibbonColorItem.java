/*
 * Shows a ribbon's colors as a strip in a list row, taking the color list from the
 * ConsumableInfo.RibbonColor given at construction. When no ribbon color was given, both getters
 * return null and the strip is given null.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.cloud.consumable.ConsumableInfo;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.view.ColorStripView;

import java.util.List;

public abstract class RibbonColorItem extends ItemBase {
    private final ConsumableInfo.RibbonColor ribbonColor;

    public RibbonColorItem(Object key, Object value, ConsumableInfo.RibbonColor ribbonColor) {
        super(key, value);
        this.ribbonColor = ribbonColor;
    }

    protected int getLayoutId() {
        return Layout2.layout_item_draw_color_value;
    }

    public List getColorHexes() {
        return null == ribbonColor ? null : ribbonColor.getColorHexList();
    }

    public List getColors() {
        return null == ribbonColor ? null : ribbonColor.getColorList();
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        // The strip is refilled on every bind, so a recycled row shows this item's colors rather
        // than the previous item's.
        ColorStripView csv = convertView.findViewById(ViewIds.csv);
        csv.setColorList(getColors());
        return convertView;
    }
}
