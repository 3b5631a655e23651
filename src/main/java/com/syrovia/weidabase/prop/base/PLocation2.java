/*
 * Builds the horizontal layout item of the property panel as an ItemLocation2Value whose callbacks
 * move controls along the x axis. Grid steps, edge alignment and centring act on the owner's label
 * setting items. Equal spacing acts on the selection manager's controls, and select-all adds every
 * child of the document to the selection. onPropertyChanged recolours the four alignment buttons
 * from the label setting item count, so their colour follows how many controls there are to work
 * on.
 */
package com.syrovia.weidabase.prop.base;

import com.syrovia.editor.DzCollection;
import app.observe.ItemCollection;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemLocation2Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PLocation2 extends PropertyItem {
    public PLocation2(PropertyGroup owner) {
        super(owner);
        // The view is built with two null arguments, and its behaviour comes from the callbacks
        // overridden below, which reach the owner through PLocation2.this.
        mItemBase = new ItemLocation2Value(null, null) {
            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onLeftViewClick() {
                // Steps every label setting item one grid cell to the left: x is moved back one
                // gap length, divided into cells and floored. With a gap of 2, x=5 gives
                // floor(1.5)*2=2, and x=4 gives floor(1)*2=2, so an item already on the grid moves
                // exactly one cell.
                for (BaseControl control : (List<BaseControl>) PLocation2.this.getOwner().getLabelSetting().getItems()) {
                    float x = control.getX();
                    float gapWidth = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
                    control.setX((float) (Math.floor((x - gapWidth) / gapWidth) * gapWidth));
                }
            }

            @Override
            public void onSelectAllView() {
                // Select-all needs the document root; without one nothing is selected.
                LabelControl rootControl = (LabelControl) PLocation2.this.getOwner().getDocument();
                if (rootControl == null) return;
                // The mode is raised from Single to Multiple before every child of the root is
                // passed to select.
                if (rootControl.getSelectionMode() == SelectionManager.SelectionMode.Single) {
                    rootControl.getSelectionManager().setMode(SelectionManager.SelectionMode.Multiple);
                }
                for (BaseControl control : (List<BaseControl>) rootControl.getChildren2().getItems()) {
                    rootControl.getSelectionManager().select(control);
                }
            }

            @Override
            public void onRightViewClick() {
                // Steps every label setting item one grid cell to the right. With a gap of 2, x=5
                // gives floor(3.5)*2=6, and x=4 gives floor(3)*2=6.
                for (BaseControl control : (List<BaseControl>) PLocation2.this.getOwner().getLabelSetting().getItems()) {
                    float x = control.getX();
                    float gapWidth = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
                    control.setX((float) (Math.floor((x + gapWidth) / gapWidth) * gapWidth));
                }
            }

            @Override
            public void onAlignHorLeftViewClick() {
                // Two passes: the first finds the smallest x, starting from Float.MAX_VALUE so
                // that any real x replaces it, and the second moves every item there. Items at x
                // 3, 7 and 5 all end at 3.
                List<Object> items = PLocation2.this.getOwner().getLabelSetting().getItems();
                float x0 = Float.MAX_VALUE;
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    if (x0 > control.getX()) x0 = control.getX();
                }
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    control.setX(x0);
                }
            }

            @Override
            public void onAlignHorCenterViewClick() {
                // Centres each item in its own parent's bounds, not relative to the other items. A
                // control 20 wide whose parent centres at 100 gets x = 90.
                for (BaseControl control : (List<BaseControl>) PLocation2.this.getOwner().getLabelSetting().getItems()) {
                    control.setX(control.getParent().getBounds().centerX() - control.getLogicalWidth() / 2.0f);
                }
            }

            @Override
            public void onAlignHorRightViewClick() {
                // Finds the largest right edge (x plus logical width), then moves each item so
                // that its right edge lands there. Widths 10 and 30 at x 0 and 5 give a right edge
                // of 35, so they end at x 25 and 5.
                List<Object> items = PLocation2.this.getOwner().getLabelSetting().getItems();
                float maxRight = Float.MIN_VALUE;
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    float right = control.getX() + control.getLogicalWidth();
                    if (maxRight < right) maxRight = right;
                }
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    control.setX(maxRight - control.getLogicalWidth());
                }
            }

            @Override
            public void onAlignHorGapViewClick() {
                // Equal spacing reads the selection manager's controls, not the label setting
                // list. It needs at least three, since with two or fewer there is no middle
                // control to move.
                List<Object> items = PLocation2.this.getOwner().getSelectionManager().getControls().getItems();
                if (items == null || items.size() <= 2) return;
                // Copied into a separate list so that sorting by x leaves the selection's own list
                // in its order.
                List<BaseControl> alist = new ArrayList<>();
                for (BaseControl control : (List<BaseControl>) (List) items) {
                    alist.add(control);
                }
                Collections.sort(alist, (c1, c2) -> Float.compare(c1.getX(), c2.getX()));

                // The first and last controls by x stay fixed; w is the free span from the first
                // control's right edge to the last control's left edge.
                BaseControl control = alist.get(0);
                float x0 = control.getX() + control.getWidthValue();
                float w = alist.get(alist.size() - 1).getX() - x0;
                float widths = 0;
                for (int i = 1; i < alist.size() - 1; ++i) {
                    widths += alist.get(i).getWidthValue();
                }

                // The span minus the middle widths is cut into size-1 equal gaps. Example: first
                // at x 0 and 10 wide, last at x 100, middles 20 and 30 wide gives w=90, widths=50
                // and gap=40/3≈13.33.
                float gap = (w - widths) / (alist.size() - 1);
                // Middle controls are placed in sorted order, each after the previous one's right
                // edge plus the gap. In the example they go to 23.33 and 56.67, which leaves 13.33
                // before x 100.
                for (int i = 1; i < alist.size() - 1; ++i) {
                    control = alist.get(i);
                    BaseControl control0 = alist.get(i - 1);
                    control.setX(control0.getX() + control0.getWidthValue() + gap);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        // Colours follow the label setting item count. None or one gives all four buttons the gray
        // colour. Two gives the three edge buttons dark gray and the gap button gray. Three or
        // more gives all four dark gray, the same minimum of three that onAlignHorGapViewClick
        // checks.
        ItemCollection dzCollection = getOwner().getLabelSetting();
        // With no label setting the button colours are left as they were.
        if (dzCollection == null) return;

        List<Object> items = dzCollection.getItems();
        if (items == null || items.isEmpty()) {
            ((ItemLocation2Value) mItemBase).setAlignHorLeftViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorCenterViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorRightViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorGapViewColor(R.color.DZ_GRAY_COLOR);
            return;
        }

        if (items.size() > 2) {
            ((ItemLocation2Value) mItemBase).setAlignHorLeftViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorCenterViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorRightViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorGapViewColor(R.color.DZ_DARK_GRAY_COLOR);
        } else if (items.size() == 2) {
            ((ItemLocation2Value) mItemBase).setAlignHorLeftViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorCenterViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorRightViewColor(R.color.DZ_DARK_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorGapViewColor(R.color.DZ_GRAY_COLOR);
        } else {
            ((ItemLocation2Value) mItemBase).setAlignHorLeftViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorCenterViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorRightViewColor(R.color.DZ_GRAY_COLOR);
            ((ItemLocation2Value) mItemBase).setAlignHorGapViewColor(R.color.DZ_GRAY_COLOR);
        }
    }
}
