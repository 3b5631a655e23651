package com.syrovia.weida.view;

import android.content.Context;

/**
 * A label file of the local, cloud or online lists (or of the search results).
 */
public class LocalLabelItem extends TemplateItemView {

    public LocalLabelItem(Context context, String labelFile, boolean enabled, boolean multiSelect, boolean selected) {
        super(context, labelFile, enabled, multiSelect, selected);
    }

    /**
     * This is the path the item was created with.
     */
    public String getLabelFile() {
        return labelFile;
    }
}
