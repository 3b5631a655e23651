/*
 * Lists Bluetooth printers found during discovery so that one can be connected for a speed test.
 * Discovery messages arrive on a handler registered in initViews and removed in onDestroy. Each
 * found or lost address updates a map keyed by shown name. filterPrinters narrows that map by the
 * search prefix and sorts it, and refreshList turns the result into menu items. Tapping an item
 * connects to that printer, and once a printer reports ready the send-data screen opens once per
 * visit, guarded by the navigated flag.
 */
package com.syrovia.weidacore.main;

import app.printer.item.PrinterCommonItem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidacore.base.MyActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

/**
 * 测试连接界面
 */
public class BLESpeedTestPrinterListActivity extends MyActivity {

    private EditText searchEdit;
    private String filterText;

    private DzListView printerListView;
    private MenuAdapter itemsAdapter;

    /**
     * Keyed by shownName, so printers that share a name collapse into one entry and the first
     * address seen for a name is kept.
     */
    private Map discoveredPrinters = new HashMap<String, PrinterInfoProvider.PrinterAddress>();
    /**
     * Sorted, filtered view of discoveredPrinters that refreshList renders; null until the first
     * printer arrives.
     */
    private List filteredPrinters;

    /**
     * Set once the send-data screen is opened so that repeated ready reports do not open it again;
     * cleared in onCreate and onResume.
     */
    private boolean navigated;

    private void initViews() {
        registerDiscoveryListener();

        printerListView = (DzListView) findViewById(ViewIds.ble_printer_listview);
        // Only items whose data is a PrinterCommonItem are handled here. Their printer info
        // becomes the result after a 50 ms delay.
        printerListView.setOnItemClickListener((adapterView, view, i, l) -> {
            Object data = ItemBase.getData(view);
            if (data instanceof PrinterCommonItem) {
                DzPrinterInfo printerInfo = ((PrinterCommonItem) data).printerInfo;
                printerListView.postDelayed(()-> {
                    setResultData(printerInfo);
                }, 50);
            }
        });
        printerListView.setAdapter(itemsAdapter = new MenuAdapter());


        searchEdit = findViewById(ViewIds.et_printer);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters and redraws the list.
                filterText = s.toString();
                filterPrinters();
                refreshList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initTitle() {
        setTitleText("蓝牙BLE测速");
    }

    public static void launch(Context context, DzActivity.ActivityCallback callback) {
        DzActivity.launchActivity(BLESpeedTestPrinterListActivity.class, context, callback);
    }

    /**
     * Passes discovery events from DzPrinterManager to the found and lost handlers. Every message
     * is reported as handled, including other what codes.
     */
    private final Handler discoveryHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DzPrinterManager.WhatDeviceDiscoveryDiscoveried:
                    onPrinterFound((PrinterInfoProvider.PrinterAddress) msg.obj);
                    break;

                case DzPrinterManager.WhatDeviceDiscoveryDisappeared:
                    onPrinterLost((PrinterInfoProvider.PrinterAddress) msg.obj);
                    break;
            }
            return true;
        }
    });
    private void startDiscovery() {
        BluetoothPrinter.getInstance().startDiscovery(IDzPrinter.AddressType.DUAL);
    }

    private void stopDiscovery() {
        // Mask 131072 cancels the discovery.
        BluetoothPrinter.getInstance().cancel(131072);
    }

    /**
     * Drops a printer by shown name. A name that is not in the map causes no refresh.
     */
    private void onPrinterLost(PrinterInfoProvider.PrinterAddress address) {
        if (address == null || StringUtils.isEmpty(address.shownName)) {
            return;
        }
        if (discoveredPrinters.containsKey(address.shownName)) {
            discoveredPrinters.remove(address.shownName);
            filterPrinters();

            refreshList();
        }
    }

    /**
     * Ignores nameless addresses and names already present, so only a new name triggers filtering
     * and a redraw.
     */
    private void onPrinterFound(PrinterInfoProvider.PrinterAddress address) {
        if (address == null || StringUtils.isEmpty(address.shownName)) {
            return;
        }
        if (!discoveredPrinters.containsKey(address.shownName)) {
            discoveredPrinters.put(address.shownName, address);
            filterPrinters();

            refreshList();
        }
    }

    protected void registerDiscoveryListener() {
        DzPrinterManager.piOnDiscovery.addHandler(discoveryHandler);
    }

    protected void unregisterDiscoveryListener() {
        DzPrinterManager.piOnDiscovery.removeHandler(discoveryHandler);
    }

    /**
     * Rebuilds all menu items from filteredPrinters, one group per printer. Each item's click
     * looks the address up again in discoveredPrinters by name and connects to it.
     */
    private void refreshList() {
        if (filteredPrinters == null) {
            return;
        }

        ItemsBuilder ib = new ItemsBuilder();
        for (PrinterInfoProvider.PrinterAddress printer : (List<PrinterInfoProvider.PrinterAddress>) filteredPrinters) {
            ib.beginGroup();
            ib.add(new ValueItem(printer.shownName, null, true) {
                @Override
                public void onClick(View view) {
                    IDzPrinter.PrinterHelper.getPrinter().connect((IDzPrinter.PrinterAddress) discoveredPrinters.get(printer.shownName));
                }
            });

            ib.endGroup();
        }
        itemsAdapter.setItems(ib);

        printerListView.refreshList();
    }

    /**
     * Orders case-insensitively by shown name, then by MAC address when names match. For example,
     * "abc" and "ABC" compare equal on name and are then ordered by MAC.
     */
    private final Comparator printerComparator = (Comparator<PrinterInfoProvider.PrinterAddress>) (printer1, printer2) -> {
        int result = StringUtils.compareNullableIgnoreCase(printer1.shownName, printer2.shownName);
        return result == 0 ? StringUtils.compareNullableIgnoreCase(printer1.macAddress, printer2.macAddress) : result;
    };

    /**
     * Rebuilds filteredPrinters from the map and then sorts it. It keeps every printer when the
     * filter is empty, or else only those whose name starts with the filter, ignoring case. With
     * an empty map it returns null and does not rebuild filteredPrinters.
     */
    private List filterPrinters() {
        if (discoveredPrinters.isEmpty()) {
            return null;
        }

        filteredPrinters = new ArrayList();
        List printerList = new ArrayList(discoveredPrinters.values());
        if (StringUtils.isEmpty(filterText)) {
            filteredPrinters.addAll(printerList);
        } else {
            filteredPrinters = new ArrayList();
            for (Object printerObj : printerList) {
                PrinterInfoProvider.PrinterAddress printer = (PrinterInfoProvider.PrinterAddress) printerObj;
                if (StringUtils.startsWithIgnoreCase(printer.shownName, filterText)) {
                    filteredPrinters.add(printer);
                }
            }
        }
        filteredPrinters.sort(printerComparator);

        return filteredPrinters;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_ble_speed_printer_list);

        navigated = false;
        IDzPrinter.PrinterHelper.listDevices();

        initViews();
        initTitle();
        startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops discovery and removes the handler, so found and lost messages no longer reach this
        // activity.
        stopDiscovery();
        unregisterDiscoveryListener();

        navigated = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigated = false;
    }

    /**
     * Opens BLESpeedTestSendDataActivity the first time a non-null printer reports ready after
     * onCreate or onResume.
     */
    @Override
    public void onPrinterReady(DzPrinterInfo printerInfo) {
        if (printerInfo != null && !navigated) {
            startActivity(new Intent(this, BLESpeedTestSendDataActivity.class));
            navigated = true;
        }
    }
}
