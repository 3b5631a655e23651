/*
 * Wraps a DataColumnItem as this property's menu entry, and refresh delegates to the item's
 * refreshView.
 */
package app.editor.props;

import com.syrovia.view.CmActivity;

import app.res.DrawableIds;
import app.res.StringResources;
import app.ui.item.ValueMenuItem;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;

/**
 * Menu entry that shows and edits the data column a content control is bound to.
 */
public class DataColumnProperty extends ControlMenuItem
{
    /**
     * Being static, this field is shared by all instances, and each construction overwrites it.
     * The item gets the activity through its own constructor parameter instead.
     */
    private static CmActivity activity;

    public DataColumnProperty( CmActivity activity, PropertyContext propertyContext) {
        super(propertyContext);
        this.activity = activity;
        menuItem = new DataColumnItem(this, null, StringResources.DzLabelEditor_dataColumn_prop_name, null, DrawableIds.icon_listview_normal_end, false, activity);
    }

    @Override
    public void refresh(int flag) {
        ( (ValueMenuItem) menuItem ).refreshView();
    }
}
