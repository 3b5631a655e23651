package com.syrovia.view.menu;

/**
 * 显示选中标记的列表项：选中状态即isChecked()。
 */
public abstract class SelectableMenuItem extends MenuItem {

    public SelectableMenuItem(Object icon, Object name) {
        super(icon, name);
    }

    public boolean isSelected() {
        return isChecked();
    }
}
