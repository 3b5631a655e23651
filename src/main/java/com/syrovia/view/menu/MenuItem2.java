package com.syrovia.view.menu;

public abstract class MenuItem2 extends ItemBase {
    public MenuItem2(Object icon, Object name) {
        super(icon, name);
    }
}
