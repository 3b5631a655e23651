package com.syrovia.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzByte;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzLocation;
import com.syrovia.common.DzPermission;
import com.syrovia.common.DzPermissionUtils;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTimer;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.data.Command;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.DzPrinterManuInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.menu.ItemPrinterConnect;
import com.syrovia.menu.ItemPrinterSearch;
import com.syrovia.net.RequestUtil;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.view.R;
import com.syrovia.view.alertView.listener.OnItemClickListener;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemListEmpty;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Instances are created only through the static show methods, because the constructor is private;
 * the list itself is hosted by DzListViewActivity.
 */
public class PrinterActivity extends DzListViewClient implements AdapterView.OnItemClickListener {

    /**
     * Static, so the value set by the latest show call also applies to any instance created later;
     * it is passed to each connected-printer item.
     */
    private static boolean enableShowPrinterDetails = false;
    /**
     * Static like the flag above; the connected item's detail callback reads it when clicked, so a
     * later show call replaces it for open windows too.
     */
    private static OnConnectedPrinterItemClickListener onConnectedPrinterItemClickListener = null;

    /**
     * 显示打印机窗口。
     *
     * @param pContext   窗口上下文对象。
     * @param onProgress 进度回调用接口。
     */
    public static void show(Context pContext, DzActivity.ActivityCallback onProgress) {
        // Passes false and null, so a flag or listener left by an earlier four-argument call is
        // cleared.
        show(pContext, false, null, onProgress);
    }

    /**
     * Stores both options in the static fields before building the client, so they are already set
     * when onPostCreate builds the first list.
     */
    public static void show(Context pContext, boolean enableShowPrinterDetails, OnConnectedPrinterItemClickListener onConnectedPrinterItemClickListener, DzActivity.ActivityCallback onProgress) {
        PrinterActivity.enableShowPrinterDetails = enableShowPrinterDetails;
        PrinterActivity.onConnectedPrinterItemClickListener = onConnectedPrinterItemClickListener;
        PrinterActivity client = new PrinterActivity(onProgress);
        DzListViewActivity.show(pContext, client);
    }

    private PrinterActivity(DzActivity.ActivityCallback onProgress) {
        super(onProgress);
    }

    private LinearLayout tabLayout;
    private ImageView mBleSwitcherImageView;
    private TextView tipContent;
    private TextView operation;
    /**
     * Last result of the environment check, one of the ShownViewHelper constants; the action
     * button's click switch depends on it, so it stays null until the first check reports.
     */
    private String mCurrType;

    /**
     * Kept in a field so the validation step and the network callbacks can close the input dialog
     * after it is shown.
     */
    private AlertView fwAlertView;
    /**
     * Created in onPostCreate before the first checkEnvironment call, which dereferences it.
     */
    private ShownViewHelper mHelper;

    /**
     * Builds the extra views, wires their click handlers, installs the adapter, draws the first
     * list, registers the three handlers that onPrevDestroy unregisters, and ends with the
     * environment check, which may start an automatic search.
     */
    @Override
    public void onPostCreate(final DzActivity pActivity, Bundle savedInstanceState) {
        // region 初始化Tab布局
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The inflated layout is only a source: the tabLayout view is pulled out of it and added
        // to the list activity's own layout.
        LinearLayout tabBar = inflater.inflate(R.layout.tabbar_printer, null).findViewById(R.id.tabLayout);
        // 将Tab添加到Activity布局中
        LinearLayout parentLayout = mActivity.getActRootView().findViewById(R.id.listviewLayout);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.BOTTOM;

        // The bottom margin is 40 density-independent units turned into pixels, for example 120 px
        // at a density of 3.0.
        parentParams.setMargins(0, 0, 0, (int) (DzHelp.getDensity(mActivity) * 40));
        parentLayout.addView(tabBar, parentParams);
        tabLayout = (LinearLayout) tabBar.findViewById(R.id.tabLayout);
        //endregion

        // region 初始化顶部蓝牙切换按钮
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.option_bluetooth_switcher, null).findViewById(R.id.bluetooth_switcher_view);
        FrameLayout frameLayout = (FrameLayout) mActivity.getActRootView().findViewById(R.id.title_main);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.RIGHT | Gravity.CENTER_HORIZONTAL;

        frameLayout.addView(layout, param);
        mBleSwitcherImageView = layout.findViewById(R.id.img_switcher);
        // Draws the switch from the current DzPrinter.supportPreferBluetoothBLE value before any
        // click.
        updateBleSwitcherImageView();
        // A click disconnects first, so the next connection uses the newly chosen type, then
        // refreshes the list so the disconnected printer leaves the connected slot.
        layout.findViewById(R.id.ll_switcher_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手动断开连接
                DzPrinter.getInstance().disconnect();
                updatePrinterList();

                // Toggles the preference: when BLE is preferred it saves 1, which clears the flag,
                // otherwise it saves 0, which sets it. The image is redrawn only if saving
                // succeeded.
                boolean setSuc = setPrinterConnectType(DzPrinter.supportPreferBluetoothBLE ? 1 : 0);
                if (setSuc) {
                    updateBleSwitcherImageView();
                }
            }
        });
        //endregion

        tipContent = (TextView) tabBar.findViewById(R.id.view_tip_content);
        // The tip starts hidden; updatePrinterList shows it only when the list has no printer and
        // the resource flag reads as true.
        tipContent.setText(ResourceUtils.getString(R.string.dzp_printer_genuine_no_printer));
        tipContent.setVisibility(View.GONE);
        tipContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View mView) {
                // Opens the model and serial number input dialog for the genuine check.
                showFangWeiDialog();
            }
        });

        operation = (TextView) tabBar.findViewById(R.id.operation);
        operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case matches one result of the environment check. Settings screens and the
                // application detail page come back through a result callback that re-runs
                // checkEnvironment, so the button and list follow what the user changed.
                switch (mCurrType) {
                    case ShownViewHelper.Function_Location:
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivityWithCallback(intent, new CmActivity.OnActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                checkEnvironment();
                            }
                        });
                        break;
                    case ShownViewHelper.Function_Bluetooth:
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        mActivity.startActivityWithCallback(enableBtIntent, new CmActivity.OnActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                checkEnvironment();
                            }
                        });
                        break;
                    case ShownViewHelper.Permission_Location:
                    case ShownViewHelper.Permission_Bluetooth:
                    case ShownViewHelper.Permission_Bluetooth_Scan:
                        // 提示用户打开权限
                        DzPermission.showApplicationDetailSettings(mActivity, new CmActivity.OnActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                checkEnvironment();
                            }
                        });
                        break;
                    // With everything granted the button toggles a manual search: during one it
                    // stops and cancels the scan, otherwise it starts a manual search and the
                    // label changes to the stop text.
                    case ShownViewHelper.HasPermission:
                        if (isInDiscoveryOpeProgress()) {
                            onDiscoveryStopped(true);
                            String textOpeStart = DzConfig.getString(R.string.DzCommon_printer_btn_search_again);
                            operation.setText(textOpeStart);
                        } else {
                            onDiscoveryStarted(true);
                            String textOpeStart = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                            operation.setText(textOpeStart);
                        }
                        break;
                }
            }
        });
        // 设置ActionBar标题
        mActivity.setTitleText("");
        // 添加列表适配器
        mListView.setOnItemClickListener(this);
        // The adapter is kept in itemsAdapter because updatePrinterList replaces its items on
        // every refresh.
        setAdapter(itemsAdapter = new ItemsAdapter());
        // 初始化打印机列表
        updatePrinterList();
        // 注册打印机变化通知接收器
        DzPrinterManager.piCurrChanged.registerReceiver(mCurrPrinterChangedHandler);
        // Discovery and bond messages arrive only through these registrations; each is undone in
        // onPrevDestroy.
        DzPrinterManager.piOnDiscovery.registerReceiver(mOnDiscoveryHandler);
        DzPrinterManager.piOnBondState.registerReceiver(mOnBondHandler);

        if (mHelper == null) {
            mHelper = new ShownViewHelper();
        }
        // Must come after the helper is created; its result reaches onEnvPrepared, which may start
        // an automatic search after 50 ms.
        checkEnvironment();
    }

    /**
     * Does nothing before onPostCreate has found the image view; otherwise shows the on or off
     * image for DzPrinter.supportPreferBluetoothBLE.
     */
    private void updateBleSwitcherImageView() {
        if (mBleSwitcherImageView == null) {
            return;
        }
        if (DzPrinter.supportPreferBluetoothBLE) {
            mBleSwitcherImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_on));
        } else {
            mBleSwitcherImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_off));
        }
    }

    /**
     * Builds a dialog with two extra text fields and a confirm button; confirming passes the
     * cleaned texts to checkPrinterGenuine, which validates them and may send the network request.
     */
    private void showFangWeiDialog() {
        final EditText editText_xh = new EditText(mActivity);
        DzHelp.setEditText(editText_xh, ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao), null, false);
        final EditText editText_sno = new EditText(mActivity);
        DzHelp.setEditText(editText_sno, ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno), null, false);
        fwAlertView = new AlertView(ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_title), ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_message), ResourceUtils.getString(R.string.DzCommon_cancel), new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, mActivity, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                //判断位置是第几项
                if (position != -1) {
                    // Positions other than -1 come from the confirm button; the field values are
                    // read at click time, not when the dialog is built.
                    String xinghao = editText_xh.getText().toString();
                    xinghao = DzString.noSpace(xinghao);
                    // Any double dash made of two long dashes is turned into a single hyphen after
                    // spaces are removed, so a typed model in that form matches the filters.
                    if (!DzString.isEmpty(xinghao) && xinghao.contains("——")) {
                        xinghao = xinghao.replace("——", "-");
                    }

                    String sno = editText_sno.getText().toString();
                    sno = DzString.noSpace(sno);

                    checkPrinterGenuine(xinghao, sno);
                }

            }
        });
        fwAlertView.addExtView(editText_xh);
        fwAlertView.addExtView(editText_sno);
        fwAlertView.show();
    }

    /**
     * Checks that both values are present, then tests the combined name against the legacy and
     * supported filter lists from resources; only a matching name goes on to the network request.
     */
    private void checkPrinterGenuine(String xinghao, String sno) {
        if (DzString.isEmpty(xinghao)) {
            ToastUtils.show(ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao_null));
            return;
        } else if (DzString.isEmpty(sno)) {
            ToastUtils.show(ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno_null));
            return;
        }
        String legacys = ResourceUtils.getString(R.string.DzPrinter_legacy_printer_names);
        String supports = ResourceUtils.getString(R.string.DzPrinter_support_printer_names);

        // The combined name is the model, a hyphen and the serial number, for example model "AB"
        // and serial "123" give "AB-123".
        String printer = xinghao + "-" + sno;
        boolean isLegacy = BluetoothUtils.matchesPrinterFilter(printer, legacys);
        // A legacy match counts as supported, so the name is rejected only when neither filter
        // list matches it.
        boolean isSupport = isLegacy || BluetoothUtils.matchesPrinterFilter(printer, supports);

        // On rejection the input dialog is closed first so the notice shows alone, and no request
        // is sent.
        if (!isLegacy && !isSupport) {
            if (fwAlertView.isShowing()) {
                fwAlertView.dismissImmediately();
            }
            String msg = ResourceUtils.getString(R.string.dzp_printer_genuine_no_support_printer);
            AlertView dialog = new AlertView(null, msg, ResourceUtils.getString(R.string.str_close), null, null, mActivity, AlertView.Style.Alert, null);
            dialog.show();
            return;
        }
        // The combined name, not only the serial number, is sent as the request parameter.
        requestPrinterManuInfo(printer);
    }

    /**
     * Stops any search and cancels its scan; when that leaves the state at Stop, both state fields
     * go back to Init so the next environment check can start an automatic search again.
     */
    @Override
    protected void onStop() {
        onDiscoveryStopped(true);
        // onDiscoveryStopped above sets the state to Stop when a search was running, so this
        // branch normally runs after it.
        if (isDiscoveryOpeStop()) {
            // 停止自动设备搜索重置状态
            resetTimeOutTimer.cancel();
            resetDiscoveryOpeState = DiscoveryOpeState_Init;
            discoveryOpeState = DiscoveryOpeState_Init;
        }
        super.onStop();
    }

    /**
     * Unregisters the handlers first so no discovery or printer message reaches a closing screen,
     * then cancels the reset timer and any running search.
     */
    @Override
    public void onPrevDestroy(DzActivity pActivity) {
        // 注销打印机变化通知接收器
        DzPrinterManager.piCurrChanged.unregisterReceiver(mCurrPrinterChangedHandler);
        DzPrinterManager.piOnDiscovery.unregisterReceiver(mOnDiscoveryHandler);
        DzPrinterManager.piOnBondState.unregisterReceiver(mOnBondHandler);

        resetTimeOutTimer.cancel();

        // duringDiscovery is non-zero only between onDiscoveryStarted and onDiscoveryStopped.
        if (duringDiscovery != 0) {
            // 正在设备搜索，停止设备搜索
            onDiscoveryStopped(true);
        }
        // Resetting both fields leaves the state at Init, so a new window starts an automatic
        // search again.
        resetDiscoveryOpeState = DiscoveryOpeState_Init;
        discoveryOpeState = DiscoveryOpeState_Init;
        super.onPrevDestroy(pActivity);
    }

    /**
     * The helper reports asynchronously; the failure reason is dropped and only the type reaches
     * onEnvPrepared.
     */
    private void checkEnvironment() {
        mHelper.check(new OnShownTypeListener() {
            @Override
            public void onResult(String type, String failedReason) {
                onEnvPrepared(type);
            }
        });
    }

    /**
     * Stores the check result, stops a running search if the environment is no longer usable, and
     * picks the action button's text; with full access it also asks for an automatic search after
     * 50 ms.
     */
    private void onEnvPrepared(String type) {
        mCurrType = type;
        // isDuringDiscovering is true only for the Auto and Manual states, so a search that is
        // still waiting to start is not cancelled here.
        if (!DzString.equals(mCurrType, ShownViewHelper.HasPermission) && isDuringDiscovering()) {
            // 停止当前打印机设备搜索
            DzPrinter.getInstance().cancel(131072);
        }
        String text = "";
        switch (mCurrType) {
            case ShownViewHelper.Function_Location: {
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_function);
            }
            break;
            case ShownViewHelper.Function_Bluetooth: {
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_function);
            }
            break;
            case ShownViewHelper.Permission_Location: {
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_permission);
            }
            break;
            case ShownViewHelper.Permission_Bluetooth: {
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_permission);
            }
            break;
            case ShownViewHelper.Permission_Bluetooth_Scan: {
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_scan_permission);
            }
            break;
            // checkAndStartAutoDiscoveryOpe runs first, so the label below already sees the Start
            // state it sets and shows the stop text.
            case ShownViewHelper.HasPermission: {
                // 自动启动设备搜索
                checkAndStartAutoDiscoveryOpe(50);

                if (isInDiscoveryOpeProgress()) {
                    text = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                } else {
                    text = DzConfig.getString(R.string.DzCommon_printer_btn_search_again);
                }
            }
            break;
        }
        // An empty text leaves the tab bar hidden; otherwise the bar is shown and the list is
        // rebuilt so its empty-state message matches the new environment.
        if (!DzString.isEmpty(text)) {
            tabLayout.setVisibility(View.VISIBLE);

            operation.setText(text);
            updatePrinterList();
        } else {
            tabLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Groups printers by signal level and returns level 3 first, then 2, then 1, each group sorted
     * by printerComparator. Printers with any other level are not included in the returned list;
     * an empty or null input gives an empty list.
     */
    private List<IDzPrinter2.DiscoveriedPrinter> printerComparator(List<IDzPrinter2.DiscoveriedPrinter> printerInfos) {
        List<IDzPrinter2.DiscoveriedPrinter> list = new LinkedList<>();
        if (DzArrays.isEmptyCollection(printerInfos)) {
            return list;
        }

        // Each level maps to one list of printers, filled in input order before sorting.
        Map<Integer, List<IDzPrinter2.DiscoveriedPrinter>> map = new HashMap<>();
        for (IDzPrinter2.DiscoveriedPrinter info : printerInfos) {
            Integer level = info.getRssiLevel();
            if (map.containsKey(level)) {
                List<IDzPrinter2.DiscoveriedPrinter> subList = map.get(level);
                if (DzArrays.isEmptyCollection(subList)) {
                    subList = new ArrayList<>();
                }
                subList.add(info);
            } else {
                List<IDzPrinter2.DiscoveriedPrinter> subList = new ArrayList<>();
                subList.add(info);
                map.put(level, subList);
            }
        }

        // The three levels are read in fixed order; for example levels 1, 3, 3 for printers C, B,
        // A give A, B, C, where A and B are sorted by name within level 3.
        if (map.containsKey(3)) {
            List<IDzPrinter2.DiscoveriedPrinter> subList = map.get(3);
            if (subList != null) {
                Collections.sort(subList, printerComparator);
                list.addAll(subList);
            }
        }
        if (map.containsKey(2)) {
            List<IDzPrinter2.DiscoveriedPrinter> subList = map.get(2);
            if (subList != null) {
                Collections.sort(subList, printerComparator);
                list.addAll(subList);
            }
        }
        if (map.containsKey(1)) {
            List<IDzPrinter2.DiscoveriedPrinter> subList = map.get(1);
            if (subList != null) {
                Collections.sort(subList, printerComparator);
                list.addAll(subList);
            }
        }

        return list;
    }

    /**
     * Rebuilds the whole list from the current printer and discoveredPrinters, fills
     * printerInfoDict again and picks an empty-state message when no printer was found; every
     * discovery, connection and environment change ends up here.
     */
    private void updatePrinterList() {
        if (tipContent != null) {
            tipContent.setVisibility(View.GONE);
        }

        // A printer that is still connecting or is disconnected is not shown in the connected
        // slot.
        switch (DzPrinterManager.getCurrPrinterState()) {
            case Connecting:
            case Disconnected:
                connectedPrinter = null;
                break;
            default:
                connectedPrinter = DzPrinterManager.getCurrPrinter();
                break;
        }
        // 清空打印机信息字典表
        printerInfoDict.clear();
        // printerInfoDict is cleared above because it must match exactly the rows built here;
        // updateShownType reads it afterwards.
        ItemsBuilder builder = new ItemsBuilder();

        // 首先添加当前已连接的打印机信息
        if (connectedPrinter != null) {
            // 添加到字典表
            {
                // The connected printer is removed from discoveredPrinters under the same key, so
                // it does not also appear as a search row; a later discovery message can add it
                // again.
                String deviceKey = DzString.toKey(connectedPrinter.mDeviceName);
                new ItemPrinterInfo(connectedPrinter);
                printerInfoDict.put(deviceKey, new PrinterInfo(connectedPrinter, PrinterType.Connected));
                discoveredPrinters.remove(deviceKey);
            }
        }

        // 然后添加扫描到的打印机信息
        List<ItemPrinterSearch> itemMenuSearchs = new LinkedList<>();
        // The map values are copied into a new list so the sort works on a copy, not on the map.
        List<IDzPrinter2.DiscoveriedPrinter> printers = printerComparator(new ArrayList<>(discoveredPrinters.values()));
        for (IDzPrinter2.DiscoveriedPrinter info : printers) {
            DzPrinterInfo printerInfo = new DzPrinterInfo(info);

            // A printer seen before keeps its saved connection time, matched by MAC address.
            String connectTime = getConnectTime(info.macAddress);
            if (!DzString.isEmpty(connectTime)) {
                printerInfo.mConnectTime = connectTime;
            }
            String deviceKey = DzString.toKey(info.shownName);

            new ItemPrinterInfo(printerInfo);

            // Each search row reads its signal strength from discoveredPrinters by device name, so
            // it shows the latest value the map holds.
            itemMenuSearchs.add(new ItemPrinterSearch(printerInfo) {
                @Override
                public Integer getPrinterRssi(DzPrinterInfo printerInfo) {
                    return PrinterActivity.this.getPrinterRSSI(printerInfo.mDeviceName);
                }
            });
            printerInfoDict.put(deviceKey, new PrinterInfo(printerInfo, PrinterType.Searched));
        }

        // The connected printer goes first in its own group, with a disconnect action and an
        // optional detail action.
        if (connectedPrinter != null) {
            builder.beginNoDividerGroup();
            // 添加已连接的打印机信息
            ItemPrinterConnect itemPrinterConnect = new ItemPrinterConnect(connectedPrinter, enableShowPrinterDetails) {
                @Override
                public void onDisconnect() {
                    // 手动断开连接
                    DzPrinter.getInstance().disconnect();
                    updatePrinterList();
                }

                @Override
                public void onShownDetail(DzPrinterInfo printerInfo) {
                    if (onConnectedPrinterItemClickListener != null) {
                        onConnectedPrinterItemClickListener.onPrinterDetailsClick(printerInfo);
                    }
                }
            };
            builder.addNoDivider(itemPrinterConnect, ItemMode.Customize);
            builder.endNoDividerGroup();
        }

        // Search rows are added only when there are any; otherwise one empty-state row explains
        // the first failing condition.
        if (!DzArrays.isEmptyCollection(itemMenuSearchs)) {
            for (ItemPrinterSearch search : itemMenuSearchs) {
                builder.addNoDivider(search, ItemMode.Customize);
            }
        } else {
            // On Android 12 and later the nearby devices permission is checked first, then the
            // Bluetooth permission, then the adapter; location is not checked on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //是否已授权附近的蓝牙设备权限（Android12开始需要).
                boolean hasBtScanPermission = DzPermission.hasPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
                if (!hasBtScanPermission) {
                    builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else {
                    //是否已授权蓝牙设备权限
                    boolean hasBtPermission = DzPermission.hasPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH});
                    if (!hasBtPermission) {
                        builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                    } else {
                        //是否已开启蓝牙开关
                        boolean isBlueToothEnable = BluetoothUtils.isAdapterEnabled();
                        if (!isBlueToothEnable) {
                            // The tip that opens the genuine check appears only when this resource
                            // flag reads as true.
                            boolean hasFW = DzBoolean.valueOf(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng));
                            if (hasFW) {
                                if (tipContent != null) {
                                    tipContent.setVisibility(View.VISIBLE);
                                }
                            }

                            builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                        } else {
                            // With the adapter enabled and a connected printer shown, no
                            // empty-state row is added, because the connected row already fills
                            // the list.
                            if (connectedPrinter == null) {
                                boolean hasFW = DzBoolean.valueOf(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng));
                                if (hasFW) {
                                    if (tipContent != null) {
                                        tipContent.setVisibility(View.VISIBLE);
                                    }
                                }

                                builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                            }
                        }
                    }
                }
            } else {
                //是否已开启蓝牙开关
                boolean isBlueToothEnable = BluetoothUtils.isAdapterEnabled();
                // Before Android 12 the order is adapter, Bluetooth permissions, location service
                // and location permission; the first failing one chooses the message.
                if (!isBlueToothEnable) {
                    builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else {
                    //是否已授权蓝牙权限
                    boolean hasBtPermission = DzPermission.hasPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN});
                    if (!hasBtPermission) {
                        builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                    } else {
                        //是否打开位置服务
                        boolean isLocationOpen = DzLocation.isOpen(mActivity);
                        if (!isLocationOpen) {
                            builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                        } else {
                            //判断是否已授权位置权限
                            boolean hasLocPermission = DzPermission.hasPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                            if (!hasLocPermission) {
                                builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                            } else {
                                if (connectedPrinter == null) {
                                    boolean hasFW = DzBoolean.valueOf(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng));
                                    if (hasFW) {
                                        if (tipContent != null) {
                                            tipContent.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                                }
                            }
                        }
                    }

                }
            }
        }
        // 显示设备列表
        itemsAdapter.setItemList(builder);
        // The adapter gets the new items before the list is told to redraw.
        mListView.notifyDataSetChanged();
        // 更新列表项样式
        updateShownType();

    }

    /**
     * Recomputes two static flags shared by every ItemPrinterInfo row and returns whether either
     * changed; the call in updatePrinterList ignores the result.
     */
    private boolean updateShownType() {
        boolean needUpdate = false;
        // Bit mask of the connection types seen: 1 for SPP, 2 for BLE, 4 for dual mode and 64 for
        // WiFi; other types add no bit.
        byte deviceAddrTypes = 0;
        for (PrinterInfo printerInfo : printerInfoDict.values()) {
            switch (printerInfo.mInfo.mDeviceAddrType) {
                case Command.DEVICE_ADDRTYPE_BT_SPP:
                    // 标准蓝牙设备
                    deviceAddrTypes |= 1;
                    break;
                case Command.DEVICE_ADDRTYPE_BT_DUAL:
                    // 双模蓝牙设备
                    deviceAddrTypes |= 4;
                    break;
                case Command.DEVICE_ADDRTYPE_BT_BLE:
                    // 低功耗蓝牙设备
                    deviceAddrTypes |= 2;
                    break;
                case Command.DEVICE_ADDRTYPE_WIFI:
                    // WiFi设备
                    deviceAddrTypes |= 64;
                    break;
                default:
                    break;
            }
        }
        // For example one SPP and one BLE printer give 1 | 2 = 3, which has two bits set, so
        // address types are shown; two SPP printers give 1 and hide them.
        boolean orgVal1 = ItemPrinterInfo.sShowAddressType;
        // 如果打印机的类型大于1种，说明我们需要把所有Item都显示成显示地址模式
        ItemPrinterInfo.sShowAddressType = DzByte.bitCount(deviceAddrTypes) >= 2;
        if (orgVal1 != ItemPrinterInfo.sShowAddressType) {
            needUpdate = true;
        }

        boolean orgVal2 = ItemPrinterInfo.sShowPrinterRssi;
        // 只要有一台打印机的信号强度可显示，就显示所有Item的信号强度
        ItemPrinterInfo.sShowPrinterRssi = false;
        // Any printer whose signal maps to a shown level of 0 or more turns signal display on for
        // all rows; a printer not in discoveredPrinters has a null signal.
        for (PrinterInfo printerInfo : printerInfoDict.values()) {
            Integer rssi = getPrinterRSSI(printerInfo.mInfo.mDeviceName);
            int level = IDzPrinter2.DiscoveriedPrinter.getShownRssiLevel(rssi);
            if (level >= 0) {
                ItemPrinterInfo.sShowPrinterRssi = true;
                break;
            }
        }
        if (orgVal2 != ItemPrinterInfo.sShowPrinterRssi) {
            needUpdate = true;
        }

        return needUpdate;
    }

    /**
     * Only search rows react; empty-state and connected rows are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        ItemBase menuItem = ItemBase.getData(view);
        if (menuItem instanceof ItemPrinterSearch) {
            ItemPrinterSearch itemPrinterSearch = (ItemPrinterSearch) menuItem;
            final DzPrinterInfo printerInfo = itemPrinterSearch.printerInfo;
            // The connection is started 50 ms later through the list view's message queue rather
            // than inside the click callback.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrinterActivity.this.onOk(mActivity, printerInfo);
                }
            }, 50);
        }
    }

    /**
     * Stops any running search, stamps the connection time, makes the picked printer current with
     * a manual cause and shows a waiting dialog that a state change, an unbond message or the
     * timeout closes.
     */
    @Override
    public void onOk(Activity pActivity, Object pData) {
        super.onOk(pActivity, pData);
        // The search is stopped with a scan cancel before connecting, so scanning and connecting
        // do not run at the same time.
        if (duringDiscovery != 0) {
            // 正在设备搜索，停止设备搜索
            onDiscoveryStopped(true);
        }

        if (pData instanceof DzPrinterInfo) {
            final DzPrinterInfo printerInfo = (DzPrinterInfo) pData;
            // 启动连接打印机前，先更新连接时间
            printerInfo.setConnectTimeToNow();
            // 设置当前打印机
            DzPrinterManager.setCurrPrinter(printerInfo, DzPrinterManager.DzConnectCause.Manual);

            // The waiting dialog stays until onCurrPrinterStateChanged, the unbond handler or
            // connectTimeOutRunnable closes it.
            LoadingHelper.getInstance().show(mActivity, ResourceUtils.getString(R.string.dzp_printer_state_connecting), false);

            // The timeout is armed only when no pairing prompt is expected: for BLE, for already
            // bonded classic devices, and for dual-mode devices that are bonded or connecting over
            // BLE. Otherwise the bond handler arms it on WhatDeviceBonded.
            if (printerInfo.mConnectType == Command.DEVICE_ADDRTYPE_BT_BLE) {
                // 低功耗蓝牙
                setConnectTimeoutTaskTask();
            } else if (printerInfo.mConnectType == Command.DEVICE_ADDRTYPE_BT_SPP) {
                // 经典蓝牙
                if (BluetoothUtils.getBondStateByAddress(printerInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    setConnectTimeoutTaskTask();
                }
            } else if (printerInfo.mConnectType == Command.DEVICE_ADDRTYPE_BT_DUAL) {
                // 双模蓝牙
                if (BluetoothUtils.getBondStateByAddress(printerInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    setConnectTimeoutTaskTask();
                } else if (DzPrinter.connectPreferBluetoothBLE()) {
                    setConnectTimeoutTaskTask();
                }
            }
        }
    }

    /**
     * Starts or restarts the one shared 10-second connection timer.
     */
    private void setConnectTimeoutTaskTask() {
        connectTimeOutTimer.start(10000L);
    }

    /**
     * Cancels the connection timer; a later start arms it again.
     */
    private void cancelConnectTimeoutTask() {
        connectTimeOutTimer.cancel();
    }

    // 连接超时Runnable对象
    private final Runnable connectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // After 10 seconds the connection is dropped only if the printer is neither Connected
            // nor Connected2; the dialog is closed in both cases.
            if (DzPrinterManager.getCurrPrinterState() != IDzPrinter.PrinterState.Connected
                    && DzPrinterManager.getCurrPrinterState() != IDzPrinter.PrinterState.Connected2) {
                DzPrinter.getInstance().disconnect();
            }
            dismissConnectWaitingDialog();
        }
    };

    // 连接超时定时器对象
    private final DzTimer connectTimeOutTimer = new DzTimer(connectTimeOutRunnable);

    /**
     * Closes the shared loading dialog whichever path ended the wait.
     */
    private void dismissConnectWaitingDialog() {
        LoadingHelper.getInstance().dismiss();
    }

    private ItemsAdapter itemsAdapter;
    /**
     * 已连接的打印机信息
     */
    private DzPrinterInfo connectedPrinter = null;

    /**
     * Pairs a printer's details with the way it reached the list; updatePrinterList tags entries
     * as Connected or Searched.
     */
    static class PrinterInfo {
        final DzPrinterInfo mInfo;
        final PrinterType mType;

        PrinterInfo(DzPrinterInfo info, PrinterType type) {
            mInfo = info;
            mType = type;
        }
    }

    enum PrinterType {
        Connected, History, Bonded, Searched,
    }

    /**
     * 当前显示的打印机信息
     */
    private final Map<String, PrinterInfo> printerInfoDict = new HashMap<String, PrinterInfo>();

    /**
     * 当前是否正在搜索设备
     */
    private int duringDiscovery = 0;

    /**
     * 已发现的打印机
     */
    private final Map<String, IDzPrinter2.DiscoveriedPrinter> discoveredPrinters = new HashMap<>();

    /**
     * Start means an automatic search is waiting to begin or the manager reported a start; Stop
     * means it ended and no automatic restart is allowed until a state goes back to Init.
     */
    private static final int DiscoveryOpeState_Init = 0; // 设备搜索初始状态
    private static final int DiscoveryOpeState_Auto = 1; // 自动设备搜索
    private static final int DiscoveryOpeState_Manual = 2; // 手动设置设备搜索
    private static final int DiscoveryOpeState_Start = 3; // 开始设备搜索
    private static final int DiscoveryOpeState_Stop = 4; // 停止设备搜索

    /**
     * 重置设备搜索状态的延迟时间。
     */
    private static final long ResetTimeoutDelayMillis = 1 * 1000;

    // 设备搜索按钮对应的Runnable对象
    private Runnable discoveryRunnable = null;

    // 重置设备搜索按钮Timeout对应的Runnable对象
    private final Runnable resetTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // After this fires, a cancelled automatic search counts as stopped and does not
            // restart by itself; before it fires, a cancel puts the state back to Init.
            resetDiscoveryOpeState = DiscoveryOpeState_Stop;
        }
    };

    // 重置设备搜索按钮定时器对象
    private final DzTimer resetTimeOutTimer = new DzTimer(resetTimeOutRunnable);

    // 当前设备搜索操作状态
    private int discoveryOpeState = DiscoveryOpeState_Init;
    // 设备搜索被取消时恢复到的状态
    private int resetDiscoveryOpeState = DiscoveryOpeState_Init;

    /**
     * 当前打印机发生改变处理过程。
     * 当前打印机发生改变时，会通知到它。
     */
    private final Handler mCurrPrinterChangedHandler = ViewHandlers.createHandler(new Handler.Callback() {
        // Set while a delayed refresh is pending, so a burst of change messages leads to a single
        // list rebuild.
        boolean reachUpdate = false;

        // Each change message passes its old and new state codes to onCurrPrinterStateChanged at
        // once, while the list refresh is delayed by 100 ms and reads the printer and state
        // current at that time.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DzPrinterManager.WhatCurrPrinterChanged:
                case DzPrinterManager.WhatCurrPrinterStateChanged:
                case DzPrinterManager.WhatCurrPrinterParamChanged:
                    onCurrPrinterStateChanged(IDzPrinter.PrinterState.fromCode(msg.arg1), IDzPrinter.PrinterState.fromCode(msg.arg2));
                    if (!reachUpdate) {
                        reachUpdate = true;
                        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 获取当前打印机和状态
                                DzPrinterInfo currPrinter = DzPrinterManager.getCurrPrinter();
                                // A null current printer, a connecting one and a disconnected one
                                // all refresh the list through the disconnected path; any other
                                // state uses the connected path.
                                if (currPrinter == null) {
                                    PrinterActivity.this.onPrinterDisconnected();
                                } else {
                                    switch (DzPrinterManager.getCurrPrinterState()) {
                                        case Connecting:
                                        case Disconnected: {
                                            PrinterActivity.this.onPrinterDisconnected();
                                            break;
                                        }
                                        default: {
                                            PrinterActivity.this.onPrinterConnected();
                                            break;
                                        }
                                    }
                                }
                                // Cleared only after the refresh has run, so the next message
                                // schedules a new one.
                                reachUpdate = false;
                            }
                        }, 100);
                    }
                    break;
            }
            // Returning false, per the Handler.Callback contract, lets the handler's own
            // handleMessage also run.
            return false;
        }
    });

    /**
     * 设备搜索处理过程。
     * 设备搜索状态发生改变时，会通知到它。
     */
    private final Handler mOnDiscoveryHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A start reported by the manager moves the state to Start, which
                // isInDiscoveryOpeProgress still treats as a search in progress.
                case DzPrinterManager.WhatDeviceDiscoveryStart:
                    // 设备搜索已开始
                    setCurrDiscoveryState(DiscoveryOpeState_Start);

                    if (operation != null) {
                        String textOpeStart = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                        operation.setText(textOpeStart);
                    }
                    break;
                case DzPrinterManager.WhatDeviceDiscoverySuccess:
                    // 设备搜索已停止
                    onDiscoveryStopped(false);
                    break;
                // Failure objects that are not a GeneralProgress, and values other than the three
                // handled, are ignored.
                case DzPrinterManager.WhatDeviceDiscoveryFailed: {
                    // 设备搜索出错
                    if (msg.obj instanceof IDzPrinter.GeneralProgress) {
                        IDzPrinter.GeneralProgress error = (IDzPrinter.GeneralProgress) msg.obj;
                        switch (error) {
                            case Timeout:
                            case Failed:
                                onDiscoveryStopped(false);
                                break;
                            // A cancelled search restores the saved reset state instead of Stop,
                            // so an automatic search cancelled within the first second can start
                            // again.
                            case Cancelled:
                                onDiscoveryStopped(false, true);
                                break;
                        }
                    }
                }
                break;
                // The message object is cast without a check and passed on; onPrinterDiscovered
                // ignores null.
                case DzPrinterManager.WhatDeviceDiscoveryDiscoveried: {
                    // 发现打印机
                    IDzPrinter2.DiscoveriedPrinter dInfo = (IDzPrinter2.DiscoveriedPrinter) msg.obj;
                    onPrinterDiscovered(dInfo);
                }
                break;
                case DzPrinterManager.WhatDeviceDiscoveryDisappeared: {
                    // 打印机消失
                    IDzPrinter2.DiscoveriedPrinter dInfo = (IDzPrinter2.DiscoveriedPrinter) msg.obj;
                    onPrinterDisappeared(dInfo);
                }
                break;
            }
            return true;
        }
    });

    /**
     * 配对处理过程。
     * 配对状态发生改变时，会通知到它。
     */
    private final Handler mOnBondHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Bond messages: WhatDeviceBonded re-arms the 10-second connect timeout, while
                // WhatDeviceUnbonded ends the wait and closes the progress dialog.
                case DzPrinterManager.WhatDeviceBonded: {
                    setConnectTimeoutTaskTask();
                }
                break;
                case DzPrinterManager.WhatDeviceUnbonded: {
                    cancelConnectTimeoutTask();
                    dismissConnectWaitingDialog();
                }
                break;
            }
            // Returning true, per the Handler.Callback contract, keeps the handler's own
            // handleMessage from running.
            return true;
        }
    });

    /**
     * Closes the waiting dialog when a connection succeeds or drops, closes the window after a
     * successful connect, and for some transitions asks for an automatic search after 100 ms.
     */
    private void onCurrPrinterStateChanged(IDzPrinter.PrinterState stateFrom, IDzPrinter.PrinterState stateTo) {
        if (stateFrom == null || stateTo == null) {
            return;
        }

        // Connected and Connected2 both end the wait; only Connected reached from Connecting
        // closes the window.
        switch (stateTo) {
            case Connected:
            case Connected2: {
                cancelConnectTimeoutTask();
                dismissConnectWaitingDialog();

                if (stateFrom == IDzPrinter.PrinterState.Connecting) {
                    mActivity.finish();
                }
            }
            break;
            case Disconnected: {
                cancelConnectTimeoutTask();
                dismissConnectWaitingDialog();
            }
            break;
        }

        // Connecting to Disconnected, Connecting to Connected and Disconnected to Connected ask
        // for an automatic search; it starts only if the search state is Init.
        switch (stateFrom) {
            case Connecting: {
                switch (stateTo) {
                    case Disconnected:
                    case Connected: {
                        checkAndStartAutoDiscoveryOpe(100);
                    }
                    break;
                }
            }
            break;
            case Disconnected: {
                switch (stateTo) {
                    case Connected: {
                        checkAndStartAutoDiscoveryOpe(100);
                    }
                    break;
                }
            }
            break;
        }

    }

    /**
     * Both outcomes only rebuild the list, which picks the connected slot from the manager's
     * state.
     */
    private void onPrinterConnected() {
        updatePrinterList();
    }

    private void onPrinterDisconnected() {
        updatePrinterList();
    }

    /**
     * Does nothing during an Auto or Manual search; otherwise records the kind, clears old
     * results, redraws the list and starts a dual-mode device search.
     */
    private void onDiscoveryStarted(boolean isManual) {
        if (isDuringDiscovering()) {
            return;
        }

        // duringDiscovery and discoveryOpeState get the same value; onDiscoveryStopped sets
        // duringDiscovery back to 0.
        duringDiscovery = isManual ? DiscoveryOpeState_Manual : DiscoveryOpeState_Auto;

        discoveryOpeState = isManual ? DiscoveryOpeState_Manual : DiscoveryOpeState_Auto;

        if (isManual) {
            // 手动启动设备搜索时，提示Toast
            ToastUtils.show(R.string.dzp_toast_discovery_started);
        }

        // 清空搜索打印机列表
        discoveredPrinters.clear();
        // 更新打印机列表显示
        updatePrinterList();
        // 启动设备搜索
        DzPrinter.getInstance().startDeviceDiscovery(IDzPrinter.AddressType.DUAL);

        // Only automatic searches arm the one-second timer; until it fires, a cancel restores Init
        // so the automatic search may run again.
        if (!isManual) {
            resetDiscoveryOpeState = DiscoveryOpeState_Init;
            // 启动设备搜索按钮Timeout处理任务
            resetTimeOutTimer.start(ResetTimeoutDelayMillis);
        }
    }

    /**
     * Stops with the Stop state, never restoring the saved reset state.
     */
    private void onDiscoveryStopped(boolean isCancelScan) {
        onDiscoveryStopped(isCancelScan, false);
    }

    /**
     * Does nothing unless the state is Auto, Manual or Start. Removes a pending delayed start,
     * optionally cancels the scan, then sets the state either to the saved reset state or to Stop
     * and re-runs the environment check.
     */
    private void onDiscoveryStopped(boolean isCancelScan, boolean resetStart) {
        if (!isInDiscoveryOpeProgress()) {
            // 没有在设备搜索
            return;
        }

        // Removing the pending runnable keeps a search that has not yet begun from starting after
        // it was stopped.
        if (discoveryRunnable != null && mListView != null) {
            mListView.removeCallbacks(discoveryRunnable);
        }

        discoveryRunnable = null;

        // The scan is cancelled only when the caller asks; a search the manager already ended
        // needs no cancel.
        if (isCancelScan) {
            // 停止当前扫描过程
            DzPrinter.getInstance().cancel(131072);
        }

        // 清除设备搜索标记
        duringDiscovery = 0;

        // For example a cancel 500 ms after an automatic start finds the reset state at Init, so
        // the final check may start a new automatic search; after 1 second the reset state is Stop
        // and the search stays stopped.
        if (resetStart) {
            discoveryOpeState = resetDiscoveryOpeState;
        } else {
            discoveryOpeState = DiscoveryOpeState_Stop;
        }

        // Once the state is Stop, the reset timer is dropped and the reset state pinned to Stop so
        // a later cancel cannot return to Init.
        if (discoveryOpeState == DiscoveryOpeState_Stop) {
            // 停止设备搜索按钮Timeout处理任务
            resetTimeOutTimer.cancel();

            // 设置重置设备搜索状态为停止状态
            resetDiscoveryOpeState = DiscoveryOpeState_Stop;
        }
        // Re-checking refreshes the button text and list, and with the state at Init can schedule
        // the next automatic search.
        checkEnvironment();
    }

    /**
     * 当前正在搜索蓝牙设备。
     */
    private boolean isDuringDiscovering() {
        // True only once a search has actually been started by onDiscoveryStarted, not while it is
        // waiting in Start.
        return (discoveryOpeState == DiscoveryOpeState_Auto || discoveryOpeState == DiscoveryOpeState_Manual);
    }

    /**
     * 当前处于设备搜索过程中（设备搜索中或启动设备搜索）。
     */
    private boolean isInDiscoveryOpeProgress() {
        // Adds the Start state to isDuringDiscovering, so a pending or just-started search counts
        // as in progress.
        return (discoveryOpeState == DiscoveryOpeState_Auto || discoveryOpeState == DiscoveryOpeState_Manual || discoveryOpeState == DiscoveryOpeState_Start);
    }

    /**
     * 当前设备搜索已停止。
     */
    private boolean isDiscoveryOpeStop() {
        // True for Stop and any other value outside the four named states; false for Init.
        return (discoveryOpeState != DiscoveryOpeState_Init && discoveryOpeState != DiscoveryOpeState_Auto && discoveryOpeState != DiscoveryOpeState_Manual && discoveryOpeState != DiscoveryOpeState_Start);
    }

    /**
     * 当前是否需要自动开始设备搜索。
     * 自动设备搜索需要当前是初始状态，否则不开始自动设备搜索。
     */
    private boolean needAutoDiscoveryOpe() {
        // Only Init allows a new automatic search; Start, Auto, Manual and Stop all block it.
        if (discoveryOpeState == DiscoveryOpeState_Init) {
            return true;
        }
        return false;
    }

    /**
     * Used by the discovery handler to record the Start state reported by the manager.
     */
    private void setCurrDiscoveryState(int state) {
        discoveryOpeState = state;
    }

    /**
     * Starts an automatic search after delayMillis, but only from Init. It moves the state to
     * Start at once so repeated calls in the meantime are ignored, and drops any earlier pending
     * start.
     */
    private void checkAndStartAutoDiscoveryOpe(long delayMillis) {
        if (!needAutoDiscoveryOpe()) {
            return;
        }
        // 设置当前设备搜索状态为启动设备搜索
        discoveryOpeState = DiscoveryOpeState_Start;

        // 停止设备搜索按钮Timeout处理任务
        resetTimeOutTimer.cancel();
        // The reset state goes back to Init so a cancel before the new search begins can allow
        // another automatic attempt.
        resetDiscoveryOpeState = DiscoveryOpeState_Init;

        // 启动设备搜索
        if (discoveryRunnable != null && mListView != null) {
            mListView.removeCallbacks(discoveryRunnable);
        }

        discoveryRunnable = null;
        // A delay of 0 or more posts the start on the list view, and it is skipped if mListView is
        // null; a negative delay starts at once.
        if (delayMillis >= 0) {
            discoveryRunnable = new Runnable() {
                @Override
                public void run() {
                    // Re-checked when the runnable runs, because a stop or another state change
                    // during the delay must prevent the start.
                    if (discoveryOpeState == DiscoveryOpeState_Start) {
                        onDiscoveryStarted(false);
                    }
                }
            };
            if (mListView != null) {
                mListView.postDelayed(discoveryRunnable, delayMillis);
            }
        } else {
            onDiscoveryStarted(false);
        }
    }

    /**
     * Stores a found printer in discoveredPrinters under its normalised shown name and rebuilds
     * the list. WiFi printers are kept as reported; Bluetooth ones are rebuilt with the address
     * type that BluetoothUtils derives from the name.
     */
    private void onPrinterDiscovered(IDzPrinter2.DiscoveriedPrinter info) {
        if (info == null) return;

        String deviceKey = DzString.toKey(info.shownName);
        IDzPrinter2.DiscoveriedPrinter dInfo = null;

        if (info.addressType == IDzPrinter.AddressType.WiFi) {
            dInfo = info;
        } else {
            switch (BluetoothUtils.getPrinterType(info.shownName)) {
                case SPP:
                case LSPP: {
                    // 标准蓝牙设备
                    dInfo = new IDzPrinter2.DiscoveriedPrinter(info, IDzPrinter.AddressType.SPP);
                }
                break;
                case BLE: {
                    // 低功耗蓝牙设备
                    dInfo = new IDzPrinter2.DiscoveriedPrinter(info, IDzPrinter.AddressType.BLE);
                }
                break;
                case Dual: {
                    // 双模蓝牙设备
                    dInfo = new IDzPrinter2.DiscoveriedPrinter(info, IDzPrinter.AddressType.DUAL);
                }
                break;
                // Names that BluetoothUtils does not map to a known printer type are dropped
                // without a refresh.
                default:
                    return;
            }
        }

        // A later report with the same key normally replaces the earlier one; the exception below
        // keeps a non-BLE entry when only a BLE report arrives.
        if (discoveredPrinters.containsKey(deviceKey)) {
            IDzPrinter2.DiscoveriedPrinter tmpInfo = discoveredPrinters.get(deviceKey);
            // 新发现的是BLE类型而已有的不是时，保留已有的信息，只更新信号强度
            if (dInfo.discoveriedType == IDzPrinter.AddressType.BLE && tmpInfo != null && tmpInfo.discoveriedType != IDzPrinter.AddressType.BLE) {
                // For example a printer already stored as dual mode and then reported over BLE
                // keeps its dual-mode entry with the new signal value; when the report has no
                // signal, the stored one is reused.
                Integer rssi = info.rssi;
                if (rssi == null) {
                    rssi = getPrinterRSSI(dInfo.shownName);
                }
                dInfo = new IDzPrinter2.DiscoveriedPrinter(tmpInfo, rssi);
            }
        }
        discoveredPrinters.put(deviceKey, dInfo);
        // 更新打印机列表显示
        updatePrinterList();
    }

    /**
     * Removes a printer that is no longer seen, matching its shown name against the keys as given,
     * and rebuilds the list only if a key matched.
     */
    private void onPrinterDisappeared(IDzPrinter2.DiscoveriedPrinter info) {
        if (info == null) {
            return;
        }
        if (discoveredPrinters.containsKey(info.shownName)) {
            Map<String, IDzPrinter2.DiscoveriedPrinter> copy = new HashMap<>(discoveredPrinters);
            for (Map.Entry<String, IDzPrinter2.DiscoveriedPrinter> entry : copy.entrySet()) {
                String key = entry.getKey();
                if (DzString.equals(key, info.shownName)) {
                    // The entry is removed from both maps so neither the list nor updateShownType
                    // sees it before the rebuild.
                    printerInfoDict.remove(key);
                    discoveredPrinters.remove(key);
                    break;
                }
            }
            updatePrinterList();
        }
    }

    /**
     * Looks up the signal of a found printer by normalised name; null when the printer is not in
     * discoveredPrinters or has no signal value.
     */
    private Integer getPrinterRSSI(String deviceName) {
        String deviceKey = DzString.toKey(deviceName);
        IDzPrinter2.DiscoveriedPrinter discoveriedPrinter = discoveredPrinters.get(deviceKey);
        return discoveriedPrinter == null ? null : discoveriedPrinter.rssi;
    }

    /**
     * 获取指定设备上的连接时间。
     */
    private String getConnectTime(String macAddress) {
        // Scans the saved printer records in order and returns the first connection time whose
        // address equals macAddress; an empty address or no match gives null.
        if (DzString.isEmpty(macAddress)) return null;
        List<DzPrinterInfo> printerInfos = DzPrinterInfo.getAllPrinterInfos();
        if (printerInfos != null) {
            for (DzPrinterInfo printerInfo : printerInfos) {
                if (printerInfo == null) {
                    continue;
                }
                if (DzString.equals(macAddress, printerInfo.mDeviceAddress)) {
                    return printerInfo.mConnectTime;
                }
            }
        }
        return null;
    }

    /**
     * Orders by shown name ignoring case, and by MAC address ignoring case when names are equal,
     * so printers with the same name keep a stable order.
     */
    private final Comparator<IDzPrinter2.DiscoveriedPrinter> printerComparator = (lhs, rhs) -> {
        int ret = DzString.compareToIgnoreCase(lhs.shownName, rhs.shownName);
        if (ret == 0) {
            ret = DzString.compareToIgnoreCase(lhs.macAddress, rhs.macAddress);
        }
        return ret;
    };

    // 列表项，信号强度取自已发现的打印机。
    protected class ItemPrinterInfo extends com.syrovia.menu.ItemPrinterInfo {
        /**
         * Defaults the second constructor flag to false.
         */
        ItemPrinterInfo(DzPrinterInfo pInfo) {
            this(pInfo, false);
        }

        ItemPrinterInfo(DzPrinterInfo pInfo, boolean width) {
            super(pInfo, width);
        }

        /**
         * Reads the signal live from discoveredPrinters each time, so the value follows new
         * discovery messages.
         */
        @Override
        protected Integer getPrinterRssi() {
            return getPrinterRSSI(printerInfo.mDeviceName);
        }
    }

    /**
     * Sends one GET with the combined name as the sno parameter, with network-only caching through
     * a new request queue. Only an HTTP 200 body with a statusCode key shows a result; a null
     * resultInfo gives the wrong-printer message and any other value the genuine message.
     */
    private void requestPrinterManuInfo(String sno) {
        Map<String, String> params = new HashMap<>();
        params.put("sno", sno);

        try {
            Request<String> request = NoHttp.createStringRequest("https://genuine.example:3643/api/pinfo", RequestMethod.GET);
            RequestUtil.unifyRequestParams(request, true);
            if (params.size() > 0) {
                request.add(params);
            }

            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            // A new queue is created on each call and given the request under the what value 1.
            com.yanzhenjie.nohttp.rest.RequestQueue mRequestQueue = NoHttp.newRequestQueue(1);

            mRequestQueue.add(1, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (response == null) {
                        return;
                    }

                    // Responses other than 200 and bodies without a statusCode key show nothing
                    // and leave the input dialog open.
                    if (response.responseCode() == 200) {
                        try {
                            JSONObject jsonObj = JSON.parseObject(response.get()); //将JsonData 转化成 jsonObj对象
                            if (jsonObj != null && jsonObj.containsKey("statusCode")) {
                                DzPrinterManuInfo printerManuInfo = jsonObj.getObject("resultInfo", DzPrinterManuInfo.class);
                                // The input dialog is closed before either result message so only
                                // one dialog is shown.
                                if (printerManuInfo == null) {
                                    if (fwAlertView != null && fwAlertView.isShowing()) {
                                        fwAlertView.dismissImmediately();
                                    }
                                    String msg = ResourceUtils.getString(R.string.dzp_printer_genuine_wrong_printer);
                                    final AlertView alertViewAA = new AlertView(null, msg, ResourceUtils.getString(R.string.str_close), null, null, mActivity, AlertView.Style.Alert, null);
                                    alertViewAA.show();
                                    return;
                                } else {
                                    if (fwAlertView != null && fwAlertView.isShowing()) {
                                        fwAlertView.dismissImmediately();
                                    }
                                    String msg = ResourceUtils.getString(R.string.dzp_printer_genuine_right_printer);
                                    final AlertView alertViewA = new AlertView(null, msg, ResourceUtils.getString(R.string.str_close), null, null, mActivity, AlertView.Style.Alert, null);
                                    alertViewA.show();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A failed request only closes the input dialog; no message is shown.
                @Override
                public void onFailed(int what, Response<String> response) {
                    if (fwAlertView != null && fwAlertView.isShowing()) {
                        fwAlertView.dismissImmediately();
                    }
                }

                @Override
                public void onFinish(int what) {

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the environment check result as a ShownViewHelper constant and the reason text from
     * the failing step, or null on success.
     */
    public interface OnShownTypeListener {
        /**
         * @param type:         枚举类型
         * @param errorMessage: 错误信息
         */
        abstract void onResult(String type, String errorMessage);
    }

    /**
     * Runs the permission and function checks in a fixed order and turns the first failure into
     * one of its string constants, which onEnvPrepared and the action button switch on.
     */
    public class ShownViewHelper {

        /**
         * 当前环境无问题，正常显示设备列表
         */
        private static final String HasPermission = "HasPermission";

        /**
         * 未开启位置功能
         */
        private static final String Function_Location = "Function_Location";

        /**
         * 未开启蓝牙功能
         */
        private static final String Function_Bluetooth = "Function_Bluetooth";

        /**
         * 未授权位置权限
         */
        private static final String Permission_Location = "Permission_Location";

        /**
         * 未授权蓝牙权限
         */
        private static final String Permission_Bluetooth = "Permission_Bluetooth";

        /**
         * 未授权附近设备（蓝牙扫描）权限
         */
        private static final String Permission_Bluetooth_Scan = "Permission_Bluetooth_Scan";

        /**
         * Maps success to HasPermission and passes a failure's type and reason through unchanged;
         * a null listener gets nothing.
         */
        void check(final OnShownTypeListener listener) {
            checkPermissionAndFunction(new OnCheckPermissionsAndFunctionsCallback() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onResult(HasPermission, null);
                    }
                }

                @Override
                public void onFailed(String type, String failedReason) {
                    if (listener != null) {
                        listener.onResult(type, failedReason);
                    }
                }
            });
        }

        /**
         * Each step starts the next only from its success callback, so at most one failure is
         * reported and later steps are skipped.
         */
        void checkPermissionAndFunction(final OnCheckPermissionsAndFunctionsCallback callback) {
            // On Android 12 and later the order is nearby devices permission, Bluetooth
            // permission, Bluetooth enabled, location enabled; there is no location permission
            // step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 判断Android12是否有蓝牙扫描权限
                DzPermissionUtils.checkBluetoothPermissionToBTPrinterToAndroid12ToScan(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                    @Override
                    public void onSuccess() {
                        // 判断是否有权限
                        DzPermissionUtils.checkBluetoothPermissionToBTPrinter(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                            @Override
                            public void onSuccess() {

                                // 判断蓝牙功能是否开启
                                DzPermissionUtils.checkBluetoothFunctionToBTPrinter(new DzPermissionUtils.OnCheckPermissionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        DzPermissionUtils.checkLocationFunctionToBTPrinter(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                                            @Override
                                            public void onSuccess() {
                                                callback.onSuccess();
                                            }

                                            @Override
                                            public void onFailed(String s) {
                                                if (callback != null) {
                                                    callback.onFailed(ShownViewHelper.Function_Location, s);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(String s) {
                                        if (callback != null) {
                                            callback.onFailed(ShownViewHelper.Function_Bluetooth, s);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String s) {
                                if (callback != null) {
                                    callback.onFailed(ShownViewHelper.Permission_Bluetooth, s);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String s) {
                        if (callback != null) {
                            callback.onFailed(ShownViewHelper.Permission_Bluetooth_Scan, s);
                        }
                    }
                });
                // Returns so the older check chain below does not also run.
                return;
            }

            // Android12以下设备
            DzPermissionUtils.checkBluetoothFunctionToBTPrinter(new DzPermissionUtils.OnCheckPermissionCallback() {
                // Before Android 12 the order is Bluetooth enabled, Bluetooth permission, location
                // enabled, location permission; this is the only path that can report
                // Permission_Location.
                @Override
                public void onSuccess() {

                    // 判断是否有权限
                    DzPermissionUtils.checkBluetoothPermissionToBTPrinter(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                        @Override
                        public void onSuccess() {
                            DzPermissionUtils.checkLocationFunctionToBTPrinter(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                                @Override
                                public void onSuccess() {
                                    DzPermissionUtils.checkLocationPermissionToBTPrinter(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                                        @Override
                                        public void onSuccess() {
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                        }

                                        @Override
                                        public void onFailed(String s) {
                                            if (callback != null) {
                                                callback.onFailed(ShownViewHelper.Permission_Location, s);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(String s) {
                                    if (callback != null) {
                                        callback.onFailed(ShownViewHelper.Function_Location, s);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(String s) {
                            if (callback != null) {
                                callback.onFailed(ShownViewHelper.Permission_Bluetooth, s);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(String s) {
                    if (callback != null) {
                        callback.onFailed(ShownViewHelper.Function_Bluetooth, s);
                    }
                }
            });
        }
    }

    /**
     * Used only inside ShownViewHelper to carry either a pass or a failure with its type.
     */
    public interface OnCheckPermissionsAndFunctionsCallback {
        /**
         * 检测通过。
         */
        void onSuccess();

        /**
         * 检测失败。
         *
         * @param type 枚举类型
         * @param failedReason 错误信息
         */
        void onFailed(String type, String failedReason);
    }

    /**
     * 保存蓝牙连接方式
     */
    private boolean setPrinterConnectType(int connectType) {
        // The folder path is the app's external files folder for the configured app path with
        // "BluetoothType" appended; Objects.requireNonNull throws if the platform returns no
        // external folder.
        String dzCommon_app_path = ResourceUtils.getString(R.string.DzCommon_app_path);
        String mFileDir = DzFile.getSafePath(Objects.requireNonNull(mActivity.getExternalFilesDir(dzCommon_app_path)).getAbsolutePath()) + "BluetoothType";

        // A false result leaves both the file and the in-memory flag unchanged.
        boolean isCreateSuc = DzFile.ensureDirExist(mFileDir);
        if (!isCreateSuc) {
            return false;
        }

        // 保存优先使用的蓝牙连接类型
        String preferBTTypeFile = DzFile.getSafePath(mFileDir) + "BluetoothConnectType.bin";
        // The file holds the digit as text, "0" when BLE is preferred and "1" when it is not.
        boolean isSaveSuc = DzFile.saveString(preferBTTypeFile, String.valueOf(connectType));
        if (!isSaveSuc) {
            return false;
        }

        // The flag is set only after the file is written, so a failed save leaves the current
        // preference in place.
        DzPrinter.supportPreferBluetoothBLE = connectType == 0;
        return true;
    }

    /**
     * Called with the connected printer's details when the user asks for them on the connected
     * row.
     */
    public interface OnConnectedPrinterItemClickListener {
        void onPrinterDetailsClick(DzPrinterInfo printInfo);
    }

}
