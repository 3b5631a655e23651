package barcodeprops;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.List;

/**
 * Where a barcode's text goes: hidden (0), above (1) or below (2) the bars. hideItems lists the
 * positions the barcode type does not support.
 */
public class BarcodeCheckMenu extends ControlMenuItem {

    public BarcodeCheckMenu(PropertyContext context) {
        this(context, null);
    }

    /**
     * hideItems may be null, as it is from the one-argument constructor.
     */
    public BarcodeCheckMenu(PropertyContext context, List<Object> hideItems) {
        super(context);
        // The order of the entries is the text position value.
        String values = ResourceUtils.getString(StringResources.DzLabelEditor_label_hide)
                + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_label_barcode_top)
                + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_label_barcode_bottom);
        // Starts at index 0; refresh sets the position read from the control.
        menuItem = new SeparateValueItem(StringResources.DzLabelEditor_label_tex_flagt, 0, values, hideItems) {
            @Override
            protected void onSelectionChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // Choosing the entry that is already selected writes nothing to the controls.
                if (oldIndex == newIndex) {
                    return;
                }
                // Only barcode controls take the value; other selected controls are left alone.
                for (BaseControl control : BarcodeCheckMenu.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setTextPosition(newIndex);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // Any value other than 0 or 1 shows as below, index 2.
        int textPosition = findControl(BarcodeControl.class).getTextPosition();
        ((SeparateValueItem) menuItem).setSelectedIndex(textPosition == 0 || textPosition == 1 ? textPosition : 2);
    }
}
