/*
 * Builds the list row for the connected printer from a DzPrinterInfo. initView reuses or inflates
 * the row, then binds the status text and its color, the name, and a battery gauge, and wires up
 * the light, more-information and disconnect buttons. While the printer charges, the gauge shows
 * one green bar; otherwise it lights one to four segments from getPowerPercentCount. The
 * more-information and disconnect clicks go to the hooks onShownDetail and onDisconnect, which do
 * nothing here, so a subclass overrides them to act. A null printerInfo returns the row with its
 * views looked up but nothing bound.
 */
package com.syrovia.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DzString;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;

/**
 * 打印机项——用于显示已连接的打印机
 */
public class ItemPrinterConnect extends ItemBase {
    /**
     * Source of every value shown; it may be null, in which case initView binds nothing.
     */
    private DzPrinterInfo printerInfo;
    /**
     * When true and the more view exists, the more-information button and its divider are shown;
     * otherwise both are hidden.
     */
    private boolean mSupportPrinterDetail;

    public ItemPrinterConnect(DzPrinterInfo printerInfo, boolean supportPrinterDetail) {
        super(null, null);
        this.printerInfo = printerInfo;
        this.mSupportPrinterDetail = supportPrinterDetail;
    }


    @Override
    protected View initView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer_connected, parent, false);
            convertView.setTag(holder);
        }

        // Child views are looked up again on every call, recycled or not, so the holder matches
        // the current convertView.
        holder.mPrinterStatusView = (TextView) convertView.findViewById(R.id.printer_status_view);
        holder.mPrinterNameView = (TextView) convertView.findViewById(R.id.printer_name_view);
        holder.mNotChargingLayout = (LinearLayout) convertView.findViewById(R.id.battery_not_charging);
        holder.mBatteryView1 = convertView.findViewById(R.id.printer_power_left_view1);
        holder.mBatteryView2 = convertView.findViewById(R.id.printer_power_left_view2);
        holder.mBatteryView3 = convertView.findViewById(R.id.printer_power_left_view3);
        holder.mBatteryView4 = convertView.findViewById(R.id.printer_power_left_view4);
        holder.mBGChargingView = convertView.findViewById(R.id.battery_charging);
        holder.mBatteryEmptyView = convertView.findViewById(R.id.printer_power_right_view);
        holder.mPrinterLightView = convertView.findViewById(R.id.btn_printer_light);
        holder.mChargingView = (ImageView) convertView.findViewById(R.id.view_charging);
        holder.mPrinterMoreView = (TextView) convertView.findViewById(R.id.btn_more_view);
        holder.mMoreInformationLine = convertView.findViewById(R.id.more_information_line);
        holder.mPrinterDisconnectView = (TextView) convertView.findViewById(R.id.btn_disconnect_view);

        // Without printer data the row comes back as inflated or as it was last bound.
        if (printerInfo == null) {
            return convertView;
        }

        // The status is gray when it matches the str_normal resource ignoring case, and red for
        // any other status; the null check covers layouts lacking the view.
        if (holder.mPrinterStatusView != null) {
            String status = printerInfo.getPrinterStatus();
            int colorId = DzString.equalsIgnoreCase(ResourceUtils.getString(R.string.str_normal), status) ? R.color.MY_GRAY_COLOR : R.color.battery_red;
            holder.mPrinterStatusView.setText(printerInfo.getPrinterStatus());
            holder.mPrinterStatusView.setTextColor(ResourceUtils.getColor(colorId));
        }

        if (holder.mPrinterNameView != null) {
            // The name is written only when mDeviceName is non-empty, using getShownDeviceName;
            // otherwise the view keeps its current text.
            if (!DzString.isEmpty(printerInfo.mDeviceName)) {
                holder.mPrinterNameView.setText(printerInfo.getShownDeviceName());
            }
        }

        // Bucketed power level; only values 1 to 4 light any segment.
        int percent = printerInfo.getPowerPercentCount();

        // While charging, the segment layout is hidden and the single green bar replaces it, so
        // the percent is not used here.
        if (printerInfo.isCharging()) {
            holder.mNotChargingLayout.setVisibility(View.GONE);
            holder.mBGChargingView.setVisibility(View.VISIBLE);
            holder.mBGChargingView.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
        } else {
            holder.mNotChargingLayout.setVisibility(View.VISIBLE);
            holder.mBGChargingView.setVisibility(View.GONE);
            holder.mChargingView.setVisibility(View.GONE);
            // Every case sets all four segments, so a recycled row keeps no segment from an
            // earlier level. For example, 1 shows one red segment, 2 shows two orange segments,
            // and 3 and 4 show three or four green ones; 0, 5 or any other value hides all four.
            switch (percent) {
                default:
                    holder.mBatteryView1.setVisibility(View.INVISIBLE);
                    holder.mBatteryView2.setVisibility(View.INVISIBLE);
                    holder.mBatteryView3.setVisibility(View.INVISIBLE);
                    holder.mBatteryView4.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.mBatteryView1.setVisibility(View.VISIBLE);
                    holder.mBatteryView1.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_RED_COLOR));
                    holder.mBatteryView2.setVisibility(View.INVISIBLE);
                    holder.mBatteryView3.setVisibility(View.INVISIBLE);
                    holder.mBatteryView4.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.mBatteryView1.setVisibility(View.VISIBLE);
                    holder.mBatteryView1.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR));
                    holder.mBatteryView2.setVisibility(View.VISIBLE);
                    holder.mBatteryView2.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR));
                    holder.mBatteryView3.setVisibility(View.INVISIBLE);
                    holder.mBatteryView4.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.mBatteryView1.setVisibility(View.VISIBLE);
                    holder.mBatteryView1.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
                    holder.mBatteryView2.setVisibility(View.VISIBLE);
                    holder.mBatteryView2.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
                    holder.mBatteryView3.setVisibility(View.VISIBLE);
                    holder.mBatteryView3.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
                    holder.mBatteryView4.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    holder.mBatteryView1.setVisibility(View.VISIBLE);
                    holder.mBatteryView1.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
                    holder.mBatteryView2.setVisibility(View.VISIBLE);
                    holder.mBatteryView2.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
                    holder.mBatteryView3.setVisibility(View.VISIBLE);
                    holder.mBatteryView3.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
                    holder.mBatteryView4.setVisibility(View.VISIBLE);
                    holder.mBatteryView4.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
                    break;
            }
        }

        // A press sends a fixed five-byte raw command through IDzPrinter.Factory.getInstance();
        // nothing from printerInfo goes into it.
        if (holder.mPrinterLightView != null) {
            holder.mPrinterLightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IDzPrinter.Factory.getInstance().command(new byte[]{0x1F, 0x23, 0x01, (byte) 0xFF, (byte) 0x88});
                }
            });
        }
        // The divider line is shown or hidden together with the more button.
        if (mSupportPrinterDetail && holder.mPrinterMoreView != null) {
            holder.mMoreInformationLine.setVisibility(View.VISIBLE);
            holder.mPrinterMoreView.setVisibility(View.VISIBLE);
            holder.mPrinterMoreView.setText(R.string.DzCommon_printer_more_information);
            holder.mPrinterMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the field captured by this item, so an override receives this row's
                    // printer.
                    onShownDetail(printerInfo);
                }
            });
        } else {
            holder.mMoreInformationLine.setVisibility(View.GONE);
            holder.mPrinterMoreView.setVisibility(View.GONE);
        }

        // The disconnect click carries no argument, so an override decides what to disconnect.
        if (holder.mPrinterDisconnectView != null) {
            holder.mPrinterDisconnectView.setText(R.string.DzCommon_printer_disconnect);
            holder.mPrinterDisconnectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDisconnect();
                }
            });
        }

        return convertView;
    }

    /**
     * Empty hook for the more-information click; override it to show details.
     */
    public void onShownDetail(DzPrinterInfo printerInfo) {
    }

    /**
     * Empty hook for the disconnect click; override it to react.
     */
    public void onDisconnect() {
    }

    /**
     * Caches the row's child views on the row tag; as an inner class, each instance also refers to
     * its outer item.
     */
    class ViewHolder {
        public TextView mPrinterStatusView;
        public TextView mPrinterNameView;
        public View mPrinterLightView;
        public LinearLayout mNotChargingLayout;
        public View mBatteryView1;
        public View mBatteryView2;
        public View mBatteryView3;
        public View mBatteryView4;
        public View mBGChargingView;
        public View mBatteryEmptyView;
        public ImageView mChargingView;
        public TextView mPrinterMoreView;
        public View mMoreInformationLine;
        public TextView mPrinterDisconnectView;
    }
}
