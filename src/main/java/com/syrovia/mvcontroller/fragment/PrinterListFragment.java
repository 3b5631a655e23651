/*
 * Lists the printer in use together with the printers found by a Bluetooth and Wi-Fi discovery,
 * and drives discovery, connecting, permission checks and a genuine-printer lookup. Three handlers
 * registered with DzPrinterManager turn discovery, bond and current-printer events into changes of
 * searchedPrinters or the state fields, and nearly every path ends in rebuildPrinterItems, which
 * rebuilds the adapter from scratch. A small state machine in m_nState (idle, discovering,
 * waiting, finished) decides when an automatic discovery may be scheduled, and m_nResumeState
 * holds the state a cancelled discovery goes back to. The result of PermissionChecker sets the
 * text and action of the single operation button, and a full grant schedules a discovery.
 * Connecting arms a 30 s timer that hides the loading dialog unless a connected or disconnected
 * state comes first.
 */
package com.syrovia.mvcontroller.fragment;

import app.printer.item.BaseSignalItem;
import app.printer.item.ConnectedPrinterItem;
import app.printer.item.PrinterCommonItem;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.syrovia.common.BitUtils;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzConfig;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.LocationUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.Command;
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
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.ItemBase;

import app.permission.PermissionHelper;

import res.ColorIds;
import app.res5.DrawableIds;
import res.LayoutIds;
import app.res5.StringResources;
import app.res5.ViewIds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Java class `PrinterListFragment` extends `DzBaseFragment`.
public class PrinterListFragment extends DzBaseFragment {

    /**
     * Holds the tip view and the operation button; it is hidden whenever the permission state
     * gives no button text.
     */
    private LinearLayout tabLayout;
    /**
     * Besides showing the items, the list view is the host on which delayed starts and delayed
     * connects are posted, so those posts are skipped while it is null.
     */
    protected DzListView listView;
    /**
     * The genuine-printer tip; rebuildPrinterItems hides it first, and showVerifyTip shows it
     * again only in some empty-list cases.
     */
    private AutoScaleTextView tipView;
    /**
     * What a click does depends on permissionState: it opens a settings screen, or starts or stops
     * a discovery.
     */
    private AutoScaleTextView operationButton;
    private final CmActivity activity;
    private final boolean isCompact;
    /**
     * Passed to the connected-printer item when the list is built.
     */
    private final boolean isSelectable;
    /**
     * The one dialog held at a time; each new dialog replaces it, and the network callbacks
     * dismiss it only if it is still showing.
     */
    private AlertView alertView;
    /**
     * Refilled with a new item set by rebuildPrinterItems on every rebuild.
     */
    private MenuAdapter m_currPrinterItems;
    /**
     * Called from the connected item's onMoreInfo; null is allowed and checked before use.
     */
    private final OnPrinterSelectListener onPrinterSelectListener;

    /**
     * Created lazily in initView before the first checkPermission call.
     */
    private PermissionChecker permissionChecker;
    /**
     * State keys from the permission chain: PI_HasPermission means every check passed, and each
     * other key names the first check that failed.
     */
    private static final String PI_HasPermission_Bluetooth = "Permission_Bluetooth";
    private static final String PI_HasPermission_Bluetooth_Scan = "Permission_Bluetooth_Scan";
    private static final String PI_HasPermission_Location = "Permission_Location";
    private static final String PI_Function_Bluetooth = "Function_Bluetooth";
    private static final String PI_Function_Location = "Function_Location";
    private static final String PI_HasPermission = "HasPermission";
    /**
     * Holds the last key from the chain; the button's click handler and onPermissionStateChanged
     * switch on it.
     */
    private String permissionState = null;

    /**
     * Current-printer events go to PrinterStateCallback, which groups bursts of them into one
     * delayed refresh.
     */
    private final Handler m_currPrinterHandler = ViewHandlers.createHandler(new PrinterStateCallback(this));
    /**
     * Takes events from the piOnDiscovery channel; each branch updates the search state or the
     * found-printer map.
     */
    private final Handler m_ondisHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // discovery started
                case DzPrinterManager.WhatDeviceDiscoveryStart:
                    // The started event moves to the waiting state, which isBusy still counts as
                    // busy, so the button keeps offering to stop.
                    setState(STATE_DISCOVERING_WAIT);
                    if (operationButton != null) {
                        operationButton.setText(ResourceUtils.getString(StringResources.wdvc_printer_stop_discovery));
                    }
                    break;
                // printer found
                case DzPrinterManager.WhatDeviceDiscoveryDiscoveried:
                    // The found address is merged into searchedPrinters by its upper-cased shown
                    // name, and the list is rebuilt.
                    addSearchedPrinter((PrinterInfoProvider.PrinterAddress) msg.obj);
                    break;
                // discovery finished
                case DzPrinterManager.WhatDeviceDiscoverySuccess:
                    // A normal end goes through stopDiscovery without a cancel, leaving the state
                    // finished.
                    stopDiscovery(false);
                    break;
                // discovery progress
                case DzPrinterManager.WhatDeviceDiscoveryFailed:
                    // The failure event carries its reason in msg.obj; timeout and failure end as
                    // finished, and only Cancelled restores the saved state.
                    if (msg.obj instanceof IDzPrinter.GeneralProgress) {
                        switch ((IDzPrinter.GeneralProgress) msg.obj) {
                            case Timeout:
                                stopDiscovery(false);
                                break;
                            case Failed:
                                stopDiscovery(false);
                                break;
                            case Cancelled:
                                // For example, a cancel within 1 s of an automatic start restores
                                // the idle state, so the permission check that follows can
                                // schedule a new discovery; after 1 s the reset timer has set the
                                // saved state to finished.
                                stopDiscoveryAndRestore(false, true);
                                break;
                        }
                    }
                    break;
                // printer lost
                case DzPrinterManager.WhatDeviceDiscoveryDisappeared:
                    // Drops the vanished printer from both maps and rebuilds the list.
                    removeSearchedPrinter((PrinterInfoProvider.PrinterAddress) msg.obj);
                    break;
            }
            // Every message is reported as handled, including kinds not listed above.
            return true;
        }
    });

    /**
     * Bond-state events. Bonded restarts the 30 s connect timeout; unbonded cancels it and closes
     * the connecting dialog.
     */
    private final Handler m_onbondsHandler = ViewHandlers.createHandler(msg -> {
        switch (msg.what) {
            case DzPrinterManager.WhatDeviceBonded:
                restartStopTimer();
                break;
            case DzPrinterManager.WhatDeviceUnbonded:
                cancelStopTask();
                hideConnectingProgress();
                break;
        }
        return true;
    });

    // 当前打印机
    private DzPrinterInfo currPrinterInfo = null;
    /**
     * Rebuilt from empty on each rebuildPrinterItems, keyed by upper-cased device name, with the
     * connected printer and each searched printer; updateBluetoothFlags reads it.
     */
    private final Map<String, PrinterEntry> printerMap = new HashMap<>();
    /**
     * Set when a discovery starts and reset to idle when it stops; connectPrinter and onDestroy
     * use it to decide whether a running discovery must be cancelled first.
     */
    private int currDiscoveryState = STATE_DISCOVERY_NONE;
    /**
     * Keyed by the upper-cased shown name, so one printer seen over two transports with the same
     * name holds a single entry.
     */
    private final Map<String, PrinterInfoProvider.PrinterAddress> searchedPrinters = new HashMap<>();

    /**
     * Runs when the 30 s connect timer fires: it disconnects only if the printer is not connected,
     * and hides the loading dialog in all cases.
     */
    private final Runnable stopDiscoveryTask = () -> {
        if (DzPrinterManager.getCurrPrinterState() != IDzPrinter.PrinterState.Connected && DzPrinterManager.getCurrPrinterState() != IDzPrinter.PrinterState.Connected2) {
            BluetoothPrinter.getInstance().disconnect();
        }
        hideConnectingProgress();
    };

    private final DelayedTask stopTimer = new DelayedTask(stopDiscoveryTask);
    /**
     * The automatic start waiting on the list view; every new schedule and every stop removes it
     * first, so at most one is pending.
     */
    private Runnable delayedRunnable = null;
    /**
     * Fires 1 s after an automatic start and marks the saved state as finished, so a later cancel
     * no longer returns to idle.
     */
    private final Runnable resetStateRunnable = new Runnable() {
        @Override
        public void run() {
            m_nResumeState = STATE_DISCOVERY_FINISHED;
        }
    };
    private final DelayedTask resetTimer = new DelayedTask(resetStateRunnable);
    
    /**
     * Only STATE_DISCOVERY_NONE counts as idle, and an automatic discovery can be scheduled only
     * from there.
     */
    private static final int STATE_DISCOVERY_NONE = 0;
    private static final int STATE_DISCOVERING_BLE = 1;
    private static final int STATE_DISCOVERING_BT = 2;
    private static final int STATE_DISCOVERING_WAIT = 3;
    private static final int STATE_DISCOVERY_FINISHED = 4;
    
    private int m_nState = STATE_DISCOVERY_NONE;
    private int m_nResumeState = STATE_DISCOVERY_NONE;
    /**
     * Orders by shown name with case ignored, then by MAC address; for example "abc" sorts before
     * "ABD", and two printers both named "P1" are ordered by MAC.
     */
    private final Comparator<PrinterInfoProvider.PrinterAddress> m_comparator =
        (addr1, addr2) -> {
            int nCompare = StringUtils.compareNullableIgnoreCase(addr1.shownName, addr2.shownName);
            if (nCompare == 0) {
                nCompare = StringUtils.compareNullableIgnoreCase(addr1.macAddress, addr2.macAddress);
            }
            return nCompare;
        };
    private final OnConnectingListener onConnectingListener;

    /**
     * Both listeners may be null; each is checked before it is called.
     */
    public PrinterListFragment(CmActivity srcActivity, boolean isSelectable, boolean isCompact, OnPrinterSelectListener onPrinterSelectListener, OnConnectingListener onConnectingListener) {
        this.activity = srcActivity;
        this.isSelectable = isSelectable;
        this.isCompact = isCompact;
        this.onPrinterSelectListener = onPrinterSelectListener;
        this.onConnectingListener = onConnectingListener;
    }

    private void cancelStopTask() {
        stopTimer.cancel();
    }

    /**
     * Schedules a start, not a stop, and only from the idle state; moving to the waiting state at
     * once means repeated calls, such as after a permission grant and after a state change, queue
     * only one start.
     */
    private void scheduleStopDiscovery(long delayMillis) {
        if (isIdle()) {
            m_nState = STATE_DISCOVERING_WAIT;
            // Clears the reset timer and the saved state so a reset left over from an earlier run
            // cannot mark this one as finished.
            resetTimer.cancel();
            m_nResumeState = STATE_DISCOVERY_NONE;
            if (delayedRunnable != null) {
                if (listView != null) {
                    listView.removeCallbacks(delayedRunnable);
                }
            }
            delayedRunnable = null;
            // A negative delay starts at once; the callers shown pass 50 or 100 ms.
            if (delayMillis < 0) {
                startDiscovery(false);
            } else {
                delayedRunnable = () -> {
                    // When it fires, the start happens only if no other path has changed the state
                    // since it was queued.
                    if (m_nState == STATE_DISCOVERING_WAIT) {
                        startDiscovery(false);
                    }
                };
                if (listView != null) {
                    listView.postDelayed(delayedRunnable, delayMillis);
                }
            }
        }
    }

    private void checkPermission() {
        // The check runs asynchronously; whatever state it ends with goes to
        // onPermissionStateChanged.
        permissionChecker.requestPermissions((state, errMsg) -> onPermissionStateChanged(state));
    }

    private void showVerifyTip() {
        // The tip appears only when the configured string parses as true.
        if (DzBoolean.parse(ResourceUtils.getString(StringResources.DzPrinterView_fang_wei_ren_zheng))) {
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins model and serial with a dash, for example "X1" and "123" into "X1-123", and sends that
     * string to the lookup only if it matches the old or the current printer-name filter list;
     * otherwise it shows a not-supported alert.
     */
    private void verifyGenuinePrinter(String xinghao, String sno) {
        if (StringUtils.isEmpty(xinghao)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.dzp_printer_genuine_input_xinghao_null));
        } else if (StringUtils.isEmpty(sno)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.dzp_printer_genuine_input_sno_null));
        } else {
            String oldNames = ResourceUtils.getString(StringResources.DzPrinter_legacy_printer_names);
            String nowNames = ResourceUtils.getString(StringResources.DzPrinter_support_printer_names);
            String strName = xinghao + "-" + sno;
            if (BluetoothUtils.matchesPrinterFilter(strName, oldNames) || BluetoothUtils.matchesPrinterFilter(strName, nowNames)) {
                queryGenuinePrinter(strName);
            } else {
                // At this point alertView is the input dialog opened by showGenuineInputDialog, so
                // it is closed before the new alert replaces it.
                if (alertView.isShowing()) {
                    alertView.dismiss();
                }
                alertView = new AlertView(null, ResourceUtils.getString(StringResources.dzp_printer_genuine_no_support_printer), ResourceUtils.getString(StringResources.str_close), null, null, activity, AlertView.Style.Alert, null);
                showAlert(alertView);
            }
        }
    }

    private void setState(int nNewState) {
        m_nState = nNewState;
    }

    /**
     * Given the five states, this is true only for STATE_DISCOVERY_FINISHED.
     */
    private boolean isStateFinished() {
        return m_nState != STATE_DISCOVERY_NONE && m_nState != STATE_DISCOVERING_BLE && m_nState != STATE_DISCOVERING_BT && m_nState != STATE_DISCOVERING_WAIT;
    }

    private boolean isDiscovering() {
        // The waiting state is not counted here, which lets startDiscovery run from the waiting
        // state.
        return m_nState == STATE_DISCOVERING_BLE || m_nState == STATE_DISCOVERING_BT;
    }

    private boolean isBusy() {
        // Unlike isDiscovering, this also counts the waiting state, so a pending start can be
        // stopped.
        return m_nState == STATE_DISCOVERING_BLE || m_nState == STATE_DISCOVERING_BT || m_nState == STATE_DISCOVERING_WAIT;
    }

    private boolean isIdle() {
        return m_nState == STATE_DISCOVERY_NONE;
    }

    /**
     * The alert attaches to the fragment's root view when one exists; otherwise it uses
     * AlertView.show().
     */
    private void showAlert(AlertView alert) {
        if (getView() != null) {
            alert.show((ViewGroup) getView().getRootView());
        } else {
            alert.show();
        }
    }

    /**
     * Asks for model and serial in two fields added to one dialog; on confirm both lose their
     * whitespace, and a model typed with the two-dash sequence, such as "AB——1", becomes "AB-1"
     * before verification.
     */
    private void showGenuineInputDialog() {
        final EditText editText = new EditText(activity);
        ScreenUtils.initEditText(editText, ResourceUtils.getString(StringResources.dzp_printer_genuine_input_xinghao), null, false);
        final EditText editText2 = new EditText(activity);
        ScreenUtils.initEditText(editText2, ResourceUtils.getString(StringResources.dzp_printer_genuine_input_sno), null, false);
        alertView = new AlertView(ResourceUtils.getString(StringResources.dzp_printer_genuine_fang_wei_title), ResourceUtils.getString(StringResources.dzp_printer_genuine_fang_wei_message), ResourceUtils.getString(StringResources.DzCommon_cancel), new String[]{ResourceUtils.getString(StringResources.DzCommon_confirm)}, null, activity, AlertView.Style.Alert, (obj, i) -> {
            // -1 is the cancel button
            if (i != -1) {
                DzSoftInput.hideKeyboard(editText2);
                String remove = StringUtils.removeWhitespace(editText.getText().toString());
                String strXinghao = remove;
                if (!StringUtils.isEmpty(remove) && strXinghao.contains("——")) {
                    strXinghao = strXinghao.replace("——", "-");
                }
                verifyGenuinePrinter(strXinghao, StringUtils.removeWhitespace(editText2.getText().toString()));
            }
        });
        alertView.addExtView(editText);
        alertView.addExtView(editText2);
        showAlert(alertView);
    }

    /**
     * Stores the new key, cancels a running discovery when the key is anything but a full grant,
     * and sets the button text; a full grant also schedules a discovery 50 ms later.
     */
    private void onPermissionStateChanged(String permissionState) {
        String buttonText;
        this.permissionState = permissionState;
        if (!StringUtils.equalsNullable(permissionState, PI_HasPermission) && isDiscovering()) {
            // stop the running discovery
            BluetoothPrinter.getInstance().cancel(131072);
        }
        switch (permissionState) {
            case PI_Function_Bluetooth:
                buttonText = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_bluetooth_function);
                break;
            case PI_Function_Location:
                buttonText = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_location_function);
                break;
            case PI_HasPermission:
                scheduleStopDiscovery(50);
                // Coming from idle, the schedule above has just set the waiting state, so isBusy
                // is true and the button reads stop.
                if (isBusy()) {
                    buttonText = ResourceUtils.getString(StringResources.wdvc_printer_stop_discovery);
                    break;
                } else {
                    buttonText = DzConfig.getString(StringResources.DzCommon_printer_btn_search_again);
                    break;
                }
            case PI_HasPermission_Bluetooth_Scan:
                buttonText = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_bluetooth_scan_permission);
                break;
            case PI_HasPermission_Bluetooth:
                buttonText = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_bluetooth_permission);
                break;
            case PI_HasPermission_Location:
                buttonText = ResourceUtils.getString(StringResources.DzCommon_privacy_btn_open_location_permission);
                break;
            default:
                buttonText = "";
                break;
        }
        // A key outside the known set gives empty text: the button bar is hidden and the list is
        // not rebuilt.
        if (StringUtils.isEmpty(buttonText)) {
            tabLayout.setVisibility(View.GONE);
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        operationButton.setText(buttonText);
        rebuildPrinterItems();
    }

    /**
     * PrinterStateCallback calls this when a current printer exists in a state other than
     * connecting or disconnected.
     */
    final void onCurrentPrinterReady() {
        hideConnectingProgress();
        rebuildPrinterItems();
    }

    final void refreshPrinterList() {
        rebuildPrinterItems();
    }

    /**
     * The first switch reacts to the new state by cancelling the connect timer and hiding the
     * loading dialog; the second schedules a discovery 100 ms later after connecting ends either
     * way or after disconnected goes straight to connected. The schedule does nothing unless the
     * state is idle.
     */
    final void onPrinterStateChanged(IDzPrinter.PrinterState srcState, IDzPrinter.PrinterState destState) {
        if (srcState == null || destState == null) {
            return;
        }

        switch (destState) {
            case Connected:
            case Connected2:
                cancelStopTask();
                hideConnectingProgress();
                // onConnecting is called only when the change comes straight from the connecting
                // state.
                if (srcState == IDzPrinter.PrinterState.Connecting && onConnectingListener != null) {
                    onConnectingListener.onConnecting();
                }
                break;
            case Disconnected:
                cancelStopTask();
                hideConnectingProgress();
                break;
        }
        switch (srcState) {
            case Connecting:
                switch (destState) {
                    case Connected:
                        scheduleStopDiscovery(100);
                        break;
                    case Disconnected:
                        scheduleStopDiscovery(100);
                        break;
                }
                break;
            case Disconnected:
                if (destState == IDzPrinter.PrinterState.Connected) {
                    scheduleStopDiscovery(100);
                    break;
                }
        }
    }

    private void hideConnectingProgress() {
        LoadingHelper.getInstance().dismiss();
    }

    /**
     * Scans the stored printer records in order and returns the connect time of the first one with
     * the same address; an empty address or no match gives null.
     */
    private String findConnectTime(String deviceAddress) {
        if (StringUtils.isEmpty(deviceAddress)) {
            return null;
        }
        List<DzPrinterInfo> allPrinterInfos = DzPrinterInfo.getAllPrinterInfos();
        if (allPrinterInfos != null) {
            for (DzPrinterInfo dzPrinterInfo : allPrinterInfos) {
                if (dzPrinterInfo != null && StringUtils.equalsNullable(deviceAddress, dzPrinterInfo.mDeviceAddress)) {
                    return dzPrinterInfo.mConnectTime;
                }
            }
        }
        return null;
    }

    /**
     * A user start enters the BT state and shows a toast, while an automatic start enters the BLE
     * state and arms the 1 s reset timer; both search with the DUAL address type. Old results are
     * cleared and the list rebuilt before the search begins.
     */
    private void startDiscovery(boolean isUserAction) {
        if (!isDiscovering()) {
            currDiscoveryState = isUserAction ? STATE_DISCOVERING_BT : STATE_DISCOVERING_BLE;
            m_nState = isUserAction ? STATE_DISCOVERING_BT : STATE_DISCOVERING_BLE;
            if (isUserAction) {
                ToastUtils.show(StringResources.DzDataController_toast_discovery_started);
            }
            searchedPrinters.clear();
            rebuildPrinterItems();
            BluetoothPrinter.getInstance().startDiscovery(IDzPrinter.AddressType.DUAL);
            if (!isUserAction) {
                m_nResumeState = STATE_DISCOVERY_NONE;
                resetTimer.schedule(1000L);
            }
        }
    }

    private void stopDiscovery(boolean cancel) {
        stopDiscoveryAndRestore(cancel, false);
    }

    private void stopDiscoveryAndRestore(boolean cancel, boolean resume) {
        // Does nothing unless a discovery is running or waiting.
        if (!isBusy()) {
            return;
        }
        if (delayedRunnable != null) {
            if (listView != null) {
                listView.removeCallbacks(delayedRunnable);
            }
        }
        delayedRunnable = null;
        if (cancel) {
            // stop the running discovery
            BluetoothPrinter.getInstance().cancel(131072);
        }
        currDiscoveryState = STATE_DISCOVERY_NONE;
        if (resume) {
            // When the saved state is idle, the permission check below sees the full grant and
            // schedules a discovery again.
            m_nState = m_nResumeState;
        } else {
            m_nState = STATE_DISCOVERY_FINISHED;
        }
        // A finished run clears the reset timer and pins the saved state to finished, so only
        // onStop or onDestroy returns it to idle.
        if (m_nState == STATE_DISCOVERY_FINISHED) {
            resetTimer.cancel();
            m_nResumeState = STATE_DISCOVERY_FINISHED;
        }
        // Refreshes the button text for the new state through the asynchronous permission chain.
        checkPermission();
    }

    /**
     * Connect types 20, 16 and 31 arm the 30 s timeout. Type 20 always arms it; 16 only when
     * already bonded; 31 when bonded or when a BLE connection is allowed. In other cases the
     * timeout waits for the bonded event.
     */
    public void connectPrinter(Object obj) {
        // A running discovery is cancelled before connecting.
        if (currDiscoveryState != STATE_DISCOVERY_NONE) {
            stopDiscovery(true);
        }
        // Arguments that are not a DzPrinterInfo are ignored.
        if (obj instanceof DzPrinterInfo) {
            DzPrinterInfo dzPrinterInfo = (DzPrinterInfo) obj;
            dzPrinterInfo.setConnectTimeToNow();
            DzPrinterManager.setCurrPrinter(dzPrinterInfo, DzPrinterManager.DzConnectCause.Manual);
            // The loading dialog is closed by hideConnectingProgress on a connected or
            // disconnected state, an unbonded event, or the 30 s timer.
            LoadingHelper.getInstance().show(activity,
                    ResourceUtils.getString(StringResources.DzDataController_printer_state_connecting), false);
            int nType = dzPrinterInfo.mConnectType;
            if (nType == Command.DEVICE_ADDRTYPE_BT_BLE) {
                restartStopTimer();
            } else if (nType == Command.DEVICE_ADDRTYPE_BT_SPP) {
                if (BluetoothUtils.getBondStateByAddress(dzPrinterInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    restartStopTimer();
                }
            } else if (nType == Command.DEVICE_ADDRTYPE_BT_DUAL) {
                if (BluetoothUtils.getBondStateByAddress(dzPrinterInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    restartStopTimer();
                } else if (BluetoothPrinter.isBleConnectAllowed()) {
                    restartStopTimer();
                }
            }
        }
    }

    /**
     * Matches on the upper-cased shown name; a null address or an unknown name returns without a
     * rebuild. The loop walks a copy of the map, so removing entries does not disturb the
     * iteration.
     */
    private void removeSearchedPrinter(PrinterInfoProvider.PrinterAddress printerAddress) {
        if (printerAddress == null || !searchedPrinters.containsKey(StringUtils.upperKey(printerAddress.shownName))) {
            return;
        }
        Iterator<Map.Entry<String, PrinterInfoProvider.PrinterAddress>> it = new HashMap<>(searchedPrinters).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PrinterInfoProvider.PrinterAddress> next = it.next();
            String key = next.getKey();
            if (StringUtils.equalsNullable(key, StringUtils.upperKey(printerAddress.shownName))) {
                printerMap.remove(key);
                searchedPrinters.remove(key);
                break;
            }
        }
        rebuildPrinterItems();
    }

    /**
     * Wi-Fi addresses are kept as they are; Bluetooth ones get a connection type worked out from
     * the shown name, and a name that maps to no known type is dropped.
     */
    private void addSearchedPrinter(PrinterInfoProvider.PrinterAddress defaultAddress) {
        if (defaultAddress == null) {
            return;
        }
        PrinterInfoProvider.PrinterAddress portPrinterAddress;
        String upperKey = StringUtils.upperKey(defaultAddress.shownName);
        
        if (defaultAddress.addressType == IDzPrinter.AddressType.WiFi) {
            portPrinterAddress = defaultAddress;
        } else {
            switch (BluetoothUtils.getPrinterType(defaultAddress.shownName)) {
                case Dual:
                    portPrinterAddress = new PrinterInfoProvider.PrinterAddress(defaultAddress, IDzPrinter.AddressType.DUAL);
                    break;
                case SPP:
                case LSPP:
                    portPrinterAddress = new PrinterInfoProvider.PrinterAddress(defaultAddress, IDzPrinter.AddressType.SPP);
                    break;
                case BLE:
                    portPrinterAddress = new PrinterInfoProvider.PrinterAddress(defaultAddress, IDzPrinter.AddressType.BLE);
                    break;
                default:
                    return;
            }
        }
        // When a BLE sighting arrives for a name already stored with another type, the stored
        // entry is kept and only its signal strength is refreshed.
        if (searchedPrinters.containsKey(upperKey)) {
            PrinterInfoProvider.PrinterAddress oldPrinteraddress = searchedPrinters.get(upperKey);
            if (portPrinterAddress.connectionType == IDzPrinter.AddressType.BLE && oldPrinteraddress != null && oldPrinteraddress.connectionType != IDzPrinter.AddressType.BLE) {
                // Without an RSSI in the new sighting, the value falls back to the one stored
                // under the same name.
                Integer rssi = defaultAddress.rssi == null ? getRssi(portPrinterAddress.shownName) : defaultAddress.rssi;
                portPrinterAddress = new PrinterInfoProvider.PrinterAddress(oldPrinteraddress, rssi);
            }
        }
        searchedPrinters.put(upperKey, portPrinterAddress);
        rebuildPrinterItems();
    }

    /**
     * Groups addresses by signal level and returns levels 3, 2 and 1 in that order, each group
     * sorted by the comparator; any other level is not returned. For example levels A=1, B=3, C=3
     * give B, C, A, with B and C in name order.
     */
    private List<PrinterInfoProvider.PrinterAddress> sortPrinters(List<PrinterInfoProvider.PrinterAddress> list) {
        List<PrinterInfoProvider.PrinterAddress> sorted = new LinkedList<>();
        if (!DzArrays.isEmptyCollection(list)) {
            Map<Integer, List<PrinterInfoProvider.PrinterAddress>> byLevel = new HashMap<>();
            // The list is copied into an array so that grouping walks a fixed snapshot.
            PrinterInfoProvider.PrinterAddress[] array = list.toArray(new PrinterInfoProvider.PrinterAddress[list.size()]);
            int length = array.length;
            for (int i = 0; i < length; i++) {
                PrinterInfoProvider.PrinterAddress address = array[i];
                Integer signalLevel = address.getSignalLevel();
                if (byLevel.containsKey(signalLevel)) {
                    List<PrinterInfoProvider.PrinterAddress> levelList = byLevel.get(signalLevel);
                    if (DzArrays.isEmptyCollection(levelList)) {
                        levelList = new ArrayList<>();
                    }
                    levelList.add(address);
                } else {
                    List<PrinterInfoProvider.PrinterAddress> levelList = new ArrayList<>();
                    levelList.add(address);
                    byLevel.put(signalLevel, levelList);
                }
            }
            // Groups are appended from the strongest level to the weakest.
            if (byLevel.containsKey(3)) {
                List<PrinterInfoProvider.PrinterAddress> levelList = byLevel.get(3);
                if (levelList != null) {
                    levelList.sort(m_comparator);
                    sorted.addAll(levelList);
                }
            }
            if (byLevel.containsKey(2)) {
                List<PrinterInfoProvider.PrinterAddress> levelList = byLevel.get(2);
                if (levelList != null) {
                    levelList.sort(m_comparator);
                    sorted.addAll(levelList);
                }
            }
            if (byLevel.containsKey(1)) {
                List<PrinterInfoProvider.PrinterAddress> levelList = byLevel.get(1);
                if (levelList != null) {
                    levelList.sort(m_comparator);
                    sorted.addAll(levelList);
                }
            }
        }
        return sorted;
    }

    private void initView(View view) {
        // Listeners are registered before the views are found, so events that arrive during setup
        // still reach the handlers.
        registerListeners();
        tabLayout = view.findViewById(ViewIds.tabLayout);
        listView = view.findViewById(ViewIds.lv_listview);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            ItemBase item = ItemBase.getData(itemView);
            if (item instanceof PrinterCommonItem) {
                final DzPrinterInfo printerInfo = ((PrinterCommonItem) item).printerInfo;
                // The connect runs 50 ms after the click, posted on the list view.
                listView.postDelayed(() -> connectPrinter(printerInfo), 50);
            }
        });
        m_currPrinterItems = new MenuAdapter();
        listView.setAdapter(m_currPrinterItems);
        tipView = tabLayout.findViewById(ViewIds.view_tip_content);

        tipView.setText(ResourceUtils.getString(StringResources.dzp_printer_genuine_no_printer));
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener(view2 -> showGenuineInputDialog());
        operationButton = tabLayout.findViewById(ViewIds.operation);
        operationButton.setOnClickListener(v -> {
            switch (permissionState) {
                case PI_Function_Location: {
                    // After the system screen returns, the permission chain runs again to pick up
                    // the change.
                    final Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    activity.startActivityWithCallback(intent, (requestCode, resultCode, data) -> checkPermission());
                    return;
                }
                case PI_Function_Bluetooth: {
                    final Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    activity.startActivityWithCallback(intent, (requestCode, resultCode, data) -> checkPermission());
                    return;
                }
                case PI_HasPermission_Bluetooth:
                case PI_HasPermission_Bluetooth_Scan:
                case PI_HasPermission_Location:
                    // Each denied permission leads to the app's settings screen and then a fresh
                    // check.
                    PermissionHelper.openAppSettings(activity, (requestCode, resultCode, data) -> checkPermission());
                    return;
                case PI_HasPermission:
                    // When fully granted, a click stops a discovery that is running or waiting, or
                    // else starts a user discovery.
                    if (isBusy()) {
                        stopDiscovery(true);
                        operationButton.setText(DzConfig.getString(StringResources.DzCommon_printer_btn_search_again));
                        return;
                    }
                    startDiscovery(true);
                    operationButton.setText(ResourceUtils.getString(StringResources.wdvc_printer_stop_discovery));
            }
        });
        
        // The list is built once before the first permission result so the view is not blank.
        rebuildPrinterItems();
        if (permissionChecker == null) {
            permissionChecker = new PermissionChecker();
        }
        checkPermission();
    }

    /**
     * Sends the joined model and serial as the "sno" query parameter over GET, network only,
     * through a request queue made for this call; on a 200 reply it dismisses the open dialog and
     * shows a genuine or a not-genuine alert.
     */
    private void queryGenuinePrinter(String sno) {
        Map<String, String> params = new HashMap<>();
        params.put("sno", sno);
        try {
            Request createStringRequest = NoHttp.createStringRequest("https://genuine-check.example:3643/api/pinfo", RequestMethod.GET);
            RequestUtil.unifyRequestParams(createStringRequest, true);
            if (params.size() > 0) {
                createStringRequest.add(params);
            }
            createStringRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            NoHttp.newRequestQueue(1).add(1, createStringRequest, new OnResponseListener() {
                @Override
                public void onFailed(int i, Response response) {
                    // A failed request only closes the open dialog.
                    if (alertView != null && alertView.isShowing()) {
                        alertView.dismiss();
                    }
                }

                @Override
                public void onFinish(int i) {
                }

                @Override
                public void onStart(int i) {
                }

                @Override
                public void onSucceed(int i, Response response) {
                    if (response != null && response.responseCode() == 200) {
                        try {
                            JSONObject parseObject = JSON.parseObject((String) response.get());
                            // A reply without the statusCode key leaves the open dialog as it is;
                            // with the key, the presence of resultInfo decides the verdict.
                            if (parseObject != null && parseObject.containsKey("statusCode")) {
                                DzPrinterManuInfo jSONObject = parseObject.getObject("resultInfo", DzPrinterManuInfo.class);
                                if (alertView != null && alertView.isShowing()) {
                                    alertView.dismiss();
                                }
                                if (jSONObject != null) {
                                    alertView = new AlertView(null, ResourceUtils.getString(StringResources.dzp_printer_genuine_right_printer), ResourceUtils.getString(StringResources.str_close), null, null, activity, AlertView.Style.Alert, null);
                                    showAlert(alertView);
                                } else {
                                    alertView = new AlertView(null, ResourceUtils.getString(StringResources.dzp_printer_genuine_wrong_printer), ResourceUtils.getString(StringResources.str_close), null, null, activity, AlertView.Style.Alert, null);
                                    showAlert(alertView);
                                }
                            }
                        } catch (Throwable th) {
                            // Parse errors are printed and the dialog is left unchanged.
                            th.printStackTrace();
                        }
                    }
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // Unregisters the three handlers, cancels the reset timer, cancels a running discovery,
        // and then forces both state fields back to idle.
        super.onDestroy();
        unregisterListeners();
        resetTimer.cancel();
        if (currDiscoveryState != STATE_DISCOVERY_NONE) {
            stopDiscovery(true);
        }
        m_nResumeState = STATE_DISCOVERY_NONE;
        m_nState = STATE_DISCOVERY_NONE;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping with a cancel normally leaves the finished state, so the check below returns
        // both fields to idle, letting a later permission grant schedule a fresh discovery.
        stopDiscovery(true);
        if (isStateFinished()) {
            resetTimer.cancel();
            m_nResumeState = STATE_DISCOVERY_NONE;
            m_nState = STATE_DISCOVERY_NONE;
        }
    }

    private void restartStopTimer() {
        // Arms the connect timer to run stopDiscoveryTask 30 s from now.
        stopTimer.schedule(30000L);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without attaching it, and initView wires it up before it is
        // returned.
        View view = layoutInflater.inflate(LayoutIds.layout_printer_list_dialog, viewGroup, false);
        initView(view);
        return view;
    }

    public interface OnPrinterSelectListener {
        void onPrinterSelected(DzPrinterInfo dzPrinterInfo);
    }

    public interface OnConnectingListener {
        void onConnecting();
    }

    /**
     * Joins the three printer-event channels; onDestroy removes the same handlers.
     */
    protected void registerListeners() {
        DzPrinterManager.piCurrChanged.addHandler(m_currPrinterHandler);
        DzPrinterManager.piOnDiscovery.addHandler(m_ondisHandler);
        DzPrinterManager.piOnBondState.addHandler(m_onbondsHandler);
    }

    protected void unregisterListeners() {
        DzPrinterManager.piCurrChanged.removeHandler(m_currPrinterHandler);
        DzPrinterManager.piOnDiscovery.removeHandler(m_ondisHandler);
        DzPrinterManager.piOnBondState.removeHandler(m_onbondsHandler);
    }

    public interface OnPermissionResultListener {
        void onResult(String permissionState, String errMsg);
    }

    static class PrinterEntry {
        /**
         * Pairs a printer record with the role it has in the list, such as connected or searched.
         */
        final DzPrinterInfo info;
        final PrinterType type;

        PrinterEntry(DzPrinterInfo dzPrinterInfo, PrinterType printerType) {
            info = dzPrinterInfo;
            type = printerType;
        }
    }

    public interface PermissionCallback {
        void onFailed(String permissionState, String errMsg);

        void onSuccess();
    }

    enum PrinterType {
        Connected, History, Bonded, Searched
    }

    public class PermissionChecker {

        /**
         * Turns the two-method callback into one listener: success is reported as PI_HasPermission
         * with a null message.
         */
        void requestPermissions(OnPermissionResultListener callback) {
            checkPermissions(new PermissionCallback() {
                @Override
                public void onFailed(String permissionState, String errMsg) {
                    if (callback != null) {
                        callback.onResult(permissionState, errMsg);
                    }
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onResult(PI_HasPermission, null);
                    }
                }
            });
        }

        void checkPermissions(PermissionCallback callback) {
            // From Android 12 the order is scan permission, Bluetooth permission, adapter on,
            // location on; the first denial reports its key and ends the chain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionHelper.checkBluetoothScanPermission(activity, true, new PermissionHelper.Callback() {
                    @Override
                    public void onDenied(String message) {
                        if (callback != null) {
                            callback.onFailed(PI_HasPermission_Bluetooth_Scan, message);
                        }
                    }

                    @Override
                    public void onGranted() {
                        PermissionHelper.checkBluetoothPermission(activity, true, new PermissionHelper.Callback() {

                            @Override
                            public void onDenied(String message) {
                                if (callback != null) {
                                    callback.onFailed(PI_HasPermission_Bluetooth, message);
                                }
                            }

                            @Override
                            public void onGranted() {
                                PermissionHelper.checkBluetoothEnabled(new PermissionHelper.Callback() {
                                    @Override
                                    public void onDenied(String message) {
                                        if (callback != null) {
                                            callback.onFailed(PI_Function_Bluetooth, message);
                                        }
                                    }

                                    @Override
                                    public void onGranted() {
                                        PermissionHelper.checkLocationEnabled(activity, new PermissionHelper.Callback() {
                                            @Override
                                            public void onDenied(String message) {
                                                if (callback != null) {
                                                    callback.onFailed(PI_Function_Location, message);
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
                // Stops the older order below from running too.
                return;
            }
            // Before Android 12 the order is adapter on, Bluetooth permission, location on,
            // location permission.
            PermissionHelper.checkBluetoothEnabled(new PermissionHelper.Callback() {
                @Override
                public void onDenied(String message) {
                    if (callback != null) {
                        callback.onFailed(PI_Function_Bluetooth, message);
                    }
                }

                @Override
                public void onGranted() {
                    PermissionHelper.checkBluetoothPermission(activity, true, new PermissionHelper.Callback() {
                        @Override
                        public void onDenied(String message) {
                            if (callback != null) {
                                callback.onFailed(PI_HasPermission_Bluetooth, message);
                            }
                        }

                        @Override
                        public void onGranted() {
                            PermissionHelper.checkLocationEnabled(activity, new PermissionHelper.Callback() {
                                @Override
                                public void onDenied(String message) {
                                    if (callback != null) {
                                        callback.onFailed(PI_Function_Location, message);
                                    }
                                }

                                @Override
                                public void onGranted() {
                                    PermissionHelper.checkLocationPermission(activity, true, new PermissionHelper.Callback() {
                                        @Override
                                        public void onDenied(String message) {
                                            if (callback != null) {
                                                callback.onFailed(PI_HasPermission_Location, message);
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

    private boolean updateBluetoothFlags() {
        // Sets one bit for each address type in printerMap: SPP 1, BLE 2, DUAL 4, Wi-Fi 0x40. For
        // example, SPP and Wi-Fi printers give 0x41, two bits, so the shared selected flag turns
        // on.
        byte selectedBtFlag = 0;
        for (PrinterEntry printerEntry : printerMap.values()) {
            switch (printerEntry.info.mDeviceAddrType) {
                case Command.DEVICE_ADDRTYPE_BT_SPP:
                    selectedBtFlag = (byte) (selectedBtFlag | 1);
                    break;
                case Command.DEVICE_ADDRTYPE_BT_BLE:
                    selectedBtFlag = (byte) (selectedBtFlag | 2);
                    break;
                case Command.DEVICE_ADDRTYPE_BT_DUAL:
                    selectedBtFlag = (byte) (selectedBtFlag | 4);
                    break;
                case Command.DEVICE_ADDRTYPE_WIFI:
                    selectedBtFlag = (byte) (selectedBtFlag | 0x40);
                    break;
            }
        }
        boolean currStateIsSelected = BaseSignalItem.isSelected;
        // These flags are static on BaseSignalItem, so every signal item sees the same values.
        BaseSignalItem.isSelected = BitUtils.bitCount(selectedBtFlag) >= 2;
        boolean currStateIsEnabled = BaseSignalItem.isEnabled;
        BaseSignalItem.isEnabled = false;
        // The enabled flag turns on as soon as any listed printer has an RSSI whose fine level is
        // zero or more.
        for (PrinterEntry printerEntry : printerMap.values()) {
            if (PrinterInfoProvider.PrinterAddress.rssiToSignalLevelFine(getRssi(printerEntry.info.mDeviceName)) >= 0) {
                BaseSignalItem.isEnabled = true;
                break;
            }
        }
        // Returns true when either shared flag changed.
        if (currStateIsSelected != BaseSignalItem.isSelected || currStateIsEnabled != BaseSignalItem.isEnabled) {
            return true;
        }
        return false;
    }

    private Integer getRssi(String deviceName) {
        // Looks up by upper-cased name in the found-printer map; a name not found there gives
        // null.
        PrinterInfoProvider.PrinterAddress printerAddress = searchedPrinters.get(StringUtils.upperKey(deviceName));
        if (printerAddress == null) {
            return null;
        }
        return printerAddress.rssi;
    }

    private void rebuildPrinterItems() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        // A printer that is connecting or disconnected is not shown as current.
        switch (DzPrinterManager.getCurrPrinterState()) {
            case Connecting:
            case Disconnected:
                currPrinterInfo = null;
                break;
            default:
                currPrinterInfo = DzPrinterManager.getCurrPrinter();
                break;
        }
        printerMap.clear();
        ItemsBuilder builder = new ItemsBuilder();
        if (currPrinterInfo != null) {
            String upperKey = StringUtils.upperKey(currPrinterInfo.mDeviceName);
            printerMap.put(upperKey, new PrinterEntry(currPrinterInfo, PrinterType.Connected));
            // The current printer is dropped from the found list so it does not appear twice; a
            // later discovery event can add it back.
            searchedPrinters.remove(upperKey);
        }
        List<PrinterCommonItem> list = new LinkedList();

        List<PrinterInfoProvider.PrinterAddress> sortPrinters = sortPrinters(new ArrayList(searchedPrinters.values()));
        Iterator<PrinterInfoProvider.PrinterAddress> it = sortPrinters.iterator();

        while (it.hasNext()) {
            IDzPrinter.PrinterAddress printerAddress = it.next();
            // Each rebuild makes fresh printer records from the addresses, with the saved connect
            // time copied in when one exists.
            DzPrinterInfo printer = new DzPrinterInfo(printerAddress);

            String connectTime = findConnectTime(printerAddress.macAddress);
            if (!StringUtils.isEmpty(connectTime)) {
                printer.mConnectTime = connectTime;
            }
            String key = StringUtils.upperKey(printerAddress.shownName);

            // The item reads its RSSI live from searchedPrinters by device name, not from the copy
            // made here.
            list.add(new PrinterCommonItem(printer) {
                @Override
                public Integer getRssi(DzPrinterInfo dzPrinterInfo) {
                    return PrinterListFragment.this.getRssi(dzPrinterInfo.mDeviceName);
                }
            });
            printerMap.put(key, new PrinterEntry(printer, PrinterType.Searched));
        }
        if (currPrinterInfo != null) {
            builder.beginSection();

            // The connected printer gets its own section above the found printers.
            builder.addItem(new ConnectedPrinterItem(currPrinterInfo, isSelectable) {
                @Override
                public void onDisconnect() {
                    // Disconnecting rebuilds at once instead of waiting for the state event.
                    BluetoothPrinter.getInstance().disconnect();
                    rebuildPrinterItems();
                }

                @Override
                public void onMoreInfo(DzPrinterInfo dzPrinterInfo) {
                    if (onPrinterSelectListener != null) {
                        onPrinterSelectListener.onPrinterSelected(dzPrinterInfo);
                    }
                }
            }, ItemMode.Customize);
            builder.endSection();
        }
        // With no found printers, one placeholder explains the first failing condition; the checks
        // differ before and after Android 12.
        if (!DzArrays.isEmptyCollection(list)) {
            for (PrinterCommonItem menuItem : list) {
                builder.addItem(menuItem, ItemMode.Customize);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionHelper.hasPermissions(activity,
                    new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"})) {
                builder.add(new EmptyItem(DrawableIds.list_null,
                        ResourceUtils.getString(StringResources.DzCommon_privacy_not_nearby_device_permission_for_use_priter),
                        ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
            } else if (!PermissionHelper.hasPermissions(activity, new String[]{"android.permission.BLUETOOTH"})) {
                builder.add(new EmptyItem(DrawableIds.list_null,
                        ResourceUtils.getString(StringResources.DzCommon_privacy_not_bluetooth_permission_for_use_priter),
                        ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
            } else if (!BluetoothUtils.isAdapterEnabled()) {
                // The genuine-printer tip appears only when the adapter is off or when no printer
                // is connected.
                showVerifyTip();
                builder.add(new EmptyItem(DrawableIds.list_null,
                        ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_bluetooth_for_use_printer),
                        ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
            } else if (currPrinterInfo == null) {
                showVerifyTip();
                builder.add(new EmptyItem(DrawableIds.list_null,
                        ResourceUtils.getString(StringResources.DzCommon_printer_empty_no_printer),
                        ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
            }
        } else if (!BluetoothUtils.isAdapterEnabled()) {
            builder.add(new EmptyItem(DrawableIds.list_null,
                    ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_bluetooth_for_use_printer),
                    ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
        } else if (!PermissionHelper.hasPermissions(activity,
                new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})) {
            builder.add(new EmptyItem(DrawableIds.list_null,
                    ResourceUtils.getString(StringResources.DzCommon_privacy_not_bluetooth_permission_for_use_priter),
                    ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
        } else if (!LocationUtils.isLocationEnabled(activity)) {
            builder.add(new EmptyItem(DrawableIds.list_null,
                    ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_location_for_search_printer),
                    ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
        } else if (!PermissionHelper.hasPermissions(activity,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
            builder.add(new EmptyItem(DrawableIds.list_null,
                    ResourceUtils.getString(StringResources.DzCommon_privacy_not_location_permission_for_search_printer),
                    ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
        } else if (currPrinterInfo == null) {
            showVerifyTip();
            builder.add(new EmptyItem(DrawableIds.list_null,
                    ResourceUtils.getString(StringResources.DzCommon_printer_empty_no_printer),
                    ResourceUtils.getColor(ColorIds.MY_GRAY_COLOR)));
        }
        // The new item set replaces the adapter's content, and the list is then redrawn.
        m_currPrinterItems.setItems(builder);
        listView.refreshList();
        // Recomputes the shared signal-item flags from the printerMap just rebuilt.
        updateBluetoothFlags();
    }

}
