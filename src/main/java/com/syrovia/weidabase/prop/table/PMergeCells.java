/*
 * Provides merge and split buttons for selected table cells. Merging asks each table from
 * getTables to merge the selection, then replaces the selection with the merged cells, or with
 * that table's selected cells when nothing was merged. Splitting unmerges each selected control
 * that sits inside a table. Property changes enable each button based on the current selection.
 */
package com.syrovia.weidabase.prop.table;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemButtons;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;

import java.util.ArrayList;

public class PMergeCells extends PTableBase {
    public PMergeCells(PropertyGroup owner) {
        super(owner);

        String titles = ResourceUtils.getString(R.string.wd_mergeCells_buttons_merge)
                + ";" + ResourceUtils.getString(R.string.wd_mergeCells_buttons_splite);
        mItemBase = new ItemButtons(titles) {

            @Override
            protected void onButtonClicked_1(View v) {
                ArrayList<BaseControl> mergeCells = new ArrayList<>();
                for (TableControl table : getTables()) {
                    // A null result means this table merged nothing, so its own selected children
                    // stay selected.
                    BaseControl merged = table.mergeSelection(getControls());
                    if (merged == null) {
                        for (BaseControl child : getControls()) {
                            if (child.getParent() == table) {
                                mergeCells.add(child);
                            }
                        }
                    } else {
                        mergeCells.add(merged);
                    }
                }
                // Replaces the selection so that later edits act on the merged cells.
                getOwner().getSelectionManager().setControls(mergeCells);
            }

            @Override
            protected void onButtonClicked_2(View v) {
                // Each selected cell is unmerged in its parent table; controls outside a table are
                // skipped.
                for (BaseControl control : getControls()) {
                    ContainerControl table = control.getParent();
                    if (table instanceof TableControl) {
                        ((TableControl) table).unmergeCell(control);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propertyChanges) {
        // The first button is enabled only when at least two controls are selected.
        SelectionManager manager = getOwner().getSelectionManager();
        ((ItemButtons) mItemBase).setButtonEnabled(1, manager.getControlCount() >= 2);

        // The second button is enabled as soon as any selected cell is a merged client or master,
        // and the loop stops at the first such cell.
        boolean enable = false;
        for (BaseControl control : getControls()) {
            ContainerControl table = control.getParent();
            if (table instanceof TableControl) {
                switch (((TableControl) table).getMergeTypeOf(control)) {
                    case MergedClient:
                    case MergedMaster:
                        enable = true;
                        break;
                    default:
                        break;
                }
                if (enable) {
                    break;
                }
            }
        }

        ((ItemButtons) mItemBase).setButtonEnabled(2, enable);

    }
}
