package app.editor.label.params.items;

import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 打印机型号: shows the model of the printer in use on the new-label parameter list.
 */
public class PrinterModelItem extends PropertyItem {
    /** The row is read-only, so {@code inputted} changes nothing here. */
    public PrinterModelItem(PropertyGroup owner, boolean inputted) {
        super(owner);
        // The name is read once here and then again on every property change.
        this.mItemBase = new ItemCommonView(R.string.flavours_printer_model, DzPrinterManager.getCurrPrinterName(), false);
    }

    /**
     * Any property id rereads the current printer name; nothing is filtered.
     */
    @Override
    public void onPropertyChanged(int property) {
        ((ItemCommonView) mItemBase).setValue(DzPrinterManager.getCurrPrinterName());
    }
}
