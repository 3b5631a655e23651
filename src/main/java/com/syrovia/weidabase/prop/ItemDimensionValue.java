/*
 * Lets a property widget report its length as an EditorLength and accept a new length as a float.
 */
package com.syrovia.weidabase.prop;

import com.syrovia.editor.label.utils.EditorLength;

public interface ItemDimensionValue {
    public EditorLength getEditValue();

    public void setEditValue(float length);
}
