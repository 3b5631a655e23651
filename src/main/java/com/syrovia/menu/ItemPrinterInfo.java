/*
 * Abstract information row for one printer. It shows the name, the connection type, an optional
 * signal icon and the address, and once the printer is connected also the connect time, type,
 * versions, power, charge and status. initView fills the views from the final printerInfo, and
 * subclasses supply the signal strength through getPrinterRssi. Two static flags, shared by every
 * instance, decide whether the address type and the signal icon appear for non-USB printers.
 */
package com.syrovia.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrovia.common.DzString;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.DzPrinterParam;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.view.R;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.ItemBase;

/**
 * 打印机项——用于显示打印机信息
 */
public abstract class ItemPrinterInfo extends ItemBase {
    /**
     * The constructor calls getShownName on it, so a null printerInfo throws NullPointerException.
     */
    public final DzPrinterInfo printerInfo;
    /**
     * When true, the row shows the USB label and hides the signal icon, ignoring both static
     * flags.
     */
    public final boolean usbConnected;

    public ItemPrinterInfo(DzPrinterInfo printerInfo, boolean usb) {
        super(null, printerInfo.getShownName());
        this.printerInfo = printerInfo;
        this.usbConnected = usb;
    }

    @Override
    protected boolean isClickable() {
        // 不作为可点击菜单项，而是作为信息显示项
        return false;
    }

    /**
     * Raw signal value passed to IDzPrinter2.DiscoveriedPrinter.getShownRssiLevel; it is read only
     * when sShowPrinterRssi is true and the printer is not on USB.
     */
    protected abstract Integer getPrinterRssi();

    /**
     * Static, so a change affects every row bound afterwards.
     */
    public static boolean sShowAddressType = false;
    public static boolean sShowPrinterRssi = false;

    /**
     * Indexed by shown level plus one: a level of -1 lands on index 0, whose entry is 0, and
     * levels 0 to 5 pick printer_rssi_0 to printer_rssi_5.
     */
    public static final int[] sPrinterRssiResourceID = {
            0,
            R.drawable.printer_rssi_0,
            R.drawable.printer_rssi_1,
            R.drawable.printer_rssi_2,
            R.drawable.printer_rssi_3,
            R.drawable.printer_rssi_4,
            R.drawable.printer_rssi_5
    };

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer, null);
        }

        TableRow connectTimeRow = (TableRow) convertView.findViewById(R.id.tr_item_connect_time);
        TableRow printerTypeRow = (TableRow) convertView.findViewById(R.id.tr_item_printer_type);
        TableRow softversionRow = (TableRow) convertView.findViewById(R.id.tr_item_printer_softversion);
        TableRow hardversionRow = (TableRow) convertView.findViewById(R.id.tr_item_printer_hardversion);
        TableRow powerRow = (TableRow) convertView.findViewById(R.id.tr_item_printer_power);
        TableRow chargeRow = (TableRow) convertView.findViewById(R.id.tr_item_printer_charge);
        TableRow statusRow = (TableRow) convertView.findViewById(R.id.tr_item_printer_status);

        TextView nameView = (TextView) convertView.findViewById(R.id.txt_item_printer_name);
        TextView bttypeView = (TextView) convertView.findViewById(R.id.txt_item_printer_bttype);
        ImageView img_rssiView = (ImageView) convertView.findViewById(R.id.img_item_printer_rssi);

        TextView connectTimeView = (TextView) convertView.findViewById(R.id.txt_item_connect_time);
        TextView typeView = (TextView) convertView.findViewById(R.id.txt_item_printer_type);
        TextView addressView = (TextView) convertView.findViewById(R.id.txt_item_printer_address);
        TextView softversionView = (TextView) convertView.findViewById(R.id.txt_item_printer_softversion);
        TextView hardversionView = (TextView) convertView.findViewById(R.id.txt_item_printer_hardversion);
        TextView powerView = (TextView) convertView.findViewById(R.id.txt_item_printer_power);
        TextView chargeView = (TextView) convertView.findViewById(R.id.txt_item_printer_charge);
        TextView statusView = (TextView) convertView.findViewById(R.id.txt_item_printer_status);

        // A layout without the name view yields null instead of a row.
        if (nameView == null) {
            return null;
        }

        DzView.setViewContent(nameView, printerInfo.mDeviceName);
        if (usbConnected) {
            DzView.setViewContent(bttypeView, R.string.str_usb);
            bttypeView.setVisibility(View.VISIBLE);
            img_rssiView.setVisibility(View.GONE);
        } else {
            if (sShowAddressType) {
                DzView.setViewContent(bttypeView, printerInfo.getAddressType());
                bttypeView.setVisibility(View.VISIBLE);
            } else {
                bttypeView.setVisibility(View.GONE);
            }

            if (sShowPrinterRssi) {
                // For example, a shown level of 2 becomes index 3, which is printer_rssi_2; an
                // index outside the array clears the image instead.
                int rssiLevel = 1 + IDzPrinter2.DiscoveriedPrinter.getShownRssiLevel(getPrinterRssi());

                if (rssiLevel >= 0 && rssiLevel < sPrinterRssiResourceID.length) {
                    DzView.setViewContent(img_rssiView, sPrinterRssiResourceID[rssiLevel]);
                } else {
                    DzView.setViewContent(img_rssiView, null);
                }

                img_rssiView.setVisibility(View.VISIBLE);
            } else {
                img_rssiView.setVisibility(View.GONE);
            }
        }
        DzView.setViewContent(addressView, printerInfo.mDeviceAddress);

        // Detail rows appear only for a connected printer; otherwise all seven are hidden, so a
        // recycled view shows none of the previous printer's details.
        if (printerInfo.isConnected()) {
            connectTimeRow.setVisibility(View.VISIBLE);
            DzView.setViewContent(connectTimeView, printerInfo.getShownConnectTime());

            printerTypeRow.setVisibility(View.VISIBLE);
            DzView.setViewContent(typeView, DzPrinterParam.getDeviceTypeDescId(printerInfo.mDeviceType));

            softversionRow.setVisibility(View.VISIBLE);
            DzView.setViewContent(softversionView, printerInfo.mSoftwareVersion);

            hardversionRow.setVisibility(View.VISIBLE);
            DzView.setViewContent(hardversionView, printerInfo.mHardwareVersion);

            powerRow.setVisibility(View.VISIBLE);
            // The percent value gets a percent sign appended, so 80 shows as 80%.
            DzView.setViewContent(powerView, printerInfo.getPowerPercentValue() + "%");
            chargeRow.setVisibility(View.VISIBLE);
            DzView.setViewContent(chargeView, printerInfo.getChargeStatus());

            statusRow.setVisibility(View.VISIBLE);
            String status = printerInfo.getPrinterStatus();
            // An empty status leaves whatever the status view already holds.
            if (!DzString.isEmpty(status)) {
                DzView.setViewContent(statusView, status);
            }
        } else {
            connectTimeRow.setVisibility(View.GONE);
            printerTypeRow.setVisibility(View.GONE);
            softversionRow.setVisibility(View.GONE);
            hardversionRow.setVisibility(View.GONE);
            powerRow.setVisibility(View.GONE);
            chargeRow.setVisibility(View.GONE);
            statusRow.setVisibility(View.GONE);
        }

        return convertView;
    }
}
