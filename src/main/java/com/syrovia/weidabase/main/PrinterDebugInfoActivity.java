/*
 * Read-only screen listing diagnostic values reported by a printer: IDs, paper-feed and printed
 * lengths converted from dot lines to metres, the page count, debug strings and memory figures.
 * show() stores the printer info in a static field before the screen is created, and onPostCreate
 * reads it from there. Opening the screen and tapping the refresh option both ask the printer
 * singleton to reload its parameters. When DzPrinterManager posts a parameter-change message, the
 * registered main-looper handler rebuilds the whole list from mPrinterInfo. The handler is
 * registered in onPostCreate and unregistered in onPrevDestroy.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syrovia.common.DzArith;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzString;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.R;

public class PrinterDebugInfoActivity extends DzListViewClient {

    /**
     * Static, so it outlives this instance and is shared by every instance; each show() call
     * replaces it.
     */
    private static DzPrinterInfo mPrinterInfo;

    public static void show(Context context, DzPrinterInfo printerInfo, DzActivity.ActivityCallback listener) {
        mPrinterInfo = printerInfo;
        DzListViewActivity.show(context, new PrinterDebugInfoActivity(listener));
    }

    private PrinterDebugInfoActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {

        // Requests fresh parameters first. The list built below shows the values held at that
        // moment, and a later change message triggers a rebuild.
        refreshDebugInfo();

        refreshContent();

        updateView();

        // Registration comes after the first build. The matching unregister in onPrevDestroy stops
        // the handler from rebuilding a destroyed screen.
        DzPrinterManager.piCurrChanged.registerReceiver(printerParamChangeHandler);

        super.onPostCreate(activity, savedInstanceState);
    }

    private void refreshContent() {
        mActivity.setBackIconOnly(R.drawable.icon_title_back);
        mActivity.setTitle(R.string.dzp_printer_detail);
        mActivity.setOptionText(DzConfig.getString(R.string.DzCommon_refresh));
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerParamChangeHandler);
    }

    protected void updateView() {
        // Without printer info nothing is built, and the list stays empty.
        if (mPrinterInfo == null) {
            return;
        }

        // Padding is 16 by 8 units scaled by screen density; for example, a density of 2.0 gives
        // 32 px at the sides and 16 px at the top and bottom.
        final int leftRight = (int) (16 * DzHelp.getDensity(mActivity));
        final int topBottom = (int) (8 * DzHelp.getDensity(mActivity));

        setPadding(leftRight, topBottom, leftRight, topBottom);

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.beginNoDividerGroup();
        // Every row overrides isEnabled to return false, which makes the whole list display-only.
        builder.addNoDivider(new ItemCommonView(null, "MCU ID", mPrinterInfo.mMcuId, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.addNoDivider(new ItemCommonView(null, "量产日期", mPrinterInfo.mManuShipTime, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();

        String sLineGap = "走纸长度";
        // Line counts go through toMeters, so without a positive DPI the raw count is shown with
        // the m suffix.
        String sLines = toMeters(mPrinterInfo.mWorkLines) + " m";

        builder.addNoDivider(new ItemCommonView(null, sLineGap, sLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        sLines = toMeters(mPrinterInfo.mPrintLines) + " m";

        builder.addNoDivider(new ItemCommonView(null, "打印长度", sLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        sLines = toMeters(mPrinterInfo.mNullLines) + " m";

        builder.addNoDivider(new ItemCommonView(null, "空行长度", sLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        sLineGap = "打印页数";
        // The page count is shown as-is, with no unit conversion.
        sLines = DzString.toString(mPrinterInfo.mPrintPages);
        builder.addNoDivider(new ItemCommonView(null, sLineGap, sLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();

        builder.addNoDivider(new ItemCommonView(null, "调试信息1", mPrinterInfo.mDebug1, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addNoDivider(new ItemCommonView(null, "调试信息2", mPrinterInfo.mDebug2, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addNoDivider(new ItemCommonView(null, "调试信息3", mPrinterInfo.mDebug3, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.addNoDivider(new ItemCommonView(null, "调试信息4", mPrinterInfo.mDebug4, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.endNoDividerGroup();
        builder.beginNoDividerGroup();


        builder.addNoDivider(new ItemCommonView(null, "StackHead", mPrinterInfo.mStackHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.addNoDivider(new ItemCommonView(null, "StackTail", mPrinterInfo.mStackTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.addNoDivider(new ItemCommonView(null, "HeapHead", mPrinterInfo.mHeapHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.addNoDivider(new ItemCommonView(null, "HeapTail", mPrinterInfo.mHeapTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.addNoDivider(new ItemCommonView(null, "MaxStack", DzString.toString(mPrinterInfo.mMaxStack), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });


        builder.addNoDivider(new ItemCommonView(null, "HeapUnused", DzString.toString(mPrinterInfo.mHeapUnused), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.addNoDivider(new ItemCommonView(null, "HeapMinUnused", DzString.toString(mPrinterInfo.mHeapMinUnused), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });

        builder.endNoDividerGroup();

        setAdapter(builder);
    }

    @Override
    protected void onTitleOptionClick(View view) {
        refreshDebugInfo();
    }

    /**
     * Converts dot lines to metres: dots per millimetre is DPI / 25.4, and there are 1000
     * millimetres per metre. For example, 203 DPI gives about 7992.1 lines per metre, so 7992
     * lines shows as about 1.0 m; DzArith.div is called with 3 as the scale. A missing printer or
     * a non-positive DPI returns the raw line count, which also avoids dividing by zero.
     */
    private double toMeters(int lines) {
        if (mPrinterInfo == null) {
            return lines;
        }

        if (mPrinterInfo.mPrinterDPI <= 0) {
            return lines;
        }

        double linesPerM = mPrinterInfo.mPrinterDPI / 25.4 * 1000;

        return DzArith.div(lines, linesPerM, 3);
    }

    /**
     * Bound to the main looper, so updateView touches views on the UI thread. Message codes other
     * than the parameter change are ignored.
     */
    private final Handler printerParamChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // printer parameters changed
                case DzPrinterManager.WhatCurrPrinterParamChanged:
                    updateView();
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshDebugInfo() {
        DzPrinter.getInstance().refreshPrinterParam();
    }
}
