/*
 * Adds a checked flag to ItemBase; it starts false and only setChecked changes it.
 */
package com.syrovia.view.menu;

/**
 * 可以标记为选中（checked）的列表项。
 */
public abstract class MenuItem extends ItemBase {
    protected boolean checked;

    public MenuItem(Object icon, Object name) {
        super(icon, name);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
