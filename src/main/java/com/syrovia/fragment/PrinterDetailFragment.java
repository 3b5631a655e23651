/*
 * Shows a settings page for the current printer as a rounded-rectangle list that ItemsBuilder
 * builds from a cached DzPrinterInfo. Rows that change a printer setting show a loading dialog,
 * send a write command through PrinterParamsUtil, and request the matching read command from the
 * write callback. The printer's answer comes back as a piCurrChanged broadcast, which a
 * main-looper Handler turns into a new cached info, a closed dialog and a rebuilt list. onResume
 * asks for all parameters again; the handler is registered in initView and unregistered in
 * onDestroy, and mListCurrPosition keeps the scroll position across rebuilds.
 */
package com.syrovia.fragment;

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

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzEnum;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzString;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.util.PrinterParamsUtil;
import com.syrovia.view.DzAlertDialog;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.dialog.WheelViewDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.pickerView.view.OptionsPickerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterDetailFragment extends DzBaseFragment {

    /**
     * The nine auto power-off choices: 5, 10, 15 and 30 minutes, then 1, 2, 4 and 8 hours, then
     * none. They are built once when the class is initialized. getMinutesFromInteger picks entries
     * by fixed index, so this order must stay in step with its switch, and getMinutesFromString
     * parses these same strings back into minutes.
     */
    private static final List<String> shutDownTimeList = new ArrayList<String>() {{
        add(DzString.format(R.string.DzCommon_minuteOffset, 5)); //5分钟
        add(DzString.format(R.string.DzCommon_minuteOffset, 10));
        add(DzString.format(R.string.DzCommon_minuteOffset, 15));
        add(DzString.format(R.string.DzCommon_minuteOffset, 30));
        add(DzString.format(R.string.DzCommon_hourOffset, 1));
        add(DzString.format(R.string.DzCommon_hourOffset, 2));
        add(DzString.format(R.string.DzCommon_hourOffset, 4));
        add(DzString.format(R.string.DzCommon_hourOffset, 8));
        add(ResourceUtils.getString(R.string.DzCommon_none));
    }};
    /**
     * Created by init(), which onCreateView runs before initView. Every read and write command on
     * this page goes through this instance, so it must exist before any row can be clicked.
     */
    private PrinterParamsUtil util;
    private DzListView mListView;
    /**
     * 点击事件监听
     */
    private final OnBackIconClickListener mBackIconListener;
    /**
     * Either listener may be null; each use checks for null first.
     */
    private final OnPrinterDebugInfoClickListener mPrinterDebugListener;
    /**
     * 是否显示调试信息入口
     */
    private final boolean mCanZuoBi;
    /**
     * Set by the constructor and replaced by printerParamChangeHandler when a broadcast carries
     * new info. updateView builds nothing while this is null.
     */
    private DzPrinterInfo mPrinterInfo;
    /**
     * 加载进度条dialog
     */
    private Dialog waittingDialog;
    /**
     * 关机时间选项
     */
    private OptionsPickerView<String> shutDownTimeOptions;

    private AlertView mInputGapLengthDialog;
    /**
     * 当前列表位置
     */
    private int mListCurrPosition;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch the list and
     * dialog whichever thread sent the broadcast.
     */
    private final Handler printerParamChangeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // This is the PrinterInfo-changed broadcast. It replaces the cached info only
            // when it carries a DzPrinterInfo, and in either case it closes the spinner and
            // rebuilds the list.
            if (msg.what == DzPrinterManager.WhatCurrPrinterParamChanged) {
                if (msg.obj instanceof DzPrinterInfo) {
                    mPrinterInfo = (DzPrinterInfo) msg.obj;
                }
                // 取消进度条
                dismissWaitingDialog();
                updateView();
            }
        }
    };
    /**
     * Maps each gap-type display string to its GapType ordinal. getGapTypeShownTypes fills it
     * during each updateView, before getGapType and the disable loop read it, so that call order
     * must be kept. Rebuilds overwrite the same keys.
     */
    private final Map<String, Integer> gapMaps = new HashMap<>();

    /**
     * Only stores the arguments. The list is built later, in onCreateView, from this printerInfo
     * until a broadcast replaces it.
     */
    public PrinterDetailFragment(DzPrinterInfo printerInfo, boolean isCanZuoBi,
                                 OnBackIconClickListener backIconListener, OnPrinterDebugInfoClickListener printerDebugListener) {
        mCanZuoBi = isCanZuoBi;
        mPrinterInfo = printerInfo;
        mBackIconListener = backIconListener;
        mPrinterDebugListener = printerDebugListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mainView = inflater.inflate(R.layout.layout_printer_details_dialog, container, false);
        init();
        initView(mainView);
        return mainView;
    }

    @Override
    public void refreshContentWidthLanguage() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the printer for fresh parameters. The answer is not returned here; it
        // arrives later through printerParamChangeHandler.
        sendRequestPrinterDetailPackage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further broadcasts from rebuilding views of a destroyed fragment.
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerParamChangeHandler);
    }

    /**
     * 发送获取打印机详情信息
     */
    private void sendRequestPrinterDetailPackage() {
        DzPrinter.getInstance().refreshPrinterParam();
    }

    private void initView(View parent) {
        AutoScaleTextView tvTitle = parent.findViewById(R.id.title_view);
        tvTitle.setText(ResourceUtils.getString(R.string.dzp_printer_detail));

        IOSImageView imageView = parent.findViewById(R.id.icon_back);
        // 返回监听
        imageView.setOnClickListener(view -> {
                    if (mBackIconListener != null) {
                        mBackIconListener.onBackIconClick();
                    }
                }
        );

        mListView = parent.findViewById(R.id.lv_listview);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers the first visible row so updateView can scroll back to it after
                // replacing the adapter.
                mListCurrPosition = firstVisibleItem;
            }
        });
        // The list is first drawn from the cached info. The receiver is registered afterwards, so
        // every later parameter broadcast triggers a rebuild.
        updateView();
        DzPrinterManager.piCurrChanged.registerReceiver(printerParamChangeHandler);
    }

    /**
     * 初始化数据
     */
    public void init() {
        util = new PrinterParamsUtil();
    }

    /**
     * Steps i toward curr, snaps it down to a multiple of factor, then clamps it to [min, max].
     * Example with curr=5, factor=5, min=0, max=20: i=7 is above curr and positive, so it becomes
     * 6, and 6/5*5 gives 5. i=3 is below curr, so it becomes 8, then 5. When i equals curr it
     * becomes 0, then min.
     */
    private int getRealValue(int i, int curr, int min, int max, int factor) {
        if (i < curr) {
            i += factor;
        } else if (i > curr) {
            if (i > 0) {
                i--;
            } else {
                i -= factor;
            }
        } else {
            i = 0;
        }
        i = i / factor * factor;

        if (i < min) i = min;
        if (i > max) i = max;

        return i;
    }

    /**
     * Rebuilds the whole adapter from mPrinterInfo on each call rather than updating single rows.
     */
    protected void updateView() {
        if (mPrinterInfo == null) {
            return;
        }
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);

        ib.beginNoDividerGroup();
        // The nickname is kept in shared preferences keyed by the device name. When none is saved,
        // the device name itself is shown.
        String deviceNickName = (String) DzApplication.sharedPreferencesUtil.getData(mPrinterInfo.mDeviceName, mPrinterInfo.mDeviceName);
        ib.addNoDivider(new ItemCommonView(null, R.string.DzCommon_nick_name, deviceNickName, true) {
            @Override
            public void onClick(View view) {
                String title = ResourceUtils.getString(R.string.DzCommon_nick_name);
                String subTitle = null;
                String content = (String) itemValue;
                boolean single = false;
                InputDialog.OnDialogStringListener resultListener = result -> {
                    try {
                        // Input that DzString.isEmpty reports as empty is replaced by "" before it
                        // is shown and saved.
                        if (DzString.isEmpty(result)) {
                            result = "";
                        }
                        setValue(result);
                        // 保存数据昵称data
                        DzApplication.sharedPreferencesUtil.saveData(mPrinterInfo.mDeviceName, result);
                        DzPrinterManager.piCurrChanged.sendBroadcast(13); // 发送PrinterInfo的变化消息
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                };

                new InputDialog(title, subTitle, content, single, resultListener)
                        .show(getChildFragmentManager(), "InputDialog");
            }
        });
        ib.endNoDividerGroup();

        ib.beginNoDividerGroup();
        String deviceName = mPrinterInfo.mDeviceName;
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_name, deviceName, false));
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_dpi, mPrinterInfo.mPrinterDPI + " DPI", false));
        int printWidth = mPrinterInfo.mPrintWidth;
        // Dots per millimetre. For example, 203 DPI / 25.4 ≈ 7.99, so a 384 px print width shows
        // as round(384 / 7.99) = 48 mm.
        double width = mPrinterInfo.mPrinterDPI / 25.4;
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_print_width, printWidth + "px, " + Math.round(printWidth / width) + " mm", false));

        // These two rows appear only in debuggable builds.
        if (DzApplication.isDebuggable()) {
            ib.addNoDivider(new ItemCommonView(null, "出纸宽度（vip）", mPrinterInfo.mPaperWidth + " mm", false));
            ib.addNoDivider(new ItemCommonView(null, "销售区域（vip）", mPrinterInfo.getPrinterLocateArea(), false));
        }

        ib.endNoDividerGroup();

        // 各种纸张设置：  浓度，速度，label类型，label大小，是否出完一张后出下一张，是否开启提示音
        ib.beginNoDividerGroup();
        // The stepper's value is an index into the supported list, not a raw darkness. The
        // printer's darkness is one lower than the list entries, hence the +1 in the lookup. For
        // example, mPrintDarkness=2 looks up 3; in [1,2,3,4,5] that is index 2. A value not in the
        // list gives indexOf -1, which is raised to 0.
        final List<Integer> supportedDarknesList = mPrinterInfo.getSupportDarknessList();
        int darknessItemCount = supportedDarknesList.size();
        int value = mPrinterInfo.mPrintDarkness + 1;
        final int maxDKItemValue = darknessItemCount - 1;
        int DKItemValue = Math.max(0, supportedDarknesList.indexOf(value));
        ItemIosStepperValue itemDarkness = new ItemIosStepperValue(null, R.string.dzp_print_printDarkness, DKItemValue, 1, maxDKItemValue, false) {
            @Override
            protected Object getShownValue() {
                String[] darkness = ResourceUtils.getAppResources().getStringArray(R.array.PrintDarkness);
                // The list entry is used as an index into the PrintDarkness string array. An
                // out-of-range entry falls back to array entry 1.
                int index = supportedDarknesList.get(itemValue);
                if (index >= 0 && index < darkness.length) {
                    return darkness[index];
                }
                return darkness[1];
            }

            @Override
            protected void onChanged(View view, int oldValue, int newValue) {
                // The new index is clamped to [1, maxDKItemValue], and its list entry minus one is
                // written. For example, with [1,2,3,4,5], newValue 4 writes 5-1=4. The darkness is
                // read back only when the write reports Success.
                int realValue = Math.max(Math.min(newValue, maxDKItemValue), 1);
                setPrintDarkness(supportedDarknesList.get(realValue) - 1, new IDzPrinter.ProgressListener() {
                    @Override
                    public void onProgress(IDzPrinter.GeneralProgress progress, Object result) {
                        if (progress == IDzPrinter.GeneralProgress.Success) {
                            refreshPrintDarkness();
                        }
                    }
                });
            }
        };

        // Speed follows the same index scheme as darkness: list entries are the printer's speed
        // plus one.
        final List<Integer> supportedSpeedList = mPrinterInfo.getSupportSpeedList();
        int supportedSpeedItemCount = supportedSpeedList.size();
        value = mPrinterInfo.mPrintSpeed + 1;
        final int maxSDItemValue = supportedSpeedItemCount - 1;
        int SDItemValue = Math.max(0, supportedSpeedList.indexOf(value));
        ItemIosStepperValue itemSpeed = new ItemIosStepperValue(null, R.string.dzp_print_print_speed, SDItemValue, 1, maxSDItemValue, false) {
            @Override
            protected Object getShownValue() {
                String[] speedTitle = ResourceUtils.getAppResources().getStringArray(R.array.PrintSpeed);
                int index = supportedSpeedList.get(itemValue);
                if (index >= 0 && index < speedTitle.length) {
                    return speedTitle[index];
                }
                return speedTitle[1];
            }

            @Override
            protected void onChanged(View view, int oldValue, int newValue) {
                // Clamped like darkness. Unlike darkness, the speed is read back on any progress
                // report, not only on Success.
                int realValue = Math.max(Math.min(newValue, maxSDItemValue), 1);
                setPrintSpeed(supportedSpeedList.get(realValue) - 1, new IDzPrinter.ProgressListener() {
                    @Override
                    public void onProgress(IDzPrinter.GeneralProgress progress, Object result) {
                        refreshPrintSpeed();
                    }
                });
            }
        };
        ib.addNoDivider(itemDarkness);
        ib.addNoDivider(itemSpeed);

        // 获取纸张的间隙类型
        List<String> gapList = getGapTypeShownTypes();
        // Becomes -1 when getGapType finds no label for the printer's current gap type.
        int gapListIndex = gapList.indexOf(getGapType());


        // A gap-type row is disabled when its ordinal, as decimal text, is not contained in
        // mSupportedGapTypes. For example, with a supported string "0,2,3", Hole has ordinal 1;
        // "1" is not found, so Hole's index is disabled.
        List<Integer> disableItems = new ArrayList<>();
        String defaultGapTypes = mPrinterInfo.mSupportedGapTypes;
        for (int i = 0, size = gapList.size(); i < size; i++) {
            String key = gapList.get(i);
            if (DzString.isEmpty(key) || !gapMaps.containsKey(key)) {
                continue;
            }
            Integer gapType = gapMaps.get(key);
            if (gapType == null) {
                continue;
            }
            String value2 = gapType + "";
            if (!DzString.contains(defaultGapTypes, value2)) {
                disableItems.add(i);
            }
        }

        // 添加打印间隙类型
        ItemSeparateSValue labelType = new ItemSeparateSValue(R.string.dzp_label_gaptype, gapListIndex, gapList, disableItems) {
            @Override
            protected void onChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                // Choosing the row that is already selected sends nothing.
                if (oldValue == newValue) {
                    return;
                }
                // 索引大于 0 时跳过类型值 1
                int value = newValue > 0 ? newValue + 1 : newValue;

                // The selection is updated right away. The printer's stored type is read back from
                // the write callback, and the list is rebuilt when that answer is broadcast.
                setGapType(value, new IDzPrinter.ProgressListener() {
                    @Override
                    public void onProgress(IDzPrinter.GeneralProgress progress, Object result) {
                        refreshGapType();
                    }
                });
                setSelectedIndex(newValue);
            }
        };
        ib.addNoDivider(labelType);

        // The gap length row is shown only when a gap type other than ordinal 0 (continuous paper)
        // is set.
        if (mPrinterInfo.mGapType != 0) {
            // 四舍五入到最近的0.5mm刻度
            double gapLength = ((mPrinterInfo.mGapLength + 25) / 50 * 50) * 0.01;
            String shownGapLength = FloatConfigValue.doubleToString(gapLength, 2) + ResourceUtils.getString(R.string.str_mm);
            ItemCommonView itemView = new ItemCommonView(null, R.string.dzp_label_gaplength, shownGapLength, true) {
                @Override
                public void onClick(View view) {
                    InputDialog.OnDialogStringListener listener = input -> {
                        if (DzString.isEmpty(input)) {
                            return;
                        }
                        // Unparsable input becomes 0.0; the value is then clamped to [0, 30] mm.
                        float value = FloatConfigValue.parse(input, 0.0f);
                        // 0~30mm 之间
                        if (value < 0) {
                            value = 0;
                        }
                        int _max = 30;
                        if (value > _max) {
                            value = _max;
                        }
                        // 换算成 0.01mm 单位并四舍五入到 0.5mm
                        int setValue = (((int) (value * 100) + 25) / 50) * 50;
                        setGapLength(setValue, new IDzPrinter.ProgressListener() {
                            @Override
                            public void onProgress(IDzPrinter.GeneralProgress progress, Object result) {
                                refreshGapLength();
                            }
                        });

                        // The row shows the rounded value at once, before the printer confirms it.
                        setValue(FloatConfigValue.doubleToString(setValue / 100d, 2) + ResourceUtils.getString(R.string.str_mm));
                    };

                    String subTitle = null;
                    // The dialog is prefilled with the rounded current length, not the raw stored
                    // value.
                    InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.dzp_label_gaplength), subTitle, FloatConfigValue.doubleToString(gapLength, 2), true, listener);
                    inputDialog.show(getChildFragmentManager(), "InputDialog");
                }
            };
            ib.addNoDivider(itemView);
        }

        // 出完纸时，是否出下一张
        if (mPrinterInfo.shownAutoOutPage()) {
            boolean autoPager = mPrinterInfo.mAutoOutPage;
            ItemIosSwitcherValue isOut = new ItemIosSwitcherValue(null, R.string.dzp_printer_auto_feed_out, autoPager) {
                @Override
                protected void onChanged(View view, boolean value, IOSStyleView.OnChangeType type) {
                    changeAutoPaper(value, new IDzPrinter.ProgressListener() {
                        @Override
                        public void onProgress(IDzPrinter.GeneralProgress progress, Object result) {
                            refreshAutoPager();
                        }
                    });
                }
            };

            ib.addNoDivider(isOut);
        }

        if (mPrinterInfo.shownOpenHintVoice()) {
            boolean hasVoice = mPrinterInfo.mOpenHintVoice;
            // 是否开启提示音
            ItemIosSwitcherValue isVoice = new ItemIosSwitcherValue(null, R.string.dzp_printer_open_voice, hasVoice) {
                @Override
                protected void onChanged(View view, boolean value, IOSStyleView.OnChangeType type) {
                    changeTipVoice(!value, new IDzPrinter.ProgressListener() {
                        @Override
                        public void onProgress(IDzPrinter.GeneralProgress progress, Object result) {
                            refreshTipVoice();
                        }
                    });
                }
            };
            ib.addNoDivider(isVoice);
        }

        // 获取自动关机时间（原始值）
        int autoMins = mPrinterInfo.mAutoPowerOffMins;
        // Unlisted minute values, for example 7, show the 15-minute entry, because
        // getMinutesFromInteger falls back to index 2.
        String shownAutoPowerOffMinValues = getMinutesFromInteger(autoMins); // 显示文本

        // 自动关机
        ItemCommonView autoCloseTime = new ItemCommonView(null, R.string.dzp_printer_auto_power_off, shownAutoPowerOffMinValues, true) {
            @Override
            public void onClick(View view) {
                // The current label's position sets the wheel's starting row; a label not in the
                // list gives -1.
                int index = shutDownTimeList.indexOf(shownAutoPowerOffMinValues);
                new WheelViewDialog(ResourceUtils.getString(R.string.dzp_printer_auto_power_off), index, shutDownTimeList, new WheelViewDialog.OnWheelItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        String value = shutDownTimeList.get(which);
                        // The chosen label is converted back to minutes. A read is requested right
                        // away, and again from the write callback.
                        int minutes = getMinutesFromString(value);
                        setAutoPowerTime(minutes, new IDzPrinter.ProgressListener() {
                            @Override
                            public void onProgress(IDzPrinter.GeneralProgress progress, Object result) {
                                refreshAutoPowerTime();
                            }
                        });
                        // 刷新自动关机
                        refreshAutoPowerTime();
                    }
                }).show(getChildFragmentManager(), "WheelViewDialog");
            }
        };
        ib.addNoDivider(autoCloseTime);
        ib.endNoDividerGroup();

        ib.beginNoDividerGroup();
        // The manufacturer text is split by DzString.split. The zh and tc languages show the first
        // part; other languages show the second part if there is one, otherwise the first. Empty
        // text shows an empty row.
        String manufacturer = "";
        String tmp = mPrinterInfo.manufacturer;
        if (!DzString.isEmpty(tmp)) {
            String[] arr = DzString.split(tmp);
            if (arr != null) {
                DzApplication.Language language = DzApplication.getActualLanguage();
                if (DzString.equals("zh", language.code) || DzString.equals("tc", language.code)) {
                    if (arr.length > 0) {
                        manufacturer = arr[0];
                    }
                } else {
                    if (arr.length > 1) {
                        manufacturer = arr[1];
                    } else if (arr.length > 0) {
                        manufacturer = arr[0];
                    }
                }
            }
        }
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_manufacturer, manufacturer, false));
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_type, mPrinterInfo.getShownDeviceType(), false));
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_device_address, mPrinterInfo.mDeviceAddress, false));
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_software_version, mPrinterInfo.mSoftwareVersion, false));
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_hardware_version, mPrinterInfo.mHardwareVersion, false));
        // The head temperature is shown with one decimal place and a degree Celsius sign; the
        // battery voltage below is shown with two decimals.
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_temperature, new DecimalFormat("0.0").format(mPrinterInfo.mPrinterHeadtemp) + " \u00B0C", false));
        ib.addNoDivider(new ItemCommonView(null, R.string.dzp_printer_battery_voltage, FloatConfigValue.doubleToString(mPrinterInfo.mBatteryVoltage, 2) + " V", false));
        ib.endNoDividerGroup();

        // The debug entry group is added last, and only when the constructor flag allowed it.
        if (mCanZuoBi) {
            ib.beginNoDividerGroup();
            ib.addNoDivider(new ItemCommonView(null, "调试信息（1级作弊）", null, false) {
                @Override
                public void onClick(View view) {
                    if (mPrinterDebugListener != null) {
                        mPrinterDebugListener.onPrinterDebugClick();
                    }
                }
            });
            ib.endNoDividerGroup();
        }

        // A fresh adapter replaces the old one, so the remembered first-visible row is restored
        // right after.
        mListView.setAdapter(ib.getAdapter());
        mListView.setSelection(mListCurrPosition);
    }

    /**
     * 发送设置命令，设置打印机浓度
     */
    private void setPrintDarkness(int printDarkness, IDzPrinter.ProgressListener callback) {
        // Each setter on this page shows the loading dialog before writing. The dialog closes when
        // the next parameter broadcast arrives, or by the 5-second timeout posted in
        // showWaitingDialog.
        showWaitingDialog();
        util.writePrintDarknessCMD(printDarkness, callback);
    }

    /**
     * 立即请求刷新打印浓度 结果由打印机返回
     */
    private void refreshPrintDarkness() {
        // Returns nothing. The printer's answer updates the page later through
        // printerParamChangeHandler.
        util.readPrintDarknessCMD();
    }

    /**
     * 设置打印速度
     */
    private void setPrintSpeed(int printSpeed, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        util.writePrintSpeedCMD(printSpeed, callback);
    }

    /**
     * 刷新打印速度
     */
    private void refreshPrintSpeed() {
        util.readPrintSpeedCMD();
    }

    /**
     * 设置间隙类型
     *
     * @param type 间隙类型 对应的int
     */
    private void setGapType(int type, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        util.writeGapTypeCMD(type, callback);
    }

    /**
     * 请求刷新间隙类型
     */
    private void refreshGapType() {
        util.readGapTypeCMD();
    }

    /**
     * 设置间隙长度
     *
     * @param gapLengthLogi 间隙长度，单位 0.01mm
     */
    private void setGapLength(int gapLengthLogi, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        util.writeGapLengthCMD(gapLengthLogi, callback);
    }

    /**
     * 请求刷新间隙长度
     */
    private void refreshGapLength() {
        util.readGapLengthCMD();
    }

    /**
     * 是否出完一张后就出下一张
     */
    private void changeAutoPaper(boolean auto, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        util.writeAutoOutPageCMD(auto, callback);
    }

    private void refreshAutoPager() {
        util.readAutoOutPageCMD();
    }

    /**
     * 提示音开关
     */
    private void changeTipVoice(boolean voice, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        util.writeHintVoiceCMD(voice, callback);
    }

    private void refreshTipVoice() {
        util.readHintVoiceCMD();
    }

    /**
     * 自动关机
     */
    private void setAutoPowerTime(int minutes, IDzPrinter.ProgressListener callback) {
        showWaitingDialog();
        util.writeAutoPowerOffCMD(minutes, callback);
    }

    private void refreshAutoPowerTime() {
        util.readAutoPowerOffCMD();
    }

    /**
     * Assumes the label's number is the text before the first space. A minute label returns that
     * number, an hour label returns it times 60, and the none label returns 0. Empty or unmatched
     * text returns 15. Integer.parseInt throws NumberFormatException if that first token is not a
     * number.
     */
    private int getMinutesFromString(String minute) {
        if (DzString.isEmpty(minute)) {
            return 15;
        }
        if (DzString.contains(minute, ResourceUtils.getString(R.string.DzCommon_minute))) {
            String[] temptsminute = minute.split(" ");
            return Integer.parseInt(temptsminute[0]);
        } else if (DzString.contains(minute, ResourceUtils.getString(R.string.DzCommon_hour))) {
            String[] temptsminute = minute.split(" ");
            return Integer.parseInt(temptsminute[0]) * 60;
        } else if (DzString.equals(ResourceUtils.getString(R.string.DzCommon_none), minute)) {
            return 0;
        }
        return 15;
    }

    /**
     * The reverse of getMinutesFromString, by fixed position in shutDownTimeList. For example, 120
     * gives entry 5, the 2-hour label. Both 15 and any unlisted value fall to the default, entry
     * 2.
     */
    private static String getMinutesFromInteger(int minute) {
        switch (minute) {
            case 0:
                return shutDownTimeList.get(8);
            case 5:
                return shutDownTimeList.get(0);
            case 10:
                return shutDownTimeList.get(1);
            case 30:
                return shutDownTimeList.get(3);
            case 60:
                return shutDownTimeList.get(4);
            case 120:
                return shutDownTimeList.get(5);
            case 240:
                return shutDownTimeList.get(6);
            case 480:
                return shutDownTimeList.get(7);
            default:
                return shutDownTimeList.get(2);
        }
    }

    /**
     * 获取打印机间隙类型实际显示值
     *
     * @return List<String>
     */
    private List<String> getGapTypeShownTypes() {
        // When the shown-types string names GapType constants, only those types are listed, in
        // that order. Each name goes through GapType.valueOf, which throws
        // IllegalArgumentException for a name that is not a constant. Its ordinal indexes the
        // GapType string array, so that array must follow the enum's order. Otherwise the whole
        // array is listed and each position is its own type.
        List<String> list = ResourceUtils.getStringArray(R.array.GapType, 1);
        String shown_label_gap_type = ResourceUtils.getString(R.string.DzCommon_shown_label_gap_type);
        String[] shownTypes = DzString.split(shown_label_gap_type);
        if (shownTypes != null && shownTypes.length > 0) {
            List<String> shownList = new ArrayList<>();
            for (String s : shownTypes) {
                if (DzString.isEmpty(s)) {
                    continue;
                }
                GapType gapType = GapType.valueOf(s);
                int index = gapType.ordinal();
                String value = list.get(index);
                shownList.add(value);
                gapMaps.put(value, index);
            }
            list = shownList;
        } else {
            for (int i = 0; i < list.size(); i++) {
                gapMaps.put(list.get(i), i);
            }
        }
        return list;
    }

    /**
     * 当前间隙类型
     *
     * @return 间隙类型显示名
     */
    private String getGapType() {
        // A reverse lookup in gapMaps, so it depends on getGapTypeShownTypes having filled the map
        // first. The Integer is unboxed for the comparison. Null is returned when the printer's
        // type is not among the listed labels.
        int gapType = mPrinterInfo.mGapType;
        if (gapMaps.containsValue(gapType)) {
            for (Map.Entry<String, Integer> map : gapMaps.entrySet()) {
                String key = map.getKey();
                Integer value = map.getValue();
                if (value == gapType) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * 显示进度条
     */
    private void showWaitingDialog() {
        // The dialog is attached to the top activity, not to this fragment. Nothing is shown when
        // there is no top activity or it is finishing. The dialog is created once and reused.
        Activity topActivity = DzApplication.getTopActivity();
        if (topActivity == null) {
            return;
        }
        if (topActivity.isFinishing()) {
            return;
        }
        if (waittingDialog == null) {
            waittingDialog = DzAlertDialog.showLoadingDialog(topActivity, "");
        }
        // Each new show posts a dismissal 5000 ms later, so the dialog closes even if no parameter
        // broadcast ever arrives.
        if (waittingDialog != null && !waittingDialog.isShowing()) {
            waittingDialog.show();
            ViewHandlers.getMainHandler().postDelayed(this::dismissWaitingDialog, 5000);
        }
    }

    /**
     * 取消进度条
     */
    private void dismissWaitingDialog() {
        // Does nothing when the dialog was never created or is already hidden, so the timeout and
        // the broadcast may both call it.
        if (waittingDialog != null && waittingDialog.isShowing()) {
            waittingDialog.dismiss();
        }
    }


    /**
     * 标签间隙类型
     */
    public enum GapType implements DzEnum.HasValue {

        /**
         * The constant order matters: ordinals index the GapType string array and are the values
         * stored in gapMaps and compared with mGapType. Each mValue here equals its ordinal.
         */
        None(0), // 默认 连续纸
        Hole(1), //定位孔
        Gap(2), //定位缝隙
        Black(3), //定位黑标
        Transparent(4);//定位透明印


        private final int mValue;

        GapType(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }
    }

    /**
     * 返回键监听
     */
    public interface OnBackIconClickListener {
        /**
         * Called from the back icon's click handler when a listener was passed to the constructor.
         */
        void onBackIconClick();
    }

    /**
     * 调试说明 listener
     */
    public interface OnPrinterDebugInfoClickListener {
        /**
         * Called from the debug row, which exists only when the constructor flag is set.
         */
        void onPrinterDebugClick();
    }

}
