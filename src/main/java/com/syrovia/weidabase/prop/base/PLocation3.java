/*
 * Builds the vertical layout item as an ItemLocation3Value whose callbacks move controls along the
 * y axis. It offers a one-cell grid step to larger y, top, centre and bottom alignment of the
 * owner's label setting items, and equal spacing of the selection manager's controls.
 * onPropertyChanged recolours the four vertical alignment buttons from the label setting item
 * count, with the same thresholds as the horizontal item.
 */
package com.syrovia.weidabase.prop.base;

import com.syrovia.editor.DzCollection;
import app.observe.ItemCollection;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemLocation3Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PLocation3 extends PropertyItem {
    public PLocation3(PropertyGroup owner) {
        super(owner);
        // The view gets two null arguments, and the callbacks below reach the owner through
        // PLocation3.this.
        mItemBase = new ItemLocation3Value(null, null) {
            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onBottomViewClick() {
                // Steps every label setting item one grid cell toward larger y. With a gap of 2,
                // y=5 gives floor(3.5)*2=6, and y=4 gives floor(3)*2=6.
                for (BaseControl control : (List<BaseControl>) PLocation3.this.getOwner().getLabelSetting().getItems()) {
                    float y = control.getY();
                    float gapHeight = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
                    control.setY((float) (Math.floor((y + gapHeight) / gapHeight) * gapHeight));
                }
            }

            @Override
            public void onAlignVerTopViewClick() {
                // The first pass finds the smallest y, and the second moves every item to it, so
                // items at y 8, 2 and 5 all end at 2.
                List<Object> items = PLocation3.this.getOwner().getLabelSetting().getItems();
                float y0 = Float.MAX_VALUE;
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    if (y0 > control.getY()) y0 = control.getY();
                }
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    control.setY(y0);
                }
            }

            @Override
            public void onAlignVerCenterViewClick() {
                // Centres each item vertically in its own parent's bounds. A control 10 high in a
                // parent whose bounds centre at 50 gets y = 45.
                for (BaseControl control : (List<BaseControl>) PLocation3.this.getOwner().getLabelSetting().getItems()) {
                    control.setY(control.getParent().getBounds().centerY() - control.getLogicalHeight() / 2.0f);
                }
            }

            @Override
            public void onAlignVerBottomViewClick() {
                // Finds the largest bottom edge (y plus logical height) and aligns each item's
                // bottom to it. Heights 10 and 40 at y 0 and 5 give a bottom of 45, so they end at
                // y 35 and 5.
                List<Object> items = PLocation3.this.getOwner().getLabelSetting().getItems();
                float maxBottom = Float.MIN_VALUE;
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    float bottom = control.getY() + control.getLogicalHeight();
                    if (maxBottom < bottom) maxBottom = bottom;
                }
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    control.setY(maxBottom - control.getLogicalHeight());
                }
            }

            @Override
            public void onAlignVerGapViewClick() {
                // Needs at least three selected controls; the first and last by y stay fixed and
                // only the middle ones move.
                List<Object> items = PLocation3.this.getOwner().getSelectionManager().getControls().getItems();
                if (items == null || items.size() <= 2) return;
                List<BaseControl> alist = new ArrayList<>();
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    alist.add(control);
                }
                // Sorting a copy by y leaves the selection's own list order untouched.
                Collections.sort(alist, (c1, c2) -> Float.compare(c1.getY(), c2.getY()));

                BaseControl control = alist.get(0);
                float y0 = control.getY() + control.getHeightValue();
                float h = alist.get(alist.size() - 1).getY() - y0;
                float heights = 0;
                for (int i = 1; i < alist.size() - 1; ++i) {
                    heights += alist.get(i).getHeightValue();
                }

                // The free span between the first control's bottom and the last control's top,
                // minus the middle heights, is split into size-1 gaps. First at y 0 and 10 high,
                // last at y 60, one middle 20 high: h=50 and gap=30/2=15, so the middle goes to y
                // 25.
                float gap = (h - heights) / (alist.size() - 1);
                for (int i = 1; i < alist.size() - 1; ++i) {
                    control = alist.get(i);
                    BaseControl control0 = alist.get(i - 1);
                    control.setY(control0.getY() + control0.getHeightValue() + gap);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        // Zero or one item greys all four buttons, two greys only the gap button, and three or
        // more darkens all four; with no label setting nothing is recoloured.
        ItemCollection dzCollection = getOwner().getLabelSetting();
        if (dzCollection == null) return;

        List<Object> items = dzCollection.getItems();
        if (items == null || items.isEmpty()) {
            ((ItemLocation3Value) mItemBase).setAlignVerTopViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerCenterViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerBottomViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerGapViewColor(R.color.DZ_GRAY_COLOR);
            return;
        }

        if (items.size() > 2) {
            ((ItemLocation3Value) mItemBase).setAlignVerTopViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerCenterViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerBottomViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerGapViewColor(R.color.DZ_DARK_GRAY_COLOR);
        } else if (items.size() == 2) {
            ((ItemLocation3Value) mItemBase).setAlignVerTopViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerCenterViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerBottomViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerGapViewColor(R.color.DZ_GRAY_COLOR);
        } else {
            ((ItemLocation3Value) mItemBase).setAlignVerTopViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerCenterViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerBottomViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation3Value) mItemBase).setAlignVerGapViewColor(R.color.DZ_GRAY_COLOR);
        }
    }
}
