/*
 * Keeps per-template print counts, reports them to the cloud and drives the printing of a label
 * view. print runs a PrintStateMonitor whose progress callbacks turn the editor page and call
 * onPrinted. onPrinted records the pages in sPrintInfos and in the history, and the String
 * overload then decides whether to post a report to /api/print. The map is keyed by DzString.toKey
 * of the template ID and is shared across threads under DzApplication.lock. It is written to
 * PrintInfo.bin through a delayed save, so init must load it before counts are added and fini
 * flushes any pending save.
 */
package com.syrovia.cloud.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.PrintStateMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 打印信息<br/>
 * 保存各个模板还未上报的打印次数.
 */
public abstract class PrintManager {
    public static final DzLogger Log = DzLogger.getLogger("PrintManager");
    
    public static final String fnPrintInfo = "PrintInfo.bin";
    
    /**
     * One entry per template: notifyPages of -1 means no report has succeeded yet, and totalPages
     * minus the reported count is what the next report sends.
     */
    public static class PrintInfo {
        @JSONField
        public String templateID;       ///< 模板ID
        @JSONField
        public int notifyPages;         ///< 已经上报的打印页数
        @JSONField
        public int totalPages;          ///< 总共的打印页数
        @JSONField
        public int labelWidth;          ///< 标签宽度.
        @JSONField
        public int totalLength;         ///< 总共打印长度.
    }
    
    /**
     * 模板ID对应的打印信息.
     */
    protected static Map<String, PrintInfo> sPrintInfos = new HashMap<String, PrintInfo>();
    
    // 延迟处理，不用每次都保存.
    protected static Runnable sAutoSaveRunnable;
    
    /**
     * Called when application has been initialized.
     */
    public static void init(Context context) {
        // Loading replaces or clears sPrintInfos, so any counts added before init are dropped.
        loadPrintInfos();
    }
    
    /**
     * Runs a pending delayed save at once on the calling thread, so changes from the last 100 ms
     * reach the file; the runnable takes the same monitor again, which Java allows for the thread
     * already holding it.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }    
    }
    
    /**
     * onToPageNo is called after the editor page has turned, and onPrintFinish receives the reason
     * that onFinished was given.
     */
    public static interface OnPrintListener {
        public void onToPageNo();

        public void onPrintFinish(IDzPrinter.PrintFailReason reason);
    }
    
    public static void print(Context context, final LabelView labelView, Bundle printerBundle,
        final DzArrayList<Integer> printPagesList, final boolean useSameBitmap, final OnPrintListener listener) {
        // Any null argument makes the call a no-op, and the listener is not called.
        if (context == null || labelView == null || printerBundle == null || printPagesList == null) {
            return;
        }
        final LabelControl control = labelView.getLabelControl();
        new PrintStateMonitor(context) {
            // Tracks the page the editor shows; it starts at the first requested page, or 0 for an
            // empty list, and all rendering uses offsets from it.
            int currShownPageNo = (printPagesList.size() > 0) ? printPagesList.get(0) : 0;

            @Override
            protected Bitmap getBitmap(int pageNo) {
                // Renders relative to the shown page: with page 3 shown, page 5 is rendered at
                // offset 2.
                return labelView.renderBitmap(BaseControl.DrawResult.Print, pageNo - currShownPageNo);
            }

            @Override
            protected void onProgress(IDzPrinter.PrintProgress progress, int pageNo, int copies) {
                super.onProgress(progress, pageNo, copies);
                switch (progress) {
                    case StartCopy:
                        // 处理显示页面.
                        toPageNo(pageNo);
                        break;
                    // One copy's data has ended, so the page is counted once together with the
                    // bitmap that was sent.
                    case DataEnded:
                        // 处理页面是否真正被打印.
                        onPrinted(pageNo, printBitmap, 1);
                        printBitmap = null;
                        break;
                    case Success:
                        // After the last page the view moves one page past it.
                        if (isLastPage()) {
                            // 处理最后一页显示.
                            toPageNo(pageNo + 1);
                        }
                        break;
                    case Failed:
                        // A failed page with copies above zero is still counted as that many
                        // pages, using a freshly rendered bitmap because none is passed.
                        if (useSameBitmap && copies > 0) {
                            onPrinted(pageNo, null, copies);
                        }
                        break;
                }

            }

            @Override
            protected boolean onFinished(IDzPrinter.PrintFailReason reason) {
                if (listener != null) {
                    listener.onPrintFinish(reason);
                }
                // 打印后回到之前的页面，不自动跳转到一个空页面.
                if (EnvironmentManager.sGlobalEnvironmentManager.getReturnPreviousPrinted()) {
                    // With the return-to-previous setting, the result depends only on whether a
                    // fail reason exists, and super.onFinished is skipped.
                    return reason != null;
                }
                return super.onFinished(reason);
            }

            void toPageNo(int pageNo) {
                // Pages turn only when the control has a page range; turnPage takes a relative
                // step, so moving from page 2 to page 5 calls turnPage(3).
                if (control.getPageRange() != null) {
                    control.turnPage(pageNo - currShownPageNo);
                    currShownPageNo = pageNo;
                    if (listener != null) {
                        listener.onToPageNo();
                    }
                }
            }

            void onPrinted(int pageNo, Bitmap printedBitmap, int pages) {
                // The preview is rendered at the page's offset from the shown page, and a null
                // printed bitmap is replaced by a fresh print render.
                Bitmap previewBitmap = labelView.renderBitmap(BaseControl.DrawResult.Preview, pageNo - currShownPageNo);
                if (printedBitmap == null) {
                    printedBitmap = getBitmap(pageNo);
                }
                PrintManager.onPrinted(control, previewBitmap, printedBitmap, pages);
            }
        }.print(printPagesList, printerBundle);
    }

    /**
     * 标签打印时的处理.
     * <ul>
     * <li>保存打印信息。</li>
     * <li>在必要的时候上报.</li>
     * <li>保存历史记录.</li>
     * </ul>
     *
     * @param control 标签控制器
     * @param previewBitmap 预览图.
     * @param printBitmap 打印图.
     * @param pages 打印的页数.
     */
    public static void onPrinted(LabelControl control, Bitmap previewBitmap, Bitmap printBitmap, int pages) {
        // 打印统计数据单独保存.
        onPrinted(control.getFileName(), pages, (int) (control.getPrintWidth() + 0.001f), (int) (control.getGapAdjustedSize() + 0.001f));

        // The counts above are updated whatever this setting is; only the history depends on it.
        if (EnvironmentManager.sGlobalEnvironmentManager.getRecordPrintHistory()) {
            // 保存打印历史.
            HistoryManager.onPrinted(control, null, previewBitmap, printBitmap, pages);
        }

    }

    /**
     * Cloning counts zero pages: an unknown template gets a zero-page report, while a template
     * already reported returns early with no change.
     */
    public static void onCloned(String fileName) {
        onPrinted(fileName, 0, 0, 0);
    }

    protected static PrintInfo onPrinted(String fileName, int pages, int width, int length) {
        final String templateID = DzFile.compFileName(fileName, "", "");
        // An empty template ID or a negative page count is ignored, and null is returned.
        if (TextUtils.isEmpty(templateID) || pages < 0) {
            return null;
        }

        PrintInfo printInfo;
        synchronized (DzApplication.lock) {
            printInfo = sPrintInfos.get(DzString.toKey(templateID));
            // A new entry is built here but not put in the map; it is added once a report
            // succeeds or fails.
            if (printInfo == null) {
                printInfo = new PrintInfo();
                printInfo.templateID = templateID;
                printInfo.notifyPages = -1;
                printInfo.totalPages = pages;
                printInfo.labelWidth = width;
                printInfo.totalLength = length;
            } else if (printInfo.notifyPages >= 0 && pages == 0) {
                return printInfo;
            } else {
                printInfo.totalPages += pages;
                // 记录最近的打印标签的宽度.
                printInfo.labelWidth = width;
                printInfo.totalLength += length;
                savePrintInfos();
                // Reports wait until more than five pages are unreported: with notifyPages 10, a
                // total of 15 returns here and a total of 16 sends 6 pages; entries with
                // notifyPages 0 or -1 report on every call.
                if (printInfo.notifyPages > 0 && printInfo.notifyPages + 5 >= printInfo.totalPages) {
                    return printInfo;
                }
            }
        }

        // The request is filled outside the lock; only the counts are read back under it.
        final Print.PrintInfo request = new Print.PrintInfo();
        LabelsManager.getCloudTemplateInfo(templateID, request);
        request.templateID = templateID;
        request.appName = LoginManager.getAppName();
        request.appVersion = LoginManager.getAppVersion();
        request.loginID = LoginManager.getLoginID();
        request.clientID = LoginManager.getClientID();
        request.printerSerialNo = LoginManager.getPrinterSerialNo();
        final boolean stored;
        synchronized (DzApplication.lock) {
            // For a never-reported entry notifyPages is -1, so the whole total is sent: totalPages
            // 7 gives pages 7.
            request.pages = printInfo.totalPages - Math.max(0, printInfo.notifyPages);
            request.labelWidth = printInfo.labelWidth;
            request.totalLength = printInfo.totalLength;
            // stored is false for a fresh entry, which is not in the map; the callbacks use it to
            // tell whether the sent pages are already counted there.
            stored = sPrintInfos.get(DzString.toKey(templateID)) == printInfo;
        }
        final PrintInfo sentInfo = printInfo;

        // 上传打印信息.
        ApiResult.request(LoginManager.sCloudURL + "/api/print", request, Print.PrintInfo.class, new ApiResult.Listener<Print.PrintInfo>() {
            @Override
            public void onSucceed(Print.PrintInfo result) {
                super.onSucceed(result);
                synchronized (DzApplication.lock) {
                    PrintInfo storedInfo = sPrintInfos.get(DzString.toKey(request.templateID));
                    // No entry means a first report has succeeded, and it is stored as fully
                    // reported.
                    if (storedInfo == null) {
                        storedInfo = new PrintInfo();
                        storedInfo.templateID = request.templateID;
                        storedInfo.notifyPages = request.pages;
                        storedInfo.totalPages = request.pages;
                        storedInfo.labelWidth = request.labelWidth;
                        sPrintInfos.put(DzString.toKey(storedInfo.templateID), storedInfo);
                    } else {
                        // Adds exactly what was sent, so pages printed while the request was
                        // running stay unreported. Pages of a new entry are added to the total too.
                        if (!stored) {
                            storedInfo.totalPages += request.pages;
                        }
                        storedInfo.notifyPages = Math.max(0, storedInfo.notifyPages) + request.pages;
                        // 重置累计打印长度.
                        storedInfo.totalLength = 0;
                    }
                    savePrintInfos();
                }
            }

            // On failure the pages stay unreported and go out with a later report; a new entry is
            // stored so that its pages are kept.
            @Override
            public void onFailed(ApiResult result) {
                // A stored entry already holds these pages, so nothing needs to be done for it.
                if (!stored) {
                    synchronized (DzApplication.lock) {
                        PrintInfo storedInfo = sPrintInfos.get(DzString.toKey(request.templateID));
                        if (storedInfo == null) {
                            sPrintInfos.put(DzString.toKey(request.templateID), sentInfo);
                        } else {
                            storedInfo.totalPages += request.pages;
                            storedInfo.totalLength += request.totalLength;
                        }
                        savePrintInfos();
                    }
                }
            }
        });
        return printInfo;
    }

    /**
     * 从文件加载标签信息.
     */
    protected static void loadPrintInfos() {
        Map<String, PrintInfo> printInfos = null;
        try {
            // Parse errors are printed and then handled like an empty result.
            printInfos = JSON.parseObject(DzFile.loadString(GlobalManager.sPrivatePath + fnPrintInfo), new TypeReference<Map<String, PrintInfo>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
            if (printInfos == null) {
                // Without data the existing map is cleared instead of being replaced.
                sPrintInfos.clear();
            } else {
                sPrintInfos = printInfos;
            }
        }
    }

    /**
     * 保存标签信息到文件.
     */
    protected static void savePrintInfos() {
        // Saves are coalesced: at most one runnable is pending, and calls made within its 100 ms
        // delay add nothing.
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String data;
                        synchronized (DzApplication.lock) {
                            // Clearing the field before serialising lets a later change schedule a
                            // new save, and the file itself is written outside the lock.
                            sAutoSaveRunnable = null;
                            data = JSON.toJSONString(sPrintInfos, false);
                        }
                        DzFile.saveString(GlobalManager.sPrivatePath + fnPrintInfo, data);
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

}
