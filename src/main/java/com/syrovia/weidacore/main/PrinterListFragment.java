/*
 * Shows a printer picker list: the printer that is currently connected, then the printers found by
 * a Bluetooth scan, grouped by signal level. A chain of permission and setting checks decides the
 * label and action of one operation button, and a granted result starts an automatic scan shortly
 * after. The scan lifecycle is kept in the shared fields scanMode, scanState and savedScanMode,
 * which the start, stop, schedule and lifecycle methods all read and write. Tapping a row connects
 * to that printer under a loading dialog with a timeout. A tip link opens a dialog that checks a
 * model and serial number against an online service.
 */
package com.syrovia.weidacore.main;

import app.printer.item.BaseSignalItem;
import app.printer.item.ConnectedPrinterItem;
import app.printer.item.PrinterCommonItem;
import res.ColorIds;
import app.res5.DrawableIds;
import res.LayoutIds;
import app.res5.StringResources;
import app.res5.ViewIds;
import permission.PermissionRequester;
import permission.PermissionUtils;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.LocationUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.mvcontroller.data.DzPrinterManuInfo;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.syrovia.net.RequestUtil;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.ItemBase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrinterListFragment extends DzBaseFragment {

    /**
     * The connected printer shown in its own section; refreshList sets it to null while the
     * manager reports Connecting or Disconnected.
     */
    private DzPrinterInfo currentPrinter;
    /**
     * Passed to the connected-printer row when refreshList builds it.
     */
    private boolean autoReconnect = false;
    /**
     * Besides showing rows, this view posts the delayed scan start and the delayed connect from a
     * row tap.
     */
    protected DzListView listView;
    private MenuAdapter adapter;

    private LinearLayout tabContainer;
    private AutoScaleTextView tipView;
    private AutoScaleTextView operationButton;

    /**
     * Holds the last status type from the permission chain, such as "HasPermission" or
     * "Function_Location"; the operation button chooses its action from it.
     */
    private String pendingAction; // 当前操作标识

    private Handler currChangedHandler;   // 当前打印机改变
    private Handler discoveryHandler;     // 搜索打印机
    private Handler bondStateHandler;     // 配对状态改变

    /**
     * Rebuilt on every refreshList, keyed by the uppercased device or shown name;
     * updateDeviceFlags reads it to set the shared signal-item flags.
     */
    private Map printerEntries = new HashMap();
    /**
     * Pending delayed-start runnable posted by scheduleScanTimeout; it is removed before a new one
     * is posted and on every stop.
     */
    private Runnable stopScanTask; // 延迟启动扫描
    /**
     * Restored into scanMode by stopScanInternal in auto mode: 0 lets a later permission check
     * schedule a new scan, and 4 keeps scanning stopped.
     */
    private int savedScanMode; // 保存的扫描模式
    private DelayedTask scanTimer = new DelayedTask(() -> savedScanMode = 4); // an automatic scan stopped after 1 s is not re-armed
    /**
     * 0 idle, 1 automatic scan, 2 manual scan, 3 start scheduled, any other value (4 here) stopped
     * by the user or lifecycle; the is* helpers below test these values.
     */
    private int scanMode; // 当前扫描模式
    /**
     * 0 when no discovery is running, otherwise 1 or 2 as set by startScan; connectPrinter and
     * onDestroy stop the scan only when it is nonzero.
     */
    private int scanState; // 当前扫描状态

    /**
     * Armed for 10 s by startConnectTimer; only the Connected and Connected2 states count as
     * success.
     */
    private DelayedTask connectTimer = new DelayedTask(() -> {
        // Connect timeout: a printer not connected by then is dropped; the waiting dialog closes.
        if (DzPrinterManager.getCurrPrinterState() != IDzPrinter.PrinterState.Connected
                && DzPrinterManager.getCurrPrinterState() != IDzPrinter.PrinterState.Connected2) {
            BluetoothPrinter.getInstance().disconnect();
        }
        LoadingHelper.getInstance().dismiss();
    });
    private CmActivity activity;
    /**
     * Orders printers that share a signal level in sortPrinters.
     */
    private Comparator printerComparator;
    /**
     * The one dialog on screen, replaced each time a new alert is built; the genuine-check code
     * dismisses the old one first.
     */
    private AlertView alertView;
    /**
     * Created lazily in initView, before the first checkPermissions call, which needs it.
     */
    private PermissionChecker permissionChecker;
    /**
     * Scan results, cleared when a scan starts and read through uppercased device-name keys for
     * rows and RSSI values.
     */
    private Map searchedPrinters = new HashMap();

    // 权限检查类
    public class PermissionChecker {
        // 检查权限
        void checkPermissions(StatusCallback callback) {
            // Turns the chain's outcome into one status: success reports "HasPermission" with a
            // null message, and a failure passes on the type of the first check that failed.
            requestPermissions(new PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null)
                        callback.onStatus("HasPermission", null);
                }

                @Override
                public void onDenied(String type, String message) {
                    if (callback != null) {
                        callback.onStatus(type, message);
                    }
                }
            });
        }

        /**
         * Runs each check only after the previous one is granted and stops at the first denial. On
         * Android 12 and above the order is scan permission, Bluetooth permission, adapter on,
         * location on. Below that it is adapter on, Bluetooth permission, location on, location
         * permission. The type strings it reports are the cases handled in
         * onPermissionStateChanged.
         */
        void requestPermissions(PermissionCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionRequester.checkBluetoothScanPermission(activity, true, new PermissionRequester.Callback() {
                    @Override
                    public void onDenied(String message) {
                        if (callback != null) {
                            callback.onDenied("Permission_Bluetooth_Scan", message);
                        }
                    }

                    @Override
                    public void onGranted() {
                        PermissionRequester.checkBluetoothPermission(activity, true, new PermissionRequester.Callback() {
                            @Override
                            public void onDenied(String message) {
                                if (callback != null) {
                                    callback.onDenied("Permission_Bluetooth", message);
                                }
                            }

                            @Override
                            public void onGranted() {
                                PermissionRequester.checkBluetoothEnabled(new PermissionRequester.Callback() {
                                    @Override
                                    public void onDenied(String message) {
                                        if (callback != null) {
                                            callback.onDenied("Function_Bluetooth", message);
                                        }
                                    }

                                    @Override
                                    public void onGranted() {
                                        PermissionRequester.checkLocationEnabled(activity, new PermissionRequester.Callback() {
                                            @Override
                                            public void onDenied(String message) {
                                                if (callback != null) {
                                                    callback.onDenied("Function_Location", message);
                                                }
                                            }

                                            @Override
                                            public void onGranted() {
                                                callback.onSuccess();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                PermissionRequester.checkBluetoothEnabled(new PermissionRequester.Callback() {
                    @Override
                    public void onDenied(String message) {
                        if (callback != null) {
                            callback.onDenied("Function_Bluetooth", message);
                        }
                    }

                    @Override
                    public void onGranted() {
                        PermissionRequester.checkBluetoothPermission(activity, true, new PermissionRequester.Callback() {
                            @Override
                            public void onDenied(String message) {
                                if (callback != null) {
                                    callback.onDenied("Permission_Bluetooth", message);
                                }
                            }

                            @Override
                            public void onGranted() {
                                PermissionRequester.checkLocationEnabled(activity, new PermissionRequester.Callback() {
                                    @Override
                                    public void onDenied(String message) {
                                        if (callback != null) {
                                            callback.onDenied("Function_Location", message);
                                        }
                                    }

                                    @Override
                                    public void onGranted() {
                                        PermissionRequester.checkLocationPermission(activity, true, new PermissionRequester.Callback() {
                                            @Override
                                            public void onDenied(String message) {
                                                if (callback != null) {
                                                    callback.onDenied("Permission_Location", message);
                                                }
                                            }

                                            @Override
                                            public void onGranted() {
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Ignored while a scan is already running (mode 1 or 2). The list is cleared and redrawn
     * before discovery starts, so old results vanish at once. An automatic scan also resets
     * savedScanMode to 0 and starts the 1 s timer that sets it to 4.
     */
    private void startScan(boolean manual) {
        if (!isScanning()) {
            scanState = manual ? 2 : 1;
            scanMode = scanState;
            if (manual) {
                // 手动扫描
                ToastUtils.show(StringResources.DzDataController_toast_discovery_started);
            }
            searchedPrinters.clear();
            refreshList();
            BluetoothPrinter.getInstance().startDiscovery(IDzPrinter.AddressType.DUAL);
            if (!manual) {
                // 启动计时任务
                savedScanMode = 0;
                scanTimer.schedule(1000L);
            }
        }
    }

    /**
     * Stops with the stored mode set to 4, so the next permission check does not start a new
     * automatic scan; only the button or a lifecycle reset lets scanning start again.
     */
    private void stopScan(boolean forceStop) {
        stopScanInternal(forceStop, false);
    }

    /**
     * Returns at once unless the mode is 1, 2 or 3, so a repeated stop does nothing. forceStop
     * also cancels the running discovery in the printer layer. In auto mode the mode goes back to
     * savedScanMode: 0 if the 1 s timer has not fired, 4 after. The closing permission check
     * redraws the button, and it schedules a new scan only when the mode ended at 0.
     */
    private void stopScanInternal(boolean forceStop, boolean autoMode) {
        if (!isScanActive()) return;
        if (stopScanTask != null && listView != null) {
            listView.removeCallbacks(stopScanTask);
        }
        stopScanTask = null;
        if (forceStop) {
            BluetoothPrinter.getInstance().cancelOperation(131072);
        }
        scanState = 0;
        if (autoMode) {
            scanMode = savedScanMode;
        } else {
            scanMode = 4;
        }
        if (scanMode == 4) {
            scanTimer.cancel();
            savedScanMode = 4;
        }
        checkPermissions();
    }

    /**
     * Stored first so the button acts on this status. Any result other than "HasPermission"
     * cancels a running discovery, since it can no longer proceed. For "HasPermission" from idle:
     * scheduleScanTimeout sets mode 3, which counts as active, so the button reads "stop
     * discovery". From mode 4 nothing is scheduled and it reads "search again". An unknown type
     * leaves the text empty and hides the button bar.
     */
    private void onPermissionStateChanged(String type) {
        String text;
        this.pendingAction = type;
        if (!(StringUtils.equalsNullable(type, "HasPermission")) && isScanning()) {
            BluetoothPrinter.getInstance().cancelOperation(131072);
        }
        switch (type) {
            case "Permission_Bluetooth_Scan":
                text = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_bluetooth_scan_permission);
                break;
            case "Permission_Bluetooth":
                text = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_bluetooth_permission);
                break;
            case "Permission_Location":
                text = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_location_permission);
                break;
            case "Function_Bluetooth":
                text = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_bluetooth_function);
                break;
            case "Function_Location":
                text = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_location_function);
                break;
            case "HasPermission":
                scheduleScanTimeout(50L);
                if (isScanActive()) {
                    text = ResourceUtils.getString(StringResources.wdvc_printer_stop_discovery);
                } else {
                    text = DzConfig.getString(StringResources.DzCommon_printer_btn_search_again);
                }
                break;
            default:
                text = "";
                break;
        }
        if (!StringUtils.isEmpty(text)) {
            tabContainer.setVisibility(View.VISIBLE);
            this.operationButton.setText(text);
            refreshList();
        } else {
            tabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only works from idle (mode 0); it marks the start as pending with mode 3 and drops any
     * earlier pending start. A negative delay starts the scan at once. Otherwise the posted
     * runnable starts it only if the mode is still 3 when it runs, so a stop in between cancels
     * it.
     */
    private void scheduleScanTimeout(long delay) {
        if (isIdle()) {
            scanMode = 3;
            scanTimer.cancel();
            savedScanMode = 0;
            PrinterListFragment fragment = this;
            if (stopScanTask != null && listView != null) {
                listView.removeCallbacks(stopScanTask);
            }
            this.stopScanTask = null;
            if (delay < 0L) {
                startScan(false);
                return;
            }
            this.stopScanTask = () -> {
                if (fragment.scanMode == 3) {
                    fragment.startScan(false);
                }
            };
            if (listView != null) {
                listView.postDelayed(stopScanTask, delay);
            }
        }
    }

    /**
     * The timeout handler disconnects only if the printer has not reached a connected state within
     * 10 s.
     */
    private void startConnectTimer() {
        connectTimer.schedule(10000L);
    }

    /**
     * Added once from initView and removed in onDestroy, so each handler is attached for the life
     * of the view.
     */
    protected void registerListeners() {
        DzPrinterManager.piCurrChanged.addHandler(currChangedHandler);
        DzPrinterManager.piOnDiscovery.addHandler(discoveryHandler);
        DzPrinterManager.piOnBondState.addHandler(bondStateHandler);
    }

    protected void unregisterListeners() {
        DzPrinterManager.piCurrChanged.removeHandler(currChangedHandler);
        DzPrinterManager.piOnDiscovery.removeHandler(discoveryHandler);
        DzPrinterManager.piOnBondState.removeHandler(bondStateHandler);
    }

    public interface PrinterMarker {}

    // 连接打印机
    public void connectPrinter(Object printer) {
        // A running scan is force-stopped first, which also sets mode 4 so no automatic scan
        // restarts during the connection. Only DzPrinterInfo arguments do anything; other objects
        // are ignored. The printer gets the current connect time, becomes the manager's current
        // printer with a Manual cause, and the loading dialog opens. Connect type 20 always arms
        // the 10 s timeout. Type 31 arms it when the device is bonded or BLE connections are
        // allowed. For any other type no timeout is armed here.
        if (scanState != 0) {
            stopScan(true);
        }
        if (printer instanceof DzPrinterInfo) {
            DzPrinterInfo printerInfo = (DzPrinterInfo) printer;
            printerInfo.setConnectTimeToNow();
            DzPrinterManager.setCurrPrinter(printerInfo, DzPrinterManager.DzConnectCause.Manual);
            LoadingHelper.getInstance().show(activity, ResourceUtils.getString(StringResources.DzDataController_printer_state_connecting), false);
            if (printerInfo.mConnectType == 20) {
                startConnectTimer();
            } else if (printerInfo.mConnectType == 16) {
                // For this connect type the timer is armed only when the device is already bonded;
                // otherwise no timeout is set here.
                if (BluetoothUtils.getBondStateByAddress(printerInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    startConnectTimer();
                }
            } else if (printerInfo.mConnectType == 31) {
                if (BluetoothUtils.getBondStateByAddress(printerInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    startConnectTimer();
                } else if (BluetoothPrinter.isBleConnectAllowed()) {
                    startConnectTimer();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast to CmActivity because the button handlers use its
        // startActivityWithCallback.
        View view = inflater.inflate(LayoutIds.layout_printer_list_dialog, container, false);
        this.activity = (CmActivity) getActivity();
        this.initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the scan state is reset, and both modes are set to 0 so no
        // state carries into a new instance.
        super.onDestroy();
        unregisterListeners();
        scanTimer.cancel();
        if (scanState != 0) {
            stopScan(true);
        }
        scanMode = savedScanMode = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // If a scan was active, stopScan leaves mode 4. The check below then resets both modes to
        // 0, so the permission check on the next showing can start an automatic scan again.
        super.onStop();
        stopScan(true);
        if (isScanStopped()) {
            scanTimer.cancel();
            scanMode = savedScanMode = 0;
        }
    }

    /**
     * True for any value outside 0 to 3, which in practice means 4.
     */
    private boolean isScanStopped() {
        return scanMode != 0 && scanMode != 1 && scanMode != 2 && scanMode != 3;
    }

    private boolean isScanning() {
        return scanMode == 1 || scanMode == 2;
    }

    /**
     * Counts a scheduled start (mode 3) as active, so the button can offer to stop it before
     * discovery has begun.
     */
    private boolean isScanActive() {
        return scanMode == 1 || scanMode == 2 || scanMode == 3;
    }

    private boolean isIdle() {
        return scanMode == 0;
    }

    /**
     * Listeners are registered before any view work. Row clicks connect 50 ms later through the
     * list view's queue rather than inside the click callback.
     */
    private void initView(View rootView) {
        registerListeners();
        tabContainer = rootView.findViewById(ViewIds.tabLayout);
        listView = rootView.findViewById(ViewIds.lv_listview);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ItemBase data = ItemBase.getData(view);
            if (data instanceof PrinterCommonItem) {
                DzPrinterInfo printerInfo = ((PrinterCommonItem) data).printer;
                listView.postDelayed(() -> connectPrinter(printerInfo), 50L);
            }
        });
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        tipView = tabContainer.findViewById(ViewIds.view_tip_content);
        tipView.setText(ResourceUtils.getString(StringResources.dzp_printer_genuine_no_printer));
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener(view1 -> showInputDialog());
        operationButton = tabContainer.findViewById(ViewIds.operation);
        // The action depends on pendingAction. Permission types open the app permission settings.
        // Function types open the system Bluetooth-enable or location settings screen. Each of
        // these runs checkPermissions again when it returns, so the button text updates. With
        // permission granted, the button toggles between stopping and starting a manual scan and
        // swaps its own label.
        operationButton.setOnClickListener(view -> {
            String operationId = pendingAction;
            switch (operationId) {
                case "Permission_Bluetooth_Scan":
                case "Permission_Bluetooth":
                case "Permission_Location":
                    PermissionUtils.openPermissionSettings(activity, (requestCode, resultCode, data) -> checkPermissions());
                    break;
                case "HasPermission":
                    if (isScanActive()) {
                        stopScan(true);
                        String scanAgainText = DzConfig.getString(StringResources.DzCommon_printer_btn_search_again);
                        operationButton.setText(scanAgainText);
                    } else {
                        startScan(true);
                        String stopText = ResourceUtils.getString(StringResources.wdvc_printer_stop_discovery);
                        operationButton.setText(stopText);
                    }
                    break;
                case "Function_Bluetooth":
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    activity.startActivityWithCallback(intent, (requestCode, resultCode, data) -> checkPermissions());
                    break;
                case "Function_Location":
                    Intent locationIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    activity.startActivityWithCallback(locationIntent, (requestCode, resultCode, data) -> checkPermissions());
                    break;
            }
        });
        // The list is drawn once before the permission result arrives, and permissionChecker must
        // exist before checkPermissions runs.
        refreshList();
        if (permissionChecker == null) {
            permissionChecker = new PermissionChecker();
        }
        checkPermissions();
    }

    /**
     * Only the type is used; the denial message is dropped.
     */
    private void checkPermissions() {
        permissionChecker.checkPermissions((type, message) -> onPermissionStateChanged(type));
    }

    /**
     * Sets a bit for each kind of address type present: 16 gives 0x01, 20 gives 0x02, 31 gives
     * 0x04 and 240 gives 0x40. For example one type-16 and one type-31 entry give 0x05, whose two
     * set bits turn isSelected on; entries of a single type leave it off. isEnabled turns on once
     * any entry has an RSSI that maps to a fine signal level of 0 or more. Returns true if either
     * shared flag changed.
     */
    private boolean updateDeviceFlags() {
        byte mask = 0;
        for (Object entryObj : printerEntries.values()) {
            PrinterEntry entry = (PrinterEntry) entryObj;
            switch (entry.info.mDeviceAddrType) {
                case 16:
                    mask |= 0x01;
                    break;
                case 240:
                    mask |= 0x40;
                    break;
                case 31:
                    mask |= 0x04;
                    break;
                case 20:
                    mask |= 0x02;
                    break;
            }
        }
        boolean oldContainsUSB = BaseSignalItem.isSelected;
        BaseSignalItem.isSelected = ByteUtils.bitCount(mask) >= 2;
        boolean oldBLE = BaseSignalItem.isEnabled;
        BaseSignalItem.isEnabled = false;
        for (Object entryObj : printerEntries.values()) {
            PrinterEntry entry = (PrinterEntry) entryObj;
            Integer rssi = getPrinterRssi(entry.info.mDeviceName);
            if (PrinterInfoProvider.PrinterAddress.rssiToSignalLevelFine(rssi) >= 0) {
                BaseSignalItem.isEnabled = true;
                break;
            }
        }
        return oldContainsUSB != BaseSignalItem.isSelected || oldBLE != BaseSignalItem.isEnabled;
    }

    /**
     * Returns null when the name has no scan result, such as the connected printer once
     * refreshList has removed it from the results.
     */
    private Integer getPrinterRssi(String deviceName) {
        PrinterInfoProvider.PrinterAddress address = (PrinterInfoProvider.PrinterAddress) searchedPrinters.get(StringUtils.upperKey(deviceName));
        if (address == null) {
            return null;
        }
        return address.rssi;
    }

    /**
     * Rebuilds the whole list from current state each time, so any caller can redraw. The
     * connected printer is removed from the scan results so it does not show twice. Each remaining
     * result gets the connect time stored for its MAC address, if any. When there are no scan
     * rows, one placeholder explains the first unmet requirement, in the same order the permission
     * chain uses on that Android version. No placeholder is added when a printer is connected but
     * nothing was found.
     */
    private void refreshList() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        switch (DzPrinterManager.getCurrPrinterState()) {
            case Connecting:
            case Disconnected:
                currentPrinter = null;
                break;
            default:
                currentPrinter = DzPrinterManager.getCurrPrinter();
                break;
        }
        printerEntries.clear();
        ItemsBuilder builder = new ItemsBuilder();
        if (currentPrinter != null) {
            String key = StringUtils.upperKey(currentPrinter.mDeviceName);
            printerEntries.put(key, new PrinterEntry(currentPrinter, PrinterType.Connected));
            searchedPrinters.remove(key);
        }
        List commonItems = new LinkedList();
        List printers = sortPrinters(new ArrayList<>(searchedPrinters.values()));
        for (Object obj : printers) {
            IDzPrinter.DeviceAddress printerAddress = (PrinterInfoProvider.PrinterAddress) obj;
            DzPrinterInfo printerInfo = new DzPrinterInfo(printerAddress);
            String connectTime = findConnectTime(printerAddress.macAddress);
            if (!StringUtils.isEmpty(connectTime)) {
                printerInfo.mConnectTime = connectTime;
            }
            String key = StringUtils.upperKey(printerAddress.shownName);
            commonItems.add(new PrinterCommonItem(printerInfo) {
                @Override
                public Integer getRssi(DzPrinterInfo printer) {
                    return getPrinterRssi(printer.mDeviceName);
                }
            });
            printerEntries.put(key, new PrinterEntry(printerInfo, PrinterType.Searched));
        }
        if (currentPrinter != null) {
            builder.beginSection();
            // Disconnecting releases the printer and redraws at once; the more-info action does
            // nothing here.
            builder.add(new ConnectedPrinterItem(currentPrinter, autoReconnect) {
                @Override
                public void onDisconnect() {
                    BluetoothPrinter.getInstance().release();
                    refreshList();
                }

                @Override
                public void onMoreInfo(DzPrinterInfo printer) {
                }
            }, ItemMode.Customize);
            builder.endSection();
        }
        if (!DzArrays.isEmptyCollection(commonItems)) {
            for (Object commonItemObj : commonItems) {
                PrinterCommonItem commonItem = (PrinterCommonItem) commonItemObj;
                builder.add(commonItem, ItemMode.Customize);
            }
        } else {
            // On Android 12 and above, location is not checked, which matches the permission chain
            // for those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 12
                if (!PermissionUtils.hasPermissions(activity, new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"})) {
                    String msg = ResourceUtils.getString(StringResources.DzCommon_privacy_not_nearby_device_permission_for_use_priter);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                } else if (!PermissionUtils.hasPermissions(activity, new String[]{"android.permission.BLUETOOTH"})) {
                    String msg = ResourceUtils.getString(StringResources.DzCommon_privacy_not_bluetooth_permission_for_use_priter);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                } else if (!BluetoothUtils.isAdapterEnabled()) {
                    showTipIfAuthorized();
                    String msg = ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_bluetooth_for_use_printer);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                } else if (currentPrinter == null) {
                    showTipIfAuthorized();
                    String msg = ResourceUtils.getString(StringResources.DzCommon_printer_empty_no_printer);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                }
            } else {
                if (!BluetoothUtils.isAdapterEnabled()) {
                    String msg = ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_bluetooth_for_use_printer);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                } else if (!PermissionUtils.hasPermissions(activity, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})) {
                    String msg = ResourceUtils.getString(StringResources.DzCommon_privacy_not_bluetooth_permission_for_use_priter);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                } else if (!LocationUtils.isLocationEnabled(activity)) {
                    String msg = ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_location_for_search_printer);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                } else if (!PermissionUtils.hasPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                    String msg = ResourceUtils.getString(StringResources.DzCommon_privacy_not_location_permission_for_search_printer);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                } else if (currentPrinter == null) {
                    showTipIfAuthorized();
                    String msg = ResourceUtils.getString(StringResources.DzCommon_printer_empty_no_printer);
                    EmptyItem emptyItem = new EmptyItem(DrawableIds.list_null, msg, ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR));
                    builder.append(emptyItem);
                }
            }
        }
        adapter.setItems(builder);
        listView.refresh();
        updateDeviceFlags();
    }

    /**
     * The genuine-check tip appears only if a configured string parses as true, and only on the
     * placeholder branches that call this.
     */
    private void showTipIfAuthorized() {
        if (DzBoolean.parse(ResourceUtils.getString(StringResources.DzPrinterView_fang_wei_ren_zheng))) {
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both fields must be non-empty, and the model is checked first. They are joined with a
     * hyphen, so model "AB" and serial "12" give "AB-12". Only names found in the legacy or
     * supported printer name lists go to the online check; any other name gets a "not supported"
     * alert.
     */
    private void verifyGenuine(String input, String sno) {
        if (StringUtils.isEmpty(input)) {
            String msg = ResourceUtils.getString(StringResources.dzp_printer_genuine_input_xinghao_null);
            ToastUtils.show(msg);
        } else if (StringUtils.isEmpty(sno)) {
            String msg = ResourceUtils.getString(StringResources.dzp_printer_genuine_input_sno_null);
            ToastUtils.show(msg);
        } else {
            // 设备名称
            String legacyNames = ResourceUtils.getString(StringResources.DzPrinter_legacy_printer_names);
            String supportNames = ResourceUtils.getString(StringResources.DzPrinter_support_printer_names);
            String name = input + "-" + sno;

            if (BluetoothUtils.containsName(name, legacyNames) || BluetoothUtils.containsName(name, supportNames)) {

                // 在线验证
                queryGenuineServer(name);

            } else {
                if (alertView.isShowing()) {
                    alertView.dismiss();
                }
                alertView = new AlertView(null, ResourceUtils.getString(StringResources.dzp_printer_genuine_no_support_printer),
                        ResourceUtils.getString(StringResources.str_close),
                        null, null, this.activity, AlertView.Style.Alert, null);
                showAlert(alertView);
            }
        }
    }


    /**
     * Sends the combined name as the "sno" query parameter on a GET request that skips the cache,
     * on a new single-thread request queue each call. Only a 200 response whose JSON has a
     * "statusCode" key produces an alert. A missing or null "resultInfo" means a wrong printer,
     * and any object means a genuine one. A failed request only closes the open dialog. Parse and
     * setup exceptions are printed and otherwise ignored.
     */
    private void queryGenuineServer(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("sno", name);
        String url = "https://genuine-check.example:3643/api/pinfo";

        Request<String> request = null;
        try {
            request = NoHttp.createStringRequest(url, RequestMethod.GET);
            RequestUtil.unifyRequestParams(request, true);

            if (params.size() > 0) {
                request.add(params);
            }
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

            // 发送请求
            NoHttp.newRequestQueue(1).add(1, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (response != null && response.responseCode() == 200) {
                        try {
                            JSONObject json = JSON.parseObject(response.get());
                            if (json != null && json.containsKey("statusCode")) {
                                DzPrinterManuInfo manuInfo = json.getObject("resultInfo", DzPrinterManuInfo.class);
                                if (alertView != null && alertView.isShowing()) {
                                    alertView.dismiss();
                                }
                                if (manuInfo == null) {
                                    alertView = new AlertView(null, ResourceUtils.getString(StringResources.dzp_printer_genuine_wrong_printer),
                                            ResourceUtils.getString(StringResources.str_close),
                                            null, null, PrinterListFragment.this.activity, AlertView.Style.Alert, null);
                                    showAlert(alertView);
                                } else {
                                    alertView = new AlertView(null, ResourceUtils.getString(StringResources.dzp_printer_genuine_right_printer),
                                            ResourceUtils.getString(StringResources.str_close),
                                            null, null, PrinterListFragment.this.activity, AlertView.Style.Alert, null);
                                    showAlert(alertView);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (alertView != null && alertView.isShowing()) {
                        alertView.dismiss();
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
     * The dialog holds two input fields, model and serial. A callback position of -1 does nothing;
     * any other position hides the keyboard, trims both fields, and turns a double dash "——" in
     * the model into "-" before verification.
     */
    private void showInputDialog() {
        final EditText xinghao = new EditText(this.activity);
        ScreenUtils.initEditText(xinghao, ResourceUtils.getString(StringResources.dzp_printer_genuine_input_xinghao), null, false);
        final EditText sno = new EditText(this.activity);
        ScreenUtils.initEditText(sno, ResourceUtils.getString(StringResources.dzp_printer_genuine_input_sno), null, false);
        this.alertView = new AlertView(ResourceUtils.getString(StringResources.dzp_printer_genuine_fang_wei_title),
                ResourceUtils.getString(StringResources.dzp_printer_genuine_fang_wei_message),
                ResourceUtils.getString(StringResources.DzCommon_cancel),
                new String[]{ResourceUtils.getString(StringResources.DzCommon_confirm)},
                null,
                this.activity,
                AlertView.Style.Alert,
                (o, position) -> {
                    if (position != -1) {
                        DzSoftInput.hideSoftInput(sno);
                        String strXinghao = StringUtils.trimToEmpty(xinghao.getText().toString());
                        if (!StringUtils.isEmpty(strXinghao) && strXinghao.contains("——")) {
                            strXinghao = strXinghao.replace("——", "-");
                        }
                        String strSno = StringUtils.trimToEmpty(sno.getText().toString());
                        verifyGenuine(strXinghao, strSno);
                    }
                });
        this.alertView.addInputView(xinghao);
        this.alertView.addInputView(sno);
        showAlert(this.alertView);
    }

    /**
     * Inside the fragment's root view when the view exists, otherwise on top of the window.
     */
    private void showAlert(AlertView alertView) {
        if (getView() != null) {
            alertView.showInView((ViewGroup) (getView().getRootView())); // 添加dialog到当前视图(Activity)内
        } else {
            alertView.showOnTop(); // 添加dialog到Window顶层
        }
    }

    /**
     * Groups the results by signal level and outputs level 3, then 2, then 1, each group sorted by
     * printerComparator. Levels 4, 1, 3 and 3 come out as both 3s, then the 1; the level-4 result,
     * and any level outside 1 to 3, is left out. Empty or null input gives an empty list.
     */
    private List sortPrinters(List printers) {
        List sortedList = new LinkedList();
        if (!DzArrays.isEmptyCollection(printers)) {
            Map levelMap = new HashMap();
            for (Object obj : printers) {
                PrinterInfoProvider.PrinterAddress address = (PrinterInfoProvider.PrinterAddress) obj;
                Integer signal = address.getSignalLevel();
                if (levelMap.containsKey(signal)) {
                    List group = (List) levelMap.get(signal);
                    if (DzArrays.isEmptyCollection(group)) {
                        group = new ArrayList();
                    }
                    group.add(address);
                } else {
                    List group = new ArrayList();
                    group.add(address);
                    levelMap.put(signal, group);
                }
            }
            if (levelMap.containsKey(3)) {
                List userPrinters = (List) levelMap.get(3);
                if (userPrinters != null) {
                    userPrinters.sort(printerComparator);
                    sortedList.addAll(userPrinters);
                }
            }
            if (levelMap.containsKey(2)) {
                List recommendedPrinters = (List) levelMap.get(2);
                if (recommendedPrinters != null) {
                    recommendedPrinters.sort(printerComparator);
                    sortedList.addAll(recommendedPrinters);
                }
            }
            if (levelMap.containsKey(1)) {
                List otherPrinters = (List) levelMap.get(1);
                if (otherPrinters != null) {
                    otherPrinters.sort(printerComparator);
                    sortedList.addAll(otherPrinters);
                }
            }
        }
        return sortedList;
    }

    /**
     * Pairs a listed printer with the section it came from, Connected or Searched.
     */
    static class PrinterEntry {
        final PrinterType type;
        final DzPrinterInfo info;

        PrinterEntry(DzPrinterInfo printerInfo, PrinterType printerType) {
            this.info = printerInfo;
            this.type = printerType;
        }
    }

    /**
     * Returns the connect time of the first stored printer whose address equals the given one. It
     * returns null for an empty address or when no stored printer matches.
     */
    private String findConnectTime(String address) {
        DzPrinterInfo targetPrinter;
        if (StringUtils.isEmpty(address)) {
            return null;
        }
        List printers = DzPrinterInfo.getAllPrinterInfos();
        if (printers != null) {
            for (Object obj : printers) {
                targetPrinter = (DzPrinterInfo) obj;
                if (targetPrinter != null && StringUtils.equalsNullable(address, targetPrinter.mDeviceAddress)) {
                    return targetPrinter.mConnectTime;
                }
            }
        }

        return null;
    }

    enum PrinterType {
        Connected,
        History,
        Bonded,
        Searched
    }

    /**
     * The type carries the same status strings that onPermissionStateChanged switches on.
     */
    public interface StatusCallback {
        void onStatus(String type, String message);
    }

    /**
     * onDenied receives the type of the first failed check and its message.
     */
    public interface PermissionCallback {
        void onSuccess();

        void onDenied(String type, String message);
    }
}
