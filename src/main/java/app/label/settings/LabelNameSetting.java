/*
 * Menu setting that shows the label name; its clickable item is a LabelNameItem, which reads
 * activity and hasName from here.
 */
package app.label.settings;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.ValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import app.res.StringResources;

/**
 * 标签名称设置项
 */
public class LabelNameSetting extends ControlMenuItem {
    final CmActivity activity;
    /**
     * Whether the label already has a name; LabelNameItem reads it and sets it to true once a name
     * is saved.
     */
    protected boolean hasName;
    public LabelNameSetting(CmActivity activity, PropertyContext holder,boolean hasName) {
        super(holder);
        this.activity = activity;
        this.hasName = hasName;

        this.menuItem = new LabelNameItem(this, null, StringResources.DzLabelEditor_label_name, null, true);
    }

    @Override
    public void refresh(int flag) {
        LabelControl labelControl = this.findControl(LabelControl.class);
        if (labelControl != null) {
            ((ValueItem)this.menuItem).setValue(labelControl.getLabelNameLocalized());
        }
    }
}
