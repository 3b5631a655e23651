/*
 * Drives a layer-order menu item. Two buttons move each selected control one step up or down in
 * the label's child collection. Two more replace the selection with the next or previous child,
 * wrapping at either end. The label document is fetched fresh through the current control on each
 * click, and refresh does nothing.
 */
package editor.property;

import app.observe.ItemCollection;
import app.ui.item.LayerOrderItem;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.menu.ItemMode;

import java.util.List;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class ZOrderProperty extends ControlMenuItem {

    public ZOrderProperty(PropertyContext context) {
        super(context);
        menuItem = new LayerOrderItem(null,null){

            @Override
            public void onMoveUpClick(){
                LabelControl label = (LabelControl)ZOrderProperty.this.getControl().getDocument();
                List<BaseControl> selected = label.getLabelSetting().getItems();
                ItemCollection children = label.getChildren2();
                // The selected controls come from the label's own setting, while the moves act on
                // its child collection.
                for (BaseControl baseControl : selected) {
                    children.moveUp(baseControl);
                }
                // After reordering, the editor settings are notified through onIndex with code
                // 1002 and a null argument.
                ZOrderProperty.this.getControl().getEditorSettings().onIndex(1002, null);
            }

            @Override
            public void onMoveDownClick(){
                LabelControl label = (LabelControl)ZOrderProperty.this.getControl().getDocument();
                List<BaseControl> selected = label.getLabelSetting().getItems();
                ItemCollection children = label.getChildren2();
                for (BaseControl baseControl : selected) {
                    children.moveDown(baseControl);
                }
                ZOrderProperty.this.getControl().getEditorSettings().onIndex(1002, null);
            }

            @Override
            public void onSelectNextClick() {
                SelectionManager selectionManager = ZOrderProperty.this.getControl().getSelectionManager();
                List<BaseControl> baseControls = ((LabelControl)ZOrderProperty.this.getControl().getDocument()).getChildren2().getItems();
                // Only the first selected control is used; an empty selection makes get(0) throw.
                BaseControl selectControl = (BaseControl) selectionManager.getControls().getItems().get(0);
                int currentIndex = baseControls.indexOf(selectControl);
                int nextIndex = currentIndex + 1;
                // Clearing first leaves the new child as the only control this handler selects.
                selectionManager.clearSelection();
                // Past the last child, the selection wraps to index 0. A control that is not found
                // gives indexOf -1, so index 0 is chosen then as well.
                if (nextIndex <= baseControls.size() - 1)  {
                    selectionManager.select(baseControls.get(nextIndex));
                } else {
                    selectionManager.select(baseControls.get(0));
                }
            }

            @Override
            public void onSelectPreviousClick() {
                SelectionManager selectionManager = ZOrderProperty.this.getControl().getSelectionManager();
                List<BaseControl> baseControls = ((LabelControl)ZOrderProperty.this.getControl().getDocument()).getChildren2().getItems();
                BaseControl selectControl = (BaseControl) selectionManager.getControls().getItems().get(0);
                int currentIndex = baseControls.indexOf(selectControl);
                int nextIndex = currentIndex - 1;
                selectionManager.clearSelection();
                // Before the first child, the selection wraps to the last. A control that is not
                // found gives -1 - 1 = -2, which also selects the last child.
                if (nextIndex < 0)  {
                    selectionManager.select(baseControls.get(baseControls.size() - 1));
                } else if (nextIndex > baseControls.size() - 1){
                    selectionManager.select(baseControls.get(0));
                } else {
                    selectionManager.select(baseControls.get(nextIndex));
                }
            }

            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }
        };
    }

    @Override
    public void refresh(int flag) {

    }

}
