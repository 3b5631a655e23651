/*
 * Drives a multi-page, multi-copy Bluetooth print run as a state machine. startPrint builds the
 * page list and enters the connect state, and two main-looper handlers turn printer-state and
 * print-progress messages from DzPrinterManager into events for onEvent. onEvent then moves
 * through the connect, wait, print-page, single-page-failure, success and failure states. Each
 * page or copy is sent as its own one-copy job; after each success the next bitmap is sent and
 * pageIndex advances. Subclasses supply loadBitmap and may override canContinue, onProgress and
 * the dialog hooks, while all states share pageList, pageIndex, pageCount, currentBitmap and
 * progressDialog.
 */
package app.print;

import static app.res5.StringResources.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.mvcontroller.fragment.PrintProgressDialog;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.PrintFailReason;
import com.syrovia.printer.IDzPrinter.PrintProgress;
import com.syrovia.view.ResourceUtils;

import app.res5.StringResources;

public abstract class PrintStateMonitor extends StateMachine {

    //***||代打印的页码列表，或者完整的连续打印的列表||***
    protected DzArrayList pageList;
    //***||当前（或次数的第一）打印的页码索引||***
    protected int pageIndex;
    //***||需要打印的页码总数||***
    protected int pageCount;
    //***||打印列表是否由调用者直接提供||***
    protected boolean fromList;
    //***||表格的列数|| ***
    protected int columnCount;
    //***||表格的行数|| ***
    protected int rowCount;
    //***||最后一个打印打印页面是否按列排列|| ***
    protected boolean byColumn;
    //***||最后一个打印时携带的打印选项|| ***
    protected Bundle printOptions;
    //***||当前重复打印的图片缓存||***
    protected Bitmap currentBitmap;
    //***||进度对话框||***
    protected PrintProgressDialog progressDialog;
    //***||将打印机状态变化转为状态机事件||***
    Handler printerChangeHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so posted events come from the main thread; the state is offset
        // by the same constant that the connect and wait states add to PrinterState ordinals
        // before comparing.
        @Override
        public void handleMessage(Message message) {
            // A state change carries the new printer state in arg2. Connected-OK is reported as
            // Connected. All other messages are dropped.
            int what = message.what;
            if (what != DzPrinterManager.WhatCurrPrinterStateChanged) {
                if (what != DzPrinterManager.WhatCurrPrinterConnectedOK) {
                    return;
                }
                // A connected-OK message carries no state in arg2, so the Connected ordinal is
                // supplied here so that it matches the same comparison as a normal state change.
                PrintStateMonitor.this.postEvent(IDzPrinter.PrinterState.Connected.ordinal() + 16777216, 0, message.obj);
                return;
            }
            PrintStateMonitor.this.postEvent(message.arg2 + 16777216, 0, message.obj);
        }
    };
    //***||将打印进度转为状态机事件||***
    Handler printProgressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Forwards the progress code offset by a constant, together with arg1 and obj; the
            // print-page state matches these sums to pick StartCopy, DataEnded, Success or Failed
            // handling.
            PrintStateMonitor.this.postEvent(message.what + 33554432, message.arg1, message.obj);
        }
    };
    //***||Android环境的上下文||***
    protected final Context context;

    /**
     * The name goes to the StateMachine superclass; the context is kept for showing the progress
     * dialog and failure messages.
     */
    public PrintStateMonitor(Context context) {
        super("PrintStateMonitor");
        this.context = context;
    }

    //***||创建一个连续打印的页码列表||***
    public static DzArrayList createPageList(int pageCount, int pageNo, boolean byColumn) {
        // Numbers the pages from 0, so the result holds pageCount distinct values, each repeated
        // pageNo times.
        return expandPageList(null, 0, pageCount, pageNo, byColumn);
    }

    //***||将一个连续打印的页码列表扩展/格式化||***
    public static DzArrayList expandPageList(DzArrayList baseList, int startNo, int pageCount, int pageNo, boolean byColumn) {
        // The result holds baseList.size() times pageNo entries, laid out either page by page or
        // round by round.
        DzArrayList result = new DzArrayList();
        // With no base list, pageCount consecutive numbers from startNo are generated, e.g.
        // startNo 5 and pageCount 3 give 5, 6, 7.
        if (DzArrayList.isNullOrEmpty(baseList)) {
            baseList = new DzArrayList();
            for (int i = 0; i < pageCount; ++i) {
                baseList.add(startNo++);
            }
        }

        // Swaps the loop bounds when byColumn is set. Example with base 0,1,2 and pageNo 2: row
        // order gives 0,0,1,1,2,2, and column order gives 0,1,2,0,1,2.
        int pageCountBase = byColumn ? pageNo : baseList.size();
        pageNo = byColumn ? baseList.size() : pageNo;
        for (int i = 0; i < pageCountBase; ++i) {
            for (int j = 0; j < pageNo; ++j) {
                result.add(baseList.get(byColumn ? j : i));
            }
        }

        return result;
    }

    //***||获取一个打印失败原因的字符串||***
    static String getFailMessage(PrintFailReason reason, boolean printing) {
        // Every caller in this class passes printing as true, so Timeout always maps to the
        // print-timeout text here.
        String result = ResourceUtils.getString(getFailReasonResId(reason, printing));
        DzPrinterInfo printerInfo = DzPrinterManager.getCurrPrinter();
        // For a current printer whose mDeviceType is 3, every "碳" in the message is replaced with
        // "色"; other printers get the resource text unchanged.
        if (printerInfo != null && printerInfo.mDeviceType == 3) {
            if (StringUtils.contains(result, "碳")) {
                result = result.replace("碳", "色");
            }
        }
        return result;
    }

    static int getFailReasonResId(PrintFailReason reason, boolean printing) {
        // Chooses the message resource for a failure reason; any reason without a case, such as
        // Other, falls through to the general failure text.
        switch (reason) {
            case Cancelled:
                return wdvc_message_print_failed_cancelled;
            case Disconnected:
                return DzDataController_message_printer_connect_failed;
            case IsPrinting:
                return wdvc_message_print_failed_isprinting;
            case IsRotating:
                return wdvc_message_print_failed_isrotating;
            case EnvNotReady:
                return wdvc_message_print_failed_env_not_ready;

            case VolTooLow:
                return DzDataController_message_print_failed_voltoolow;
            case VolTooHigh:
                return DzDataController_message_print_failed_voltoohigh;
            case TphNotFound:
                return DzDataController_message_print_failed_tphnotfound;
            case TphTooHot:
                return DzDataController_message_print_failed_tphtoohot;
            case CoverOpened:
                return DzDataController_message_print_failed_cover_opened;
            case No_Paper:
                return DzDataController_message_print_failed_no_paper;
            case TphOpened:
                return DzDataController_message_print_failed_ribbon_can_opened;
            case No_Ribbon:
                return DzDataController_message_print_failed_no_ribbon;
            case Unmatched_Ribbon:
                return DzDataController_message_print_failed_unmatched_ribbon;
            case TphTooCold:
                return DzDataController_message_print_failed_tphtoocold;
            case Usedup_Ribbon:
                return DzDataController_message_print_failed_usedup_ribbon;
            case Usedup_Ribbon2:
                return DzDataController_message_print_failed_usedup_ribbon2;
            case No_Label:
                return DzDataController_message_print_failed_no_label;
            case Unmatched_Label:
                return DzDataController_message_print_failed_unmatched_label;
            case Usedup_Label:
                return DzDataController_message_print_failed_usedup_label;
            case No_Ribbon2:
                return DzDataController_message_print_failed_no_ribbon2;
            case Unmatched_Ribbon2:
                return DzDataController_message_print_failed_unmatched_ribbon2;
            case LabelCanOpend:
                return DzDataController_message_print_failed_label_can_opend;

            case Timeout:
                // Timeout is the only reason whose text depends on the printing flag: true gives
                // the print timeout, false gives the connect timeout.
                if (printing) {
                    return wdvc_printer_print_time_out;
                } else {
                    return wdvc_message_printer_connect_timeout;
                }
        }
        return wdvc_message_print_failed_general;
    }

    private void notifyPrintFailure(int index, PrintFailReason reason) {
        // Cancelled and Disconnected end the run in the final failure state. Every other non-null
        // reason goes to the single-page failure state, where the user can confirm and retry the
        // same page. A null reason is ignored.
        if (reason == null) return;
        switch (reason) {
            case Cancelled:
            case Disconnected:
                enterStateWithArgs(67239936, index, reason);
                return;
        }
        enterStateWithArgs(34537472, index, reason);
    }

    //***||当免打扰连续打印时，是否进行单页异常的错误提示||***
    protected boolean shouldShowFailMessage() {
        return true;
    }

    //***||当免打扰连续打印时，是否需要更新进度条||***
    protected boolean shouldUpdateProgress() {
        return true;
    }

    protected PrintProgressDialog showProgressDialog(Context context) {
        // Returns null for a non-AppCompat context, so callers always null-check progressDialog
        // before they use it.
        if (!(context instanceof AppCompatActivity)) return null;
        FragmentActivity activity = (AppCompatActivity) context;
        // The dialog is created and shown only once per run and then reused; its buttons route to
        // onCancelPressed and onConfirmPressed, which send the cancel and confirm events.
        if (progressDialog == null) {
            progressDialog = new PrintProgressDialog(ResourceUtils.getString(wdvc_str_printer), new PrintProgressDialog.ProgressCallback() {
                @Override
                public void onCancel() {
                    onCancelPressed();
                }
                @Override
                public void onConfirm() {
                    onConfirmPressed();
                }
            });
            progressDialog.updateProgress(pageIndex + 1, pageCount);
            progressDialog.show(activity.getSupportFragmentManager(), "PrinterProgressFragment");
        }
        return progressDialog;
    }

    //***||是否即将打印最后一个待打印页面||***
    protected boolean isLastPage() {
        // Checked before pageIndex is incremented. Example: with pageCount 3, the success for
        // pageIndex 2 counts as the last page.
        return pageIndex + 1 >= pageCount;
    }

    Bitmap getCurrentBitmap() {
        if (DzArrayList.isNullOrEmpty(pageList)) return null;
        // Called on a success before pageIndex is incremented, so pageNo points to the next entry
        // to print.
        int pageNo = pageIndex + 1;
        // If notify by range, get one
        if (!fromList) {
            // Try get the page number by range: continuous type or by column/row type.
            int page = 0;
            // In range mode, byColumn with columnCount 3 and pageNo 4 gives page 1, and row mode
            // with rowCount 2 and pageNo 3 gives page 1. A page at or above columnCount returns
            // null.
            if (pageNo <= 0) {
                page = 0;
            } else if (byColumn) {
                page = pageNo % columnCount;
            } else {
                page = pageNo / rowCount;
            }
            if (page >= columnCount) return null;
            return loadBitmap(page);
        }
        // In list mode the next entry's page number is looked up in pageList; a pageNo beyond the
        // list size returns null.
        return pageNo > pageList.size() ? null : loadBitmap((int) pageList.get(pageNo));
    }

    /**
     * Must return the bitmap for a page number from pageList, or null; null makes the print-page
     * state fail with reason Other.
     */
    protected abstract Bitmap loadBitmap(int pageNo);

    protected void onCancelPressed() {
        // Event 1 is the cancel event that each state checks for.
        sendEvent(1);
    }

    protected void onConfirmPressed() {
        // The single-page failure state treats this value as confirmation to retry the current
        // page.
        sendEvent(134217728);
    }

    /**
     * Returning false from the success or failure states sends the cancel event instead of showing
     * a message. The return value is ignored when it is called with Cancelled.
     */
    protected boolean canContinue(PrintFailReason reason) {
        return true;
    }

    protected void onProgress(PrintProgress progress, int printPage, int copiesNo) {
    }

    void notifyProgress(PrintProgress progress) {
        // Reports progress for the current pageIndex. It is called before the success branch
        // increments the index.
        if (DzArrayList.isNullOrEmpty(pageList)) return;

        // If notify by range, get one
        if (!fromList) {
            // Try get the page number by range: continuous type or by column/row type.
            int page = 0, copies = 0;
            // Example for range mode: byColumn with columnCount 3 and pageIndex 4 gives page 1 and
            // copies 1. Index 0 always gives 0 for both. Here the values reach onProgress in the
            // order copies, then page.
            if (pageIndex <= 0) {
                page = copies = 0;
            } else if (byColumn) {
                page = pageIndex / columnCount;
                copies = pageIndex % columnCount;
            } else {
                page = pageIndex % rowCount;
                copies = pageIndex / rowCount;
            }
            onProgress(progress, copies, page);
        } else if (pageIndex < pageList.size()) {
            // In list mode the page number comes from the list; copies is derived only when both
            // grid sizes are positive, so lists started through startPrintList always report
            // copies 0.
            int page = (int) pageList.get(pageIndex);
            int copies = 0;
            if (columnCount > 0 && rowCount > 0) {
                if (byColumn) {
                    copies = pageIndex / columnCount;
                } else {
                    copies = pageIndex % rowCount;
                }
            }
            onProgress(progress, page, copies);
        }
    }

    public boolean startPrint(DzArrayList pageList, int columnCount, int rowCount, boolean byColumn, Bundle printOptions) {
        // Fails without a current printer, before any field is changed.
        if (DzPrinterManager.getCurrPrinter() == null) return false;
        if (printOptions == null) {
            printOptions = new Bundle();
        }
        // 每次只打印一份
        printOptions.putInt("PRINT_COPIES", 1);
        this.fromList = !DzArrayList.isNullOrEmpty(pageList);
        // Without a caller list, columnCount is used as the page count and rowCount as the repeat
        // count, e.g. 2 and 3 in row order give 0,0,0,1,1,1.
        this.pageList = this.fromList ? pageList : createPageList(columnCount, rowCount, byColumn);
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.byColumn = byColumn;
        this.printOptions = printOptions;
        // pageIndex and pageCount are not set here; the print-flow entry branch of onEvent resets
        // them from pageList.
        enterState(33619968);
        return true;
    }

    public boolean startPrintList(DzArrayList pageList, Bundle printOptions) {
        // Zero grid sizes mark list mode, in which notifyProgress skips the copies calculation.
        return startPrint(pageList, 0, 0, false, printOptions);
    }

    protected void showFailMessage(Context context, String message) {
        // An empty message shows nothing. Otherwise the common failure tip is added on a new line
        // and shown in the progress dialog, which is created first if needed.
        if (StringUtils.isEmpty(message)) return;

        if (progressDialog == null) {
            progressDialog = showProgressDialog(context);
        }

        if (progressDialog != null) {
            progressDialog.showError(message + "\n" + ResourceUtils.getString(wdvc_message_print_failed_common_tip));
        }
    }

    // 事件 1：取消
    @Override
    public int onEvent(int what, int arg1, int arg2, Object msgObj) {

        switch (what) {

            // 打印流程
            case 33554432: {
                // Cancel in the print-flow state ends the run as Cancelled.
                if (arg1 == 1) {
                    enterStateWithArgs(67239936, 0, PrintFailReason.Cancelled);
                    return 1;
                }
                switch (arg1) {
                    case EVENT_ENTRY:
                        // Printer handlers are registered on entry and removed on exit, so events
                        // only arrive while the print flow is active; pageCount is taken from the
                        // final list size.
                        DzPrinterManager.piCurrChanged.addHandler(printerChangeHandler);
                        DzPrinterManager.piPrintProgress.addHandler(printProgressHandler);
                        pageCount = pageList.size();
                        pageIndex = 0;
                        break;
                    case EVENT_EXIT:
                        DzPrinterManager.piPrintProgress.removeHandler(printProgressHandler);
                        DzPrinterManager.piCurrChanged.removeHandler(printerChangeHandler);
                        // The dialog is dismissed and cleared so that the next run creates a new
                        // one.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        break;
                }
            }
            break;

            // 连接打印机
            case 33619968: {
                if (arg1 == 1) {
                    enterStateWithArgs(67239936, 0, PrintFailReason.Cancelled);
                    // Cancelling while connecting also drops the Bluetooth link.
                    BluetoothPrinter.getInstance().disconnect();
                    return 1;
                }
                switch (arg1) {
                    case EVENT_ENTRY:
                        if (shouldUpdateProgress()) {
                            progressDialog = showProgressDialog(context);
                        }
                        // Setting the current printer again with the Refresh cause starts a
                        // connect attempt; the resulting state changes come back through
                        // printerChangeHandler.
                        DzPrinterManager.setCurrPrinter(DzPrinterManager.getCurrPrinter(), DzPrinterManager.DzConnectCause.Refresh);
                        // No Connected event within 10 s leads to a Timeout failure; the timer is
                        // stopped on exit so it cannot fire in a later state.
                        startTimer(10000L);
                        break;
                    case EVENT_EXIT:
                        stopTimer();
                        break;
                    case EVENT_TICK0:
                        enterStateWithArgs(67239936, 0, PrintFailReason.Timeout);
                        return 1;
                    default:
                        if (arg1 == IDzPrinter.PrinterState.Connected.ordinal() + 16777216) {
                            enterState(34078720);
                            return 1;
                        } else if (arg1 == IDzPrinter.PrinterState.Disconnected.ordinal() + 16777216
                                || arg1 == IDzPrinter.PrinterState.Connecting.ordinal() + 16777216) {
                            // Disconnected or Connecting moves to the wait state, which allows a
                            // longer 35 s timeout before giving up.
                            enterState(33685504);
                            return 1;
                        }
                        break;
                }
            }
            break;

            // 等待打印机连接
            case 33685504: {
                switch (arg1) {
                    case EVENT_ENTRY:
                        startTimer(35000L);
                        break;
                    case EVENT_EXIT:
                        stopTimer();
                        break;
                    case EVENT_TICK0:
                        enterStateWithArgs(67239936, 0, PrintFailReason.Timeout);
                        return 1;
                    default:
                        if (arg1 == IDzPrinter.PrinterState.Connected.ordinal() + 16777216) {
                            enterState(34078720);
                            return 1;
                        }
                        // In the wait state a disconnect is final and uses reason Disconnected, so
                        // notifyPrintFailure is bypassed and no retry is offered.
                        if (arg1 == IDzPrinter.PrinterState.Disconnected.ordinal() + 16777216) {
                            enterStateWithArgs(67239936, 0, PrintFailReason.Disconnected);
                            return 1;
                        }
                        break;
                }
            }
            break;

            // 打印页面
            case 34078720: {
                if (arg1 == EVENT_ENTRY) {
                    // Prints pageList[pageIndex]; on a retry pageIndex has not moved, so the
                    // failed page is sent again.
                    currentBitmap = loadBitmap((int) pageList.get(pageIndex));
                    if (currentBitmap == null) {
                        enterStateWithArgs(67239936, 0, PrintFailReason.Other);
                    } else {
                        BluetoothPrinter.getInstance().print(currentBitmap, printOptions);
                    }
                    break;
                }
                switch (arg1) {
                    case 33554454:
                        notifyProgress(PrintProgress.StartCopy);
                        if (shouldUpdateProgress()) {
                            if (progressDialog != null) {
                                // The dialog shows pageIndex + 1 of pageCount, e.g. 1 of 6 when
                                // the first job starts.
                                progressDialog.updateProgress(pageIndex + 1, pageCount);
                            }
                        } else if (!canContinue(null)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        return 1;
                    case 33554455:
                        notifyProgress(PrintProgress.DataEnded);
                        return 1;
                    case 33554456:
                        notifyProgress(PrintProgress.Success);
                        // 最后一张直接提示成功
                        if (isLastPage()) {
                            // After the last page the success state gets a message formatted with
                            // the total page count.
                            enterStateWithArgs(67174400, 0, ResourceUtils.formatString(StringResources.wdvc_message_print_success, pageCount));
                        } else {
                            // The next job is sent right away, before the increment below.
                            Bitmap bitmap = getCurrentBitmap();
                            if (bitmap != null) {
                                BluetoothPrinter.getInstance().print(bitmap, printOptions);
                            }
                            // Recycling waits until the next bitmap is in place, and is skipped
                            // when the same bitmap object is returned, so one bitmap can be sent
                            // for several copies.
                            if (bitmap != currentBitmap) {
                                if (currentBitmap != null) {
                                    currentBitmap.recycle();
                                }
                                currentBitmap = bitmap;
                            }
                            if (currentBitmap == null) {
                                enterStateWithArgs(67239936, 0, PrintFailReason.Other);
                            } else {
                                if (shouldUpdateProgress()) {
                                    if (progressDialog != null) {
                                        progressDialog.updateProgress(pageIndex + 1, pageCount);
                                    }
                                } else if (!canContinue(null)) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        }
                        // pageIndex advances only on success, so a failed page keeps its index for
                        // a retry.
                        ++pageIndex;
                        return 1;
                    case 33554457:
                        notifyProgress(PrintProgress.Failed);
                        if (msgObj instanceof PrintFailReason) {
                            // Only a PrintFailReason object leads to a state change; a failure
                            // without one leaves the machine in the print-page state.
                            notifyPrintFailure(0, (PrintFailReason) msgObj);
                        }
                        return 1;
                    default:
                        if (arg1 == IDzPrinter.PrinterState.Disconnected.ordinal() + 16777216) {
                            notifyProgress(PrintProgress.Failed);
                            enterStateWithArgs(67239936, 0, PrintFailReason.Other);
                            return 1;
                        }
                        break;
                }
            }
            break;

            // 单页打印失败，等待用户确认
            case 34537472: {
                if (arg1 == 134217728) {
                    // Confirming retries through the connect state only while pages remain;
                    // otherwise the machine stays in this state.
                    if (pageIndex < pageCount) {
                        enterState(33619968);
                    }
                } else if (arg1 == EVENT_ENTRY) {
                    // The message is shown only when both hooks allow it; otherwise the cancel
                    // event is sent, which ends the run.
                    if (msgObj instanceof PrintFailReason) {
                        PrintFailReason reason = (PrintFailReason) msgObj;
                        if (canContinue(reason) && shouldShowFailMessage()) {
                            showFailMessage(context, getFailMessage(reason, true));
                        } else {
                            sendEvent(1);
                        }
                    } else {
                        notifyProgress(PrintProgress.Failed);
                        // The return value is ignored here; the call only reports Cancelled to the
                        // subclass before the cancel event.
                        canContinue(PrintFailReason.Cancelled);
                        sendEvent(1);
                    }
                }
            }
            break;

            // 打印结束
            case 67108864: {
                if (arg1 == 1) {
                    // Cancel in the end state moves on to state 16777216.
                    enterState(16777216);
                    return 1;
                }
                switch (arg1) {
                    case EVENT_ENTRY:
                        // Any printer job still running is cancelled on entry. Options and the
                        // cached bitmap are released only when an argument object accompanies the
                        // entry.
                        BluetoothPrinter.getInstance().cancel(256);
                        if (msgObj != null) {
                            printOptions = null;
                            if (currentBitmap != null) {
                                currentBitmap.recycle();
                                currentBitmap = null;
                            }
                        }
                        break;
                    case EVENT_EXIT:
                        // Dismissing here covers the case where the dialog was shown after the
                        // print-flow exit had already cleared it.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        break;
                }
            }
            break;

            // 打印成功
            case 67174400: {
                if (arg1 == EVENT_ENTRY) {
                    // A subclass that returns false skips the toast and sends cancel straight
                    // away.
                    if (canContinue(null)) {
                        ToastUtils.show(wdvc_title_print_state_success);
                    } else {
                        sendEvent(1);
                    }
                }
            }
            break;

            // 打印失败
            case 67239936: {
                if (arg1 == EVENT_ENTRY) {
                    // Failures that carry a reason produce a toast; the Cancelled path ends in the
                    // same toast unless a hook blocks it.
                    if (msgObj instanceof PrintFailReason) {
                        PrintFailReason reason = (PrintFailReason) msgObj;
                        if (canContinue(reason) && shouldShowFailMessage()) {
                            ToastUtils.show(getFailMessage(reason, true));
                        } else {
                            sendEvent(1);
                        }
                    } else {
                        // Entry without a reason is treated like a cancel: Failed progress is
                        // reported and the cancel event is sent.
                        notifyProgress(PrintProgress.Failed);
                        canContinue(PrintFailReason.Cancelled);
                        sendEvent(1);
                    }
                }
            }
            break;
        }
        // Returning 0 marks the event as not consumed by this state; branches that return 1 have
        // already handled it.
        return 0;
    }

}
