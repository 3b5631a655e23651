/*
 * List row for a printer found by scanning. initView binds the device name, an optional
 * last-connect time, a connection icon colored by signal strength, and the connect button label.
 * Signal strength comes from getPrinterRssi, which returns 0 here and can be overridden. The
 * static getShownRssiLevel buckets it into 1, 2, 3 or -1. Wi-Fi printers get a tinted wifi icon
 * and others one of three colored BLE drawables, and rows without a printer or device name are
 * returned unbound.
 */
package com.syrovia.menu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.data.Command;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.view.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemBase;

/**
 * 打印机项——用于选择扫描出来的打印机
 */
public class ItemPrinterSearch extends ItemBase {
    /**
     * Public and mutable; initView reads it on each bind.
     */
    public DzPrinterInfo printerInfo;

    public ItemPrinterSearch(DzPrinterInfo printerInfo) {
        super(null, null);
        this.printerInfo = printerInfo;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer_common, parent, false);
            convertView.setTag(holder);
        }

        holder.mItemPrinterView = (LinearLayout) convertView.findViewById(R.id.item_printer_common);
        holder.mPrintLayout = (RelativeLayout) convertView.findViewById(R.id.printerLayout);
        holder.mConnectTypeIconView = (ImageView) convertView.findViewById(R.id.icon_connect_type);
        holder.mPrinterNameView = (AutoScaleTextView) convertView.findViewById(R.id.printer_name_view);
        holder.mConnectTimeView = (AutoScaleTextView) convertView.findViewById(R.id.connect_time_view);
        holder.mConnectButtonView = (AutoScaleTextView) convertView.findViewById(R.id.item_connect);

        // A missing printer or empty name returns the row without binding anything.
        if (printerInfo == null || DzString.isEmpty(printerInfo.mDeviceName)) {
            return convertView;
        }

        // Without a connect time, the time line is hidden and padding3 goes equally to top and
        // bottom. With one, the top padding and the icon's top margin are half of padding2: 20 px
        // gives 10 px top, 20 px bottom and a 10 px icon margin.
        if (DzString.isEmpty(printerInfo.mConnectTime)) {
            int paddingVertical = (int) ResourceUtils.getDimension(R.dimen.view_vertical_padding3);
            holder.mPrintLayout.setPadding(holder.mPrintLayout.getPaddingLeft(), paddingVertical,
                    holder.mPrintLayout.getPaddingRight(), paddingVertical);
            holder.mConnectTimeView.setVisibility(View.GONE);
        } else {
            int paddingVertical = (int) ResourceUtils.getDimension(R.dimen.view_vertical_padding2);
            holder.mPrintLayout.setPadding(holder.mPrintLayout.getPaddingLeft(), paddingVertical / 2,
                    holder.mPrintLayout.getPaddingRight(), paddingVertical);
            LinearLayout.MarginLayoutParams margin = (LinearLayout.MarginLayoutParams) holder.mConnectTypeIconView.getLayoutParams();
            margin.setMargins(0, paddingVertical / 2, 0, 0);
            holder.mConnectTimeView.setVisibility(View.VISIBLE);
            // The stored time is parsed as seconds, formatted to the minute and placed after the
            // connect-time label.
            String connectTimeView = String.format("%s %s",
                    ResourceUtils.getString(R.string.DzCommon_item_connect_time),
                    DzTime.formatTime(DzTime.parseSecond(printerInfo.mConnectTime), DzTime.TimeFormat.Minute));
            holder.mConnectTimeView.setText(connectTimeView);
        }

        // With the default getPrinterRssi of 0, this level is -1, so the icon comes out red.
        int rssiLevel = getShownRssiLevel(getPrinterRssi(printerInfo));
        // 240：网络连接的打印机
        if (printerInfo.mConnectType == Command.DEVICE_ADDRTYPE_WIFI) {
            // Level 1 is green, 2 is orange, and 3 or -1 is red; the same mapping picks the BLE
            // drawable below.
            int color;
            if (rssiLevel == 1) {
                color = ResourceUtils.getColor(R.color.DZ_GREEN_COLOR);
            } else if (rssiLevel == 2) {
                color = ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
            } else {
                color = ResourceUtils.getColor(R.color.DZ_RED_COLOR);
            }
            Drawable wifi = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_wifi), color);
            holder.mConnectTypeIconView.setImageDrawable(wifi);
        } else {
            Drawable bt;
            if (rssiLevel == 1) {
                bt = ResourceUtils.getDrawable(R.drawable.printer_ble_green);
            } else if (rssiLevel == 2) {
                bt = ResourceUtils.getDrawable(R.drawable.printet_ble_orange);
            } else {
                bt = ResourceUtils.getDrawable(R.drawable.printer_ble_red);
            }
            holder.mConnectTypeIconView.setImageDrawable(bt);
        }

        holder.mPrinterNameView.setText(printerInfo.getShownDeviceName());
        holder.mConnectButtonView.setText(ResourceUtils.getString(R.string.DzCommon_connect));

        return convertView;
    }

    /**
     * Default signal value; 0 is outside the accepted range, so an override is needed for any
     * level other than -1.
     */
    public Integer getPrinterRssi(DzPrinterInfo printerInfo) {
        return 0;
    }

    /**
     * Accepts only -100 to -1: -60 and above gives 1, -75 to -61 gives 2, and -90 to -76 gives 3.
     * Values from -100 to -91, null, zero, positive values and anything below -100 give -1. For
     * example, -70 gives 2.
     */
    public static int getShownRssiLevel(Integer rssi) {
        if (rssi != null && rssi < 0 && rssi >= -100) {
            if (rssi >= -60) {
                return 1;
            } else if (rssi >= -75) {
                return 2;
            } else if (rssi >= -90) {
                return 3;
            }
        }
        return -1;
    }


    /**
     * Static nested holder stored as the row's tag.
     */
    static class ViewHolder {
        ImageView mConnectTypeIconView;
        AutoScaleTextView mPrinterNameView;
        AutoScaleTextView mConnectTimeView;
        AutoScaleTextView mConnectButtonView;
        LinearLayout mItemPrinterView;
        RelativeLayout mPrintLayout;
    }
}
