package com.syrovia.weida_label.view;

import android.content.Context;

import com.syrovia.weida.view.TemplateItemView;

/**
 * One label file of a template list (version A's template row): a preview of the label with its
 * name under it; in multi-select mode a selected label is highlighted.
 */
public class LabelItem extends TemplateItemView {

    /**
     * Template rows of this list are always enabled. selectMode turns on the multi-select
     * highlight.
     */
    public LabelItem(Context context, String labelFile, boolean selectMode, boolean selected) {
        super(context, labelFile, true, selectMode, selected);
    }
}
