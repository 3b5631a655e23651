package com.syrovia.weida.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.data.DzPrinterInfo;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weida.main.PrinterListActivity;

/**
 * A printer of the printer list: its name, and (when several types are listed) its address type;
 * the connected printer offers a disconnect button.
 */
public class PrinterItem extends ItemBase {

    public final DzPrinterInfo printerInfo;

    public PrinterItem(DzPrinterInfo printerInfo) {
        // A null printer gives the base item a null name.
        super(null, printerInfo == null ? null : printerInfo.mDeviceName);
        this.printerInfo = printerInfo;
    }

    /**
     * Whether a tap opens the printer's details; the list's item click connects it otherwise.
     */
    protected boolean startDetail() {
        // Also decides in initView whether the disconnect button is added. Subclasses override it.
        return true;
    }

    /**
     * Called by the disconnect button of the connected printer.
     */
    protected void disconnectPrinter(DzPrinterInfo printerInfo) {
    }

    /**
     * The list's item click handles a tap on this row.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    protected View initView(View v, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels, so it does not scale with density.
        layout.setPadding(32, 24, 32, 24);
        layout.setBackgroundColor(Color.WHITE);

        TextView name = new TextView(parent.getContext());
        name.setText(printerInfo == null ? "" : printerInfo.mDeviceName);
        // Width 0 with weight 1 gives the name the remaining space and pushes the other views to
        // the right.
        layout.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The static flag is read only when the row is built, so existing rows keep their layout.
        if (PrinterListActivity.PrinterFlags.showAddressType && printerInfo != null) {
            TextView type = new TextView(parent.getContext());
            type.setText(String.valueOf(printerInfo.mDeviceAddrType));
            layout.addView(type);
        }

        if (startDetail()) {
            TextView disconnect = new TextView(parent.getContext());
            // The button shows a multiplication sign.
            disconnect.setText("\u00D7");
            disconnect.setPadding(24, 0, 0, 0);
            // Passes this row's printer, possibly null, to disconnectPrinter, which does nothing
            // unless overridden.
            disconnect.setOnClickListener(view -> disconnectPrinter(printerInfo));
            layout.addView(disconnect);
        }

        // Kept in mView for the base item.
        mView = layout;
        return layout;
    }
}
