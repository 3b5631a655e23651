/*
 * Lists read-only diagnostics of one printer info object in four rounded groups: identity, paper
 * usage, four debug strings, and stack and heap figures. onCreateView binds the views, asks the
 * shared printer to refresh its parameters, and builds the list. It then registers a main-thread
 * handler on piCurrChanged, so each parameter-changed message rebuilds the list from the same info
 * object. onDestroy removes that registration. The back icon only forwards to an optional
 * listener.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzArith;
import com.syrovia.common.DzString;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;

public class PrinterDebugInfoFragment extends DzBaseFragment {
    private DzListView mListView;
    /**
     * When null, updateView returns early and the list stays empty.
     */
    private final DzPrinterInfo mPrinterInfo;
    private final OnBackIconClickListener mListener;

    public interface OnBackIconClickListener {
        void onBackIconClick();
    }

    @Override
    public void refreshContentWidthLanguage() {

    }

    public PrinterDebugInfoFragment(DzPrinterInfo pi, OnBackIconClickListener listener) {
        this.mPrinterInfo = pi;
        this.mListener = listener;
    }

    /**
     * Leaves the info and listener null, which gives an empty list and a back icon that does
     * nothing.
     */
    public PrinterDebugInfoFragment() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_printer_details_dialog, container, false);
        initView(view);

        // The list is built right away from whatever the info object holds now; later
        // parameter-changed messages rebuild it with newer values.
        refreshDebugInfo();
        updateView();

        // Paired with the unregister in onDestroy; moving either one breaks the pairing and can
        // leave the handler receiving messages after the fragment is gone.
        DzPrinterManager.piCurrChanged.registerReceiver(printerParamChangeHandler);

        return view;
    }

    private void initView(View view) {
        mListView = (DzListView) view.findViewById(R.id.lv_listview);
        // Kept as a local because only its click listener is needed after setup.
        IOSImageView mBackIcon = (IOSImageView) view.findViewById(R.id.icon_back);

        mBackIcon.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBackIconClick();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this call, later parameter changes no longer reach updateView.
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerParamChangeHandler);
    }

    /**
     * Bound to the main looper, so updateView touches the list view on the UI thread whichever
     * thread sends the message.
     */
    private final Handler printerParamChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only a parameter change triggers a rebuild; all other messages are ignored.
                case DzPrinterManager.WhatCurrPrinterParamChanged:
                    updateView();
                    break;
            }
        }
    };

    /**
     * Builds a new adapter on every call and replaces the old one, so repeated calls do not stack
     * up items. The item labels are literal strings, not resources. Each item turns off isEnabled,
     * so every row is for display only.
     */
    protected void updateView() {
        if (mPrinterInfo == null) {
            return;
        }

        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        itemsBuilder.beginNoDividerGroup();
        itemsBuilder.addNoDivider(new ItemCommonView(null, "MCU ID", mPrinterInfo.mMcuId, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "量产日期", mPrinterInfo.mManuShipTime, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.endNoDividerGroup();
        itemsBuilder.beginNoDividerGroup();
        // Line counts go through toMeters, but the " m" suffix is added even when toMeters returns
        // the raw count because no DPI is known.
        String workLen = toMeters(mPrinterInfo.mWorkLines) + " m";
        itemsBuilder.addNoDivider(new ItemCommonView(null, "走纸长度", workLen, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        String printLen = toMeters(mPrinterInfo.mPrintLines) + " m";
        itemsBuilder.addNoDivider(new ItemCommonView(null, "打印长度", printLen, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        String blankLen = toMeters(mPrinterInfo.mNullLines) + " m";
        itemsBuilder.addNoDivider(new ItemCommonView(null, "空行长度", blankLen, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        // Numeric counters go through DzString.toString, while the debug, stack and heap head/tail
        // values are passed on as they are.
        itemsBuilder.addNoDivider(new ItemCommonView(null, "打印页数", DzString.toString(mPrinterInfo.mPrintPages), false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.endNoDividerGroup();

        itemsBuilder.beginNoDividerGroup();
        itemsBuilder.addNoDivider(new ItemCommonView(null, "调试信息1", mPrinterInfo.mDebug1, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "调试信息2", mPrinterInfo.mDebug2, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "调试信息3", mPrinterInfo.mDebug3, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "调试信息4", mPrinterInfo.mDebug4, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.endNoDividerGroup();

        itemsBuilder.beginNoDividerGroup();
        itemsBuilder.addNoDivider(new ItemCommonView(null, "StackHead", mPrinterInfo.mStackHead, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "StackTail", mPrinterInfo.mStackTail, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "HeapHead", mPrinterInfo.mHeapHead, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "HeapTail", mPrinterInfo.mHeapTail, false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "MaxStack", DzString.toString(mPrinterInfo.mMaxStack), false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "HeapUnused", DzString.toString(mPrinterInfo.mHeapUnused), false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.addNoDivider(new ItemCommonView(null, "HeapMinUnused", DzString.toString(mPrinterInfo.mHeapMinUnused), false){
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        itemsBuilder.endNoDividerGroup();

        // Setting the adapter is the step that makes the rebuilt list visible.
        mListView.setAdapter(itemsBuilder.getAdapter());
    }

    /**
     * Divides by dots per meter, which is DPI / 25.4 × 1000. At 203 DPI that is about 7992 dots
     * per meter, so 8000 dots shows as about 1.001 m.
     */
    private double toMeters(int dots) {
        if (mPrinterInfo == null) {
            return dots;
        }
        // An unknown or non-positive DPI would give a zero or negative divisor, so the raw dot
        // count is returned instead.
        if (mPrinterInfo.mPrinterDPI <= 0) {
            return dots;
        }
        // Converts printer dots to meters using the printer DPI
        return DzArith.div(dots, ((double) mPrinterInfo.mPrinterDPI / 25.4d * 1000d), 3);
    }

    /**
     * Only asks the shared printer to re-read its parameters; the list itself is changed only by
     * updateView.
     */
    private void refreshDebugInfo() {
        DzPrinter.getInstance().refreshPrinterParam();
    }
}
