/*
 * Lists printers in two row styles chosen by each PrinterInfo's mType. The connected printer shows
 * its status, name, battery bar, charging icon and buttons for details and disconnect. Other
 * printers show a connection type icon, an optional last connect time and a signal label.
 * getItemViewType maps Connected to type 0 and everything else, null entries included, to type 1;
 * onCreateViewHolder and onBindViewHolder branch on that same value. Selection, disconnect,
 * refresh and the signal reading go through methods that are empty or return a fixed value here,
 * so a subclass supplies that behaviour by overriding them. Taps reach those methods through small
 * listener classes that hold the adapter and, where needed, the printer info.
 */
package com.syrovia.weida_label.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.data.Command;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida_label.data.PrinterInfo;
import com.syrovia.weida_label.data.PrinterType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrinterItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces a null argument with an empty list, so getItemCount can call size()
     * right away.
     */
    private List<PrinterInfo> printers;

    public PrinterItemAdapter(Context context, List<PrinterInfo> printers) {
        this.context = context;
        if (printers != null) {
            this.printers = printers;
        } else {
            this.printers = new ArrayList<>();
        }
    }

    public void setPrinters(List<PrinterInfo> printers) {
        this.printers = printers;
    }

    /**
     * Empty here; a subclass can override it.
     */
    public void onRefresh() {
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    @Override
    public int getItemViewType(int position) {

        PrinterInfo mPrinter = printers.get(position);

        // A null entry is treated as a searched printer row, and onBindViewHolder returns early
        // for it.
        if (mPrinter == null) return 1;
        if (mPrinter.mType == PrinterType.Connected) return 0;
        return 1;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PrinterInfo item = printers.get(position);
        if (item == null) return;

        DzPrinterInfo info = item.mInfo;
        // The holder's own view type is used, so the casts below match the holder class that
        // onCreateViewHolder built for it.
        int type = holder.getItemViewType();

        switch (type) {
            case 0: {
                // A connected row with no printer info is left unbound.
                if (info == null) return;

                ConnectedPrinterViewHolder cHolder = (ConnectedPrinterViewHolder) holder;

                if (cHolder.statusView != null) {
                    String printerStatus = info.getPrinterStatus();
                    // Status text is red unless it equals the localized printable string, which is
                    // shown in gray; any other status text stays red.
                    int colorId = R.color.MY_RED_COLOR;

                    if (StringUtils.equalsNullable(ResourceUtils.getString(R.string.printer_state_printable), printerStatus)) {
                        colorId = R.color.MY_GRAY_COLOR;
                    }

                    cHolder.statusView.setText(info.getPrinterStatus());
                    cHolder.statusView.setTextColor(ResourceUtils.getColor(colorId));
                }

                if (cHolder.nameView != null) {
                    // An empty device name leaves the name view with the text it already had.
                    if (!StringUtils.isEmpty(info.mDeviceName)) {
                        cHolder.nameView.setText(info.mDeviceName);
                    }
                }
                int power = info.getPowerPercentValue();

                // While charging, the bar is drawn full, whatever percentage the printer reports.
                if (info.isCharging()) {
                    cHolder.chargingView.setVisibility(View.VISIBLE);
                    power = 100;
                } else {
                    cHolder.chargingView.setVisibility(View.GONE);
                }

                int leftPower = power;
                // The two views split the row by layout weight: 35 percent power gives weights 35
                // and 65, so the left part fills 35 percent of the bar.
                int rightPower = 100 - leftPower;

                LinearLayout.LayoutParams pLeft = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, leftPower);
                cHolder.powerLeftView.setLayoutParams(pLeft);
                LinearLayout.LayoutParams pRight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, rightPower);
                cHolder.powerRightView.setLayoutParams(pRight);

                // 60 and up uses the rich shape, 20 to 59 the normal shape and below 20 the low
                // shape; 20 is normal, 19 is low.
                if (leftPower >= 60) {
                    cHolder.powerLeftView.setBackgroundResource(R.drawable.shape_battery_power_rich);
                } else if (leftPower >= 20) {
                    cHolder.powerLeftView.setBackgroundResource(R.drawable.shape_battery_power_normal);
                } else {
                    cHolder.powerLeftView.setBackgroundResource(R.drawable.shape_battery_power_less);
                }

                if (cHolder.moreButton != null) {
                    cHolder.moreButton.setText(R.string.str_more_information);
                    // A new listener is set on every bind, so the button follows the row's current
                    // info after recycling.
                    cHolder.moreButton.setOnClickListener(new MoreInfoClickListener(this, info));
                }

                if (cHolder.disconnectButton != null) {
                    cHolder.disconnectButton.setText(R.string.str_disconnect);
                    // The disconnect call uses the printer that DzPrinterManager reports as
                    // current at tap time, not this row's info.
                    cHolder.disconnectButton.setOnClickListener(new DisconnectClickListener(this));
                }

                break;
            }
            case 1: {
                // A row with no info or no device name is cleared, so a recycled row keeps no
                // stale content.
                if (info == null || StringUtils.isEmpty(info.mDeviceName)) {
                    SearchedPrinterViewHolder eHolder = (SearchedPrinterViewHolder) holder;
                    eHolder.itemLayout.setOnClickListener(null);
                    eHolder.nameView.setText("");
                    eHolder.connectTimeView.setText("");
                    eHolder.connectTimeView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the signal label's space in the row.
                    eHolder.rssiTypeView.setVisibility(View.INVISIBLE);
                } else {
                    SearchedPrinterViewHolder hHolder = (SearchedPrinterViewHolder) holder;
                    String connectTime = info.mConnectTime;

                    // The params objects are changed in place below rather than replaced.
                    ViewGroup.LayoutParams bg = hHolder.itemLayout.getLayoutParams();

                    hHolder.itemLayout.setOnClickListener(new PrinterSelectListener(this, info));

                    ViewGroup.LayoutParams iLp = hHolder.connectTypeIcon.getLayoutParams();

                    // Sizes are in dp and scaled by density; at density 3.0 the 48 dp height
                    // becomes 144 pixels and the 12 dp padding 36 pixels.
                    float density = ScreenUtils.getDensity(DzApplication.getContext());

                    // Without a connect time the row is 48 dp high and the icon is padded 12 dp on
                    // every side. With one, the row and icon grow to 64 dp and the icon's padding
                    // becomes 8 dp at the top and 32 dp at the bottom.
                    if (StringUtils.isEmpty(connectTime)) {
                        bg.height = (int) (48 * density);
                        iLp.width = (int) (48 * density);
                        iLp.height = (int) (48 * density);
                        hHolder.connectTypeIcon.setPadding((int) (12 * density), (int) (12 * density),
                                (int) (12 * density), (int) (12 * density));
                        hHolder.connectTimeView.setVisibility(View.GONE);
                    } else {
                        bg.height = (int) (64 * density);
                        iLp.width = (int) (48 * density);
                        iLp.height = (int) (64 * density);
                        hHolder.connectTypeIcon.setPadding((int) (12 * density), (int) (8 * density),
                                (int) (12 * density), (int) (32 * density));
                        hHolder.connectTimeView.setVisibility(View.VISIBLE);

                        try {
                            // The stored time is read with seconds and shown without them. A
                            // string in another shape, or a null one, throws; the error is printed
                            // and the time view stays visible with the text it already had.
                            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = parseFormat.parse(info.mConnectTime);
                            SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            String timeInfo = ResourceUtils.getString(R.string.tip_connect_time) + " " + shownFormat.format(date);
                            hHolder.connectTimeView.setText(timeInfo);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the Wi-Fi address type gets the Wi-Fi icon; every other type is shown
                    // with the BLE icon.
                    if (info.mConnectType == Command.DEVICE_ADDRTYPE_WIFI) {
                        hHolder.connectTypeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.printer_wifi));
                    } else {
                        hHolder.connectTypeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.printer_ble));
                    }

                    hHolder.nameView.setText(info.mDeviceName);

                    hHolder.rssiTitleView.setText(R.string.str_signal);

                    // getRssi returns 0 here, which rssiToLevel maps to -1, so the signal label
                    // stays hidden unless a subclass returns a real reading.
                    Integer rssi = getRssi(info);

                    int level = rssiToLevel(rssi);

                    if (level < 0) {
                        hHolder.rssiTypeView.setVisibility(View.INVISIBLE);

                    } else {
                        hHolder.rssiTypeView.setVisibility(View.VISIBLE);

                        // Level 2 shows the good string in green; level 1 shows the normal string
                        // in orange.
                        if (level == 2) {
                            hHolder.rssiTypeView.setText(R.string.str_good);
                            hHolder.rssiTypeView.setTextColor(ResourceUtils.getColor(R.color.MY_GREEN_COLOR));
                        } else {
                            hHolder.rssiTypeView.setText(R.string.str_normal);
                            hHolder.rssiTypeView.setTextColor(ResourceUtils.getColor(R.color.MY_ORANGE_COLOR));
                        }
                    }
                }

                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer_connected, parent, false);
            ConnectedPrinterViewHolder holder = new ConnectedPrinterViewHolder(view);
            return holder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer_common, parent, false);
            SearchedPrinterViewHolder holder = new SearchedPrinterViewHolder(view);
            return holder;
        }
        return null;
    }

    public class ConnectedPrinterViewHolder extends RecyclerView.ViewHolder {

        public TextView statusView;
        public TextView nameView;

        public View powerLeftView;
        public View powerRightView;
        public ImageView chargingView;

        public TextView moreButton;
        public TextView disconnectButton;

        public ConnectedPrinterViewHolder(@NonNull View itemView) {
            super(itemView);

            statusView = itemView.findViewById(R.id.printer_status_view);
            nameView = itemView.findViewById(R.id.printer_name_view);

            powerLeftView = itemView.findViewById(R.id.printer_power_left_view);
            powerRightView = itemView.findViewById(R.id.printer_power_right_view);
            chargingView = itemView.findViewById(R.id.view_charging);
            moreButton = itemView.findViewById(R.id.btn_more_view);

            disconnectButton = itemView.findViewById(R.id.btn_disconnect_view);
        }
    }

    public class SearchedPrinterViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView connectTypeIcon;
        public TextView nameView;
        public TextView connectTimeView;
        public TextView rssiTitleView;
        public TextView rssiTypeView;

        public SearchedPrinterViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_printer_common);
            connectTypeIcon = itemView.findViewById(R.id.icon_connect_type);
            nameView = itemView.findViewById(R.id.printer_name_view);
            connectTimeView = itemView.findViewById(R.id.connect_time_view);
            rssiTitleView = itemView.findViewById(R.id.rssi_title_view);
            rssiTypeView = itemView.findViewById(R.id.rssi_type_view);
        }
    }

    /**
     * Only readings from -100 to -1 count: -71 down to -100 give level 1, and -70 up to -1 give
     * level 2. Null, zero, positive values and anything below -100 give -1, which hides the label.
     */
    public static int rssiToLevel(Integer rssi) {
        if (rssi != null && rssi < 0 && rssi >= -100) {
            if (rssi < -70) {
                return 1;
            }
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 here; a subclass can override it to supply the printer's signal reading, and null
     * is accepted by rssiToLevel.
     */
    protected Integer getRssi(DzPrinterInfo info) {
        return 0;
    }

    /**
     * Empty here; called with the bound row's info when a searched printer row is tapped.
     */
    public void onPrinterSelected(DzPrinterInfo info) {
    }

    /**
     * Empty here; called with DzPrinterManager's current printer when the disconnect button is
     * tapped.
     */
    public void onPrinterDisconnected(DzPrinterInfo info) {
    }


    /**
     * Shows the connected printer's details (the printer screen of the printer stack).
     */
    static class MoreInfoClickListener implements View.OnClickListener {
        private final PrinterItemAdapter adapter;
        private final DzPrinterInfo info;

        MoreInfoClickListener(PrinterItemAdapter adapter, DzPrinterInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            com.syrovia.view.PrinterActivity.show(v.getContext(), true, null, null);
        }
    }

    static class DisconnectClickListener implements View.OnClickListener {
        private final PrinterItemAdapter adapter;

        DisconnectClickListener(PrinterItemAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.onPrinterDisconnected(com.syrovia.manager.DzPrinterManager.getCurrPrinter());
        }
    }

    /**
     * A tap passes the info captured when the row was bound to onPrinterSelected.
     */
    static class PrinterSelectListener implements View.OnClickListener {
        private final PrinterItemAdapter adapter;
        private final DzPrinterInfo info;

        PrinterSelectListener(PrinterItemAdapter adapter, DzPrinterInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            adapter.onPrinterSelected(info);
        }
    }
}
