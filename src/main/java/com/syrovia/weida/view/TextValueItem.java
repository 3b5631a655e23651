package com.syrovia.weida.view;

import com.syrovia.view.menu.ItemNameValue;

/**
 * A read-only row showing a name and its value (for example the factory name of the login).
 */
public class TextValueItem extends ItemNameValue {

    /**
     * Shows icon, name and value as an ItemNameValue row.
     */
    public TextValueItem(Object icon, Object name, Object value, boolean clickable) {
        super(icon, name, value);
    }

    public TextValueItem(Object icon, Object name, Object value, boolean clickable, boolean showDivider) {
        super(icon, name, value);
    }
}
