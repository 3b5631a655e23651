/*
 * Debug screen that lists one printer's identifiers, usage lengths and memory counters in three
 * groups of display-only rows. On view creation it looks up the list view, asks the
 * BluetoothPrinter singleton to refresh its parameters and builds the list from the values already
 * held. It then subscribes a main-looper handler so that later changes rebuild the list on the UI
 * thread, and drops that subscription in onDestroy. The back icon only reports to the optional
 * callback; the fragment does not navigate by itself.
 */
package com.syrovia.mvcontroller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;

import res.LayoutIds;
import app.res5.ViewIds;

/**
 * Read-only list of a printer's debug counters. It is refreshed whenever
 * DzPrinterManager.piCurrChanged posts a parameter change to the handler.
 */
public class PrinterDebugInfoFragment extends DzBaseFragment {

    private DzListView listView;
    private final DzPrinterInfo printerInfo;
    private final BackCallback callback;
    /**
     * Bound to the main looper, so populateItems and its adapter swap run on the UI thread
     * whichever thread posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only a parameter change triggers a rebuild. Any other message is ignored.
            if (msg.what == DzPrinterManager.WhatCurrPrinterParamChanged)
                populateItems();
        }
    };

    public PrinterDebugInfoFragment(DzPrinterInfo printerInfo, BackCallback callback) {
        this.printerInfo = printerInfo;
        this.callback = callback;
    }

    public PrinterDebugInfoFragment() {
        this(null, null);
    }

    // Converts a count of dot lines into meters at the printer's resolution
    private double toMeters(int lines) {
        // With no printer info or a non-positive dpi there is no scale, so the raw line count is
        // returned and shown with the m suffix unchanged.
        if(printerInfo == null)
            return lines;
        int dpi = printerInfo.mPrinterDPI;
        if (dpi <= 0)
            return lines;
        double lens = 25.4;
        int precision = 3;
        // There are 25.4 mm per inch, so dpi / 25.4 gives dots per millimetre and times 1000 gives
        // dots per meter. At 203 dpi that is about 7992.1, which is passed with the raw count and
        // a precision of 3 to NumberUtils.round.
        double cmLines = dpi / lens * 1000;
        return NumberUtils.round(lines, cmLines, precision);
    }

    private void refreshPrinterState() {
        BluetoothPrinter.getInstance().refreshParams();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layout_printer_details_dialog, container, false);
        // initView must run before populateItems, which writes to listView.
        initView(view);
        refreshPrinterState();
        populateItems();
        // Subscribed only after the first build, so updates start from a populated list; this
        // pairs with the removal in onDestroy.
        DzPrinterManager.piCurrChanged.addHandler(handler);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the handler keeps the shared event source from holding, and calling into, a
        // destroyed fragment.
        DzPrinterManager.piCurrChanged.removeHandler(handler);
    }

    private void initView(View view) {
        listView = view.findViewById(ViewIds.lv_listview);
        ((IOSImageView)view.findViewById(ViewIds.icon_back)).setOnClickListener(v -> {
            if(callback != null)
                callback.onBackClick();
        });
    }

    protected void populateItems() {

        // A fragment made by the no-arg constructor has no printer info, so nothing is built and
        // the list keeps whatever adapter it had.
        if(printerInfo == null)
            return;

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginGroup();
        // Each row overrides isEnabled to return false, making every row a read-only display.
        builder.addItem(new ValueItem(null, "MCU ID", printerInfo.mMcuId, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addItem(new ValueItem(null, "量产日期", printerInfo.mManuShipTime, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        // The three length rows pass dot-line counters through toMeters and append a meter suffix
        // to the double it returns.
        String length = toMeters(printerInfo.mWorkLines) + " m";
        builder.addItem(new ValueItem(null, "走纸长度", length, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        length = toMeters(printerInfo.mPrintLines) + " m";
        builder.addItem(new ValueItem(null, "打印长度", length, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        length = toMeters(printerInfo.mNullLines) + " m";
        builder.addItem(new ValueItem(null, "空行长度", length, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        // Values not used directly as strings go through StringUtils.objectToString before
        // display.
        builder.addItem(new ValueItem(null, "打印页数", StringUtils.objectToString(printerInfo.mPrintPages), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        builder.addItem(new ValueItem(null, "StackHead", printerInfo.mStackHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addItem(new ValueItem(null, "StackTail", printerInfo.mStackTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addItem(new ValueItem(null, "HeapHead", printerInfo.mHeapHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addItem(new ValueItem(null, "HeapTail", printerInfo.mHeapTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addItem(new ValueItem(null, "MaxStack", StringUtils.objectToString(printerInfo.mMaxStack), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addItem(new ValueItem(null, "HeapUnused", StringUtils.objectToString(printerInfo.mHeapUnused), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addItem(new ValueItem(null, "HeapMinUnused", StringUtils.objectToString(printerInfo.mHeapMinUnused), false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();
        // A new adapter is built on every call and replaces the previous one, so each refresh
        // shows the full current state.
        listView.setAdapter(builder.build());
    }

    public interface BackCallback {
        void onBackClick();
    }
}
