/*
 * Base for decorative list rows such as headers, footers, dividers and spacers. It reports every
 * subclass as neither enabled nor clickable.
 */
package com.syrovia.view.menu;

/**
 * 扩展列表
 */
public abstract class ItemModifier extends ItemBase {
    public ItemModifier(Object key, Object name) {
        super(key, name);
    }

    public ItemModifier(Object key, Object name, Object extra) {
        super(key, name, extra);
    }

    @Override
    protected boolean isEnabled() {
        // Subclasses inherit this unless they override it.
        return false;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }
}
