/*
 * Binds one connectable printer to a list row, reusing the row and its CommonViewHolder through
 * the view tag. The row's vertical padding depends on whether a last connect time is known; when
 * it is, the time is parsed, formatted to minutes and shown after a localized label. The
 * connection icon comes from the subclass's getRssi value, bucketed by getSignalLevel. Printers of
 * the Wi-Fi address type get a tinted Wi-Fi drawable, and all others get one of three printer_ble
 * drawables.
 */
package app.printer.item;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.common.DzTime;
import com.syrovia.common.StringUtils;
import com.syrovia.common.DrawableUtils;
import com.syrovia.data.Command;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.ResourceUtils;

import java.util.Date;

import res.Color;
import app.res5.Dimen;
import app.res5.DrawableIds;
import res.Layout;
import app.res5.StringResources;
import app.res5.ViewIds;

/**
 * 可连接打印机列表 数据集合，一个DzPrinterInfo 一行
 */
public abstract class PrinterCommonItem extends ItemBase {

    /**
     * Public and non-final, so it can be replaced; the next initView call shows the new value.
     */
    public DzPrinterInfo printerInfo;

    public PrinterCommonItem(DzPrinterInfo printerInfo) {
        super(null, null);
        this.printerInfo = printerInfo;
    }

    /**
     * 获取打印机信号强度 (RSSI)
     */
    public abstract Integer getRssi(DzPrinterInfo printerInfo);

    /**
     * Reports the row to ItemBase as not clickable.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    /**
     * Buckets an RSSI into levels: -60 and above gives 1, -61 to -75 gives 2, and -90 to -76 gives
     * 3. Null, 0 or positive, -91 to -100, and below -100 all give -1. Example: -70 fails the -60
     * test and passes the -75 test, giving 2.
     */
    public static int getSignalLevel(Integer rssi) {
        if (rssi == null || rssi >= 0 || rssi < -100) {
            return -1;
        } else if (rssi >= -60) {
            return 1;
        } else if (rssi >= -75) {
            return 2;
        } else if (rssi >= -90) {
            return 3;
        }
        return -1;
    }

    @Override
    protected View initView(View item, ViewGroup viewgroup) {
        CommonViewHolder holder;
        View view;

        // A non-null item is a reused row whose holder is already in its tag.
        if (item != null) {
            view = item;
            holder = (CommonViewHolder) item.getTag();
        } else {
            holder = new CommonViewHolder();

            item = LayoutInflater.from(viewgroup.getContext()).inflate(Layout.layout_item_printer_common, viewgroup, false);
            item.setTag(holder);
            view = item;
        }

        holder.itemLayout = (LinearLayout) view.findViewById(ViewIds.item_printer_common);
        holder.printerLayout = (RelativeLayout) view.findViewById(ViewIds.printerLayout);
        holder.connectTypeIcon = (ImageView) view.findViewById(ViewIds.icon_connect_type);
        holder.nameView = (AutoScaleTextView) view.findViewById(ViewIds.printer_name_view);
        holder.connectTimeView = (AutoScaleTextView) view.findViewById(ViewIds.connect_time_view);
        holder.connectView = (AutoScaleTextView) view.findViewById(ViewIds.item_connect);

        // The row is filled only when there is a printer with a non-empty device name; otherwise
        // the view is returned as is.
        if (printerInfo != null && !StringUtils.isEmpty(printerInfo.mDeviceName)) {
            // With no connect time, the time line is hidden and the top and bottom padding are
            // equal.
            if (StringUtils.isEmpty(printerInfo.mConnectTime)) {
                int paddingTop = (int) ResourceUtils.getDimension(Dimen.view_vertical_padding3);

                holder.printerLayout.setPadding(holder.printerLayout.getPaddingLeft(), paddingTop, holder.printerLayout.getPaddingRight(), paddingTop);
                holder.connectTimeView.setVisibility(View.GONE);
            } else {
                // With a connect time, the top padding is half the bottom padding, and the icon
                // gets that same half as its top margin; for example, a 16px dimension gives 8px
                // top, 16px bottom and an 8px icon margin.
                int paddingTop = (int) ResourceUtils.getDimension(Dimen.view_vertical_padding2);
                holder.printerLayout.setPadding(holder.printerLayout.getPaddingLeft(), paddingTop / 2, holder.printerLayout.getPaddingRight(), paddingTop);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.connectTypeIcon.getLayoutParams();
                layoutParams.setMargins(0, paddingTop / 2, 0, 0);

                holder.connectTimeView.setVisibility(View.VISIBLE);
                // mConnectTime is parsed at second precision and reformatted to minute precision,
                // and then the localized label is put in front of it.
                Date connectTime = DzTime.parseSecond(printerInfo.mConnectTime);
                String connectTimeString = DzTime.formatTime(connectTime, DzTime.TimeFormat.Minute);
                String connectTimeText = String.format("%s %s", ResourceUtils.getString(StringResources.DzCommon_item_connect_time), connectTimeString);
                holder.connectTimeView.setText(connectTimeText);
            }

            Integer rssi = getRssi(printerInfo);

            int mRssiLevelIcon = getSignalLevel(rssi);

            // Level 1 is green and level 2 orange in both branches; level 3 and -1 both fall
            // through to red.
            if (printerInfo.mConnectType == Command.DEVICE_ADDRTYPE_WIFI) {
                int iconColor;

                switch (mRssiLevelIcon) {
                    case 1:
                        iconColor = ResourceUtils.getColor(Color.DZ_GREEN_COLOR);
                        break;
                    case 2:
                        iconColor = ResourceUtils.getColor(Color.DZ_ORANGE_COLOR);
                        break;
                    default:
                        iconColor = ResourceUtils.getColor(Color.DZ_RED_COLOR);
                        break;
                }

                Drawable wifiDrawable = ResourceUtils.getDrawable(DrawableIds.printer_wifi);
                Drawable drawable = DrawableUtils.tint(wifiDrawable, iconColor);
                holder.connectTypeIcon.setImageDrawable(drawable);
            } else {
                Drawable signalDrawable;
                switch (mRssiLevelIcon) {
                    case 1:
                        signalDrawable = ResourceUtils.getDrawable(DrawableIds.printer_ble_green);
                        break;
                    case 2:
                        signalDrawable = ResourceUtils.getDrawable(DrawableIds.printet_ble_orange);
                        break;
                    default:
                        signalDrawable = ResourceUtils.getDrawable(DrawableIds.printer_ble_red);
                        break;
                }
                holder.connectTypeIcon.setImageDrawable(signalDrawable);
            }

            holder.nameView.setText(printerInfo.getShownDeviceName());

            holder.connectView.setText(ResourceUtils.getString(StringResources.DzCommon_connect));
        }

        // view and item are the same object on both paths.
        return view;
    }

    /**
     * Row children cached in the tag; the lookups repeat on each bind, so these always match the
     * returned view.
     */
    static class CommonViewHolder {
        LinearLayout itemLayout;
        RelativeLayout printerLayout;
        ImageView connectTypeIcon;
        AutoScaleTextView nameView;
        AutoScaleTextView connectTimeView;
        AutoScaleTextView connectView;
    }

}
