/*
 * Gives the panel previous/next buttons that move the selection one step through the document's
 * children in list order, wrapping around at both ends. Layer buttons move the label setting items
 * to the end or front of the child list, then report to the editor settings. onPropertyChanged has
 * nothing to refresh.
 */
package com.syrovia.weidabase.prop.base;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemLocation4Value;

import java.util.List;

public class PLocation4 extends PropertyItem {
    public PLocation4(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemLocation4Value(null, null) {
            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onLastPageViewClick() {
                SelectionManager selectionManager = PLocation4.this.getOwner().getSelectionManager();
                List<Object> items = ((LabelControl) PLocation4.this.getOwner().getDocument()).getChildren2().getItems();
                // Only the first selected control is the starting point, so these buttons expect
                // at least one control to be selected.
                List<Object> selecteds = selectionManager.getControls().getItems();
                // indexOf gives -1 for a control that is not a child. Then index becomes -2 and,
                // like the -1 reached from the first child, wraps to the last child.
                int index = items.indexOf(selecteds.get(0)) - 1;
                selectionManager.clearSelection();
                if (index < 0) {
                    index = items.size() - 1;
                } else if (index > items.size() - 1) {
                    index = 0;
                }
                // Of three children with the first selected, this selects the third.
                selectionManager.select((BaseControl) items.get(index));
            }

            @Override
            public void onNextPageViewClick() {
                SelectionManager selectionManager = PLocation4.this.getOwner().getSelectionManager();
                List<Object> items = ((LabelControl) PLocation4.this.getOwner().getDocument()).getChildren2().getItems();
                List<Object> selecteds = selectionManager.getControls().getItems();
                // Past the last child, or when the selected control is not a child (indexOf -1
                // gives 0), the first child is chosen.
                int index = items.indexOf(selecteds.get(0)) + 1;
                selectionManager.clearSelection();
                if (index > items.size() - 1) {
                    index = 0;
                }
                selectionManager.select((BaseControl) items.get(index));
            }

            @Override
            public void onLayerTopViewClick() {
                LabelControl labelControl = (LabelControl) PLocation4.this.getOwner().getDocument();
                List<Object> selecteds = labelControl.getLabelSetting().getItems();
                ContainerControl.ChildList children = labelControl.getChildren2();
                for (Object obj : selecteds) {
                    // Items are moved to the end one at a time, in label setting order.
                    children.moveToEnd(obj);
                }
                // Both layer actions pass the same code 1002, with no argument, once the child
                // list has been reordered.
                PLocation4.this.getOwner().getEditorSettings().onIndex(1002, null);
            }

            @Override
            public void onLayerBottomViewClick() {
                LabelControl labelControl = (LabelControl) PLocation4.this.getOwner().getDocument();
                List<Object> selecteds = labelControl.getLabelSetting().getItems();
                ContainerControl.ChildList children = labelControl.getChildren2();
                for (Object obj : selecteds) {
                    children.moveToFront(obj);
                }
                PLocation4.this.getOwner().getEditorSettings().onIndex(1002, null);
            }
        };
    }

    /**
     * This item keeps no displayed value, so property changes need no refresh.
     */
    @Override
    public void onPropertyChanged(int propId) {

    }
}
