/*
 * Provides a button that replaces the current selection with the tables that contain the edited
 * controls.
 */
package com.syrovia.weidabase.prop.table;

import android.view.View;

import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.menu.ItemButtons;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;

public class PSelectTable extends PTableBase {
    public PSelectTable(PropertyGroup group) {
        super(group);

        mItemBase = new ItemButtons(R.string.wd_selectTable_buttons) {
            @Override
            protected void onButtonClicked_1(View v) {
                // 选中所在的表格
                SelectionManager sm = getOwner().getSelectionManager();
                // Clearing first leaves only the containing tables selected. Each distinct table
                // from getTables is selected once, and an edited control outside any table adds
                // nothing.
                sm.clearSelection();
                for (TableControl item : getTables()) {
                    sm.select(item);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int changedType) {
    }
}
