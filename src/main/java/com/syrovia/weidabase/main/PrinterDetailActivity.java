/*
 * Builds and drives a printer settings page: a rounded list shows the current printer's name,
 * resolution, print width, darkness, speed, gap type and length, auto feed-out, hint voice, auto
 * power-off, manufacturer and status values. `show` stores the printer info and the debug flag in
 * static fields, then opens the page. Every editable row sends a write command to the printer,
 * shows a waiting dialog and then asks for the parameters again. A main-thread handler registered
 * in `onPostCreate` receives the parameter-changed code, replaces the cached info and rebuilds the
 * whole list. The list keeps its scroll position across rebuilds.
 */
package com.syrovia.weidabase.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzString;
import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.DzPrinterParam;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.util.PrinterParamsUtil;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzAlertDialog;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.pickerView.builder.OptionsPickerBuilder;
import com.syrovia.view.pickerView.view.OptionsPickerView;
import com.syrovia.weidabase.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印机详情
 */
public class PrinterDetailActivity extends DzListViewClient {
    /**
     * 打开页面
     *
     * @param context
     * @param info
     * @param onProgressListener
     */
    public static void show(Context context, DzPrinterInfo info, DzActivity.ActivityCallback onProgressListener) {
        // Both static fields are set before the instance exists because `updateView` reads them. A
        // later `show` call replaces the info that any open page is also using.
        mCanZuoBi = DzApplication.isDebuggable();
        mPrinterInfo = info;
        DzListViewActivity.show(context, new PrinterDetailActivity(onProgressListener));
    }

    /**
     * Kept in a field so the confirm callback can dismiss it. It is replaced each time the gap
     * length row is clicked.
     */
    private AlertView mInputGapLengthDialog;

    /**
     * Created in `init`, which `onPostCreate` runs before the list exists, so every darkness,
     * speed and gap type write or read goes through this one instance.
     */
    private PrinterParamsUtil util;

    /**
     * Index of the first visible row. The scroll listener updates it and `updateView` restores it
     * after each rebuild, so a refresh does not jump the list back to the top.
     */
    private int mListCurrPosition;

    private PrinterDetailActivity(DzActivity.ActivityCallback onProgressListener) {
        super(onProgressListener);
    }

    /**
     * 调试权限，只有一级作弊客户才可以查看
     */
    private static boolean mCanZuoBi;


    /**
     * Shared by every instance. When it is null, `updateView` returns without building anything.
     */
    private static DzPrinterInfo mPrinterInfo;

    /**
     * 关机选项
     */
    private static final List<String> shutDownTimeList = new ArrayList<String>() {
        {
            // The nine entries are positional. `getMinutesFromInteger` picks entries by index 0 to
            // 8, and the picker returns an index into this list. Reordering or inserting an entry
            // means changing that switch too. `getMinutesFromString` parses the text before the
            // first space, so each formatted entry must begin with its number.
            add(DzString.format(R.string.DzCommon_minuteOffset, 5));
            add(DzString.format(R.string.DzCommon_minuteOffset, 10));
            add(DzString.format(R.string.DzCommon_minuteOffset, 15));
            add(DzString.format(R.string.DzCommon_minuteOffset, 30));
            add(DzString.format(R.string.DzCommon_hourOffset, 1));
            add(DzString.format(R.string.DzCommon_hourOffset, 2));
            add(DzString.format(R.string.DzCommon_hourOffset, 4));
            add(DzString.format(R.string.DzCommon_hourOffset, 8));
            add(ResourceUtils.getString(R.string.DzCommon_none));
        }
    };

    /**
     * 加载中的Dialog
     */
    private Dialog waittingDialog;

    /**
     * 打印机参数变化监听
     */
    private final Handler printerParamChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so `updateView` and the dialog calls below
            // always run on the UI thread, whatever thread sends the broadcast.
            switch (msg.what) {
                // This is the same code that the nickname editor broadcasts and that the parameter
                // refresh delivers. Receiving it replaces the cached info, closes the waiting
                // dialog and rebuilds the list.
                case DzPrinterManager.WhatCurrPrinterParamChanged:
                    if (msg.obj instanceof DzPrinterInfo) {
                        mPrinterInfo = ((DzPrinterInfo) msg.obj);
                    }
                    dismissWaitingDialog();
                    updateView();
                    break;
            }
        }
    };


    /**
     * 当前打开的选项数组类型view
     */
    private OptionsPickerView<String> shutDownTimeOptions;


    /**
     * 间隙值列表。为多语言，所以单独存一份map
     */
    private final Map<String, Integer> gapMaps = new HashMap<>();


    @Override
    public void onPostCreate(DzActivity activity, Bundle initParam) {
        // `init` must run before `updateView`, because the row callbacks built there use `util`.
        // The receiver is registered only after the first build, and a later broadcast triggers a
        // full rebuild.
        mActivity.setBackIconOnly(R.drawable.icon_title_back);
        init();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first visible position is kept; the offset within that row is not kept.
                PrinterDetailActivity.this.mListCurrPosition = firstVisibleItem;
            }
        });
        updateView();
        DzPrinterManager.piCurrChanged.registerReceiver(printerParamChangeHandler);
        super.onPostCreate(activity, initParam);
    }

    @Override
    public void onResume(DzActivity activity) {
        super.onResume(activity);
        // A fresh parameter request goes out every time the page comes back to the front, not only
        // on first open.
        sendRequestPrinterDetailPackage();
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
        // Without this the handler would keep receiving broadcasts and rebuilding views of a
        // destroyed page.
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerParamChangeHandler);
    }

    public void init() {
        util = new PrinterParamsUtil();
    }

    /**
     * 刷新界面
     */
    protected void updateView() {
        // Guards against `show` having been called with null info or the handler never having
        // received any info.
        if (mPrinterInfo == null) return;
        mActivity.setTitle(R.string.dzp_printer_detail);

        mActivity.setOptionText(DzConfig.getString(R.string.DzCommon_refresh));

        // Converts dp to pixels. At density 2.0 the padding becomes 32 px horizontally and 16 px
        // vertically.
        float density = DzHelp.getDensity(mActivity);
        int horizontalPadding = (int) (16f * density);
        int verticalPadding = (int) (8f * density);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        {
            ib.beginNoDividerGroup();
            // The nickname lives in shared preferences keyed by the device name, so it is kept per
            // printer and reads as empty when it has never been set.
            String humanName = (String) DzApplication.sharedPreferencesUtil.getData(mPrinterInfo.mDeviceName, "");
            ib.addNoDivider(new ItemCommonView(null, R.string.DzCommon_nick_name, humanName, true) {
                @Override
                public void onClick(View view) {
                    new InputDialog(ResourceUtils.getString(R.string.DzCommon_nick_name), null, (String) itemValue, false, (InputDialog.OnDialogStringListener) content -> {
                        try {
                            // An empty or null entry is stored as an empty string, which clears
                            // the nickname rather than leaving the old one.
                            if (DzString.isEmpty(content)) {
                                content = "";
                            }
                            setValue(content);
                            DzApplication.sharedPreferencesUtil.saveData(mPrinterInfo.mDeviceName, content);
                            // Broadcasting this code makes the handler above rebuild the list, so the new
                            // nickname is also picked up elsewhere.
                            DzPrinterManager.piCurrChanged.sendBroadcast(DzPrinterManager.WhatCurrPrinterParamChanged);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }).show(mActivity.getSupportFragmentManager(), "InputDialog");
                }
            });
            ib.endNoDividerGroup();
        }
        {
            ib.beginNoDividerGroup();
            String name = mPrinterInfo.mDeviceName;


            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_name, name, false));
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_dpi, mPrinterInfo.mPrinterDPI + " DPI",false));
            int printWidth = mPrinterInfo.mPrintWidth;
            // Pixels are converted to millimetres through dots per millimetre. For example, 384 px
            // at 203 DPI gives 384 / (203 / 25.4) ≈ 48.05, shown as "384px, 48 mm".
            double printWidthMm = printWidth / (mPrinterInfo.mPrinterDPI / 25.4d);
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_print_width, printWidth + "px, " + Math.round(printWidthMm) + " mm",false));
            ib.endNoDividerGroup();
        }
        {
            ib.beginNoDividerGroup();
            //浓度
            int darknessCount = DzPrinter.getInstance().getPrinterParam().darknessCount;
            // Stepper values are scaled by 1000. With a `darknessCount` of 5 the range is 0 to
            // 4000, and a stored darkness of 2 starts the stepper at 2000.
            ib.addNoDivider(new ItemIosStepperValue(null, R.string.dzp_print_printDarkness, Math.round(mPrinterInfo.mPrintDarkness * 1000), 0, Math.round((darknessCount - 1) * 1000), false) {
                @Override
                protected Object getShownValue() {
                    return DzPrinterParam.getPrintDarknessDesc(itemValue / 1000);
                }

                @Override
                protected void onChanged(View view, int oldValue, int newValue) {
                    // `getRealValue` snaps the stepper to one whole level up or down and clamps it
                    // to the range. Dividing by 1000 then gives the level index that is sent to
                    // the printer.
                    int darkness = getRealValue(oldValue, newValue, 0, (darknessCount - 1) * 1000, 1000) / 1000;
                    if (darkness <= 0) {
                        darkness = 0;
                    }

                    // 设置打印机属性
                    setPrintDarkness(darkness, (progress, msg) -> {
                        if (progress == IDzPrinter.GeneralProgress.Success) {
                            PrinterDetailActivity.this.refreshPrintDarkness();
                        }
                    });
                }
            });

            int speedCount = DzPrinter.getInstance().getPrinterParam().speedCount;
            ib.addNoDivider(new ItemIosStepperValue(null, R.string.dzp_print_print_speed, Math.round(mPrinterInfo.mPrintSpeed * 1000), 0, Math.round((speedCount - 1) * 1000), false) {
                @Override
                protected Object getShownValue() {
                    return DzPrinterParam.getPrintSpeedDesc(itemValue / 1000);
                }

                @Override
                protected void onChanged(View view, int oldValue, int newValue) {
                    // Same scaling as darkness. With a `speedCount` of 3 the stepper runs 0 to
                    // 2000, and a step down from 2000 yields level 1.
                    int speed = getRealValue(oldValue, newValue, 0, (speedCount - 1) * 1000, 1000) / 1000;
                    if (speed <= 0) {
                        speed = 0;
                    }

                    // 设置打印机属性
                    setPrintSpeed(speed, (progress, msg) -> {
                        if (progress == IDzPrinter.GeneralProgress.Success) {
                            PrinterDetailActivity.this.refreshPrintSpeed();
                        }
                    });
                }
            });
            //单位间隔选项
            List<String> shownGapTypes = getGapTypeShownTypes();
            // `getGapTypeShownTypes` fills `gapMaps`, which `getGapType` reads, so these two calls
            // must stay in this order. When no shown entry maps to the printer's gap type,
            // `indexOf(null)` makes `currIndex` -1.
            int currIndex = shownGapTypes.indexOf(getGapType());
            List<Integer> disabledIndex = new ArrayList<>();

            String supportGapType = mPrinterInfo.mSupportedGapTypes;

            // 打印机不支持的间隔类型设为不可选
            for (int i = 0; i < shownGapTypes.size(); i++) {
                String gapType = shownGapTypes.get(i);

                if (DzString.isEmpty(gapType) || !gapMaps.containsKey(gapType)) {
                    continue;
                }

                Integer gapTypeValue = gapMaps.get(gapType);

                // An entry is disabled only when it has a mapped ordinal and the decimal form of
                // that ordinal does not occur anywhere in `mSupportedGapTypes`. For example,
                // ordinal 3 stays enabled whenever the string contains the character "3".
                if (gapTypeValue == null || DzString.contains(supportGapType, "" + gapTypeValue.intValue())) {
                    continue;
                }

                disabledIndex.add(i);
            }
            ib.addNoDivider(new ItemSeparateSValue(R.string.dzp_label_gaptype, currIndex, shownGapTypes, disabledIndex) {
                @Override
                protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                    // Reselecting the current segment sends nothing.
                    if (oldIndex == newIndex) {
                        return;
                    }

                    // 设置打印机属性
                    // 第一项之后的选项下发时序号加一
                    int index = newIndex > 0 ? newIndex + 1 : newIndex;
                    // Segment 0 is sent as 0, segment 1 as 2 and segment 2 as 3, so value 1 is
                    // never sent from here.
                    setGapType(index, (progress, msg) -> {
                        if (progress == IDzPrinter.GeneralProgress.Success) {
                            PrinterDetailActivity.this.refreshGapType();

                        }
                    });
                    // The selection moves at once, before the printer confirms. The list then
                    // shows the printer's real value after the next rebuild.
                    setSelectedIndex(newIndex);
                }
            });
            //如果不是连续纸，显示相应的间隔选项
            if (mPrinterInfo.mGapType != 0) {
                // 按0.5mm取整后换算成毫米
                double gapLength = (mPrinterInfo.mGapLength / 1 + 25) / 50 * 50 * 0.01;
                String gapLengthShow = FloatConfigValue.doubleToString(gapLength, 2) + ResourceUtils.getString(R.string.str_mm);
                ib.addNoDivider(new ItemCommonView(null, R.string.dzp_label_gaplength, gapLengthShow, true) {
                    @Override
                    public void onClick(View view) {
                        // The editor is prefilled with the current length in millimetres to two
                        // decimals, and the filter is applied before the dialog shows.
                        EditText editView = new EditText(mActivity);
                        DzHelp.setEditText(editView, "", FloatConfigValue.doubleToString(gapLength, 2), true); // 默认显示多少
                        DzHelp.setEditTextFilter(editView, true);
                        // The 0~30 range shown to the user matches the clamp applied to the
                        // entered value on confirm.
                        String msg = ResourceUtils.getString(R.string.dzp_unit) + ResourceUtils.getString(R.string.str_mm) + "\n"
                                + ResourceUtils.getString(R.string.dzp_range) + "0~30";
                        mInputGapLengthDialog = new AlertView(ResourceUtils.getString(R.string.dzp_label_gaplength), msg, ResourceUtils.getString(R.string.DzCommon_cancel),
                                new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, mActivity, AlertView.Style.Alert, (o, position) -> {
                            //"取消"按钮点击响应-1
                            if (position != -1) {
                                // The text is read only on the confirm button. Cancel reports -1
                                // and skips this block.
                                String value = editView.getText().toString();
                                // Empty input returns before `dismissImmediately`, so the dialog
                                // stays open and nothing is sent.
                                if (DzString.isEmpty(value)) {
                                    return;
                                }
                                float currentValue = FloatConfigValue.parse(value, 0f);
                                // Values outside 0 to 30 mm are clamped, not rejected.
                                if (currentValue < 0) {
                                    currentValue = 0;
                                } else if (currentValue > 30) {
                                    currentValue = 30;
                                }
                                //四舍五入
                                int m = ((int) (currentValue * 100) + 25) / 50 * 50;
                                // `m` is in hundredths of a millimetre, rounded to the nearest 0.5
                                // mm. Typing 2.8 gives 280 + 25 = 305, then 305 / 50 = 6, then 6 ×
                                // 50 = 300, which is 3.00 mm. The maximum of 30 mm gives 3000,
                                // which is below 0x3fff, so input from here always uses the
                                // two-byte form in `setGapLength`.
                                setGapLength(m);

                                // The row text updates immediately from the rounded value, without
                                // waiting for the printer's reply.
                                setValue(FloatConfigValue.doubleToString(m/ 100.0, 2)+ResourceUtils.getString(R.string.str_mm));

                                mInputGapLengthDialog.dismissImmediately();
                            }
                        });
                        mInputGapLengthDialog.addExtView(editView);
                        mInputGapLengthDialog.show();

                    }
                });
            }
            //自走纸的自动出纸
            if (mPrinterInfo.shownAutoOutPage()) {
                // The row appears only when the printer info allows it, and its state comes from
                // `mAutoOutPage`.
                ib.addNoDivider(new ItemIosSwitcherValue(null, R.string.dzp_printer_auto_feed_out, mPrinterInfo.mAutoOutPage) {
                    @Override
                    protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType onChangeType) {
                        changeAutoPaper(isOn);
                    }
                });
            }
            //操作成功/失败提示音
            if (mPrinterInfo.shownOpenHintVoice()) {
                ib.addNoDivider(new ItemIosSwitcherValue(null, R.string.dzp_printer_open_voice,
                        mPrinterInfo.mOpenHintVoice) {
                    @Override
                    protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType onChangeType) {
                        // 逻辑取反
                        changeTipVoice(!isOn);
                    }
                });
            }
            //自动关机
            String shownAutoPowerOffMinValues = getMinutesFromInteger(mPrinterInfo.mAutoPowerOffMins);
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_auto_power_off, shownAutoPowerOffMinValues, true) {
                @Override
                public void onClick(View v) {
                    // The picker opens on the entry matching the text captured when the list was
                    // built. A value outside the list falls back to the 15-minute entry through
                    // `getMinutesFromInteger`.
                    int initOption = shutDownTimeList.indexOf(shownAutoPowerOffMinValues);
                    shutDownTimeOptions = new OptionsPickerBuilder(mActivity, (options1, options2, options3, v1) -> {
                        // `options1` is the index chosen in the single column, so it maps straight
                        // to `shutDownTimeList`.
                        String shutDownTime = shutDownTimeList.get(options1);

                        // The chosen text is turned back into minutes before sending, so for
                        // example "None" becomes 0 and the 2-hour entry becomes 120.
                        selectAutoPowerTime(getMinutesFromString(shutDownTime));
                        setValue(shutDownTime);
                    })
                            .setSubmitColor(Color.RED)

                            .setSelectOptions(initOption)
                            .setDecorView((ViewGroup) DzView.getContentView(mActivity))
                            .build();
                    // Only the first column is filled, which makes the picker single-level.
                    shutDownTimeOptions.setNPicker(shutDownTimeList, null, null);
                    shutDownTimeOptions.show();
                }
            });

            ib.endNoDividerGroup();
        }
        {
            ib.beginNoDividerGroup();

            // This stays empty when the info has no manufacturer text or splitting returns null.
            String manufacturer = "";

            /**
             * 厂商名称的格式是：生产企业的中文名+生产企业的英文名
             * 中文环境显示第一段，其它语言优先显示第二段
             */
            {
                String manufacturerText = mPrinterInfo.manufacturer;
                if (!DzString.isEmpty(manufacturerText)) {
                    // With two parts, Chinese and traditional Chinese show part 0 and every other
                    // language shows part 1. With only one part, every language shows it.
                    String[] manufacturerParts = DzString.split(manufacturerText);
                    if (manufacturerParts != null) {
                        DzApplication.Language cacheLanguage = DzApplication.getActualLanguage();
                        if (DzString.equals("zh", cacheLanguage.code) || DzString.equals("tc", cacheLanguage.code)) {
                            if (manufacturerParts.length > 0) {
                                manufacturer = manufacturerParts[0];
                            }
                        } else {
                            //选择英文
                            if (manufacturerParts.length > 1) {
                                manufacturer = manufacturerParts[1];
                            } else if (manufacturerParts.length > 0) {
                                manufacturer = manufacturerParts[0];
                            }
                        }
                    }
                }
            }

            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_manufacturer, manufacturer, false));
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_type, mPrinterInfo.getShownDeviceType(), false));
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_address, mPrinterInfo.mDeviceAddress, false));
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_software_version, mPrinterInfo.mSoftwareVersion, false));
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_hardware_version, mPrinterInfo.mHardwareVersion, false));
            // The head temperature is shown with exactly one decimal, for example 36.0 °C.
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_temperature, new DecimalFormat("0.0").format(mPrinterInfo.mPrinterHeadtemp) + " °C",false));
            int powerPercentValue = mPrinterInfo.getPowerPercentValue();
            ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_battery_voltage, powerPercentValue + "%",false));
            ib.endNoDividerGroup();//隐藏横线
        }

        // 一级作弊人权限
        if (mCanZuoBi) {
            ib.beginNoDividerGroup();
            // This row exists only when `show` found the application debuggable. It opens the
            // debug page with the current info.
            ib.addNoDivider(new ItemCommonView(null, "调试信息（1级作弊）", null, false) {
                @Override
                public void onClick(View v) {
                    PrinterDebugInfoActivity.show(mActivity, mPrinterInfo, null);
                }
            });
            ib.endNoDividerGroup();
        }

        // The adapter is replaced on every rebuild, so the saved position is reapplied afterwards.
        setAdapter(ib);
        mListView.setSelection(mListCurrPosition);
    }

    /**
     * 设置浓度
     *
     * @param printDarkness    浓度值
     * @param iActionCallback  回调
     */
    private void setPrintDarkness(int printDarkness, IDzPrinter.ProgressListener iActionCallback) {
        // The waiting dialog goes up first. The write runs through `util`, and only a Success
        // progress triggers a read-back of the same value.
        showWaitingDialog();
        PrinterParamsUtil cmdThread = util;
        cmdThread.writePrintDarknessCMD(printDarkness, iActionCallback);
    }

    /**
     * 刷新浓度值
     */
    private void refreshPrintDarkness() {
        PrinterParamsUtil cmdThread = util;
        // This only issues the read. The new value reaches the list through the parameter-changed
        // handler.
        cmdThread.readPrintDarknessCMD();
    }

    /**
     * 设置打印速度
     *
     * @param printSpeed       速度值
     */
    private void setPrintSpeed(int printSpeed, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        PrinterParamsUtil cmdThread = util;
        // Same write-then-read-back pattern as darkness, using the speed level computed by the
        // stepper.
        cmdThread.writePrintSpeedCMD(printSpeed, callback);
    }

    /**
     * 刷新打印速度值
     */
    private void refreshPrintSpeed() {
        PrinterParamsUtil cmdThread = util;
        cmdThread.readPrintSpeedCMD();
    }

    /**
     * 设置单位间隔类型
     *
     * @param gapType      间隔类型
     */
    private void setGapType(int gapType, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        PrinterParamsUtil cmdThread = util;
        // Receives the already shifted value from the segment callback, not the segment index.
        cmdThread.writeGapTypeCMD(gapType, callback);
    }

    /**
     * 刷新单位间隔类型
     */
    private void refreshGapType() {
        PrinterParamsUtil cmdThread = util;
        cmdThread.readGapTypeCMD();
    }

    /**
     * 设置单位间隔值
     *
     * @param curGapLength       值
     */
    private void setGapLength(int curGapLength) {
        showWaitingDialog();
        DataPackage dp;
        // Lengths up to 0x3fff (16383) go out as a two-byte short. Larger ones are capped at
        // 0x3fffff and sent as three bytes, with the top two bits of the first byte set. For
        // example, 20000 becomes 0xC0, 0x4E, 0x20.
        if (curGapLength > 0x3fff) { // 预留2字节后2bits
            int value = Math.min(curGapLength, 0x3fffff); // 预留3字节后6bits
            dp = new DataPackage(Command.CMD_GAPLEN,
                    new byte[]{(byte) ((value >>> 16) | 0xC0), (byte) ((value >>> 8) & 0xff), (byte) (value & 0xff)});
        } else {
            dp = new DataPackage(Command.CMD_GAPLEN, (short) curGapLength, true);
        }

        // Any progress other than Info and Start, including failures, triggers a full parameter
        // refresh, which is what eventually closes the waiting dialog through the handler.
        IDzPrinter.Factory.getInstance().command(dp.toBytes(), (progress, msg) -> {
            // 除 Info 和 Start 外都刷新打印机参数
            if (IDzPrinter.GeneralProgress.Info != progress && IDzPrinter.GeneralProgress.Start != progress) {
                DzPrinter.getInstance().refreshPrinterParam();
            }
        });
    }

    /**
     * 自走纸自动出纸开关
     *
     * @param isOn 是否开
     */
    private void changeAutoPaper(boolean isOn) {
        showWaitingDialog();
        // The nine-byte command is fixed except for the fourth byte, which is 1 when the switch is
        // on and 0 when it is off.
        byte[] bytes = new byte[]{31, 77, 5, (byte) (isOn ? 1 : 0), 0, 0, 4, 0, -120};
        IDzPrinter.Factory.getInstance().command(bytes, (progress, msg) -> {
            // 除 Info 和 Start 外都刷新打印机参数
            if (IDzPrinter.GeneralProgress.Info != progress && IDzPrinter.GeneralProgress.Start != progress) {
                DzPrinter.getInstance().refreshPrinterParam();
            }
        });
    }

    /**
     * 操作成功/失败提示音
     *
     * @param isOn 是否开
     */
    private void changeTipVoice(boolean isOn) {
        showWaitingDialog();
        // Same layout as the auto feed-out command, differing only in the seventh byte. The fourth
        // byte holds the already inverted flag passed in from the switch.
        byte[] bytes = new byte[]{31, 77, 5, (byte) (isOn ? 1 : 0), 0, 0, 8, 0, -120};
        IDzPrinter.Factory.getInstance().command(bytes, (progress, msg) -> {
            // 除 Info 和 Start 外都刷新打印机参数
            if (IDzPrinter.GeneralProgress.Info != progress && IDzPrinter.GeneralProgress.Start != progress) {
                DzPrinter.getInstance().refreshPrinterParam();
            }
        });
    }

    /**
     * 选择自动关机时间
     *
     * @param minute 分钟
     */
    private void selectAutoPowerTime(final int minute) {
        showWaitingDialog();
        byte[] bytes;
        // Only non-negative minutes are sent. Zero is sent as a real value, which is what the
        // "None" entry produces.
        if (minute >= 0) {
            DataPackage dp = new DataPackage(Command.CMD_AUTOPOWEROFF, (short) minute, true);
            bytes = dp.toBytes();

            IDzPrinter.Factory.getInstance().command(bytes, (progress, msg) -> {
                // 除 Info 和 Start 外都刷新打印机参数
                if (IDzPrinter.GeneralProgress.Info != progress && IDzPrinter.GeneralProgress.Start != progress) {
                    DzPrinter.getInstance().refreshPrinterParam();
                }
            });
        }
    }

    /**
     * 获取转换单位成分钟
     *
     * @param timeText 单位
     * @return 分钟
     */
    private int getMinutesFromString(String timeText) {

        // Empty text falls back to 15 minutes, the same default that `getMinutesFromInteger` uses
        // for unknown values.
        if (DzString.isEmpty(timeText)) {
            return 15;
        }

        if (DzString.contains(timeText, ResourceUtils.getString(R.string.DzCommon_minute))) {
            // Takes the text before the first space as the count, so "30 minutes" gives 30. The
            // hour branch multiplies by 60, so "4 hours" gives 240. Text that does not start with
            // a number makes `parseInt` throw.
            return Integer.parseInt(timeText.split(" ")[0]);
        } else if (DzString.contains(timeText, ResourceUtils.getString(R.string.DzCommon_hour))) {
            return Integer.parseInt(timeText.split(" ")[0]) * 60;
        } else if (DzString.equals(ResourceUtils.getString(R.string.DzCommon_none), timeText)) {
            // The none entry is checked by exact match after the minute and hour checks.
            return 0;
        }

        // Any other text also maps to 15 minutes.
        return 15;
    }

    /**
     * 获取转换分钟成单位
     *
     * @param autoPowerOffMins 分钟
     * @return 单位
     */
    private static String getMinutesFromInteger(int autoPowerOffMins) {
        String shownAutoPowerOffMins;
        // Each supported minute count maps to its list position. Any other value, such as 45,
        // shows the 15-minute entry.
        switch (autoPowerOffMins) {
            case 5:
                shownAutoPowerOffMins = shutDownTimeList.get(0);
                break;
            case 10:
                shownAutoPowerOffMins = shutDownTimeList.get(1);
                break;
            case 15:
                shownAutoPowerOffMins = shutDownTimeList.get(2);
                break;
            case 30:
                shownAutoPowerOffMins = shutDownTimeList.get(3);
                break;
            case 60:
                shownAutoPowerOffMins = shutDownTimeList.get(4);
                break;
            case 120:
                shownAutoPowerOffMins = shutDownTimeList.get(5);
                break;
            case 240:
                shownAutoPowerOffMins = shutDownTimeList.get(6);
                break;
            case 480:
                shownAutoPowerOffMins = shutDownTimeList.get(7);
                break;
            case 0:
                shownAutoPowerOffMins = shutDownTimeList.get(8);
                break;
            default:
                shownAutoPowerOffMins = shutDownTimeList.get(2);
                break;
        }
        return shownAutoPowerOffMins;
    }

    /**
     * 重写右上按钮点击事件
     *
     * @param view
     */
    @Override
    protected void onTitleOptionClick(View view) {
        //点击刷新
        sendRequestPrinterDetailPackage();
    }

    /**
     * 重新发送打印机参数指令
     */
    private void sendRequestPrinterDetailPackage() {
        // This is the same request every write path sends after its command. Results reach the
        // page only through the registered handler.
        DzPrinter.getInstance().refreshPrinterParam();
    }

    /**
     * 格式化滚动条值，去除小数点
     *
     * @param oldValue 旧值
     * @param newValue 新值
     * @param minVal   最小值
     * @param maxVal   最大值
     * @param step     步长
     * @return
     */
    private int getRealValue(int oldValue, int newValue, int minVal, int maxVal, int step) {
        // `val` stays 0 when the values are equal and is then clamped. An increase adds a whole
        // step, for example old 1000 to new 1500 gives 2000.
        int val = 0;
        if (oldValue < newValue) {
            val = oldValue + step;
        } else if (oldValue > newValue) {
            if (oldValue > 0) {
                // A decrease from a positive value subtracts 1 and relies on the truncation below.
                // Old 2000 gives 1999, which truncates to 1000, one level down. From 0 a full step
                // is subtracted and then clamped back to `minVal`.
                val = oldValue - 1;
            } else {
                val = oldValue - step;
            }

        }
        // Integer division drops any partial step, so the result is always a multiple of `step`
        // before clamping.
        val = val / step * step;
        if (val < minVal) {
            val = minVal;
        }


        if (val > maxVal) {
            val = maxVal;
        }
        return val;
    }

    /**
     * 取得选项列表
     *
     * @return
     */
    private List<String> getGapTypeShownTypes() {
        // This full list is what the method returns when the configured string is empty or splits
        // to nothing; in that case `gapMaps` is left untouched.
        List<String> ret = ResourceUtils.getStringArray(R.array.GapType, 1);
        String types = ResourceUtils.getString(R.string.DzCommon_shown_label_gap_type);

        String[] shownTypes = DzString.split(types);
        List<String> labelGapTypes = new ArrayList<>();
        if (shownTypes != null && shownTypes.length > 0) {
            for (String shownType : shownTypes) {
                if (DzString.isEmpty(shownType)) {
                    continue;
                }
                // Each configured name must match a `LabelControl.GapType` constant exactly, or
                // `valueOf` throws `IllegalArgumentException`. The constant's ordinal selects the
                // description from the full array.
                LabelControl.GapType gapType = LabelControl.GapType.valueOf(shownType);

                int index = gapType.ordinal();
                String desc = ret.get(index);
                labelGapTypes.add(desc);

                // Descriptions map back to ordinals, so `getGapType` and the disable loop can
                // translate between shown text and numeric values. Rebuilding the page overwrites
                // the same keys.
                gapMaps.put(desc, index);
            }
            ret = labelGapTypes;
        }
        return ret;
    }

    /**
     * 取得类型
     *
     * @return
     */
    private String getGapType() {
        // This is a linear search over a `HashMap`. If two descriptions shared one ordinal, which
        // one is returned would depend on iteration order. It returns null when nothing matches.
        int gapType = mPrinterInfo.mGapType;
        if (gapMaps.containsValue(gapType)) {
            for (Map.Entry<String, Integer> en : gapMaps.entrySet()) {
                String key = en.getKey();
                int value = en.getValue();
                if (value == gapType) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * 显示设置界面
     */
    private void showWaitingDialog() {
        // Showing a dialog on a finishing activity would fail, so the request is dropped.
        if (mActivity.isFinishing()) {
            return;
        }
        // One dialog instance is created lazily and reused for every later write.
        if (waittingDialog == null) {
            waittingDialog = DzAlertDialog.showLoadingDialog(mActivity, "");
        }
        if (null != waittingDialog && !waittingDialog.isShowing()) {
            waittingDialog.show();
            // Each show schedules a dismiss after 5 seconds, so the dialog closes even if no
            // parameter-changed broadcast ever arrives.
            ViewHandlers.getMainHandler().postDelayed(PrinterDetailActivity.this::dismissWaitingDialog, 5000);
        }
    }

    /**
     * 对话框消失
     */
    private void dismissWaitingDialog() {
        // The handler and the delayed task both call this, so it checks first that the dialog
        // exists and is still showing.
        if (waittingDialog != null && waittingDialog.isShowing()) {
            waittingDialog.dismiss();
        }
    }

}
