/*
 * Builds the horizontal alignment menu item for the label editor and carries out its buttons on
 * the editor's controls. Most actions loop over getLabelSetting().getItems(): they align left or
 * right to a shared edge, center each control in its parent, move one grid step, or select every
 * child of the label. The gap action works on the selection manager's controls instead. refresh
 * greys or darkens the alignment buttons according to how many items the label-setting list holds.
 */
package editor.property;

import app.res.ColorResources;
import app.ui.item.HorizontalLocationItem;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.menu.ItemMode;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.ArrayList;
import java.util.List;

import app.observe.ItemCollection;

/**
 * 对齐方式
 */
public class AlignAction extends ControlMenuItem {

    public AlignAction(PropertyContext context) {
        super(context);
        menuItem = new HorizontalLocationItem(null, null) {

            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onAlignLeftClick() {
                // Finds the smallest x and moves every control there, e.g. x values 3, 7 and 5 all
                // become 3; an empty list leaves nothing to move.
                List<BaseControl> controls = AlignAction.this.getControl().getLabelSetting().getItems();
                float align = Float.MAX_VALUE;

                for (BaseControl control : controls) {
                    if (align > control.getX()) {
                        align = control.getX();
                    }
                }

                for (BaseControl control : controls) {
                    control.setX(align);
                }
            }

            @Override
            public void onAlignCenterClick() {
                // Each control is centered in its own parent's bounds, e.g. parent center 50 and
                // width 20 give x = 40.
                for (BaseControl control : (List<BaseControl>) AlignAction.this.getControl().getLabelSetting().getItems()) {
                    // new x
                    control.setX(control.getParent().getBounds().centerX() - control.getWidthValue() / 2);
                }
            }

            @Override
            public void onAlignRightClick() {
                // A right edge is x plus width, and the largest one becomes the shared edge; e.g.
                // a control at 10 with width 20 and one at 5 with width 40 share edge 45 and move
                // to x 25 and 5.
                List<BaseControl> controls = AlignAction.this.getControl().getLabelSetting().getItems();
                float align = Float.MIN_VALUE;

                for (BaseControl control : controls) {
                    float value = control.getX() + control.getWidthValue();
                    if (align < value) {
                        align = value;
                    }
                }

                for (BaseControl control : controls) {
                    // new x
                    control.setX(align - control.getWidthValue());
                }
            }

            @Override
            public void onAlignGapClick() {
                List<BaseControl> controls = AlignAction.this.getControl().getSelectionManager().getControls().getItems();
                // Needs at least three controls; the leftmost and rightmost stay put, and only the
                // ones between them move.
                if (controls != null && controls.size() > 2) {
                    // The copy is what gets sorted, so the selection manager's list keeps its
                    // order.
                    List<BaseControl> copies = new ArrayList<>();
                    for (BaseControl control : controls) {
                        copies.add(control);
                    }
                    copies.sort((lhs, rhs) -> Float.compare(lhs.getX(), rhs.getX()));
                    BaseControl first = copies.get(0);
                    float left = first.getX() + first.getLogicalWidth();
                    float right = copies.get(copies.size() - 1).getX();
                    float totalWidth = 0;
                    for (int i = 1; i < copies.size() - 1; i++) {
                        totalWidth += copies.get(i).getLogicalWidth();
                    }
                    // The free space between the first control's right edge and the last control's
                    // left edge is split into n - 1 equal gaps; e.g. first at 0 with width 10,
                    // last at 100, and two middle controls of width 20 give (100 - 10 - 40) / 3 ≈
                    // 16.67.
                    float horGapSize = (right - left - totalWidth) / (copies.size() - 1);

                    // Controls are placed left to right, each after the one just moved, so this
                    // loop's order matters; the example continues with x = 26.67 and 63.33.
                    for (int i = 1; i < copies.size() - 1; i++) {
                        BaseControl control = copies.get(i);
                        BaseControl lastControl = copies.get(i - 1);
                        control.setX(lastControl.getX() + lastControl.getLogicalWidth() + horGapSize);
                    }
                }
            }

            @Override
            public void onLeftClick() {
                for (BaseControl control : (List<BaseControl>) AlignAction.this.getControl().getLabelSetting().getItems()) {
                    float x = control.getX();
                    float precision = LabelViewSettings.defaultInstance.getEffectiveGridSize();
                    // Equals (floor(x / grid) - 1) * grid; with grid 2, x = 5 and x = 4 both
                    // become 2.
                    control.setX((float)(Math.floor((x - precision) / precision) * precision));
                }
            }

            @Override
            public void onRightClick() {
                for (BaseControl control : (List<BaseControl>) AlignAction.this.getControl().getLabelSetting().getItems()) {
                    float x = control.getX();
                    float precision = LabelViewSettings.defaultInstance.getEffectiveGridSize();
                    // Equals (floor(x / grid) + 1) * grid, the next grid multiple above x; with
                    // grid 2, x = 4 and x = 5 both become 6.
                    control.setX((float)(Math.floor((x + precision) / precision) * precision));
                }
            }

            @Override
            public void onSelectAllClick() {
                LabelControl label = (LabelControl)AlignAction.this.getControl().getDocument();
                if (label != null) {
                    // The mode is raised to Multiple before the loop, so that every child can be
                    // added to the selection.
                    if (label.getSelectionMode() == SelectionManager.SelectionMode.Single) {
                        label.getSelectionManager().setMode(SelectionManager.SelectionMode.Multiple);
                    }
                    // select all child controls
                    for (BaseControl control : (List<BaseControl>) label.getChildren2().getItems()) {
                        label.getSelectionManager().select(control);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ItemCollection labelSetting = getControl().getLabelSetting();
        if (labelSetting == null) {
            return;
        }
        // Colors follow the item count: none or one item greys all buttons, two darken all but the
        // gap button, and more than two darken all four, matching the gap action's three-control
        // minimum.
        List<BaseControl> controls = labelSetting.getItems();
        if (controls == null || controls.isEmpty()) {
            ((HorizontalLocationItem) menuItem).setAlignLeftColor(ColorResources.DZ_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignCenterColor(ColorResources.DZ_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignRightColor(ColorResources.DZ_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignGapColor(ColorResources.DZ_GRAY_COLOR);
            return;

        } else if (controls.size() > 2) {
            ((HorizontalLocationItem) menuItem).setAlignLeftColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignCenterColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignRightColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignGapColor(ColorResources.DZ_DARK_GRAY_COLOR);
            return;

        } else if (controls.size() == 2) {
            ((HorizontalLocationItem) menuItem).setAlignLeftColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignCenterColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignRightColor(ColorResources.DZ_DARK_GRAY_COLOR);
            ((HorizontalLocationItem) menuItem).setAlignGapColor(ColorResources.DZ_GRAY_COLOR);
            return;
        }

        ((HorizontalLocationItem) menuItem).setAlignLeftColor(ColorResources.DZ_GRAY_COLOR);
        ((HorizontalLocationItem) menuItem).setAlignCenterColor(ColorResources.DZ_GRAY_COLOR);
        ((HorizontalLocationItem) menuItem).setAlignRightColor(ColorResources.DZ_GRAY_COLOR);
        ((HorizontalLocationItem) menuItem).setAlignGapColor(ColorResources.DZ_GRAY_COLOR);
    }
}
