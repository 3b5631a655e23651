/*
 * Shows one printer's details and adjustable settings as a grouped list, and sends changed
 * settings to the printer through a PrinterCommands controller. Row classes in this package call
 * the set… methods, which show a loading dialog and forward the value with a progress listener
 * that calls the matching refresh… query. A main-looper handler listens for parameter changes on
 * piCurrChanged, takes any new DzPrinterInfo, closes the dialog and rebuilds every row.
 * onCreateView creates the controller before initView builds the list and registers the handler,
 * and onDestroy unregisters it.
 */
package com.syrovia.mvcontroller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.printer.command.PrinterCommands;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.ConfigStore;
import com.syrovia.common.DzApplication;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;

import res.ArrayResources;
import res.LayoutResources;
import app.res5.StringResources;
import app.res5.ViewIds;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows receive this fragment and reach printerInfo and the package-level set…, refresh… and
 * parseMinutes members through it.
 */
public class PrinterDetailFragment extends DzBaseFragment {
    private final BackListener backListener;
    private final DebugListener debugListener;

    /**
     * Created in onCreateView. Every set… and refresh… method calls it without a null check, so
     * they may only run after the view is created.
     */
    private PrinterCommands controller;

    // 滑动的位置
    private int scrollPosition = 0;

    private DzListView listView;
    /**
     * Created once, lazily, and reused for every command. The handler or a 5-second timer closes
     * it.
     */
    private Dialog loadingDialog;

    /**
     * Source of every row in rebuildItems. The handler replaces it when a parameter-change message
     * carries a DzPrinterInfo.
     */
    DzPrinterInfo printerInfo;
    /**
     * Main-looper handler registered on piCurrChanged. A parameter change takes an updated
     * DzPrinterInfo if one is attached, then closes the loading dialog and rebuilds the list.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DzPrinterManager.WhatCurrPrinterParamChanged:
                    if (msg.obj instanceof DzPrinterInfo) {
                        printerInfo = ((DzPrinterInfo) msg.obj);
                    }
                    dismissLoadingDialog();
                    rebuildItems();
                    break;
            }
        }
    };

    /**
     * Each value() equals the constant's ordinal. buildGapTypeLabels stores ordinals, and those
     * are compared with printerInfo.mGapType and with the digits in mSupportedGapTypes.
     */
    public enum GapType implements EnumUtils.HasValue {
        None(0),
        Hole(1),
        Gap(2),
        Black(3),
        Transparent(4);

        private final int gapValue;

        GapType(int value) {
            gapValue = value;
        }

        @Override
        public int value() {
            return gapValue;
        }
    }

    /**
     * Maps a shown gap-type label to its GapType ordinal. It is filled for the shown labels, or
     * for every label when the shown-types string is empty.
     */
    private final Map gapTypeIndexes = new HashMap();
    /**
     * 自动关机时间选项
     */
    static final List autoPowerOffLabels = new ArrayList() {{
        // Order matters: formatAutoPowerOff reads these by position (0–3 minutes, 4–7 hours, 8
        // none), and parseMinutes expects the number as the first space-separated token.
        add(StringUtils.formatString(StringResources.DzCommon_minuteOffset, 5));
        add(StringUtils.formatString(StringResources.DzCommon_minuteOffset, 10));
        add(StringUtils.formatString(StringResources.DzCommon_minuteOffset, 15));
        add(StringUtils.formatString(StringResources.DzCommon_minuteOffset, 30));
        add(StringUtils.formatString(StringResources.DzCommon_hourOffset, 1));
        add(StringUtils.formatString(StringResources.DzCommon_hourOffset, 2));
        add(StringUtils.formatString(StringResources.DzCommon_hourOffset, 4));
        add(StringUtils.formatString(StringResources.DzCommon_hourOffset, 8));
        add(ResourceUtils.getString(StringResources.DzCommon_none));
    }};

    private final boolean debugMode;

    public PrinterDetailFragment(DzPrinterInfo printerInfo, boolean debugMode, BackListener backListener, DebugListener debugListener) {
        // Nothing is loaded here. The view, controller and handler registration wait for
        // onCreateView.
        this.debugMode = debugMode;
        this.printerInfo = printerInfo;
        this.backListener = backListener;
        this.debugListener = debugListener;
    }

    /**
     * 设置自动出页
     */
    final void setAutoOutPage(boolean checked, IDzPrinter.ProgressListener listener) {
        // The dialog is shown before the command so the user sees progress until a parameter
        // change or the 5-second timer closes it.
        showLoadingDialog();
        controller.resetMode(checked, listener);
    }

    final void setOpenHintVoice(boolean checked, IDzPrinter.ProgressListener listener) {
        showLoadingDialog();
        // OpenHintVoiceItem passes the already-inverted switch state.
        controller.resetModeDefault(checked, listener);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns the labels for the gap-type selector and fills gapTypeIndexes from label to GapType
     * ordinal as a side effect, adding entries on each call without clearing. Each name in the
     * shown-types string must equal a GapType constant name exactly, because GapType.valueOf
     * throws IllegalArgumentException otherwise. Blank names are skipped.
     */
    private List<String> buildGapTypeLabels() {
        List types = ResourceUtils.getStringList(ArrayResources.GapType, 1);
        String[] shownTypes = StringUtils.splitByDelimiters(ResourceUtils.getString(StringResources.DzCommon_shown_label_gap_type));
        List<String> labels = new ArrayList<>();
        if (shownTypes != null && shownTypes.length > 0) {
            for (String name : shownTypes) {
                if (StringUtils.isEmpty(name)) {
                    continue;
                }
                GapType type = GapType.valueOf(name);
                // The GapType string array is read by ordinal. Its order must therefore follow the
                // enum order None, Hole, Gap, Black, Transparent.
                String gapTypeName = (String) types.get(type.ordinal());
                labels.add(gapTypeName);
                gapTypeIndexes.put(gapTypeName, type.ordinal());
            }
            return labels;
        }
        // No filter given, so the full label array is returned, each label mapped to its index.
        for (int i = 0; i < types.size(); i++) {
            gapTypeIndexes.put(types.get(i), i);
        }
        return types;
    }

    /**
     * Turns the printer's stored minutes into one of the fixed labels. 15 and any value not
     * listed, such as 45 or 7, fall to the default and show the 15-minute label at index 2.
     */
    private static String formatAutoPowerOff(int minute) {
        switch (minute) {
            case 0:
                return (String) autoPowerOffLabels.get(8);
            case 5:
                return (String) autoPowerOffLabels.get(0);
            case 10:
                return (String) autoPowerOffLabels.get(1);
            case 30:
                return (String) autoPowerOffLabels.get(3);
            case 60:
                return (String) autoPowerOffLabels.get(4);
            case 120:
                return (String) autoPowerOffLabels.get(5);
            case 240:
                return (String) autoPowerOffLabels.get(6);
            case 480:
                return (String) autoPowerOffLabels.get(7);
            default:
                return (String) autoPowerOffLabels.get(2);
        }
    }

    /**
     * Reverses formatAutoPowerOff. Minute labels give their leading number and hour labels give it
     * times 60; for example "4 …hour…" gives 240. The "none" label gives 0. Empty or unrecognised
     * labels give 15. The minute word is checked before the hour word.
     */
    final int parseMinutes(String label) {
        if (StringUtils.isEmpty(label)) {
            return 15;
        }
        if (StringUtils.contains(label, ResourceUtils.getString(StringResources.DzCommon_minute))) {
            return Integer.parseInt(label.split(" ")[0]);
        }
        if (StringUtils.contains(label, ResourceUtils.getString(StringResources.DzCommon_hour))) {
            return Integer.parseInt(label.split(" ")[0]) * 60;
        }
        if (StringUtils.equalsNullable(ResourceUtils.getString(StringResources.DzCommon_none), label)) {
            return 0;
        }
        return 15;
    }

    /**
     * Each refresh sends a controller query; the answer is expected back through a parameter
     * change on the handler.
     */
    final void refreshAutoOutPage() {
        controller.queryMode();
    }

    final void refreshAutoPowerOff() {
        controller.queryAutoPowerOff();
    }

    final void refreshGapLength() {
        controller.queryGapLength();
    }

    final void refreshGapType() {
        controller.queryGapType();
    }

    final void refreshDarkness() {
        controller.queryDarkness();
    }

    final void refreshSpeed() {
        controller.querySpeed();
    }

    final void refreshModel() {
        controller.queryModel();
    }

    /**
     * Asks the shared Bluetooth printer object to refresh its parameters; onResume calls it so the
     * list reflects the printer after returning to this screen.
     */
    private void refreshPrinterStatus() {
        BluetoothPrinter.getInstance().refreshParams();
    }

    /**
     * 设置自动关机时间
     */
    final void setAutoPowerOff(int minutes, IDzPrinter.ProgressListener listener) {
        showLoadingDialog();
        controller.setAutoPowerOff(minutes, listener);
    }

    /**
     * 设置纸张缝隙长度
     */
    final void setGapLength(int length, IDzPrinter.ProgressListener listener) {
        showLoadingDialog();
        controller.setGapLength(length, listener);
    }

    /**
     * 设置纸张缝隙类型
     */
    final void setGapType(int type, IDzPrinter.ProgressListener listener) {
        showLoadingDialog();
        controller.setGapType(type, listener);
    }

    /**
     * 设置打印深度等级
     */
    final void setDarkness(int index, IDzPrinter.ProgressListener listener) {
        showLoadingDialog();
        controller.setDarkness(index, listener);
    }

    /**
     * 设置打印速度等级
     */
    final void setSpeed(int index, IDzPrinter.ProgressListener listener) {
        showLoadingDialog();
        controller.setSpeed(index, listener);
    }

    /**
     * Uses the app's top activity as the dialog's window owner. If none exists or it is finishing,
     * no dialog is shown, but the caller still sends its command. Each new show schedules its own
     * dismissal after 5000 ms, so the dialog closes even if no parameter change arrives.
     */
    private void showLoadingDialog() {
        Activity mCurrentActivity = DzApplication.getTopActivity();
        if (mCurrentActivity != null && !mCurrentActivity.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = DialogHelper.createLoadingDialog(mCurrentActivity, "");
            }

            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
                ViewHandlers.getMainHandler().postDelayed(() -> dismissLoadingDialog(), 5000);
            }
        }
    }

    /**
     * Reverse lookup from printerInfo.mGapType to its shown label. It returns null when the type
     * is not among the mapped labels, and rebuildItems' indexOf then gives -1, so no segment is
     * preselected.
     */
    private String getGapType() {
        int type = printerInfo.mGapType;
        if (gapTypeIndexes.containsValue(type)) {
            for (Map.Entry entry : (Set<Map.Entry>) gapTypeIndexes.entrySet()) {
                if (((Integer) entry.getValue()).intValue() == type) return (String) entry.getKey();
            }
        }
        return null;
    }

    public interface BackListener {
        void onBack();
    }

    public interface DebugListener {
        void onDebug();
    }

    /**
     * Sets the title and back button, records the first visible row while scrolling so
     * rebuildItems can restore it, builds the list once, and only then registers for parameter
     * changes.
     */
    private void initView(View view) {
        ((AutoScaleTextView) view.findViewById(ViewIds.title_view)).setText(ResourceUtils.getString(StringResources.wdvc_printer_detail));
        ((IOSImageView) view.findViewById(ViewIds.icon_back)).setOnClickListener(v -> {
            if (backListener != null) backListener.onBack();
        });

        listView = (DzListView) view.findViewById(ViewIds.lv_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the top row so each rebuild scrolls back to where the user was.
                scrollPosition = firstVisibleItem;
            }
        });


        rebuildItems();


        // Registered here and removed in onDestroy. Between those points, each parameter change
        // rebuilds the whole list on the main thread.
        DzPrinterManager.piCurrChanged.addHandler(handler);
    }

    public void createController() {
        controller = new PrinterCommands();
    }

    /**
     * Recreates the whole adapter from printerInfo each time it is called. Groups are nickname,
     * fixed device facts, adjustable settings, manufacturer and hardware readings, and an optional
     * debug row. A null printerInfo leaves the list as it was.
     */
    protected void rebuildItems() {
        if (printerInfo == null) {
            return;
        }
        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        itemsBuilder.beginGroup();
        {
            ConfigStore config = DzApplication.prefs;
            String deviceName = printerInfo.mDeviceName;
            // The device name is both the preference key and the default, so a printer without a
            // nickname shows its device name.
            String nickName = (String) config.get(deviceName, deviceName);
            itemsBuilder.add(new NickNameItem(this, null, StringResources.DzCommon_nick_name, nickName, true));
        }
        itemsBuilder.endGroup();

        itemsBuilder.beginGroup();
        {
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_device_name, printerInfo.mDeviceName, false));
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_device_dpi, printerInfo.mPrinterDPI + " DPI", false));
            int printWidth = printerInfo.mPrintWidth;
            // Pixels are converted to millimetres through dots per millimetre. For example, 384 px
            // at 203 DPI is 384 / (203 / 25.4) ≈ 48.05, shown as "384px, 48 mm".
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_print_width, printWidth + "px, " + Math.round(printWidth / (printerInfo.mPrinterDPI / 25.4)) + " mm", false));
            // Paper width and sales area rows appear only in debuggable builds.
            if (DzApplication.isDebuggable()) {
                itemsBuilder.add(new ValueItem(null, "出纸宽度（vip）", printerInfo.mPaperWidth + " mm", false));
                itemsBuilder.add(new ValueItem(null, "销售区域（vip）", printerInfo.getPrinterLocateArea(), false));
            }
        }
        itemsBuilder.endGroup();

        itemsBuilder.beginGroup();
        {
            List darknessList = printerInfo.getSupportDarknessList();
            int tickCount = darknessList.size();
            // The supported list holds 0-based darkness plus one, so the current level is shifted
            // before lookup. A level not in the list gives indexOf -1, which is clamped to index
            // 0.
            int value = printerInfo.mPrintDarkness + 1;
            int tickIndex = Math.max(0, darknessList.indexOf(value));
            // Passed as DarknessItem's minIndex, so onValueChanged never sends list index 0. The
            // stepper range is likewise 1 to size-1.
            int defaultIndex = 1;
            final int max = tickCount - 1;
            itemsBuilder.add(new DarknessItem(this, null, StringResources.wdvc_print_printDarkness, tickIndex,
                    1, max, false, darknessList, defaultIndex, max));

            List speedList = printerInfo.getSupportSpeedList();
            tickCount = speedList.size();
            // Speed uses the same plus-one mapping and clamping as darkness, and SpeedItem
            // subtracts the one again before sending.
            value = printerInfo.mPrintSpeed + 1;
            tickIndex = Math.max(0, speedList.indexOf(value));
            defaultIndex = 1;
            itemsBuilder.add(new SpeedItem(this, null, StringResources.wdvc_print_print_speed, tickIndex,
                    1, tickCount - 1, false, speedList, defaultIndex, tickCount - 1));

            // This must run before getGapType, because it fills the gapTypeIndexes map that
            // getGapType searches.
            List gapTypeLabels = buildGapTypeLabels();
            int gapTypeIndex = gapTypeLabels.indexOf(getGapType());
            List disabledIndex = new ArrayList();

            String supportedGapTypes = printerInfo.mSupportedGapTypes;
            int size = gapTypeLabels.size();
            // A label is disabled when its GapType ordinal, as a digit, does not appear in the
            // printer's supported-types string. For example, with "0,2,3" the labels for ordinals
            // 1 and 4 are disabled.
            for (int i = 0; i < size; i++) {
                String label = (String) gapTypeLabels.get(i);
                if (StringUtils.isEmpty(label) || !gapTypeIndexes.containsKey(label)) {
                    continue;
                }

                Integer indexValue = (Integer) gapTypeIndexes.get(label);
                if (indexValue != null) {
                    if (!StringUtils.contains(supportedGapTypes, indexValue + "")) {
                        disabledIndex.add(i);
                    }
                }

            }
            itemsBuilder.add(new GapTypeItem(this, StringResources.wdvc_label_gaptype, gapTypeIndex, gapTypeLabels, disabledIndex));

            // The gap length row is hidden when the current gap type is None (0).
            if (printerInfo.mGapType != GapType.None.value()) {
                double value2 = printerInfo.mGapLength / 50 * 50;
                // The length is kept in hundredths of a millimetre, the unit GapLengthItem sends,
                // so multiplying by 0.01 gives millimetres. For example, 250 gives 2.50 mm.
                value2 = value2 * 0.01;
                itemsBuilder.add(new GapLengthItem(this, null, StringResources.wdvc_label_gaplength,
                        FloatConfigValue.doubleToString(value2, 2) + ResourceUtils.getString(StringResources.str_mm),
                        true, value2));
            }

            if (printerInfo.shownAutoOutPage()) {
                itemsBuilder.add(new AutoOutPageItem(this, null, StringResources.wdvc_printer_auto_feed_out, printerInfo.mAutoOutPage));
            }

            if (printerInfo.shownOpenHintVoice()) {
                itemsBuilder.add(new OpenHintVoiceItem(this, null, StringResources.wdvc_printer_open_voice, printerInfo.mOpenHintVoice));
            }

            String label = formatAutoPowerOff(printerInfo.mAutoPowerOffMins);
            // The same label is the shown value and the wheel's starting selection.
            itemsBuilder.add(new AutoPowerOffItem(this, null, StringResources.wdvc_printer_auto_power_off, label, true, label));
            
        }
        itemsBuilder.endGroup();

        itemsBuilder.beginGroup();
        {
            String manufacturerInfo = printerInfo.manufacturer;
            String shownManufacturerInfo = "";
            if (!StringUtils.isEmpty(manufacturerInfo)) {
                // The manufacturer string carries several parts separated by delimiters. Chinese
                // ("zh") and "tc" languages show the first part. Other languages show the second,
                // or the first when only one exists.
                String[] infos = StringUtils.splitByDelimiters(manufacturerInfo);
                if (infos != null) {
                    DzApplication.Language language = DzApplication.getLanguage();
                    if (StringUtils.equalsNullable("zh", language.code)
                            || StringUtils.equalsNullable("tc", language.code)) {
                        if (infos.length > 0) shownManufacturerInfo = infos[0];
                    } else {
                        if (infos.length > 1) shownManufacturerInfo = infos[1];
                        else if (infos.length > 0) shownManufacturerInfo = infos[0];
                    }
                }
            }

            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_manufacturer, shownManufacturerInfo, false));
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_device_type, printerInfo.getShownDeviceType(), false));
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_device_address, printerInfo.mDeviceAddress, false));
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_software_version, printerInfo.mSoftwareVersion, false));
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_hardware_version, printerInfo.mHardwareVersion, false));
            // Head temperature is shown with one decimal, for example 36.0 °C.
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_temperature, new DecimalFormat("0.0").format(printerInfo.mPrinterHeadtemp) + " °C", false));
            itemsBuilder.add(new ValueItem(null, StringResources.wdvc_printer_battery_voltage, FloatConfigValue.doubleToString(printerInfo.mBatteryVoltage, 2) + " V", false));
        }
        itemsBuilder.endGroup();

        // The debug row appears only when the constructor was given debugMode. Tapping it calls
        // debugListener.
        if (debugMode) {
            itemsBuilder.beginGroup();
            {
                itemsBuilder.add(new ValueItem(null, "调试信息（1级作弊）", null, false) {
                    @Override
                    public void onClick(View view) {
                        if (debugListener != null) debugListener.onDebug();
                    }
                });
            }
            itemsBuilder.endGroup();
        }

        // Setting a new adapter resets scrolling, so the saved first-visible position is applied
        // right after.
        listView.setAdapter(itemsBuilder.build());
        listView.setSelection(scrollPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.layout_printer_details_dialog, container, false);

        // The controller must exist before initView so that rows and handler-driven rebuilds never
        // meet a null controller.
        createController();

        initView(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this, piCurrChanged would keep delivering to a destroyed fragment's handler.
        DzPrinterManager.piCurrChanged.removeHandler(handler);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreateView.
        refreshPrinterStatus();
    }
}
