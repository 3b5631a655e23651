/*
 * Menu item for placing controls on the label: fill the label area, center horizontally or
 * vertically within each control's parent, or move up one grid step. Every action loops over
 * getLabelSetting().getItems(), and refresh has nothing to sync.
 */
package editor.property;

import android.graphics.RectF;

import app.ui.item.PositionItem;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.menu.ItemMode;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.List;

/**
 * 位置菜单项数据
 */
public class PositionAction extends ControlMenuItem {

    public PositionAction(PropertyContext context) {
        super(context);

        menuItem = new PositionItem(null, null) {
            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onFillLabelClick() {
                LabelControl label = (LabelControl) PositionAction.this.getControl().getDocument();
                RectF bounds = label.getBounds();
                // With a tail in LT2RB mirror mode only the upper half is filled, e.g. bounds of
                // height 60 lose 30 from the bottom.
                if (label.hasTail()) {
                    switch (label.getMirrorMode()) {
                        case LT2RB:
                            bounds.bottom -= bounds.height() / 2;
                            break;
                        default:
                            break;
                    }
                }
                // A zero or negative area leaves every control untouched.
                if (bounds.width() > 0 && bounds.height() > 0) {
                    for (BaseControl control : (List<BaseControl>) PositionAction.this.getControl().getLabelSetting().getItems()) {
                        control.setX(bounds.left);
                        control.setY(bounds.top);
                        control.setWidth(bounds.width());
                        control.setHeight(bounds.height());
                    }
                }
            }

            @Override
            public void onCenterHorizontalClick() {
                for (BaseControl control : (List<BaseControl>) PositionAction.this.getControl().getLabelSetting().getItems()) {
                    // e.g. parent center 50 and width 20 give x = 40.
                    control.setX(control.getParent().getBounds().centerX() - control.getWidthValue() / 2);
                }
            }

            @Override
            public void onUpClick() {
                for (BaseControl control : (List<BaseControl>) PositionAction.this.getControl().getLabelSetting().getItems()) {
                    float y = control.getY();
                    float precision = LabelViewSettings.defaultInstance.getEffectiveGridSize();
                    // Equals (floor(y / grid) - 1) * grid; with grid 2, y = 4 and y = 5 both move
                    // to 2.
                    control.setY((float)(Math.floor((y - precision) / precision) * precision));
                }
            }

            @Override
            public void onCenterVerticalClick() {
                for (BaseControl control : (List<BaseControl>) PositionAction.this.getControl().getLabelSetting().getItems()) {
                    // Vertical counterpart, e.g. parent center 30 and height 10 give y = 25.
                    control.setY(control.getParent().getBounds().centerY() - control.getHeightValue() / 2);
                }
            }

        };
    }

    @Override
    public void refresh(int flag) {

    }
}
