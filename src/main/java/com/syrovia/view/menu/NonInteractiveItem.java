/*
 * Base for list rows that only display content: it reports them as neither enabled nor clickable,
 * so subclasses only build their views.
 */
package com.syrovia.view.menu;

public abstract class NonInteractiveItem extends ItemBase {

    public NonInteractiveItem(Object key, Object name) {
        super(key, name);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }
}
