package com.syrovia.weida_label.view;

import com.syrovia.view.menu.ItemNameValue;

/**
 * A read-only row showing a name and its value (for example the factory name of the login).
 */
public class MenuTextItem extends ItemNameValue {

    /**
     * Shows icon, name and value as an ItemNameValue row.
     */
    public MenuTextItem(Object icon, Object name, Object value, boolean clickable) {
        super(icon, name, value);
    }

    public MenuTextItem(Object icon, Object name, Object value, boolean clickable, boolean showDivider) {
        super(icon, name, value);
    }
}
