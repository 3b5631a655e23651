/*
 * Shows nearby printers, lets the user pick one to connect to, and keeps the list in step with the
 * printer manager's broadcasts. initView registers three handlers for current-printer changes,
 * discovery events and bond events. These handlers update discoveredPrinters and the connection
 * bookkeeping, and each change ends in updatePrinterList, which rebuilds the adapter from the
 * connected printer plus the discovered printers ordered by signal level. The discoveryOpeState
 * machine decides whether a scan runs automatically, manually or not at all, and checkEnvironment
 * gates scanning on permissions and radios through ShownViewHelper. Connecting arms a 10 s
 * timeout, and a dialog sends a model and serial number to a remote lookup.
 */
package com.syrovia.fragment;

import android.bluetooth.BluetoothAdapter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.syrovia.manager.DzPrinterManager.DzConnectCause;
import com.syrovia.menu.ItemPrinterConnect;
import com.syrovia.menu.ItemPrinterSearch;
import com.syrovia.net.RequestUtil;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.AddressType;
import com.syrovia.printer.IDzPrinter.GeneralProgress;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.IDzPrinter2.DiscoveriedPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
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
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The three handlers below are registered when the view is built and unregistered only in
 * onDestroy, so broadcasts keep reaching this fragment between onStop and onDestroy; all list
 * state lives in instance fields and is rebuilt by updatePrinterList.
 */
public class PrinterListFragment extends DzBaseFragment {

    protected ItemsAdapter mAdapter;
    private final OnConnectedPrinterItemClickListener onConnectedPrinterItemClickListener;
    private AutoScaleTextView operation;
    private AutoScaleTextView tipContent;
    private LinearLayout tabLayout;
    private ItemsAdapter itemsAdapter;
    private ImageView mBleSwitcherImageView;
    protected DzListView mListView;
    private final CmActivity mActivity;
    private final boolean enableShowPrinterDetails;
    private final boolean hasZuoBi;
    /**
     * Coalesces current-printer broadcasts: the first message in a quiet period posts one refresh
     * 100 ms later on the main handler, and further messages before it runs are dropped. The
     * refresh reads the printer state when it runs, not from the message, so a burst such as
     * Connecting then Connected yields one list rebuild that shows the final state.
     */
    private final Handler mCurrPrinterChangedHandler = ViewHandlers.createHandler(new Handler.Callback() {
        // True while a delayed refresh is pending; cleared at the end of that refresh so the next
        // broadcast can post another.
        boolean reachUpdate = false;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DzPrinterManager.WhatCurrPrinterStateChanged:
                    // A state change updates connection-state bookkeeping first and then
                    // deliberately falls through into the branch below, so every state change also
                    // schedules a list refresh.
                    onCurrPrinterStateChanged(PrinterState.fromCode(msg.arg1), PrinterState.fromCode(msg.arg2));
                    // 状态变化后继续刷新打印机列表
                case DzPrinterManager.WhatCurrPrinterChanged:
                case DzPrinterManager.WhatCurrPrinterParamChanged:
                    if (!reachUpdate) {
                        reachUpdate = true;
                        ViewHandlers.getMainHandler().postDelayed(() -> {
                            // A null current printer, or one still Connecting or Disconnected, is
                            // shown as no connected printer; every other state counts as
                            // connected.
                            if (DzPrinterManager.getCurrPrinter() == null) {
                                onPrinterDisconnected();
                            } else {
                                switch (DzPrinterManager.getCurrPrinterState()) {
                                    case Connecting:
                                    case Disconnected:
                                        onPrinterDisconnected();
                                        break;
                                    default:
                                        onPrinterConnected();
                                        break;
                                }
                            }
                            reachUpdate = false;

                        }, 100L);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private final OnPrinterConnectedCallback onPrinterConnectedCallback;

    /**
     * Activity, flags and both callbacks arrive through the constructor; either callback may be
     * null, because each use checks it first.
     */
    public PrinterListFragment(CmActivity mActivity, boolean enableShowPrinterDetails, boolean hasZuoBi, OnConnectedPrinterItemClickListener onConnectedPrinterItemClickListener, OnPrinterConnectedCallback onPrinterConnectedCallback) {
        this.mActivity = mActivity;
        this.enableShowPrinterDetails = enableShowPrinterDetails;
        this.hasZuoBi = hasZuoBi;
        this.onConnectedPrinterItemClickListener = onConnectedPrinterItemClickListener;
        this.onPrinterConnectedCallback = onPrinterConnectedCallback;
    }

    /**
     * Discovery events drive both the list contents and discoveryOpeState. Found and vanished
     * printers update discoveredPrinters by name key and rebuild the list; Success, Timeout and
     * Failed end an in-progress scan as non-manual without needContinue, which leaves the state at
     * Stop so no automatic restart follows.
     */
    private final Handler mOnDiscoveryHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Discovery start marks discovery as started; a later Timeout, Failed, Cancelled or
                // success message moves the state out of Start again.
                case DzPrinterManager.WhatDeviceDiscoveryStart:
                    setCurrDiscoveryState(DiscoveryOpeState_Start);
                    if (operation != null) {
                        // The button text follows the discovery state so that the next tap on it
                        // stops the search.
                        operation.setText(ResourceUtils.getString(R.string.dzp_printer_stop_discovery));
                    }
                    break;
                case DzPrinterManager.WhatDeviceDiscoveryDiscoveried:
                    onPrinterDiscovered((DiscoveriedPrinter) msg.obj);
                    break;
                case DzPrinterManager.WhatDeviceDiscoveryFailed:
                    // Only a GeneralProgress payload is handled; any other object under it is
                    // ignored. Cancelled passes needContinue=true so the state falls back to
                    // resetDiscoveryOpeState instead of Stop.
                    if (msg.obj instanceof GeneralProgress)
                        switch ((GeneralProgress) msg.obj) {
                            case Timeout:
                            case Failed:
                                onDiscoveryStopped(false);
                                break;
                            case Cancelled:
                                onDiscoveryStopped(false, true);
                                break;
                            default:
                                break;
                        }
                    break;
                case DzPrinterManager.WhatDeviceDiscoverySuccess:
                    onDiscoveryStopped(false);
                    break;
                case DzPrinterManager.WhatDeviceDiscoveryDisappeared:
                    onPrinterDisappeared(((DiscoveriedPrinter) msg.obj));
                    break;
                default:
                    break;
            }
            return true;
        }

    });
    /**
     * Bond changes start or cancel the same connect timeout that onOk arms, and an unbond also
     * closes the loading dialog.
     */
    private final Handler mOnBondHandler = ViewHandlers.createHandler(msg -> {
        switch (msg.what) {
            // Bonded arms the 10 s connect timeout; unbonded cancels it and closes the waiting
            // dialog.
            case DzPrinterManager.WhatDeviceBonded:
                setConnectTimeoutTaskTask();
                break;
            case DzPrinterManager.WhatDeviceUnbonded:
                cancelConnectTimeoutTask();
                dismissConnectWaitingDialog();
                break;
        }
        return true;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the list layout; initView wires every view and registers the broadcast
        // handlers, so the handlers are registered whenever a view is created.
        View view = inflater.inflate(R.layout.layout_printer_list_dialog, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Leaving the screen stops any scan as a manual stop, which also calls cancel on DzPrinter. If
     * the state is then Stop, both discoveryOpeState and resetDiscoveryOpeState return to Init and
     * the reset timer is cancelled, so a later checkEnvironment, for example when the screen comes
     * back, may start an automatic scan again.
     */
    @Override
    public void onStop() {
        super.onStop();
        onDiscoveryStopped(true);
        if (isDiscoveryOpeStop()) {
            resetTimeOutTimer.cancel();
            resetDiscoveryOpeState = DiscoveryOpeState_Init;
            discoveryOpeState = DiscoveryOpeState_Init;
        }
    }

    /**
     * Unregisters all three handlers, stops the reset timer and any running scan, then returns
     * both discovery states to Init. duringDiscovery is checked first so no stop is attempted when
     * nothing was scanning.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast();
        resetTimeOutTimer.cancel();
        if (duringDiscovery != 0) onDiscoveryStopped(true);
        resetDiscoveryOpeState = DiscoveryOpeState_Init;
        discoveryOpeState = DiscoveryOpeState_Init;
    }

    /**
     * Subscribes the three handlers to the manager's current-printer, discovery and bond channels;
     * unRegisterBroadcast removes the same three handler instances.
     */
    protected void registerBroadcast() {
        DzPrinterManager.piCurrChanged.registerReceiver(mCurrPrinterChangedHandler);
        DzPrinterManager.piOnDiscovery.registerReceiver(mOnDiscoveryHandler);
        DzPrinterManager.piOnBondState.registerReceiver(mOnBondHandler);
    }

    protected void unRegisterBroadcast() {
        DzPrinterManager.piCurrChanged.unregisterReceiver(mCurrPrinterChangedHandler);
        DzPrinterManager.piOnDiscovery.unregisterReceiver(mOnDiscoveryHandler);
        DzPrinterManager.piOnBondState.unregisterReceiver(mOnBondHandler);
    }

    /**
     * Registers the handlers before any view is touched. It then wires the list, the
     * connection-type switch, the tip text and the action button, builds the first list, and runs
     * the environment check that may start automatic discovery.
     */
    private void initView(View view) {
        registerBroadcast();

        tabLayout = view.findViewById(R.id.tabLayout);
        mListView = view.findViewById(R.id.lv_listview);
        // Only rows carrying an ItemPrinterSearch start a connection; their printer info is
        // captured now and onOk runs 50 ms later through the list view's message queue.
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            final ItemBase item = ItemBase.getData(itemView);
            if (item instanceof ItemPrinterSearch) {
                final DzPrinterInfo pInfo = ((ItemPrinterSearch) item).printerInfo;
                mListView.postDelayed(() -> onOk(pInfo), 50);
            }
        });

        itemsAdapter = new ItemsAdapter();
        mListView.setAdapter(itemsAdapter);

        LinearLayout switcherLayout = view.findViewById(R.id.listitem_switcher);
        // Toggling reverses the stored preference. With BLE preferred, 1 is saved and
        // supportPreferBluetoothBLE becomes false; otherwise 0 is saved and it becomes true. The
        // icon is redrawn only when the save succeeded, because only then does the flag change.
        switcherLayout.setOnClickListener(v -> {
            // 先断开当前连接，让 App 处于无打印机状态，然后再改变连接类型；
            DzPrinter.getInstance().disconnect();
            // 同步更新打印机列表的 UI；
            updatePrinterList();
            // 切换并保存蓝牙连接的偏好类型；
            if (setPrinterConnectType(DzPrinter.supportPreferBluetoothBLE ? 1 : 0)) {
                // 需要更新开关图标 UI 的显示状态；
                updateBleSwitcherImageView();
            }
        });
        mBleSwitcherImageView = switcherLayout.findViewById(R.id.img_switcher);
        updateBleSwitcherImageView();
        // The tip starts hidden; updatePrinterList hides it on every rebuild and
        // checkFangWeiRenZhengEnabled shows it again only in some empty-list cases. Tapping it
        // opens the model and serial dialog.
        tipContent = tabLayout.findViewById(R.id.view_tip_content);
        tipContent.setText(ResourceUtils.getString(R.string.dzp_printer_genuine_no_printer));
        tipContent.setVisibility(View.GONE);
        tipContent.setOnClickListener(v -> showFangWeiDialog());
        operation = tabLayout.findViewById(R.id.operation);
        // The action depends on the last result of checkEnvironment kept in mCurrType. With every
        // permission granted it toggles discovery; otherwise it opens the screen that can supply
        // what is missing and re-runs the check when that screen returns.
        operation.setOnClickListener(v -> {
            // 点击操作
            switch (mCurrType) {
                case ShownViewHelper.HasPermission:
                    // A scheduled automatic start (state Start) also counts as in progress here,
                    // so a tap then cancels it rather than starting a second scan.
                    if (isInDiscoveryOpeProgress()) {
                        onDiscoveryStopped(true);
                        String stopText = DzConfig.getString(R.string.DzCommon_printer_btn_search_again);
                        operation.setText(stopText);
                    } else {
                        onDiscoveryStarted(true);
                        String searchText = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                        operation.setText(searchText);
                    }
                    break;
                case ShownViewHelper.Permission_Bluetooth_Scan:
                case ShownViewHelper.Permission_Bluetooth:
                case ShownViewHelper.Permission_Location:
                    DzPermission.showApplicationDetailSettings(mActivity, (requestCode, resultCode, data) -> checkEnvironment());
                    break;
                case ShownViewHelper.Function_Bluetooth:
                    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    mActivity.startActivityWithCallback(enableBtIntent, (requestCode, resultCode, data) -> checkEnvironment());
                    break;
                case ShownViewHelper.Function_Location:
                    final Intent openLocationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mActivity.startActivityWithCallback(openLocationIntent, (requestCode, resultCode, data) -> checkEnvironment());
                    break;
                default:
                    break;
            }
        });
        updatePrinterList();
        // mHelper must exist before checkEnvironment, which calls it directly; it is created once
        // and reused if the view is built again.
        if (mHelper == null) mHelper = new ShownViewHelper();
        checkEnvironment();
    }

    /**
     * 根据当前状态来决定开关指示器的图标
     */
    private void updateBleSwitcherImageView() {
        // Called from initView and from the switcher listener; does nothing until the image view
        // has been found.
        if (mBleSwitcherImageView == null) {
            return;
        }
        if (DzPrinter.supportPreferBluetoothBLE) {
            mBleSwitcherImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_on));
        } else {
            mBleSwitcherImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_off));
        }
    }


    private AlertView mAlertView;

    /**
     * Builds a dialog with two text fields for model and serial number. On confirm it passes both,
     * with spaces removed, to checkPrinterGenuine. mAlertView holds this dialog so that later
     * steps can close it before showing their result.
     */
    private void showFangWeiDialog() {
        EditText edit = new EditText(mActivity);
        DzHelp.setEditText(edit, ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao), null, false);
        EditText edit1 = new EditText(mActivity);
        DzHelp.setEditText(edit1, ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno), null, false);

        mAlertView = new AlertView(ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_title),
                ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_message),
                ResourceUtils.getString(R.string.DzCommon_cancel),
                new String[]{
                        ResourceUtils.getString(R.string.DzCommon_confirm)
                },
                null, mActivity, AlertView.Style.Alert, (o, position) -> {
            // Position -1 is ignored; any other position hides the keyboard and submits both
            // fields.
            if (position != -1) {
                DzSoftInput.hide(edit1);
                String model = DzString.noSpace(edit.getText().toString());
                if (!DzString.isEmpty(model) && model.contains("——")) {
                    // 将中文破折号替换为 "-"
                    model = model.replace("——", "-");
                }
                String sno = DzString.noSpace(edit1.getText().toString());
                checkPrinterGenuine(model, sno);
            }
        });
        mAlertView.addExtView(edit);
        mAlertView.addExtView(edit1);

        showAlertView(mAlertView);
    }

    /**
     * Shows the dialog inside the fragment's root view when the fragment has a view, and falls
     * back to AlertView's own show otherwise.
     */
    private void showAlertView(AlertView pAlertView) {
        if (getView() != null) {
            pAlertView.show((ViewGroup) getView().getRootView());
        } else {
            pAlertView.show();
        }

    }

    /**
     * Both fields must be non-empty; otherwise a toast names the missing one and nothing else
     * happens. The checked name joins them with a hyphen, so model AB and serial 123 give AB-123.
     * The name is tried against the legacy prefix list first and then the supported prefix list. A
     * match in either sends the same request; no match replaces the input dialog with a
     * not-supported message.
     */
    private void checkPrinterGenuine(String model, String sno) {
        if (DzString.isEmpty(model)) {
            ToastUtils.show(ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao_null));
            return;
        }
        if (DzString.isEmpty(sno)) {
            ToastUtils.show(ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno_null));
            return;
        }

        String legacyPrinterPrefixNames = ResourceUtils.getString(R.string.DzPrinter_legacy_printer_names);
        String supportPrinterPrefixNames = ResourceUtils.getString(R.string.DzPrinter_support_printer_names);

        String printerNameCheck = model + "-" + sno;

        boolean isSupport = BluetoothUtils.matchesPrinterFilter(printerNameCheck, legacyPrinterPrefixNames);

        if (isSupport) {
            requestPrinterManuInfo(printerNameCheck);
        } else {
            isSupport = BluetoothUtils.matchesPrinterFilter(printerNameCheck, supportPrinterPrefixNames);

            if (isSupport) {
                requestPrinterManuInfo(printerNameCheck);
            } else {
                if (mAlertView.isShowing()) {
                    mAlertView.dismissImmediately();
                }
                mAlertView = new AlertView(null,
                        ResourceUtils.getString(R.string.dzp_printer_genuine_no_support_printer),
                        ResourceUtils.getString(R.string.str_close),
                        null,
                        null, mActivity, AlertView.Style.Alert, null);

                showAlertView(mAlertView);
            }
        }
    }

    private ShownViewHelper mHelper;
    private String mCurrType;

    /**
     * The outcome is delivered through the listener to onEnvPrepared, which stores it in mCurrType
     * and updates the action button.
     */
    private void checkEnvironment() {
        mHelper.check((type, msg) -> onEnvPrepared(type));
    }

    /**
     * Stores the check result and maps it to the action button text. When the result is not
     * HasPermission while a scan is Auto or Manual, the running scan is cancelled on DzPrinter
     * first.
     */
    private void onEnvPrepared(String type) {
        mCurrType = type;
        if (!DzString.equals(mCurrType, ShownViewHelper.HasPermission) && isDuringDiscovering())
            DzPrinter.getInstance().cancel(131072);
        String shownText;
        switch (mCurrType) {
            case ShownViewHelper.HasPermission:
                // On first entry discoveryOpeState is Init, so this sets it to Start and posts an
                // automatic scan in 50 ms; isInDiscoveryOpeProgress then returns true and the
                // button shows the stop text. After a finished scan the state is Stop, no scan is
                // posted and the search-again text is shown.
                checkAndStartAutoDiscoveryOpe(50);

                if (isInDiscoveryOpeProgress()) {
                    shownText = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                } else {
                    shownText = DzConfig.getString(R.string.DzCommon_printer_btn_search_again);
                }

                break;
            case ShownViewHelper.Permission_Bluetooth_Scan:
                shownText = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_scan_permission);
                break;
            case ShownViewHelper.Permission_Bluetooth:
                shownText = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_permission);
                break;
            case ShownViewHelper.Function_Bluetooth:
                shownText = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_function);
                break;
            case ShownViewHelper.Permission_Location:
                shownText = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_permission);
                break;
            case ShownViewHelper.Function_Location:
                shownText = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_function);
                break;
            default:
                shownText = "";
                break;

        }
        // An unknown type yields empty text and hides the tab layout together with its button. Any
        // known type shows the layout and rebuilds the list so that its empty-state row matches.
        if (!DzString.isEmpty(shownText)) {
            tabLayout.setVisibility(View.VISIBLE);
            operation.setText(shownText);
            updatePrinterList();
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The printer shown at the top of the list; null whenever the manager reports no printer or a
     * Connecting or Disconnected state.
     */
    private DzPrinterInfo connectedPrinter = null;
    /**
     * Every printer currently on screen, connected or searched, keyed by DzString.toKey of its
     * name. Each updatePrinterList clears and refills it, and updateShownType reads it.
     */
    private final Map<String, PrinterInfo> printerInfoDict = new HashMap<>();

    /**
     * Rebuilds the whole list from scratch. The connected printer comes first in its own group,
     * then the discovered printers ordered by signal level. When nothing was discovered, one
     * empty-state row names the first missing permission or radio. Every change to the connection
     * or to discoveredPrinters ends here, so those fields must be updated before the call.
     */
    private void updatePrinterList() {
        if (tipContent != null) {
            tipContent.setVisibility(View.GONE);
        }
        switch (DzPrinterManager.getCurrPrinterState()) {
            case Connecting:
            case Disconnected:
                connectedPrinter = null;
                break;
            default:
                connectedPrinter = DzPrinterManager.getCurrPrinter();
                break;
        }

        printerInfoDict.clear();
        ItemsBuilder builder = new ItemsBuilder();
        if (connectedPrinter != null) {
            final String key = DzString.toKey(connectedPrinter.mDeviceName);
            printerInfoDict.put(key, new PrinterInfo(connectedPrinter, PrinterType.Connected));
            // Dropping the connected printer's key from discoveredPrinters keeps it from appearing
            // twice; it stays out of the search rows until a later discovery event adds it back.
            discoveredPrinters.remove(key);
        }

        List<ItemBase> items = new LinkedList<>();
        // printerComparator sorts and filters the copy, so only printers with signal level 1, 2 or
        // 3 become rows.
        List<DiscoveriedPrinter> printerList = printerComparator(new ArrayList<>(discoveredPrinters.values()));
        for (DiscoveriedPrinter discoveriedPrinter : printerList) {
            DzPrinterInfo pInfo = new DzPrinterInfo(discoveriedPrinter);
            // Attaches the last connect time saved for the same MAC address; printers never
            // connected keep the value set by the DzPrinterInfo constructor.
            String connectTime = getConnectTime(discoveriedPrinter.macAddress);
            if (!DzString.isEmpty(connectTime)) {
                pInfo.mConnectTime = connectTime;
            }
            final String deviceName = DzString.toKey(discoveriedPrinter.shownName);
            // The row reads RSSI through getPrinterRSSI from discoveredPrinters at the time it
            // asks, not from a value copied here.
            items.add(new ItemPrinterSearch(pInfo) {
                @Override
                public Integer getPrinterRssi(DzPrinterInfo info) {
                    return (PrinterListFragment.this.getPrinterRSSI(info.mDeviceName));
                }
            });
            printerInfoDict.put(deviceName, new PrinterInfo(pInfo, PrinterType.Searched));
        }


        // 判断当前是否有连接的打印机
        if (connectedPrinter != null) {
            builder.beginNoDividerGroup();
            // 如果有，则添加当前连接的打印机item
            builder.addNoDivider(new ItemPrinterConnect(connectedPrinter, enableShowPrinterDetails) {
                @Override
                public void onDisconnect() {
                    DzPrinter.getInstance().disconnect();

                    updatePrinterList();
                }

                @Override
                public void onShownDetail(DzPrinterInfo pInfo) {
                    if (onConnectedPrinterItemClickListener != null) {
                        onConnectedPrinterItemClickListener.onPrinterDetailsClick(pInfo);
                    }
                }
            }, ItemMode.Customize);
            builder.endNoDividerGroup();
        }
        // When nothing was discovered, conditions are checked in a fixed order and the first one
        // that fails picks the single explanatory row.
        if (!DzArrays.isEmptyCollection(items)) {
            // 添加其它打印机扫描item
            for (ItemBase item : items) {
                builder.addNoDivider(item, ItemMode.Customize);
            }
        } else {
            // 检查相关配置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!DzPermission.hasPermissions(mActivity, new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"})) {
                    builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else {
                    if (!DzPermission.hasPermissions(mActivity, new String[]{"android.permission.BLUETOOTH"})) {
                        builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                    } else {
                        if (!BluetoothUtils.isAdapterEnabled()) {
                            checkFangWeiRenZhengEnabled();
                            builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                        } else {
                            // With a printer connected and nothing else found, no empty row is
                            // added, so the list holds only the connected printer.
                            if (connectedPrinter == null) {
                                checkFangWeiRenZhengEnabled();
                                builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                            }
                        }
                    }
                }
            } else {
                // Before Android 12 the checks also cover the location service and location
                // permissions, in this order: adapter on, Bluetooth permissions, location on,
                // location permissions, then no printer found. Only the last case offers the tip.
                if (!BluetoothUtils.isAdapterEnabled()) {
                    builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else {
                    if (!DzPermission.hasPermissions(mActivity, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})) {
                        builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                    } else {
                        if (!DzLocation.isOpen(mActivity)) {
                            builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                        } else {
                            if (!DzPermission.hasPermissions(mActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                                builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                            } else {
                                if (connectedPrinter == null) {
                                    checkFangWeiRenZhengEnabled();
                                    builder.add(new ItemListEmpty(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                                }
                            }
                        }
                    }
                }
            }
        }

        // The adapter gets the new items and the list is redrawn; updateShownType then recomputes
        // the shared address-type and RSSI flags for the same set of printers.
        itemsAdapter.setItemList(builder);
        mListView.notifyDataSetChanged();
        updateShownType();
    }

    /**
     * Shows the tip only when the string resource read here parses as true through
     * DzBoolean.valueOf. Otherwise the tip keeps the hidden state set at the start of
     * updatePrinterList.
     */
    private void checkFangWeiRenZhengEnabled() {
        if (DzBoolean.valueOf(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng))) {
            // 开启了防伪验证功能
            if (tipContent != null) {
                tipContent.setVisibility(View.VISIBLE);
            }
        }
    }

    // 更新是否显示地址类型及信号强度；
    private boolean updateShownType() {
        boolean changed = false;

        byte addressTypeFlags = 0;
        for (PrinterInfo pi : printerInfoDict.values()) {
            final byte addressType;
            switch (pi.mInfo.mDeviceAddrType) {
                case Command.DEVICE_ADDRTYPE_WIFI:
                    addressType = 0x40;
                    break;
                case Command.DEVICE_ADDRTYPE_BT_BLE:
                    addressType = 0x02;
                    break;
                case Command.DEVICE_ADDRTYPE_BT_SPP:
                    addressType = 0x01;
                    break;
                case Command.DEVICE_ADDRTYPE_BT_DUAL:
                    addressType = 0x04;
                    break;
                default:
                    // Printers with any other address type are skipped and add no bit.
                    continue;
            }
            addressTypeFlags |= addressType;
        }

        boolean showAddressType = ItemPrinterInfo.sShowAddressType;
        ItemPrinterInfo.sShowAddressType = DzByte.bitCount(addressTypeFlags) >= 2;
        if (showAddressType != ItemPrinterInfo.sShowAddressType) {
            changed = true;
        }

        boolean showPrinterRssi = ItemPrinterInfo.sShowPrinterRssi;
        ItemPrinterInfo.sShowPrinterRssi = false;
        for (PrinterInfo pi : printerInfoDict.values()) {
            // The RSSI comes from discoveredPrinters, and updatePrinterList has removed the
            // connected printer's key from that map, so its lookup gets null.
            Integer rssi = getPrinterRSSI(pi.mInfo.mDeviceName);
            int rssiLevel = IDzPrinter2.DiscoveriedPrinter.getShownRssiLevel(rssi);
            if (rssiLevel >= 0) {
                ItemPrinterInfo.sShowPrinterRssi = true;
                break;
            }
        }
        if (showPrinterRssi != ItemPrinterInfo.sShowPrinterRssi) {
            changed = true;
        }

        return changed;
    }

    /**
     * Starts a connection to a selected printer. Any running scan is stopped first as a manual
     * stop. The connect time is then stamped, the manager makes this the current printer with a
     * manual cause, and a loading dialog opens. It stays up until the connect timeout, a Connected
     * state or a Disconnected state closes it. A target that is not a DzPrinterInfo only stops
     * discovery.
     */
    public void onOk(Object target) {
        if (duringDiscovery != 0) onDiscoveryStopped(true);

        if (target instanceof DzPrinterInfo) {
            DzPrinterInfo selPrinter = (DzPrinterInfo) target;
            selPrinter.setConnectTimeToNow();
            DzPrinterManager.setCurrPrinter(selPrinter, DzConnectCause.Manual);
            LoadingHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(R.string.dzp_printer_state_connecting), false);
            // Connect type 20 always arms the timeout. Types 16 and 31 arm it only when already
            // bonded, or for 31 when BLE is preferred. In the other cases the timeout is armed by
            // the bonded message, so pairing time is not counted against the 10 s.
            if (selPrinter.mConnectType == Command.DEVICE_ADDRTYPE_BT_BLE) {
                setConnectTimeoutTaskTask();
            } else if (selPrinter.mConnectType == Command.DEVICE_ADDRTYPE_BT_SPP) {
                if (BluetoothUtils.getBondStateByAddress(selPrinter.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    setConnectTimeoutTaskTask();
                }
            } else if (selPrinter.mConnectType == Command.DEVICE_ADDRTYPE_BT_DUAL) {
                if (BluetoothUtils.getBondStateByAddress(selPrinter.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    setConnectTimeoutTaskTask();
                } else {
                    if (DzPrinter.connectPreferBluetoothBLE()) {
                        setConnectTimeoutTaskTask();
                    }
                }
            }
        }
    }

    /**
     * Delay in milliseconds of resetTimeOutTimer: an automatic scan cancelled within this time may
     * restart, one cancelled later may not.
     */
    private static final long ResetTimeoutDelayMillis = 1000;
    // 连接超时时的回调方法

    private final Runnable connectTimeOutRunnable = () -> {
        if (DzPrinterManager.getCurrPrinterState() != PrinterState.Connected
                && DzPrinterManager.getCurrPrinterState() != PrinterState.Connected2
        ) DzPrinter.getInstance().disconnect();

        dismissConnectWaitingDialog();
    };
    /**
     * All arming and cancelling goes through the two methods below, so the bond handler, onOk and
     * onCurrPrinterStateChanged act on this one timer.
     */
    private final DzTimer connectTimeOutTimer = new DzTimer(connectTimeOutRunnable);

    private void setConnectTimeoutTaskTask() {
        connectTimeOutTimer.start(10000);
    }

    private void cancelConnectTimeoutTask() {
        connectTimeOutTimer.cancel();
    }

    private void dismissConnectWaitingDialog() {
        LoadingHelper.getInstance().dismiss();
    }


    /**
     * The pending automatic start posted on mListView. It is kept so it can be removed when a
     * newer start is scheduled, or when discovery stops before it runs.
     */
    private Runnable discoveryRunnable = null;
    // 自动扫描开始超过 1 秒后被取消时，不再恢复自动扫描
    private final Runnable resetTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            resetDiscoveryOpeState = DiscoveryOpeState_Stop;
        }
    };
    private final DzTimer resetTimeOutTimer = new DzTimer(resetTimeOutRunnable);

    /**
     * Values of discoveryOpeState. Init allows an automatic scan. Start means a scan is scheduled
     * or the manager reported a start. Auto and Manual mean this fragment started a scan. Stop
     * blocks automatic scans until onStop or onDestroy resets the state to Init.
     */
    private static final int DiscoveryOpeState_Init = 0;
    private static final int DiscoveryOpeState_Auto = 1;
    private static final int DiscoveryOpeState_Manual = 2;
    private static final int DiscoveryOpeState_Start = 3;
    private static final int DiscoveryOpeState_Stop = 4;
    /**
     * discoveryOpeState holds the current state. resetDiscoveryOpeState is the state a scan
     * cancelled with needContinue returns to: Init during the first second of an automatic scan,
     * Stop after it.
     */
    private int discoveryOpeState = DiscoveryOpeState_Init;
    private int resetDiscoveryOpeState = DiscoveryOpeState_Init;

    /**
     * Schedules an automatic scan only when the state is Init. It marks the state Start at once,
     * so a second call before the scan begins does nothing, and it clears the reset timer and any
     * earlier pending start. A non-negative delay posts the start on mListView, and the posted
     * code runs only if the state is still Start, so a stop in between cancels it. A negative
     * delay starts at once.
     */
    private void checkAndStartAutoDiscoveryOpe(long delayMillis) {
        if (!needAutoDiscoveryOpe()) {
            return;
        }
        discoveryOpeState = DiscoveryOpeState_Start;
        resetTimeOutTimer.cancel();
        resetDiscoveryOpeState = DiscoveryOpeState_Init;
        if (discoveryRunnable != null && mListView != null) {
            mListView.removeCallbacks(discoveryRunnable);
        }
        discoveryRunnable = null;

        if (delayMillis >= 0) {
            discoveryRunnable = () -> {
                if (discoveryOpeState == DiscoveryOpeState_Start) {
                    onDiscoveryStarted(false);
                }
            };
            if (mListView != null) mListView.postDelayed(discoveryRunnable, delayMillis);

        } else {
            onDiscoveryStarted(false);
        }
    }

    /**
     * Closes the loading dialog and cancels the connect timeout once the printer ends up
     * Connected, Connected2 or Disconnected. The connected callback fires only on a direct change
     * from Connecting to Connected or Connected2, so a printer that was already connected does not
     * notify again.
     */
    private void onCurrPrinterStateChanged(PrinterState oldState, PrinterState newState) {
        if (oldState == null || newState == null) return;

        switch (newState) {
            case Connected:
            case Connected2:
                cancelConnectTimeoutTask();
                dismissConnectWaitingDialog();
                if (oldState == PrinterState.Connecting) {
                    if (onPrinterConnectedCallback != null) {
                        onPrinterConnectedCallback.onConnected();
                    }
                }
                break;
            case Disconnected:
                cancelConnectTimeoutTask();
                dismissConnectWaitingDialog();
                break;
            default:
                break;
        }
        // Connecting to Connected or Disconnected, and Disconnected to Connected, ask for an
        // automatic scan 100 ms later. checkAndStartAutoDiscoveryOpe ignores the request unless
        // the state is Init, so nothing starts after a manual or finished scan.
        switch (oldState) {
            case Connecting:
                switch (newState) {
                    case Connected:
                        checkAndStartAutoDiscoveryOpe(100);
                        break;
                    case Disconnected:
                        checkAndStartAutoDiscoveryOpe(100);
                        break;
                }
                break;
            case Disconnected:
                if (newState == PrinterState.Connected) {
                    checkAndStartAutoDiscoveryOpe(100);
                }
                break;
            default:
                break;
        }
    }

    private void onPrinterConnected() {
        updatePrinterList();
    }

    private void onPrinterDisconnected() {
        updatePrinterList();
    }

    /**
     * Starts a scan for both address types unless a scan is already Auto or Manual.
     * duringDiscovery and discoveryOpeState record whether it is automatic or manual. Old results
     * are cleared and the list is rebuilt, so stale printers vanish before the first result
     * arrives. Only manual starts show a toast.
     */
    private void onDiscoveryStarted(boolean manual) {
        if (isDuringDiscovering()) return;
        duringDiscovery = (manual ? DISCOVERY_TYPE_MANUAL : DISCOVERY_TYPE_AUTO);
        discoveryOpeState = (manual ? DiscoveryOpeState_Manual : DiscoveryOpeState_Auto);

        if (manual) {
            ToastUtils.show(R.string.dzp_toast_discovery_started);
        }
        discoveredPrinters.clear();
        updatePrinterList();
        DzPrinter.getInstance().startDeviceDiscovery(AddressType.DUAL);
        // Automatic scans restart the one-second window: the reset state goes back to Init and the
        // timer starts, after which the reset state becomes Stop.
        if (!manual) {
            resetDiscoveryOpeState = DiscoveryOpeState_Init;
            resetTimeOutTimer.start(ResetTimeoutDelayMillis);
        }
    }

    private void onDiscoveryStopped(boolean isManualOp) {
        onDiscoveryStopped(isManualOp, false);
    }

    /**
     * Ends a scan that is in progress, including one only scheduled, and does nothing otherwise. A
     * manual stop also calls cancel on DzPrinter; an automatic end only updates local state. With
     * needContinue the state falls back to resetDiscoveryOpeState. An automatic scan cancelled 0.5
     * s after start has reset state Init, so the final checkEnvironment schedules a new scan in 50
     * ms. Cancelled after 1.5 s, the reset state is Stop and no scan follows.
     */
    private void onDiscoveryStopped(boolean isManualOp, boolean needContinue) {
        if (!isInDiscoveryOpeProgress()) return;
        if (discoveryRunnable != null && mListView != null) {
            mListView.removeCallbacks(discoveryRunnable);
        }
        discoveryRunnable = null;

        if (isManualOp) {
            DzPrinter.getInstance().cancel(131072);
        }
        duringDiscovery = DISCOVERY_TYPE_STOPPED;
        if (needContinue) {
            discoveryOpeState = resetDiscoveryOpeState;
        } else {
            discoveryOpeState = DiscoveryOpeState_Stop;
        }
        // Once the state is Stop, the reset state is pinned to Stop and its timer cancelled, so a
        // later cancellation cannot bring back Init.
        if (discoveryOpeState == DiscoveryOpeState_Stop) {
            resetTimeOutTimer.cancel();
            resetDiscoveryOpeState = DiscoveryOpeState_Stop;
        }
        checkEnvironment();
    }

    /**
     * Removes a printer the manager reports as gone, matched by DzString.toKey of its shown name,
     * and rebuilds the list only when that printer was listed. The loop runs over a copy, so
     * removing entries from discoveredPrinters inside it does not disturb the iteration.
     */
    private void onPrinterDisappeared(DiscoveriedPrinter discoveriedPrinter) {
        if (discoveriedPrinter == null) return;
        // This lookup uses DzString.toKey of the shownName, the same key the entries are stored
        // under.
        if (discoveredPrinters.containsKey(DzString.toKey(discoveriedPrinter.shownName))) {
            Map<String, DiscoveriedPrinter> _tempDiscoveredPrinters = new HashMap<>(discoveredPrinters);
            for (Map.Entry<String, DiscoveriedPrinter> next : _tempDiscoveredPrinters.entrySet()) {
                Map.Entry<String, DiscoveriedPrinter> entry = next;
                final String key = entry.getKey();
                if (DzString.equals(key, DzString.toKey(discoveriedPrinter.shownName))) {
                    printerInfoDict.remove(key);
                    discoveredPrinters.remove(key);
                    break;
                }
            }
            updatePrinterList();
        }
    }

    /**
     * Adds or replaces a discovered printer under the key of its shown name. Wi-Fi results are
     * kept as reported. Bluetooth results get an address type chosen from the name by
     * BluetoothUtils.getPrinterType, and names it does not recognise are dropped without a
     * rebuild.
     */
    private void onPrinterDiscovered(DiscoveriedPrinter discoveriedPrinter) {
        if (discoveriedPrinter == null) return;
        final String key = DzString.toKey(discoveriedPrinter.shownName);
        DiscoveriedPrinter printer;
        if (discoveriedPrinter.addressType == AddressType.WiFi) {
            printer = discoveriedPrinter;
        } else {
            switch (BluetoothUtils.getPrinterType(discoveriedPrinter.shownName)) {
                case BLE:
                    printer = new DiscoveriedPrinter(discoveriedPrinter, AddressType.BLE);
                    break;
                case SPP:
                case LSPP:
                    printer = new DiscoveriedPrinter(discoveriedPrinter, AddressType.SPP);
                    break;
                case Dual:
                    printer = new DiscoveriedPrinter(discoveriedPrinter, AddressType.DUAL);
                    break;
                default:
                    return;
            }
        }
        // A stored entry whose discoveriedType is not BLE, followed by a new result whose
        // discoveriedType is BLE, is kept: it is rebuilt from the stored entry and the new RSSI,
        // or the stored RSSI when the new one is null. For example, an SPP-found entry followed by
        // a BLE report at -60 is rebuilt from the SPP entry with -60.
        if (discoveredPrinters.containsKey(key)) {
            DiscoveriedPrinter oldPrinter = discoveredPrinters.get(key);
            if (printer.discoveriedType == IDzPrinter.AddressType.BLE && oldPrinter != null && oldPrinter.discoveriedType != IDzPrinter.AddressType.BLE) {
                Integer rssi = discoveriedPrinter.rssi;
                if (rssi == null) rssi = getPrinterRSSI(printer.shownName);
                printer = new DiscoveriedPrinter(oldPrinter, rssi);
            }
        }
        discoveredPrinters.put(key, printer);

        updatePrinterList();
    }

    // 扫描到的打印机列表  key : name , value:DiscoveriedPrinter
    private final Map<String, DiscoveriedPrinter> discoveredPrinters = new HashMap<>();

    /**
     * 0 when no scan runs or after a stop, 1 for automatic and 2 for manual; onOk and onDestroy
     * stop discovery only when it is non-zero.
     */
    private int duringDiscovery = DISCOVERY_TYPE_NONE;

    // 根据 mac 地址获取连接时间；
    private String getConnectTime(String macAddress) {
        if (DzString.isEmpty(macAddress)) return null;

        List<DzPrinterInfo> s = DzPrinterInfo.getAllPrinterInfos();
        if (s != null) {
            for (DzPrinterInfo pi : s) {
                if (pi == null) {
                    continue;
                }
                if (DzString.equals(macAddress, pi.mDeviceAddress)) {
                    return pi.mConnectTime;
                }
            }
        }
        return null;
    }

    /**
     * Null when the name has no entry in discoveredPrinters, or when that entry has no RSSI.
     */
    private Integer getPrinterRSSI(String deviceName) {
        DiscoveriedPrinter discoveriedPrinter = discoveredPrinters.get(DzString.toKey(deviceName));
        return (discoveriedPrinter == null ? null : discoveriedPrinter.rssi);
    }

    private void setCurrDiscoveryState(int state) {
        discoveryOpeState = state;
    }

    /**
     * Counts only Auto and Manual. A scan that is merely scheduled, or whose start the manager
     * reported (Start), is not counted here, unlike in isInDiscoveryOpeProgress.
     */
    private boolean isDuringDiscovering() {
        return discoveryOpeState == DiscoveryOpeState_Auto || discoveryOpeState == DiscoveryOpeState_Manual;
    }

    private boolean isInDiscoveryOpeProgress() {
        return discoveryOpeState == DiscoveryOpeState_Auto || discoveryOpeState == DiscoveryOpeState_Manual || discoveryOpeState == DiscoveryOpeState_Start;

    }

    /**
     * True only for Stop among the defined states, since every other one is listed in the negated
     * test.
     */
    private boolean isDiscoveryOpeStop() {
        return !(discoveryOpeState == DiscoveryOpeState_Init || discoveryOpeState == DiscoveryOpeState_Auto || discoveryOpeState == DiscoveryOpeState_Manual || discoveryOpeState == DiscoveryOpeState_Start);
    }

    private boolean needAutoDiscoveryOpe() {
        return discoveryOpeState == DiscoveryOpeState_Init;
    }

    /**
     * Orders by shown name ignoring case, then by MAC address ignoring case when the names tie.
     */
    private final Comparator<DiscoveriedPrinter> printerComparator = (p0, p1) -> {
        int result = DzString.compareToIgnoreCase(p0.shownName, p1.shownName);
        if (result == 0) {
            return DzString.compareToIgnoreCase(p0.macAddress, p1.macAddress);
        }
        return result;
    };

    /**
     * Groups printers by getRssiLevel and returns level 3, then 2, then 1, each sorted with the
     * comparator above. Printers with any other level, including a null level, are left out. For
     * example, levels A:1, B:3, C:3, D:0 give B and C ordered by name, then A; D is not returned.
     */
    private List<DiscoveriedPrinter> printerComparator(List<DiscoveriedPrinter> discoveriedPrinters) {
        List<DiscoveriedPrinter> temp = new LinkedList<>();
        if (DzArrays.isEmptyCollection(discoveriedPrinters)) return temp;
        Map<Integer, List<DiscoveriedPrinter>> printerMap = new HashMap<>();
        for (DiscoveriedPrinter printer : discoveriedPrinters) {
            Integer rssiLevel = printer.getRssiLevel();
            // The if (DzArrays.isEmptyCollection(tempList)) branch makes a new list that is not put back
            // into the map.
            if (printerMap.containsKey(rssiLevel)) {
                List<DiscoveriedPrinter> tempList = printerMap.get(rssiLevel);
                if (DzArrays.isEmptyCollection(tempList)) tempList = new ArrayList<>();
                tempList.add(printer);
            } else {
                List<DiscoveriedPrinter> list = new ArrayList<>();
                list.add(printer);
                printerMap.put(rssiLevel, list);
            }
        }
        if (printerMap.containsKey(3)) {
            List<DiscoveriedPrinter> list = printerMap.get(3);
            if (list != null) {
                list.sort(printerComparator);
                temp.addAll(list);
            }
        }
        if (printerMap.containsKey(2)) {
            List<DiscoveriedPrinter> list = printerMap.get(2);
            if (list != null) {
                list.sort(printerComparator);
                temp.addAll(list);
            }
        }
        if (printerMap.containsKey(1)) {
            List<DiscoveriedPrinter> list = printerMap.get(1);
            if (list != null) {
                list.sort(printerComparator);
                temp.addAll(list);
            }
        }
        return temp;
    }

    /**
     * Values of duringDiscovery. STOPPED equals NONE, so a stopped scan looks the same as no scan
     * at all.
     */
    private static final int DISCOVERY_TYPE_NONE = 0;
    private static final int DISCOVERY_TYPE_AUTO = 1;
    private static final int DISCOVERY_TYPE_MANUAL = 2;
    private static final int DISCOVERY_TYPE_STOPPED = DISCOVERY_TYPE_NONE;

    /**
     * Queries a remote service with the name that checkPrinterGenuine builds as model-serial, sent
     * as the sno parameter of a GET request that always goes to the network. Each call creates a
     * new request queue of size 1. Only a 200 response whose JSON has a statusCode key shows a
     * result: a resultInfo that maps to DzPrinterManuInfo shows the genuine message, and a missing
     * one shows the wrong-printer message. Other responses show nothing, a failure only closes the
     * input dialog, and exceptions are printed.
     */
    private void requestPrinterManuInfo(String sno) {
        final Map<String, String> params = new HashMap<>();
        params.put("sno", sno);
        try {
            Request<String> request = NoHttp.createStringRequest("https://printer-info.example:3643/api/pinfo", RequestMethod.GET);
            RequestUtil.unifyRequestParams(request, true);
            if (params.size() > 0) {
                request.add(params);
            }

            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            Request finalRequest = request;
            RequestQueue requestQueue = NoHttp.newRequestQueue(1);
            requestQueue.add(1, finalRequest, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (response != null && response.responseCode() == 200) {
                        try {
                            JSONObject rootObj = JSON.parseObject(response.get());
                            if (rootObj != null) {
                                if (rootObj.containsKey("statusCode")) {
                                    DzPrinterManuInfo dzPrinterManuInfo = rootObj.getObject("resultInfo", DzPrinterManuInfo.class);
                                    // The input dialog, if still open, is closed before the result
                                    // dialog replaces it in mAlertView.
                                    if (mAlertView != null && mAlertView.isShowing()) {
                                        mAlertView.dismissImmediately();
                                    }
                                    if (dzPrinterManuInfo == null) {
                                        mAlertView = new AlertView(null,
                                                ResourceUtils.getString(R.string.dzp_printer_genuine_wrong_printer),
                                                ResourceUtils.getString(R.string.str_close),
                                                null,
                                                null, mActivity, AlertView.Style.Alert, null);

                                        showAlertView(mAlertView);
                                    } else {
                                        mAlertView = new AlertView(null,
                                                ResourceUtils.getString(R.string.dzp_printer_genuine_right_printer),
                                                ResourceUtils.getString(R.string.str_close),
                                                null,
                                                null, mActivity, AlertView.Style.Alert, null);

                                        showAlertView(mAlertView);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (mAlertView != null && mAlertView.isShowing()) {
                        mAlertView.dismissImmediately();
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

    // 保存蓝牙连接方式开关的偏好类型；
    private boolean setPrinterConnectType(int connectType) {
        final String ConfigFileName = "BluetoothType";
        final String BluetoothTypeCfgFile = "BluetoothConnectType.bin";
        final String BluetoothTypeCfgPath = DzFile.getSafePath(Objects.requireNonNull(mActivity.getExternalFilesDir(ResourceUtils.getString(R.string.DzCommon_app_path))).getAbsolutePath()) + ConfigFileName;
        // 确保存放路径下存在 ConfigFileName 文件夹；
        boolean ensureDirExist = DzFile.ensureDirExist(BluetoothTypeCfgPath);
        // 将当前选择的蓝牙类型保存到该文件夹下的 BluetoothTypeCfgFile 文件中；
        boolean saveResult = ensureDirExist && DzFile.saveString(DzFile.getSafePath(BluetoothTypeCfgPath) + BluetoothTypeCfgFile, String.valueOf(connectType));
        if (saveResult) {
            // 同步更新蓝牙连接的偏好类型；
            DzPrinter.supportPreferBluetoothBLE = (connectType == 0);
        }
        return saveResult;
    }

    @Override
    public void refreshContentWidthLanguage() {

    }


    /**
     * 检查权限和功能，通过回调返回当前缺失的权限或功能类型；
     * 全部满足时返回 HasPermission；
     */
    public class ShownViewHelper {
        /**
         * These strings are the type codes passed to OnShownTypeListener and stored in mCurrType;
         * the switches in initView and onEnvPrepared compare against them.
         */
        private static final String HasPermission = "HasPermission";

        private static final String Permission_Bluetooth_Scan = "Permission_Bluetooth_Scan";

        private static final String Permission_Bluetooth = "Permission_Bluetooth";
        private static final String Function_Bluetooth = "Function_Bluetooth";

        private static final String Permission_Location = "Permission_Location";
        private static final String Function_Location = "Function_Location";

        /**
         * Turns the chained checks into a single listener call: HasPermission with a null message
         * on success, or the failing type with its tips.
         */
        void check(OnShownTypeListener l) {

            checkPermissionAndFunction(new OnCheckPermissionsAndFunctionsCallback() {
                @Override
                public void onSuccess() {
                    if (l != null) {
                        l.onResult(HasPermission, null);
                    }
                }

                @Override
                public void onFailed(String type, String msg) {
                    if (l != null) {
                        l.onResult(type, msg);
                    }
                }
            });

        }

        // 开始检测权限
        void checkPermissionAndFunction(OnCheckPermissionsAndFunctionsCallback l) {
            // From Android 12 each check runs only after the previous one succeeded: scan
            // permission, Bluetooth permission, Bluetooth function, then location function. No
            // location permission check is made here. The first failure reports its type and ends
            // the chain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 判断搜索需要的权限
                DzPermissionUtils.checkBluetoothPermissionToBTPrinterToAndroid12ToScan(mActivity, false, new DzPermissionUtils.OnCheckPermissionCallback() {
                    @Override
                    public void onSuccess() {
                        // 判断通用的权限
                        DzPermissionUtils.checkBluetoothPermissionToBTPrinter(mActivity, false, new DzPermissionUtils.OnCheckPermissionCallback() {
                            @Override
                            public void onSuccess() {
                                // 判断蓝牙功能
                                DzPermissionUtils.checkBluetoothFunctionToBTPrinter(new DzPermissionUtils.OnCheckPermissionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // 判断定位功能
                                        DzPermissionUtils.checkLocationFunctionToBTPrinter(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                                            @Override
                                            public void onSuccess() {
                                                l.onSuccess();
                                            }

                                            @Override
                                            public void onFailed(String tips) {
                                                if (l != null) {
                                                    l.onFailed(Function_Location, tips);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(String tips) {
                                        if (l != null) {
                                            l.onFailed(Function_Bluetooth, tips);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String tips) {
                                if (l != null) {
                                    l.onFailed(Permission_Bluetooth, tips);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String tips) {
                        if (l != null) {
                            l.onFailed(Permission_Bluetooth_Scan, tips);
                        }
                    }
                });
            } else {
                // Before Android 12 the order is Bluetooth function, Bluetooth permission,
                // location function, then location permission, again stopping at the first
                // failure.
                DzPermissionUtils.checkBluetoothFunctionToBTPrinter(new DzPermissionUtils.OnCheckPermissionCallback() {
                    @Override
                    public void onSuccess() {
                        DzPermissionUtils.checkBluetoothPermissionToBTPrinter(mActivity, false, new DzPermissionUtils.OnCheckPermissionCallback() {
                            @Override
                            public void onSuccess() {
                                DzPermissionUtils.checkLocationFunctionToBTPrinter(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        DzPermissionUtils.checkLocationPermissionToBTPrinter(mActivity, false, new DzPermissionUtils.OnCheckPermissionCallback() {
                                            @Override
                                            public void onSuccess() {
                                                if (l != null) {
                                                    l.onSuccess();
                                                }
                                            }

                                            @Override
                                            public void onFailed(String tips) {
                                                if (l != null) {
                                                    l.onFailed(Permission_Location, tips);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(String tips) {
                                        if (l != null) {
                                            l.onFailed(Function_Location, tips);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String tips) {
                                if (l != null) {
                                    l.onFailed(Permission_Bluetooth, tips);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String tips) {
                        if (l != null) {
                            l.onFailed(Function_Bluetooth, tips);
                        }
                    }
                });
            }
        }
    }

    /**
     * Called when the connected printer row asks to show details.
     */
    public interface OnConnectedPrinterItemClickListener {
        void onPrinterDetailsClick(DzPrinterInfo pi);
    }

    /**
     * Called after a connection attempt moves from Connecting to Connected or Connected2.
     */
    public interface OnPrinterConnectedCallback {
        void onConnected();
    }

    /**
     * Receives a ShownViewHelper type code and the tips text of the failed check, or a null
     * message on success.
     */
    public interface OnShownTypeListener {
        void onResult(String type, String msg);
    }

    /**
     * Only Connected and Searched are assigned here, to the printerInfoDict entries built in
     * updatePrinterList.
     */
    enum PrinterType {Connected, History, Bonded, Searched}

    /**
     * Pairs a printer's info with how it came to be listed; updateShownType reads mInfo for the
     * address type and device name.
     */
    static class PrinterInfo {
        final DzPrinterInfo mInfo;
        final PrinterType mType;

        PrinterInfo(DzPrinterInfo info, PrinterType type) {
            mInfo = info;
            mType = type;
        }
    }

    /*
     * 打印机信息显示列表中的打印机项
     */
    protected class ItemPrinterInfo extends com.syrovia.menu.ItemPrinterInfo {
        ItemPrinterInfo(DzPrinterInfo printer, boolean hasDetail) {
            super(printer, hasDetail);
        }

        @Override
        protected Integer getPrinterRssi() {
            return (getPrinterRSSI(printerInfo.mDeviceName));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Result sink for the chained checks in ShownViewHelper; each check calls at most one of these
     * methods.
     */
    public interface OnCheckPermissionsAndFunctionsCallback {
        void onFailed(String type, String msg);

        void onSuccess();
    }
}
