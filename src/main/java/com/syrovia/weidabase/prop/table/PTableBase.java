/*
 * Base for table property items, with helpers that find the TableControl holding the owner or the
 * edited controls.
 */
package com.syrovia.weidabase.prop.table;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public abstract class PTableBase extends PropertyItem {
    public PTableBase(PropertyGroup group) {
        super(group);
    }

    /**
     * Null when the owner's direct parent is not a table.
     */
    protected TableControl getOwnerTable() {
        ContainerControl parent = getOwner().getParent();
        return parent instanceof TableControl ? (TableControl) parent : null;
    }

    /**
     * Collects the direct parent tables of getControls() in first-seen order. The contains check
     * keeps a table shared by several cells from appearing twice, and the list is empty when no
     * control sits in a table.
     */
    protected List<TableControl> getTables() {
        List<TableControl> tables = new ArrayList<TableControl>();
        for (BaseControl item : getControls()) {
            ContainerControl parent = item.getParent();
            if (parent instanceof TableControl && !tables.contains(parent))
                tables.add((TableControl) parent);
        }
        return tables;
    }
}
