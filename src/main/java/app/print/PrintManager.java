/*
 * Counts printed pages per label template, keeps the counts in PrintInfo.bin as JSON and reports
 * unreported pages to the cloud print endpoint. recordPrint updates a record, may upload its
 * difference, and adjusts the stored record in the async result callbacks. printLabel drives a
 * print job: it turns data-source pages and passes each printed page to onLabelPrinted, which
 * calls recordPrint. The records map and pendingSave are shared state guarded by
 * DzApplication.lock, and every change ends in a debounced saveRecords. init should run first,
 * because a later save would otherwise overwrite the file with only the new records.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.account.WdAccountUtil;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.print.Print;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ViewHandlers;

import java.util.HashMap;
import java.util.Map;

public abstract class PrintManager {
    public static final DzLogger LOG = DzLogger.getLogger("PrintManager");
    /**
     * Holds the one queued save while it waits on the handler, and null otherwise.
     */
    protected static Runnable pendingSave;
    /**
     * Keyed by StringUtils.upperKey of the template ID. loadRecords may replace the whole map, so
     * code re-reads this field under the lock instead of caching it.
     */
    protected static Map<String, PrintRecord> records;

    static {
        Map map = new HashMap();
        records = map;
    }

    /**
     * Writes queued changes at once instead of after the handler delay. The same Runnable stays
     * posted, so it writes the current map again when the handler runs it.
     */
    public static void runPendingSave() {
        synchronized (DzApplication.lock) {
            if (pendingSave != null) {
                pendingSave.run();
                pendingSave = null;
            }
        }
    }

    
    public static void init(Context context) {
        loadRecords();
    }

    protected static void loadRecords() {
        Map map;
        try {
            // Reading and parsing run outside the lock. A missing file or bad JSON is caught here
            // and treated like an empty result.
            map = (Map) JSON.parseObject(FileUtils.readFileText(new StringBuilder().append(GlobalManager.sPrivatePath).append("PrintInfo.bin").toString()), new TypeReference<Map<String, PrintRecord>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        synchronized (DzApplication.lock) {
            // On failure the existing map object is emptied rather than replaced. On success the
            // parsed map becomes the shared map.
            if (map == null) {
                records.clear();
            } else {
                records = map;
            }
        }
    }

    /**
     * Normalizes the template ID and rejects an empty ID or negative page counts. It folds the
     * pages into the stored record and decides whether to upload. The returned record may not yet
     * be in the map.
     */
    protected static PrintRecord recordPrint(String templateID, int pages, int labelWidth, int totalLength) {
        templateID = FileUtils.buildFilePath(templateID, "", "");
        if (TextUtils.isEmpty(templateID)) {
            return null;
        }
        if (pages < 0) {
            return null;
        }
        PrintRecord record;
        boolean created = false;
        synchronized (DzApplication.lock) {
            // Upper-cased keys make IDs that differ only in case share one record.
            record = records.get(StringUtils.upperKey(templateID));
            // A new record is not put into the map here. It only gets stored once the upload
            // succeeds or fails.
            if (record == null) {
                created = true;
                record = new PrintRecord();
                record.templateID = templateID;
                // A value of -1 marks a record that no upload has confirmed yet. The difference
                // computed below treats it as 0.
                record.printedPages = -1;
                record.totalPages = pages;
                record.labelWidth = labelWidth;
                record.totalLength = totalLength;
            } else if (record.printedPages >= 0 && pages == 0) {
                return record;
            } else {
                record.totalPages += pages;
                record.labelWidth = labelWidth;
                record.totalLength += totalLength;
                saveRecords();
                // Skip the upload while no more than 5 pages are unreported
                if (record.printedPages <= 0 || record.printedPages + 5 < record.totalPages) {
                } else {
                    return record;
                }
            }
        }
        final Print.PrintInfo printInfo = new Print.PrintInfo();
        printInfo.factoryID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.factoryID;
        printInfo.userID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.userID;
        printInfo.templateID = templateID;
        printInfo.appName = WdAccountUtil.getAppName();
        printInfo.appVersion = WdAccountUtil.getAppVersion();
        printInfo.loginID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.shownLoginId();
        printInfo.clientID = WdAccountUtil.getClientID();
        printInfo.printerSerialNo = WdAccountUtil.getPrinterSerialNo();
        final PrintRecord sentRecord = record;
        final boolean firstUpload = created;
        synchronized (DzApplication.lock) {
            // Sends only the unreported difference. For a new record with totalPages 3 and
            // printedPages -1, the request carries 3 pages.
            printInfo.pages = record.totalPages - Math.max(0, record.printedPages);
            printInfo.labelWidth = record.labelWidth;
            printInfo.totalLength = record.totalLength;
        }
        // The request is asynchronous, so recordPrint returns before either callback runs. Both
        // callbacks look the record up again under the lock, because the map may have changed
        // meanwhile.
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/print", printInfo, Print.PrintInfo.class, new ApiResult.Listener<Print.PrintInfo>() {
            @Override
            public void onSucceed(Print.PrintInfo result) {
                super.onSucceed(result);
                synchronized (DzApplication.lock) {
                    PrintRecord record = records.get(StringUtils.upperKey(printInfo.templateID));
                    if (record != null) {
                        // On a first upload the pages were never added to this stored record, so
                        // they are counted into totalPages here as well. For repeat uploads they
                        // were already added above.
                        if (firstUpload) {
                            record.totalPages += printInfo.pages;
                        }
                        // After success every sent page counts as confirmed, and the accumulated
                        // length is reset.
                        record.printedPages = Math.max(0, record.printedPages) + printInfo.pages;
                        record.totalLength = 0;
                    } else {
                        // A record missing after success is stored as fully reported, with
                        // totalPages equal to printedPages.
                        PrintRecord newRecord = new PrintRecord();
                        String id = printInfo.templateID;
                        newRecord.templateID = id;
                        newRecord.totalPages = printInfo.pages;
                        newRecord.printedPages = printInfo.pages;
                        newRecord.labelWidth = printInfo.labelWidth;
                        records.put(StringUtils.upperKey(id), newRecord);
                    }
                    saveRecords();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // Only a new record needs storing on failure. An existing record already holds the
                // pages, so the next call uploads them again. A record that appeared meanwhile
                // absorbs the unsent counts instead.
                if (firstUpload) {
                    synchronized (DzApplication.lock) {
                        PrintRecord stored = records.get(StringUtils.upperKey(printInfo.templateID));
                        if (stored == null) {
                            records.put(StringUtils.upperKey(printInfo.templateID), sentRecord);
                        } else {
                            stored.totalPages += printInfo.pages;
                            stored.totalLength += printInfo.totalLength;
                        }
                        saveRecords();
                    }
                }
            }
        });
        return record;
    }

    public static void onLabelPrinted(LabelControl label, LabelControl control, Bitmap previewBitmap, Bitmap printBitmap, int copycount) {
        // Adding 0.001f before truncating keeps a float such as 49.9999 from becoming 49 instead
        // of 50.
        recordPrint(label.getFileName(), copycount, (int) (label.getPrintWidth() + 0.001f), (int) (label.getGapAdjustedSize() + 0.001f));
        if (LabelViewSettings.defaultInstance.isRecordPrintHistory()) {
            HistoryManager.onPrinted(label, control, previewBitmap, printBitmap, copycount);
        }
    }

    
    /**
     * Does nothing unless context, labelView, options and pages are all non-null. startPage tracks
     * which page the label currently shows, so renders and page turns use offsets from it.
     */
    public static void printLabel(Context context, LabelView labelView, LabelControl labelCopy, Bundle options, DzArrayList<Integer> pages, boolean retryOnFail, PrintListener listener) {
        if (context != null && labelView != null && options != null && pages != null) {
            final LabelControl label = labelView.getLabelControl();
            final LabelControl labelControl = labelCopy;
            final DzArrayList<Integer> pageList = pages;
            final boolean retry = retryOnFail;
            final PrintListener printListener = listener;
            new PrintStateMonitor(context) {
                int startPage;

                @Override
                protected Bitmap loadBitmap(int page) {
                    return labelView.renderBitmap(BaseControl.DrawResult.Print, page - this.startPage);
                }

                @Override
                protected boolean canContinue(IDzPrinter.PrintFailReason reason) {
                    if (printListener != null) {
                        printListener.onPrintFailed(reason);
                    }
                    if (LabelViewSettings.defaultInstance.isReturnPreviousPrinted()) {
                        return reason != null;
                    } else {
                        return super.canContinue(reason);
                    }
                }

                @Override
                protected void onProgress(IDzPrinter.PrintProgress state, int page, int copy) {
                    super.onProgress(state, page, copy);
                    // Success with isLastPage() turns the label to the next page. Failed with
                    // retry and copy above 0 records copy copies, using a freshly rendered bitmap.
                    // StartCopy turns to the given page. DataEnded records one copy with the
                    // monitor's bitmap.
                    switch (state) {
                        case Success:
                        case Failed:
                            if (state == IDzPrinter.PrintProgress.Success) {
                                if (isLastPage()) {
                                    printPage(page + 1);
                                }
                            } else if (retry && copy > 0) {
                                printPreviewPage(page, null, copy);
                                return;
                            }
                            return;
                        case StartCopy:
                            printPage(page);
                            return;
                        case DataEnded:
                            printPreviewPage(page, this.currentBitmap, 1);
                            // Clears the bitmap after handing it over so it is not recorded again
                            // for a later page.
                            this.currentBitmap = null;
                            return;
                        default:
                            return;
                    }
                }

                void printPreviewPage(int page, Bitmap printBitmap, int copies) {
                    Bitmap previewBitmap = labelView.renderBitmap(BaseControl.DrawResult.Preview, page - this.startPage);
                    if (printBitmap == null) {
                        printBitmap = loadBitmap(page);
                    }
                    PrintManager.onLabelPrinted(label, labelControl, previewBitmap, printBitmap, copies);
                }

                void printPage(int page) {
                    // Only labels with a data source turn pages. Example: with startPage 2 and
                    // page 5, turnPage gets 3, startPage becomes 5 and the listener receives 3.
                    if (label.getDataSource() != null) {
                        int index = page - this.startPage;
                        label.turnPage(index);
                        this.startPage = page;
                        if (printListener != null) {
                            printListener.onPrintStep(index);
                        }
                    }
                }

                {
                    // Starts from the first requested page, or 0 when the list is empty.
                    this.startPage = pages.size() > 0 ? ((Integer) pages.get(0)).intValue() : 0;
                }
            }.startPrintList(pages, options);
        }
    }

    /**
     * Debounces writes by posting at most one Runnable, run 100 ms later on the handler.
     * Serializing happens at run time, so a later call while one is pending is already covered.
     * The write itself runs outside the lock.
     */
    protected static void saveRecords() {
        synchronized (DzApplication.lock) {
            if (pendingSave == null) {
                pendingSave = new Runnable() {
                    @Override
                    public void run() {
                        String jstr;
                        synchronized (DzApplication.lock) {
                            // Clearing pendingSave before serializing lets any change made after
                            // this point schedule its own save.
                            pendingSave = null;
                            jstr = JSON.toJSONString(records, false);
                        }
                        FileUtils.saveFileText(GlobalManager.sPrivatePath + "PrintInfo.bin", jstr);
                    }
                };
                ViewHandlers.getHandler().postDelayed(pendingSave, 100);
            }
        }
    }

    /**
     * Public fields let fastjson read and write records. printedPages is -1 until the first
     * confirmed upload. totalLength holds length accumulated since the last successful upload.
     */
    public static class PrintRecord {
        public String templateID;
        public int totalPages;
        public int totalLength;
        public int printedPages;
        public int labelWidth;
    }

    
    /**
     * Receives each failure check from the print monitor and the page offset after each page turn.
     */
    public interface PrintListener {
        
        void onPrintFailed(IDzPrinter.PrintFailReason printFailReason);

        
        void onPrintStep(int pageOffset);
    }

}
