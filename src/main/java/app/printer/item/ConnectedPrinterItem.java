/*
 * Binds one connected printer to a list row. initView inflates a new row or reuses an old one,
 * caches the row's children in a ConnectedViewHolder kept as the view tag, and then fills in the
 * status text and colour, the name, and either the battery bars or the charging block. It also
 * wires three buttons. The light button sends a fixed byte command through the printer helper. The
 * more-info and disconnect buttons call the abstract onMoreInfo and onDisconnect hooks, so a
 * subclass decides what those actions do.
 */
package app.printer.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.ResourceUtils;

import res.Color;
import res.Layout;
import app.res5.StringResources;
import app.res5.ViewIds;

/**
 * 已连接打印机列表 项  数据集合，一个DzPrinterInfo 一行
 */
public abstract class ConnectedPrinterItem extends ItemBase {

    /**
     * Printer shown in this row; it is set once and read on every bind.
     */
    private final DzPrinterInfo printerInfo;
    /**
     * When true, the more-info button and its divider line are shown; when false, both are set to
     * GONE.
     */
    private final boolean showMoreInfo;

    /**
     * Passes nulls to ItemBase; everything the row displays comes from the two arguments stored
     * here.
     */
    public ConnectedPrinterItem(DzPrinterInfo printerInfo, boolean showMoreInfo) {
        super(null, null);
        this.printerInfo = printerInfo;
        this.showMoreInfo = showMoreInfo;
    }

    /**
     * Follows the list recycling pattern: a non-null item is a row built earlier, with its holder
     * in the tag. Otherwise a new row is inflated with attachToRoot false, so viewgroup only
     * supplies layout params.
     */
    @Override
    protected View initView(View item, ViewGroup viewgroup) {
        ConnectedViewHolder holder;

        if (item != null) {
            holder = (ConnectedViewHolder) item.getTag();
        } else {
            holder = new ConnectedViewHolder();

            item = LayoutInflater.from(viewgroup.getContext()).inflate(Layout.layout_item_printer_connected, viewgroup, false);
            item.setTag(holder);
        }

        // These lookups run on every bind, even for a reused row, so the holder always points at
        // the children of the view being returned.
        holder.statusView = (TextView) item.findViewById(ViewIds.printer_status_view);
        holder.nameView = (TextView) item.findViewById(ViewIds.printer_name_view);
        holder.batteryNotChargingView = (LinearLayout) item.findViewById(ViewIds.battery_not_charging);
        holder.powerLeftView1 = item.findViewById(ViewIds.printer_power_left_view1);
        holder.powerLeftView2 = item.findViewById(ViewIds.printer_power_left_view2);
        holder.powerLeftView3 = item.findViewById(ViewIds.printer_power_left_view3);
        holder.powerLeftView4 = item.findViewById(ViewIds.printer_power_left_view4);
        holder.batteryChargingView = item.findViewById(ViewIds.battery_charging);
        holder.powerRightView = item.findViewById(ViewIds.printer_power_right_view);
        holder.lightButton = item.findViewById(ViewIds.btn_printer_light);
        holder.chargingIconView = (ImageView) item.findViewById(ViewIds.view_charging);
        holder.moreInfoButton = (TextView) item.findViewById(ViewIds.btn_more_view);
        holder.moreInfoLineView = item.findViewById(ViewIds.more_information_line);
        holder.disconnectButton = (TextView) item.findViewById(ViewIds.btn_disconnect_view);

        // When printerInfo is null, nothing below runs, so a reused row keeps whatever the
        // previous bind showed.
        if (printerInfo != null) {
            if (holder.statusView != null) {
                int color;
                String printerStatus = printerInfo.getPrinterStatus();
                // The status is drawn grey only when it equals the localized normal string; any
                // other status text is drawn in red.
                boolean isNormal = StringUtils.equalsNullable(ResourceUtils.getString(StringResources.str_normal), printerStatus);
                color = isNormal ? Color.MY_GRAY_COLOR : Color.battery_red;
                holder.statusView.setText(printerInfo.getPrinterStatus());
                holder.statusView.setTextColor(ResourceUtils.getColor(color));
            }
            // The name is written only when mDeviceName is non-empty, although the text shown
            // comes from getShownDeviceName(); otherwise the view keeps its previous text.
            if (holder.nameView != null && !StringUtils.isEmpty(printerInfo.mDeviceName)) {
                holder.nameView.setText(printerInfo.getShownDeviceName());
            }
            int power = printerInfo.getPowerPercentCount();
            // While charging, the bar group is hidden and a single green block is shown instead,
            // so the power count is not displayed.
            if (printerInfo.isCharging()) {//正在充电
                holder.batteryNotChargingView.setVisibility(View.GONE);
                holder.batteryChargingView.setVisibility(View.VISIBLE);
                holder.batteryChargingView.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
            } else {
                holder.batteryNotChargingView.setVisibility(View.VISIBLE);
                holder.batteryChargingView.setVisibility(View.GONE);
                holder.chargingIconView.setVisibility(View.GONE);
                // Maps the power count to filled bars: 1 gives one red bar, 2 gives two orange
                // bars, and 3 or 4 give that many green bars. Unfilled bars are INVISIBLE rather
                // than GONE, so they keep their space in the layout.
                switch (power) {
                    case 1:
                        holder.powerLeftView1.setVisibility(View.VISIBLE);
                        holder.powerLeftView1.setBackgroundColor(ResourceUtils.getColor(Color.DZ_RED_COLOR));
                        holder.powerLeftView2.setVisibility(View.INVISIBLE);
                        holder.powerLeftView3.setVisibility(View.INVISIBLE);
                        holder.powerLeftView4.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        holder.powerLeftView1.setVisibility(View.VISIBLE);
                        holder.powerLeftView1.setBackgroundColor(ResourceUtils.getColor(Color.DZ_ORANGE_COLOR));
                        holder.powerLeftView2.setVisibility(View.VISIBLE);
                        holder.powerLeftView2.setBackgroundColor(ResourceUtils.getColor(Color.DZ_ORANGE_COLOR));
                        holder.powerLeftView3.setVisibility(View.INVISIBLE);
                        holder.powerLeftView4.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        holder.powerLeftView1.setVisibility(View.VISIBLE);
                        holder.powerLeftView1.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
                        holder.powerLeftView2.setVisibility(View.VISIBLE);
                        holder.powerLeftView2.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
                        holder.powerLeftView3.setVisibility(View.VISIBLE);
                        holder.powerLeftView3.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
                        holder.powerLeftView4.setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        holder.powerLeftView1.setVisibility(View.VISIBLE);
                        holder.powerLeftView1.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
                        holder.powerLeftView2.setVisibility(View.VISIBLE);
                        holder.powerLeftView2.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
                        holder.powerLeftView3.setVisibility(View.VISIBLE);
                        holder.powerLeftView3.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
                        holder.powerLeftView4.setVisibility(View.VISIBLE);
                        holder.powerLeftView4.setBackgroundColor(ResourceUtils.getColor(Color.DZ_GREEN_COLOR));
                        break;
                    // Any other count, for example 0, 5 or a negative value, hides all four bars.
                    default:
                        holder.powerLeftView1.setVisibility(View.INVISIBLE);
                        holder.powerLeftView2.setVisibility(View.INVISIBLE);
                        holder.powerLeftView3.setVisibility(View.INVISIBLE);
                        holder.powerLeftView4.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            // The click sends a fixed five-byte command to the printer returned by
            // IDzPrinter.PrinterHelper.getPrinter(); nothing from this row's printerInfo goes into
            // it.
            if (holder.lightButton != null) {
                holder.lightButton.setOnClickListener(v -> {
                    IDzPrinter.PrinterHelper.getPrinter().sendBytes(new byte[]{0x1F, 0x23, 0x01, -1, -120});
                });
            }

            // The click hands this item's own printerInfo to onMoreInfo.
            if (showMoreInfo && holder.moreInfoButton != null) {
                holder.moreInfoLineView.setVisibility(View.VISIBLE);
                holder.moreInfoButton.setVisibility(View.VISIBLE);
                holder.moreInfoButton.setText(StringResources.DzCommon_printer_more_information);

                holder.moreInfoButton.setOnClickListener(v -> onMoreInfo(ConnectedPrinterItem.this.printerInfo));
            } else {
                holder.moreInfoLineView.setVisibility(View.GONE);
                holder.moreInfoButton.setVisibility(View.GONE);
            }

            // onDisconnect receives no argument, so an implementation must already know which
            // printer to drop.
            if (holder.disconnectButton != null) {
                holder.disconnectButton.setText(StringResources.DzCommon_printer_disconnect);
                holder.disconnectButton.setOnClickListener(v -> onDisconnect());
            }
        }
        return item;
    }

    /**
     * Called from the more-info button with the printer this item was built for.
     */
    public abstract void onMoreInfo(DzPrinterInfo printerInfo);

    public abstract void onDisconnect();

    /**
     * Cached child views of one row, kept in the row's tag so that a reused row is rebound without
     * inflating it again; any id that is absent from the layout leaves its field null.
     */
    static class ConnectedViewHolder {
        public TextView statusView;
        public TextView nameView;
        public LinearLayout batteryNotChargingView;
        public View powerLeftView1;
        public View powerLeftView2;
        public View powerLeftView3;
        public View powerLeftView4;
        public View batteryChargingView;
        public View powerRightView;
        public View lightButton;
        public ImageView chargingIconView;
        public TextView moreInfoButton;
        public View moreInfoLineView;
        public TextView disconnectButton;
    }

}
