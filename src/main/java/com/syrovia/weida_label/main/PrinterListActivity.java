/*
 * Shows the label printers found by a Bluetooth scan, with the connected printer first, and
 * returns the printer the user picks to the caller. Scan events reach PrinterEventCallback, which
 * feeds addDiscoveredPrinter; that method indexes each device by upper-cased shown name and MAC
 * address. rebuildPrinterList then merges the connected printer with discoveredPrinters, sorts the
 * rows and hands them to the adapter. Missing permissions and a switched-off Bluetooth or location
 * function are kept as keys in permissionErrors, set by a permission callback, two timers, a
 * broadcast receiver and a content observer. While any key is present, updateErrorView hides the
 * list and stops scanning; once none is left, it schedules a new scan.
 */
package com.syrovia.weida_label.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.BitUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzPermission;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.Command;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter2.DiscoveriedPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MenuItem;
import com.syrovia.weida_label.adapter.PrinterItemAdapter;
import com.syrovia.weida_label.data.PrinterInfo;
import com.syrovia.weida_label.data.PrinterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PrinterListActivity extends DzActivity {
    /* 所需权限 */
    static String[] requiredPermissions = new String[]{
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };
    /**
     * Starts true so the first onResume asks for permissions. onPause sets it back to true and
     * PermissionResultCallback clears it, so permissions are checked again on each return to the
     * screen.
     */
    boolean permissionCheckPending = true;

    /**
     * These four keys index permissionErrors. updateErrorView tests them in this order, so a
     * missing Bluetooth permission outranks a missing location permission, and both outrank a
     * switched-off function.
     */
    private final String bluetoothPermissionKey = "Permission_Bluetooth";
    private final String locationPermissionKey = "Permission_Location";
    private final String bluetoothFunctionKey = "Function_Bluetooth";
    private final String locationFunctionKey = "Function_Location";
    /** 检测到的错误 */
    Map<String, String> permissionErrors = new HashMap<>();
    /**
     * 用户设置发生变化后得到通知
     */
    private final ContentObserver locationObserver = new LocationSettingsObserver(this, null);


    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the whole life of the
     * activity, not just while it is visible.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

    /**
     * Timer and task are created anew in each onStart and cancelled in onStop, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private TimerTask bluetoothTimerTask;
    private Timer bluetoothTimer;

    private TimerTask locationTimerTask;
    private Timer locationTimer;
    /**
     * Set in onCreate; checkLocation treats a null manager as location switched off.
     */
    LocationManager locationManager;


    private TextView titleView;
    private TextView tipContentView;
    private TextView searchButton;
    private LinearLayout errorView;
    /**
     * 监听打印机状态变化，用于第一时间更新状态
     */
    protected Handler printerStateHandler = new PrinterStateHandler(this);

    /**
     * Registered for discovery events in onCreate; ViewHandlers.create wraps the callback that
     * adds and removes scanned printers.
     */
    protected Handler printerEventHandler = ViewHandlers.create(new PrinterEventCallback(this));

    /**
     * Recomputed by every rebuildPrinterList: it is null while the printer state is Connecting or
     * Disconnected.
     */
    DzPrinterInfo connectedPrinter = null;
    /**
     * 当前打印机列表
     *
     * @see #rebuildPrinterList()
     */
    final Map<String, PrinterInfo> printerInfos = new HashMap<>();

    /**
     * 0 - 即未开始搜索，也未正在搜索<br>
     * 1 - 正在搜索<br>
     * 2 - 用户主动正在搜索
     */
    int searchState = 0;
    /**
     * 最近一次发现的所有未连接打印机列表
     *
     * @see #addDiscoveredPrinter(DiscoveriedPrinter)
     * @see #updatePrinters(Map)
     */
    final Map<String, DiscoveriedPrinter> discoveredPrinters = new HashMap<>();
    /**
     * 已看到过参数的所有未连接打印机列表
     *
     * @see #addDiscoveredPrinter(DiscoveriedPrinter)
     */
    final Map<String, DiscoveriedPrinter> printersByName = new HashMap<>();
    /**
     * Filled next to printersByName and keyed by upper-cased MAC address; removePrinter drops the
     * picked printer's entry.
     */
    final Map<String, DiscoveriedPrinter> printersByAddress = new HashMap<>();
    /**
     * Filled with the same entries as printersByName, but startSearch clears only printersByName
     * and leaves this map as it is.
     */
    Map<String, DiscoveriedPrinter> knownPrinters = new HashMap<>();




    private PrinterItemAdapter printerAdapter;
    RecyclerView printerListView;

    /**
     * Must run after setContentView and before updateLabels or rebuildPrinterList, which use these
     * views and the adapter. The adapter starts with a null list; rebuildPrinterList supplies its
     * rows.
     */
    private void initViews() {
        titleView = findViewById(R.id.title_mainname);
        printerListView = findViewById(R.id.printer_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        printerListView.setLayoutManager(layoutManager);
        printerAdapter = new PrinterListAdapter(this, this, null);
        printerListView.setAdapter(printerAdapter);

         errorView = findViewById(R.id.error_view);
        tipContentView = findViewById(R.id.tip_content);
        searchButton = findViewById(R.id.btn_search);
    }

    //    断开打印机
    final void disconnectPrinter() {
        // Only the Connected and Connected2 states lead to a disconnect; in any other state, such
        // as Connecting, nothing is sent.
        IDzPrinter.PrinterState printerState = DzPrinterManager.getCurrPrinterState();
        if (printerState == IDzPrinter.PrinterState.Connected || printerState == IDzPrinter.PrinterState.Connected2) {
            DzPrinter.getInstance().disconnect();
        }
    }

    private void updateLabels() {
        titleView.setText(R.string.str_printer);
        searchButton.setText(R.string.str_search_again);
    }

    //    延时重新开始搜索
    private void scheduleSearch() {
        // Skipped while a search is active (searchState not 0) or a connection is being made. The
        // 500 ms delay goes through the list view, and DelayedSearchRunnable checks searchState
        // again, so two quick triggers start only one scan.
        if (searchState == 0 && !IDzPrinter.PrinterState.Connecting.equals(DzPrinterManager.getCurrPrinterState())) {
            printerListView.postDelayed(new DelayedSearchRunnable(this), 500);
        }
    }



    /**
     * Public entry point that simply rebuilds the list from the current maps and printer state.
     */
    public void refresh() {
        rebuildPrinterList();
    }

    /**
     * Only the first key found in the priority chain decides the message. Showing an error also
     * stops the scan and cancels discovery; clearing all errors schedules a scan, which
     * scheduleSearch ignores if one is already running.
     */
    public void updateErrorView() {
        String msg = "";
        boolean showError = false;
        if (permissionErrors.containsKey(bluetoothPermissionKey)) {
            msg = ResourceUtils.getString(R.string.message_no_permission_to_use_printer);
            showError = true;
        } else if (permissionErrors.containsKey(locationPermissionKey)) {
            msg = ResourceUtils.getString(R.string.message_no_permission_to_location);
            showError = true;
        } else if (permissionErrors.containsKey(bluetoothFunctionKey)) {
            msg = ResourceUtils.getString(R.string.message_function_not_enable_to_use_printer);
            showError = true;
        } else if (permissionErrors.containsKey(locationFunctionKey)) {
            msg = ResourceUtils.getString(R.string.message_function_not_enable_to_location);
            showError = true;
        }
        if (showError) {
            printerListView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            tipContentView.setText(msg);
            stopSearch(true);
        } else {
            printerListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            scheduleSearch();
        }
    }


    public void requestRequiredPermissions() {
        // One rationale string per entry of requiredPermissions, matched by index: Bluetooth text
        // twice, then location text twice.
        String[] strings = new String[]{
                DzConfig.getString(R.string.permission_bluetooth),
                DzConfig.getString(R.string.permission_bluetooth),
                DzConfig.getString(R.string.permission_location),
                DzConfig.getString(R.string.permission_location),
        };
        // The grant or refusal comes back to PermissionResultCallback, which updates
        // permissionErrors and the error view.
        DzPermission.checkPermissions(this, requiredPermissions, strings, new PermissionResultCallback(this));
    }

    /**
     * 对打印机列表进行重新排序和整理，并更新到界面。
     * <p>
     * 1、重新获取当前状态为已连接的打印机；<br>
     * 2、获取已经搜索到的其它打印机列表；<br>
     * 3、对已搜索到的打印机进行排序，并将已连接的打印机放在最前面；<br>
     * 4、更新到界面。
     *
     * @see #printerListView
     */
    protected void rebuildPrinterList() {
        // Holds the connected printer's row so that it can be put in front after sorting;
        // otherwise a stronger searched printer could come before it.
        PrinterInfo pi;
        // Connecting counts as not connected, so a half-made connection gets no connected row.
        // Every other state, Connected2 included, takes the manager's current printer.
        switch (DzPrinterManager.getCurrPrinterState()) {
            case Connecting:
            case Disconnected:
                connectedPrinter = null;
                break;
            default:
                connectedPrinter = DzPrinterManager.getCurrPrinter();
                break;
        }
        // Rebuilt from scratch each time, because updateFunctionStates and addDiscoveredPrinter
        // read it as the list currently shown.
        printerInfos.clear();
        if (connectedPrinter != null) {
            // Uses the upper-cased device name, the same key form as discoveredPrinters, so name
            // lookups in addDiscoveredPrinter find the connected printer too.
            final String key = StringUtils.upperKey(connectedPrinter.mDeviceName);
            pi = new PrinterInfo(connectedPrinter, PrinterType.Connected);
            printerInfos.put(key, pi);
        } else {
            pi = null;
        }
        // 转换搜索到的蓝牙为已经搜索到的打印机
        List<PrinterInfo> searchedPrinters = new ArrayList<>();
        for (DiscoveriedPrinter printer : discoveredPrinters.values()) {
            if (connectedPrinter != null) {
                // A scanned device with the connected printer's MAC address is skipped, so the
                // same printer never shows up twice.
                if (StringUtils.equalsNullable(connectedPrinter.mDeviceAddress, printer.macAddress)) {
                    // 当前连接的打印机已经显示了，扫描到的没必要显示
                    continue;
                }
            }
            DzPrinterInfo info = new DzPrinterInfo(printer);
            // The last connect time comes from the saved printer infos and is copied only when one
            // exists.
            String connectTime = getConnectTime(printer.macAddress);
            if (!StringUtils.isEmpty(connectTime)) info.mConnectTime = connectTime;

            final String key = StringUtils.upperKey(printer.shownName);
            PrinterInfo searched = new PrinterInfo(info, PrinterType.Searched);
            printerInfos.put(key, searched);
            searchedPrinters.add(searched);
        }
        // 对已搜索到打印机进行排序
        Collections.sort(searchedPrinters, printerInfoComparator);
        // 将已连接的打印机放在最前面
        if (pi != null) searchedPrinters.add(0, pi);
        // 更新到界面
        printerAdapter.setPrinters(searchedPrinters);
        // 更新到界面
        printerAdapter.notifyDataSetChanged();
        // 判断按键状态是否需要变化
        updateFunctionStates();
    }

    /**
     * 获取指定设备的最后一次连接时间
     */
    private String getConnectTime(String address) {
        // An empty address returns null at once; otherwise the first saved info with the same
        // address wins.
        if (StringUtils.isEmpty(address)) return null;
        List<DzPrinterInfo> printerInfos = DzPrinterInfo.getAllPrinterInfos();
        if (printerInfos != null) {
            for (DzPrinterInfo info : printerInfos) {
                if (info == null) continue;
                if (StringUtils.equalsNullable(address, info.mDeviceAddress)) return info.mConnectTime;
            }
        }
        return null;
    }




    /**
     * 判断功能状态是否需要变化
     *
     * @return true-状态有变化；false-状态无变化
     */
    protected boolean updateFunctionStates() {
        // Builds a mask of the address types in the list: SPP 1, BLE 2, Dual 4, WiFi 0x40. For
        // example, one SPP and one BLE printer give 3, and several SPP printers alone give 1.
        boolean isChanged = false;
        byte addrTypes = 0;
        for (PrinterInfo pi : printerInfos.values()) {
            switch (pi.mInfo.mDeviceAddrType) {
                case Command.DEVICE_ADDRTYPE_BT_SPP:
                    addrTypes |= 1;
                    break;
                case Command.DEVICE_ADDRTYPE_BT_BLE:
                    addrTypes |= 2;
                    break;
                case Command.DEVICE_ADDRTYPE_BT_DUAL:
                    addrTypes |= 4;
                    break;
                case Command.DEVICE_ADDRTYPE_WIFI:
                    addrTypes |= 0x40;
                    break;
                default:
                    break;
            }
        }
        // True when BitUtils.bitCount of the mask reaches 2, that is, when the list mixes address
        // types. The static flag changes only when the value differs.
        boolean bluetoothEnabled = BitUtils.bitCount(addrTypes) >= 2;
        if (FunctionFlags.bluetoothEnabled != bluetoothEnabled) {
            FunctionFlags.bluetoothEnabled = bluetoothEnabled;
            isChanged = true;
        }

        // Keeps the old value to compare against, then sets the flag true if any listed printer
        // has a shown signal level of 0 or more.
        boolean changeDisabled = FunctionFlags.changeDisabled;
        FunctionFlags.changeDisabled = false;
        for (PrinterInfo pi : printerInfos.values()) {
            // getRssi reads printersByName, which startSearch clears, so right after a new scan
            // starts no row has a signal until its device is reported again.
            if (DiscoveriedPrinter.getShownRssiLevel(getRssi(pi.mInfo.mDeviceName)) >= 0) {
                FunctionFlags.changeDisabled = true;
                break;
            }
        }
        if (changeDisabled != FunctionFlags.changeDisabled) isChanged = true;

        return isChanged;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews finds the views, and rebuildPrinterList needs
        // the adapter that initViews creates.
        setContentView(R.layout.activity_printer_list);
        initViews();
        updateLabels();

        // 初始化设备列表
        rebuildPrinterList();
        // 注册监听打印机状态变化
        DzPrinterManager.piCurrChanged.registerReceiver(printerStateHandler);
        // 注册监听打印机事件
        DzPrinterManager.piOnDiscovery.registerReceiver(printerEventHandler);

        // 获取Android定位管理
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 用于判断蓝牙开关状态变化的通知
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Lets a Bluetooth switch change update the error view at once, in addition to the
        // one-second poll.
        this.registerReceiver(bluetoothStateReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        // Releases all three registrations from onCreate; a scan still running is stopped and its
        // discovery cancelled.
        super.onDestroy();

        // 注销监听打印机状态变化
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerStateHandler);
        // 注销监听打印机事件
        DzPrinterManager.piOnDiscovery.unregisterReceiver(printerEventHandler);
        // 注销蓝牙开关状态变化的通知
        unregisterReceiver(bluetoothStateReceiver);

        // 停止搜索蓝牙
        if (searchState != 0) stopSearch(true);
    }

    @Override
    protected void onPause() {
        // Marks that permissions must be checked again when the screen comes back, since the user
        // may have changed them in the meantime.
        super.onPause();
        // 将是否需要进行权限检测置为是
        permissionCheckPending = true;
    }

    @Override
    protected void onResume() {
        // Asks for permissions only when a check is pending, which is the case on the first resume
        // and after every pause.
        super.onResume();
        // 需要时重新检测权限
        if (permissionCheckPending) requestRequiredPermissions();
    }

    /**
     * 开始搜索蓝牙或刷新所有未连接的蓝牙，用于用户点击“搜索设备”或“刷新”
     */
    public void onSearchClick(View view){
        // Goes through scheduleSearch, so the scan starts 500 ms later with userStart false and
        // shows no toast. A tap does nothing while a search is running or a connection is being
        // made.
        scheduleSearch();
    }


    /**
     * Shared, stateless comparator that orders menu items by name, ignoring case.
     */
    static final Comparator<MenuItem> menuItemComparator = new MenuItemComparator();



    @Override
    protected void onStart() {
        super.onStart();

        // Both timers use daemon threads and start at once: Bluetooth is checked every 1000 ms,
        // location every 5000 ms. The checks run on the timer threads, and setError moves the
        // result to the UI thread.
        bluetoothTimer = new Timer(true);
        bluetoothTimerTask = new BluetoothTimerTask(this);

        locationTimer = new Timer(true);
        locationTimerTask = new LocationTimerTask(this);

        bluetoothTimer.schedule(bluetoothTimerTask, 0L, 1000L);
        locationTimer.schedule(locationTimerTask, 0L, 5000L);


        // Watches only the location-provider setting itself (notifyForDescendants false); onStop
        // unregisters it.
        ContentResolver resolver = getContentResolver();
        resolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                false, locationObserver);
    }




    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling while the screen is not visible; onStart makes new timers.
        bluetoothTimer.cancel();
        locationTimer.cancel();
        getContentResolver().unregisterContentObserver(locationObserver);
    }



    /**
     * 去掉指定的打印机并关闭页面
     */
    void removePrinter(DzPrinterInfo printer) {
        // A null printer does nothing. Otherwise the printer is removed from the scan maps by
        // upper-cased name and address, handed back as the result, and the screen is closed.
        if (printer == null) return;
        String key = StringUtils.upperKey(printer.mDeviceName);
        discoveredPrinters.remove(key);// 从搜索到设备中删除
        printersByName.remove(key);// 从打印机名称列表中删除

        key = StringUtils.upperKey(printer.mDeviceAddress);
        printersByAddress.remove(key);// 从打印机地址列表中删除
        returnResult(printer);
        finish();
    }

    void startSearch(boolean userStart) {
        // searchState becomes 2 when the user started the scan and 1 otherwise; only a user start
        // shows the toast.
        searchState = userStart ? 2 : 1;
        if (userStart) ToastUtils.show(R.string.toast_discovery_started);

        // Clearing the name map drops all known signal levels, so the rebuild right after sorts
        // the rows only by name until devices report again.
        printersByName.clear();
        rebuildPrinterList();
        // 启动打印机扫描
        DzPrinter.getInstance().startDeviceDiscovery(IDzPrinter.AddressType.DUAL);
    }

    void stopSearch(boolean disconnect) {
        if (disconnect) {
            // With disconnect true, DzPrinter.cancel is also called. With false, only the state is
            // reset, as when a printer has just been picked.
            DzPrinter.getInstance().cancel(131072);
        }
        searchState = 0;
        rebuildPrinterList();
    }


    /**
     * Opens this screen through DzActivity.open, passing on the caller's callback.
     */
    public static void launch(Context context, DzActivity.ActivityCallback callback) {
        DzActivity.open(PrinterListActivity.class, context, callback);
    }





    /**
     * 发现打印机列表变化处理，定时刷新打印机列表，淘汰掉不在线的打印机
     *
     * @param pms
     */
    private void updatePrinters(Map<String, DiscoveriedPrinter> pms) {
        // A null or empty scan result changes nothing, so an empty report never empties the list.
        if (pms == null || pms.size() <= 0) return;

        // 找出消失的打印机，从已经搜索到的列表中剔除
        Map<String, DiscoveriedPrinter> last = new HashMap<>(discoveredPrinters);
        for (Map.Entry<String, DiscoveriedPrinter> e : last.entrySet()) {
            String key = e.getKey();
            if (pms.containsKey(key)) {
                // 新扫描到的是用新的
                discoveredPrinters.put(key, e.getValue());
            } else {
                // 已经不在线，从列表中删除
                discoveredPrinters.remove(key);
            }
        }
        // 增加新发现的打印机到已经搜索到的列表中
        for (Map.Entry<String, DiscoveriedPrinter> e : pms.entrySet()) {
            String key = e.getKey();
            if (!discoveredPrinters.containsKey(key)) {
                // 新扫描到的是用新的
                discoveredPrinters.put(key, e.getValue());
            }
        }
        rebuildPrinterList();
    }

    /**
     * 获取指定打印机的信号强度
     *
     * @param printerName
     * @return 返回RSSI，无法获取返回null
     */
    Integer getRssi(String printerName) {
        // The lookup uses the upper-cased name; the result is null for a printer not reported
        // since the last startSearch.
        DiscoveriedPrinter pm = printersByName.get(StringUtils.upperKey(printerName));
        return pm == null ? null : pm.rssi;
    }

    void addDiscoveredPrinter(DiscoveriedPrinter pm) {
        // For non-WiFi devices, the address type is set from the shown name; a name of no known
        // printer type drops the device. A signal below -100 also drops it, while a missing signal
        // is kept.
        if (pm == null) return;

        // 根据名称设置类型
        if (pm.discoveriedType != IDzPrinter.AddressType.WiFi) {
            switch (BluetoothUtils.getPrinterType(pm.shownName)) {
                case LSPP:
                case SPP:
                    pm = new DiscoveriedPrinter(pm, IDzPrinter.AddressType.SPP);
                    break;
                case BLE:
                    pm = new DiscoveriedPrinter(pm, IDzPrinter.AddressType.BLE);
                    break;
                case Dual:
                    pm = new DiscoveriedPrinter(pm, IDzPrinter.AddressType.DUAL);
                    break;
                default:
                    return;
            }
        }
        if (pm.rssi != null && pm.rssi < -100) return;

        // 加入打印机列表
        String nk = StringUtils.upperKey(pm.shownName);
        // The name is already shown. If a BLE report arrives for a device stored with another
        // type, the stored record is kept and only its signal is updated. Example: P1 stored as
        // SPP, BLE report at -60, so P1 stays SPP with -60.
        if (printerInfos.containsKey(nk)) {
            // 找到与列表中打印机重名的设备
            DiscoveriedPrinter pmp = printersByName.get(nk);
            if (pm.addressType == IDzPrinter.AddressType.BLE && pmp != null && pmp.addressType != IDzPrinter.AddressType.BLE) {
                if (pm.rssi == null) {
                    pm = new DiscoveriedPrinter(pmp, getRssi(pm.shownName));
                } else {
                    pm = new DiscoveriedPrinter(pmp, pm.rssi);
                }
            } else if (pm.rssi == null) {
                Integer rssi = getRssi(pm.shownName);
                if (rssi != null) {
                    pm = new DiscoveriedPrinter(pm, pm.addressType, rssi);
                }
            }
            // 重名的设备蓝牙是新的，将旧的蓝牙替换为新的
            if (discoveredPrinters.containsKey(nk))
                discoveredPrinters.put(nk, pm);

            knownPrinters.put(nk, pm);
            printersByName.put(nk, pm);
            printersByAddress.put(StringUtils.upperKey(pm.macAddress), pm);

            boolean cancel = pm.equals(pmp, true);
            if (cancel) return;
        } else {
            // A new name goes into all four maps; the caller rebuilds the list afterwards.
            discoveredPrinters.put(nk, pm);
            knownPrinters.put(nk, pm);
            printersByName.put(nk, pm);
            printersByAddress.put(StringUtils.upperKey(pm.macAddress), pm);
        }
    }

    /**
     * 用于打印机列表的显示排序
     */
    public final Comparator<PrinterInfo> printerInfoComparator = new PrinterInfoComparator(this);

    /**
     * Printer list state shared with the list rows: whether printers of several address types are
     * listed, and whether a listed printer reports a signal level.
     */
    static class FunctionFlags {
        /**
         * Static, so the values carry over between instances of this screen; only
         * updateFunctionStates writes them.
         */
        static boolean bluetoothEnabled;
        static boolean changeDisabled;
    }

    /**
     * The printer list of this screen: a picked printer is connected and returned to the caller,
     * the connected one can be disconnected.
     */
    static class PrinterListAdapter extends PrinterItemAdapter {
        private final PrinterListActivity activity;

        PrinterListAdapter(Context context, PrinterListActivity activity, List<PrinterInfo> printers) {
            super(context, printers);
            this.activity = activity;
        }

        @Override
        public void onPrinterSelected(DzPrinterInfo info) {
            // Stops the scan without cancelling it, sets the picked printer as current, then
            // returns it and closes the screen.
            if (activity.searchState != 0) activity.stopSearch(false);
            DzPrinterManager.setCurrPrinter(info);
            activity.removePrinter(info);
        }

        @Override
        public void onPrinterDisconnected(DzPrinterInfo info) {
            // Rebuilds at once; PrinterStateHandler rebuilds again when the manager reports the
            // state change.
            activity.disconnectPrinter();
            activity.rebuildPrinterList();
        }

        @Override
        protected Integer getRssi(DzPrinterInfo info) {
            // Rows get their signal through the activity's name lookup; a null info has none.
            return info == null ? null : activity.getRssi(info.mDeviceName);
        }
    }

    /**
     * Sets or clears one error key and shows the result on the UI thread.
     */
    static void setError(final PrinterListActivity activity, final String key, final boolean error, final String message) {
        // Timers and the observer call this off the UI thread, so the change is posted there.
        // updateErrorView runs only when the key appears or disappears. Example: Bluetooth turned
        // off adds the key and shows the error; turned on again, the key is removed and a scan is
        // scheduled.
        activity.runOnUiThread(() -> {
            boolean had = activity.permissionErrors.containsKey(key);
            if (error) {
                activity.permissionErrors.put(key, message);
            } else {
                activity.permissionErrors.remove(key);
            }
            if (had != error) activity.updateErrorView();
        });
    }

    static void checkBluetooth(PrinterListActivity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as switched off. The empty message is never
        // shown, because updateErrorView uses its own texts.
        setError(activity, activity.bluetoothFunctionKey, adapter == null || !adapter.isEnabled(), "");
    }

    static void checkLocation(PrinterListActivity activity) {
        LocationManager lm = activity.locationManager;
        // Location counts as on when either the GPS or the network provider is enabled.
        boolean enabled = lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        setError(activity, activity.locationFunctionKey, !enabled, "");
    }

    /**
     * A change of the system location setting checks the location function again.
     */
    static class LocationSettingsObserver extends ContentObserver {
        private final PrinterListActivity activity;

        LocationSettingsObserver(PrinterListActivity activity, Handler handler) {
            // With a null handler, Android delivers onChange on a binder thread; checkLocation
            // goes through setError, which moves to the UI thread.
            super(handler);
            this.activity = activity;
        }

        @Override
        public void onChange(boolean selfChange) {
            checkLocation(activity);
        }
    }

    /**
     * Bluetooth switched on or off checks the Bluetooth function again.
     */
    static class BluetoothStateReceiver extends BroadcastReceiver {
        private final PrinterListActivity activity;

        BluetoothStateReceiver(PrinterListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // The filter in onCreate already limits the action; the check guards against any other
            // intent.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                checkBluetooth(activity);
            }
        }
    }

    static class BluetoothTimerTask extends TimerTask {
        private final PrinterListActivity activity;

        BluetoothTimerTask(PrinterListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the Bluetooth timer's thread every second while the screen is started.
            checkBluetooth(activity);
        }
    }

    static class LocationTimerTask extends TimerTask {
        private final PrinterListActivity activity;

        LocationTimerTask(PrinterListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the location timer's thread every five seconds while the screen is started.
            checkLocation(activity);
        }
    }

    /**
     * Granted permissions clear the permission errors; refused ones set them.
     */
    static class PermissionResultCallback extends DzPermission.CheckPermissionListener {
        private final PrinterListActivity activity;

        PermissionResultCallback(PrinterListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String[] permissions) {
            // Clears the pending flag so onResume does not ask again until the next pause; both
            // permission errors are removed.
            activity.permissionCheckPending = false;
            activity.permissionErrors.remove(activity.bluetoothPermissionKey);
            activity.permissionErrors.remove(activity.locationPermissionKey);
            activity.updateErrorView();
        }

        @Override
        public void onFailed(String[] permissions, int index) {
            activity.permissionCheckPending = false;
            // Takes the refused permission at the given index, using an empty string when the
            // array or index is out of range. A name containing LOCATION sets the location error;
            // anything else, empty included, sets the Bluetooth error. The other key is left as it
            // was.
            String failed = permissions != null && index >= 0 && index < permissions.length ? permissions[index] : "";
            if (failed.contains("LOCATION")) {
                activity.permissionErrors.put(activity.locationPermissionKey, failed);
            } else {
                activity.permissionErrors.put(activity.bluetoothPermissionKey, failed);
            }
            activity.updateErrorView();
        }
    }

    /**
     * Any change of the current printer (state, connection) redraws the list.
     */
    static class PrinterStateHandler extends Handler {
        private final PrinterListActivity activity;

        PrinterStateHandler(PrinterListActivity activity) {
            // Bound to the main looper, so the rebuild, which touches views, runs on the UI
            // thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.rebuildPrinterList();
        }
    }

    /**
     * Discovery events: found printers are added, vanished ones removed; an ended or failed scan
     * resets the search state.
     */
    static class PrinterEventCallback implements Handler.Callback {
        private final PrinterListActivity activity;

        PrinterEventCallback(PrinterListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Found devices are added and the list is rebuilt. Vanished ones are removed by
            // upper-cased shown name. Success or failure ends the search state. Every message is
            // marked handled.
            switch (msg.what) {
                case DzPrinterManager.WhatDeviceDiscoveryDiscoveried:
                    if (msg.obj instanceof DiscoveriedPrinter) {
                        activity.addDiscoveredPrinter((DiscoveriedPrinter) msg.obj);
                        activity.rebuildPrinterList();
                    }
                    break;
                case DzPrinterManager.WhatDeviceDiscoveryDisappeared:
                    if (msg.obj instanceof DiscoveriedPrinter) {
                        activity.discoveredPrinters.remove(StringUtils.upperKey(((DiscoveriedPrinter) msg.obj).shownName));
                        activity.rebuildPrinterList();
                    }
                    break;
                case DzPrinterManager.WhatDeviceDiscoverySuccess:
                case DzPrinterManager.WhatDeviceDiscoveryFailed:
                    activity.searchState = 0;
                    activity.rebuildPrinterList();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    static class DelayedSearchRunnable implements Runnable {
        private final PrinterListActivity activity;

        DelayedSearchRunnable(PrinterListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Checks again because a search may have started during the 500 ms delay.
            if (activity.searchState == 0) {
                activity.startSearch(false);
            }
        }
    }

    /**
     * Orders menu items by their shown name.
     */
    static class MenuItemComparator implements Comparator<MenuItem> {
        @Override
        public int compare(MenuItem lhs, MenuItem rhs) {
            // String.valueOf turns a null name into the text "null", so the comparison never fails
            // on null.
            return String.valueOf(lhs.itemName).compareToIgnoreCase(String.valueOf(rhs.itemName));
        }
    }

    /**
     * Searched printers: stronger signal first, then by name.
     */
    static class PrinterInfoComparator implements Comparator<PrinterInfo> {
        private final PrinterListActivity activity;

        PrinterInfoComparator(PrinterListActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(PrinterInfo lhs, PrinterInfo rhs) {
            // r - l puts the higher level first. Example: l = 3 and r = 1 give -2, so lhs comes
            // first. Equal levels fall back to the name, ignoring case.
            int l = DiscoveriedPrinter.getShownRssiLevel(activity.getRssi(lhs.mInfo.mDeviceName));
            int r = DiscoveriedPrinter.getShownRssiLevel(activity.getRssi(rhs.mInfo.mDeviceName));
            if (l != r) return r - l;
            return String.valueOf(lhs.mInfo.mDeviceName).compareToIgnoreCase(String.valueOf(rhs.mInfo.mDeviceName));
        }
    }
}
