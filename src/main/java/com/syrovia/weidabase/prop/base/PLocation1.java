/*
 * Provides a location panel whose buttons move or resize every item of the owner's label setting,
 * not just the selected controls. The top button shifts items up by one gap and snaps them to the
 * gap grid. The center buttons center items in their parent's bounds, and fill makes them cover
 * the label area. onPropertyChanged has nothing to refresh.
 */
package com.syrovia.weidabase.prop.base;

import android.graphics.RectF;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemLocation1Value;

import java.util.List;

public class PLocation1 extends PropertyItem {

    public PLocation1(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemLocation1Value(null, null) {

            @Override
            public ItemMode getItemMode() {
                // Reports Customize mode to the item view.
                return ItemMode.Customize;
            }

            @Override
            public void onTopViewClick() {
                // Walks all items of the label setting rather than getControls, so every item on
                // the label moves, whether or not it is selected.
                for (BaseControl control : (List<BaseControl>) PLocation1.this.getOwner().getLabelSetting().getItems()) {
                    float y = control.getY();
                    final float len = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
                    // Moves up one gap and snaps to the gap grid. With y 7 and gap 2: (7 - 2) / 2
                    // = 2.5, floored to 2, gives y 4.
                    control.setY((float) (Math.floor((y - len) / len) * len));
                }
            }

            @Override
            public void onHorizontalCenterViewClick() {
                for (BaseControl control : (List<BaseControl>) PLocation1.this.getOwner().getLabelSetting().getItems()) {
                    // Centers each item on its own parent's bounds. With parent centerX 50 and
                    // width 20, x becomes 40.
                    control.setX(control.getParent().getBounds().centerX() - control.getLogicalWidth() / 2);
                }
            }

            @Override
            public void onVerticalCenterViewClick() {
                for (BaseControl control : (List<BaseControl>) PLocation1.this.getOwner().getLabelSetting().getItems()) {
                    // Vertical counterpart: parent centerY 30 and height 10 give y 25.
                    control.setY(control.getParent().getBounds().centerY() - control.getLogicalHeight() / 2);
                }
            }

            @Override
            public void onFillViewClick() {
                // Fill uses the same target area as PExpandToLabel: the label bounds, halved
                // downward when there is a tail with LT2RB mirror mode.
                LabelControl labelControl = (LabelControl) PLocation1.this.getOwner().getDocument();
                RectF rect = labelControl.getBounds();
                if (labelControl.hasTail()) {
                    switch (labelControl.getMirrorMode()) {
                        case LT2RB:
                            rect.bottom -= rect.height() / 2;
                            break;
                    }
                }
                // A zero or negative area leaves every item unchanged.
                if (rect.width() <= 0 || rect.height() <= 0) return;

                // Every item on the label setting gets the same position and size, so after a fill
                // all items overlap exactly.
                for (BaseControl control : (List<BaseControl>) PLocation1.this.getOwner().getLabelSetting().getItems()) {
                    control.setX(rect.left);
                    control.setY(rect.top);
                    control.setLogicalWidth(rect.width());
                    control.setSize(rect.height());
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        /* Nothing to do */
    }
}
