/*
 * Builds a vertical-location menu item whose handlers move the selected label controls along the y
 * axis. The handlers snap controls down to the next grid line, align top or bottom edges, center
 * each control in its parent, and spread controls evenly. Each handler reads the current selection
 * when it is clicked and writes the new y values straight onto the controls, so nothing is cached
 * between clicks. refresh recolors the top, bottom, vertical-center and vertical-gap buttons based
 * on the size of the selection list that most handlers use.
 */
package editor.property;

import app.observe.ItemCollection;
import app.res.ColorResources;
import app.ui.item.VerticalLocationItem;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.menu.ItemMode;

import java.util.ArrayList;
import java.util.List;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class AlignMenuProperty extends ControlMenuItem {

    public AlignMenuProperty(PropertyContext context) {
        super(context);
        menuItem = new VerticalLocationItem(null,null){

            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onBottomClick() {
                // 将y值移动到下一条网格线
                List<BaseControl> selectedControlList = AlignMenuProperty.this.getControl().getLabelSetting().getItems();
                for (BaseControl baseControl : selectedControlList) {
                    float y = baseControl.getY();
                    float gridSize = LabelViewSettings.defaultInstance.getEffectiveGridSize();
                    // Adding one grid step and then flooring to a grid multiple moves the control
                    // down to the next line. With grid 2, y 3 becomes 5 / 2 = 2.5, floor 2, times
                    // 2 = 4; y 4, already on a line, becomes 6.
                    y += gridSize;
                    y /= gridSize;
                    y = (float)Math.floor(y);
                    y *= gridSize;
                    baseControl.setY(y);
                }
            }

            @Override
            public void onAlignBottomClick() {
                List<BaseControl> selectedControlList = AlignMenuProperty.this.getControl().getLabelSetting().getItems();
                // The first loop finds the lowest bottom edge (y plus height) in the selection.
                // The second sets each y so its bottom edge lands there: controls spanning 0-10
                // and 5-20 both end at 20, with the first moved to y 10.
                float maxY = Float.MIN_VALUE;
                for (BaseControl baseControl : selectedControlList) {
                    if (maxY < baseControl.getY() + baseControl.getHeightValue()) {
                        maxY = baseControl.getY() + baseControl.getHeightValue();
                    }
                }
                for (BaseControl baseControl : selectedControlList) {
                    baseControl.setY(maxY - baseControl.getHeightValue());
                }
            }

            @Override
            public void onAlignTopClick() {
                List<BaseControl> selectedControlList = AlignMenuProperty.this.getControl().getLabelSetting().getItems();
                // Starting from Float.MAX_VALUE lets any real y replace it; on an empty list both
                // loops do nothing.
                float minY = Float.MAX_VALUE;
                for (BaseControl baseControl : selectedControlList) {
                    if (minY > baseControl.getY()) {
                        minY = baseControl.getY();
                    }
                }
                for (BaseControl baseControl : selectedControlList) {
                    baseControl.setY(minY);
                }
            }

            @Override
            public void onAlignVCenterClick() {
                List<BaseControl> selectedControlList = AlignMenuProperty.this.getControl().getLabelSetting().getItems();
                for (BaseControl baseControl : selectedControlList) {
                    // Each control is centered on its own parent's bounds rather than on the
                    // selection, so a single control is enough. A parent centered at 30 and a
                    // control of height 8 give y 26.
                    baseControl.setY(baseControl.getParent().getBounds().centerY() - baseControl.getHeightValue() / 2);
                }
            }

            @Override
            public void onAlignVGapClick() {
                // This reads the selection manager's controls, not getLabelSetting() as the other
                // handlers do. At least two are needed, because get(0) throws on an empty list and
                // a single control gives a zero divisor below.
                List<BaseControl> selectedControls = AlignMenuProperty.this.getControl().getSelectionManager().getControls().getItems();
                List<BaseControl> sortedControls = new ArrayList<>();
                for (BaseControl baseControl : selectedControls) {
                    sortedControls.add(baseControl);
                }
                // Sorting a copy by y orders the controls top to bottom without reordering the
                // selection list itself.
                sortedControls.sort((o1, o2) -> Float.compare(o1.getY(),o2.getY()));
                // 寻找第一个y轴顶部
                BaseControl firstControl = sortedControls.get(0);
                // The free space runs from the first control's bottom edge to the last control's
                // top; these two outer controls keep their positions.
                float startY = firstControl.getY() + firstControl.getLogicalHeight();
                float endY = sortedControls.get(sortedControls.size() -1).getY();
                float totalSelectHeight = endY - startY;
                float totalMidHeight = 0.0f;

                // Only the middle controls, indexes 1 through size-2, are summed, because the
                // outer two bound the span.
                for (int i = 1; i <= sortedControls.size() - 2; i++) {
                    totalMidHeight += sortedControls.get(i).getLogicalHeight();
                }
                // There are size-1 gaps between size controls. For tops 0 (height 10), 15 (height
                // 5) and 40, the span is 30, the middle height is 5, and the gap is (30 - 5) / 2 =
                // 12.5.
                float evenGap = (totalSelectHeight - totalMidHeight) / (sortedControls.size() - 1);

                for (int i = 1; i <= sortedControls.size() - 2; i++) {
                    BaseControl control = sortedControls.get(i);
                    BaseControl lastControl = sortedControls.get(i - 1);
                    // Each middle control is placed after the previous one in sorted order, and
                    // that one has already been moved, so the gaps chain. In the example above,
                    // the middle control goes to 10 + 12.5 = 22.5.
                    control.setY(lastControl.getY() + lastControl.getLogicalHeight() + evenGap);
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // Without a selection collection the button colors are left as they were.
        ItemCollection selectedControls = getControl().getLabelSetting();
        if (selectedControls == null) {
            return;
        }
        // 按选中数量设置各按钮颜色
        List<BaseControl> selected = selectedControls.getItems();
        // An empty or single selection grays all four buttons. Two selected controls darken top,
        // bottom and vertical-center only; three or more darken the vertical-gap button as well.
        if (selected == null || selected.isEmpty()) {
            ((VerticalLocationItem) menuItem).setTopColor(ColorResources.DZ_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setBottomColor(ColorResources.DZ_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVCenterColor(ColorResources.DZ_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVGapColor(ColorResources.DZ_GRAY_COLOR);
        } else if (selected.size() > 2) {
            ((VerticalLocationItem) menuItem).setTopColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setBottomColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVCenterColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVGapColor(ColorResources.DZ_DARK_GRAY_COLOR);
        } else if (selected.size() == 2) {
            ((VerticalLocationItem) menuItem).setTopColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setBottomColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVCenterColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVGapColor(ColorResources.DZ_GRAY_COLOR);
        } else {
            ((VerticalLocationItem) menuItem).setTopColor(ColorResources.DZ_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setBottomColor(ColorResources.DZ_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVCenterColor(ColorResources.DZ_GRAY_COLOR);
            ((VerticalLocationItem) menuItem).setVGapColor(ColorResources.DZ_GRAY_COLOR);
        }
    }

}
