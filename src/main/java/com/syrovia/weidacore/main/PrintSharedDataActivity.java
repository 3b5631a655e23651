/*
 * Shows a label template filled with rows of shared print data, lets the user choose pages,
 * copies, collation, density and speed, then prints and reports progress to a remote print
 * service. The JSON handed to start is parsed in onCreate, and its URL-encoded fields fill the
 * activity's fields. The data rows come from that JSON or from a later background fetch, and each
 * path posts a message to the main-thread handler. That message refreshes the texts and asks the
 * cloud API for a newer template; the label is loaded from the cached file and the settings list
 * rebuilt only after that request ends. Printing walks an expanded page list and swaps each row
 * into the label before rendering it, while status messages, a heartbeat and an end marker go to
 * the service on separate threads.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.AppLogs;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PrinterSessionManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.mvcontroller.view.PrinterListDialog;
import com.syrovia.mvcontroller.view.PrinterStateView;
import com.yanzhenjie.nohttp.RequestMethod;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.data.ShareDataResult;
import com.syrovia.weidacore.data.SharedPrintInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import items.CollateCopiesItem;
import app.ui.item.SteppedValueItem;
import app.print.PrintStateMonitor;
import printparams.PrintParamText;
import editor.base.PropertyContext;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.storage.AppPaths;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
public class PrintSharedDataActivity extends MyActivity
{
    private String uiCode;
    private int accountCode;

    private String appNameText;
    private String title;
    private String topMessage;
    private String bottomMessage;
    private String jobId;
    /**
     * Raw JSON array text of the data rows; parseDataRows overwrites this field with the text
     * after stripping a leading '$'.
     */
    private String jobArguments;
    private String wdParam;
    private String jobInfo;
    private String jobPrinter;
    private String jobPrinterSettings;
    /**
     * Copied from the shared info's pd; a value above zero makes loadPrintJob fetch the rows from
     * the print service, replacing any taken from the shared JSON.
     */
    private int pendingDataCount;
    private String templateId;
    /**
     * Local cache path of the template built from templateId; refreshUi reads its modification
     * time and a successful fetchTemplate rewrites it.
     */
    private String templateFilePath;
    private SharedPrintInfo printInfo;
    /**
     * One Map of column name to text per data row; index i holds the data for page i+1.
     */
    private List dataRows;

    /**
     * Number of pages to print starting at currentPage; refreshParamItems keeps it between 1 and
     * the pages left.
     */
    private int printPageCount = 1;
    private int pendingIndex = 0;
    /**
     * 1-based page whose row is bound to the label and where a print run starts.
     */
    private int currentPage = 1;
    private int totalPages;
    /**
     * Copies of each page, 1 to 500; package-private so CopiesItem can write it directly.
     */
    int copiesPerPage = 1;
    private boolean collateCopies;
    private final int maxCopies = 500;
    /**
     * Speed and density hold 255 or a 0-based level; the steppers show them shifted by one so that
     * stepper level 0 stands for 255.
     */
    private int printSpeed;
    private int printDensity;

    private final int messageUpdateLabel = 1;
    private final int messageShowPage = 2;

    /**
     * Bound to the main looper so network callbacks and the job-fetch thread can hand work to the
     * UI; messageShowPage leads to messageUpdateLabel through refreshUi and fetchTemplate.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageUpdateLabel:
                    clearPrinterState();
                    // The label is loaded before refreshParamItems, which builds its items from
                    // labelControl.
                    loadLabelIntoView();
                    refreshParamItems();
                    break;

                case messageShowPage:
                    refreshUi();
                    break;

                default:
                    break;
            }
        }
    };

    // Moves a stepper value one step in the direction of change, rounded down to the divisor and kept within [step, max]
    final int clampStepped(int newValue, int oldValue, int step, int max, int divisor) {
        int result;

        // Example with divisor 1000: newValue 1500 below oldValue 3000 gives 2500, then 2000 after
        // rounding; newValue 4500 above 3000 gives 4499, then 4000.
        if (newValue < oldValue) {
            result = newValue + divisor;
        } else if (newValue > oldValue) {
            // A rise to zero or below takes off a whole divisor instead of one; Java division
            // truncates toward zero, so negative results round up before the step floor lifts
            // them.
            if (newValue > 0) {
                result = newValue - 1;
            } else {
                result = newValue - divisor;
            }
        } else {
            // Equal values give 0, which the step floor below turns into step.
            result = 0;
        }

        // The floor is applied before the cap, so when max is below step the result is max.
        result = (result / divisor) * divisor;
        if (result < step) {
            result = step;
        }

        return result > max ? max : result;
    }


    /**
     * Asks the cloud API for the template with the cached file's timestamp; success and failure
     * both post messageUpdateLabel, so the label is loaded from the fresh file or from the
     * existing cache.
     */
    private void fetchTemplate(String updatedAt) {
        Map<String, String> params = new HashMap();
        params.put("templateID", this.templateId);
        params.put("updateTime", updatedAt);
        String wdUrl = WdAccountRequest.sCloudURL + "/api/template";
        ApiResult.request(wdUrl, params, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener() {
           @Override
           public void onSucceed(Object object) {
               onSucceed((Template.TemplateResult) object);
           }

            public void onSucceed(Template.TemplateResult template) {
                // The cached file is deleted and rewritten with the downloaded content before the
                // label is reloaded from that path.
                FileUtils.deleteFile(PrintSharedDataActivity.this.templateFilePath);
                FileUtils.saveFileText(PrintSharedDataActivity.this.templateFilePath, template.templateContent);
                PrintSharedDataActivity.this.uiHandler.sendEmptyMessage(messageUpdateLabel);
            }

           @Override
           public void onFailed(ApiResult apiResult) {
               // Status 90 only adds a toast saying the template is already current; every failure
               // still goes on to load the cached file.
               if (apiResult.statusCode == 90) {
                   ToastUtils.show("模板已经是最新，无需下载");
               }
               PrintSharedDataActivity.this.uiHandler.sendEmptyMessage(messageUpdateLabel);
           }
       });
    }

    private void clearPrinterState() {
        PrinterSessionManager.getInstance().clear();
    }

    /**
     * Opened when the print button finds the current printer disconnected.
     */
    private void showPrinterList() {
        PrinterListDialog printerDlg = new PrinterListDialog(this, true, DzApplication.isDebuggable());
        printerDlg.show(this.getSupportFragmentManager(), "PrintSharedDataDialog");
    }

    /**
     * Called from loadPrintJob and again from parsePrintJobResponse, so each call resets density
     * and speed to 255 and re-reads every field of printInfo.
     */
    private void applyPrintInfo() {
        this.printDensity = 255;
        this.printSpeed = 255;

        SharedPrintInfo info = printInfo;
        // With no shared info nothing else is set and no page refresh is posted.
        if (info == null) {
            return;
        }

        try {
            accountCode = info.ac;
            if (!StringUtils.isEmpty(info.an)) {
                this.appNameText = URLDecoder.decode(info.an, "UTF-8");
            }

            // Zero or negative copy counts become 1.
            this.copiesPerPage = Math.max(1, info.cp);
            // Only the value 1 turns collation on.
            this.collateCopies = info.ap == 1;
            if (!StringUtils.isEmpty(info.tt)) {
                this.title = URLDecoder.decode(info.tt, "UTF-8");
            }

            if (!StringUtils.isEmpty(printInfo.tm)) {
                this.topMessage = URLDecoder.decode(printInfo.tm, "UTF-8");
            }

            if (!StringUtils.isEmpty(printInfo.bm)) {
                this.bottomMessage = URLDecoder.decode(printInfo.bm, "UTF-8");
            }

            // An id holding a path separator or NUL is ignored and templateId keeps its previous
            // value, so the path built below stays one file name in TEMPLATE_DIR.
            if (!StringUtils.isEmpty(printInfo.ti)) {
                String decodedId = URLDecoder.decode(printInfo.ti, "UTF-8");
                if (isPlainFileName(decodedId)) {
                    templateId = decodedId;
                }
            }

            if (!StringUtils.isEmpty(printInfo.ui)) {
                uiCode = URLDecoder.decode(printInfo.ui, "UTF-8");
            }

            if (!StringUtils.isEmpty(printInfo.ag)) {
                jobArguments = URLDecoder.decode(printInfo.ag, "UTF-8");
                // totalPages and printPageCount take the row count, so by default every row is
                // printed once.
                parseDataRows();
                if (dataRows != null) {
                    totalPages = dataRows.size();
                    printPageCount = totalPages;
                }
            }

            if (!StringUtils.isEmpty(printInfo.wd)) {
                wdParam = URLDecoder.decode(printInfo.wd, "UTF-8");
            }

            if (!StringUtils.isEmpty(printInfo.ji)) {
                jobInfo = URLDecoder.decode(printInfo.ji, "UTF-8");
            }
            if (!StringUtils.isEmpty(printInfo.jp)) {
                jobPrinter = URLDecoder.decode(printInfo.jp, "UTF-8");
            }
            if (!StringUtils.isEmpty(printInfo.jps)) {
                jobPrinterSettings = URLDecoder.decode(printInfo.jps, "UTF-8");
            }

            // Example: templateId "T1" gives TEMPLATE_DIR + "T1.wdfx".
            templateFilePath = AppPaths.TEMPLATE_DIR + templateId + ".wdfx";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The page refresh is posted even after a decode failure, with whatever fields were set
        // before it.
        uiHandler.sendEmptyMessage(messageShowPage);
    }

    // A template id becomes a single file name inside the template cache folder
    private static boolean isPlainFileName(String name) {
        // Example: "a/b" and "..\x" are rejected, while "label-01" passes.
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Replaces dataRows with a fresh list on each call; malformed JSON leaves the list empty or
     * holding the rows read before the error, never null, so callers then see zero or fewer pages.
     */
    private void parseDataRows() {
        if (!StringUtils.isEmpty(jobArguments)) {
            if (jobArguments.startsWith("$")) {
                jobArguments = StringUtils.substringFrom(jobArguments, 1);
            }

            dataRows = new ArrayList();

            try {
                JSONArray arr = new JSONArray(jobArguments);

                for(int i = 0; i < arr.length(); ++i) {
                    Object itemObj = arr.get(i);
                    // Array elements that are not objects are skipped. Example:
                    // [{"a":1},"x",{"b":true}] gives two rows, {a=1} and {b=true}.
                    if (itemObj instanceof JSONObject) {
                        JSONObject item = (JSONObject)itemObj;
                        Map<String, String> map = new HashMap();
                        Iterator keyIter = item.keys();

                        while(keyIter.hasNext()) {
                            String key = (String)keyIter.next();
                            // Values that are not JSON strings, such as numbers or booleans, are
                            // kept as their text form.
                            String value = String.valueOf(item.get(key));
                            map.put(key, value);
                        }

                        dataRows.add(map);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the shared JSON, decodes the job id, applies the fields and, when pd is positive,
     * fetches the rows from the print service.
     */
    private void loadPrintJob() {
        sendSvr("-");
        parseSharedInfo();
        SharedPrintInfo info = this.printInfo;
        if (info != null) {
            try {
                if (!StringUtils.isEmpty(info.id)) {
                    this.jobId = URLDecoder.decode(printInfo.id, "UTF-8");
                    Log.e("aa", "jobId = " + jobId);

                    // A heartbeat starts only when a job id is present; it repeats every 100
                    // seconds until a successful print or onDestroy removes it.
                    timeoutHandler.postDelayed(heartbeatTask, 100000L);
                }

                this.pendingDataCount = printInfo.pd;
                this.applyPrintInfo();
                if (this.pendingDataCount > 0) {
                    fetchPrintJob();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show("数据解析失败");
            clearPrinterState();
            sendStatus(1001);
            sendSvr("E");
            confirm(null);
        }
    }

    /**
     * Runs on the fetchPrintJob thread; it only sets fields and posts to uiHandler, leaving all
     * view work to the main thread.
     */
    private void parsePrintJobResponse(String jobJson) {
        if (!TextUtils.isEmpty(jobJson)) {
            try {
                JSONObject jsonObj = new JSONObject(jobJson);
                // applyPrintInfo must run first because it re-reads ag into jobArguments; called
                // afterward, it would replace the fetched arguments set on the next line.
                this.applyPrintInfo();
                // getString throws when the key is missing; the catch then leaves the rows that
                // applyPrintInfo parsed from the shared JSON in place.
                this.jobArguments = jsonObj.getString("jobArguments");
                parseDataRows();
                if (dataRows != null) {
                    this.totalPages = this.dataRows.size();
                    this.printPageCount = totalPages;
                    this.uiHandler.sendEmptyMessage(messageShowPage);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaced each time a label is loaded; the print callbacks and refreshParamItems read it
     * after loading.
     */
    private LabelControl labelControl;

    /**
     * Looks up the views used by refreshUi, layoutLabelView and refreshParamItems; the print
     * button and the printer state view are the screen's two click entries.
     */
    private void bindViews() {
        labelContainer = findViewById(ViewIds.layout_print_shared);
        labelView = findViewById(ViewIds.labelview_print_shared);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        topMessageView = findViewById(ViewIds.tv_print_shared_top_message);
        bottomMessageView = findViewById(ViewIds.tv_print_shared_bottom_message);
        paramListView = findViewById(ViewIds.shared_param_list);
        ((IOSImageView) findViewById(ViewIds.iv_list_bottom_setting)).setVisibility(View.GONE);
        titleView = findViewById(ViewIds.title_main_title);
        printButton = findViewById(ViewIds.btn_print_shared);
        printButton.setOnClickListener((v) -> onPrintClicked());

        PrinterStateView printerStateView = findViewById(ViewIds.title_opttext_5);
        printerStateView.setVisibility(View.VISIBLE);
        printerStateView.setOnClickListener((v) -> {
            new PrinterListDialog(PrintSharedDataActivity.this, true, DzApplication.isDebuggable()).show(PrintSharedDataActivity.this.getSupportFragmentManager(), "PrintPDFDialog");
        });
    }

    /**
     * Reports a bare status code as JSON: 1001 for unreadable data, 1002 for going back.
     */
    private void sendStatus(int statusCode) {
        ShareDataResult result = new ShareDataResult();
        result.statusCode = statusCode;
        String json = new Gson().toJson(result);
        sendSvr(json);
    }

    /**
     * A disconnected printer opens the printer list instead of printing.
     */
    private void onPrintClicked() {
        if (DzPrinterManager.isCurrPrinterDisconnected()) {
            this.showPrinterList();
        } else {
            startPrint();
        }
    }

    /**
     * Sends status 0 with a resultInfo block; the four arguments fill totalPages, pageIndex,
     * printCopies and copyIndex in that order.
     */
    private void sendResult(int pageCount, int pageIndex, int copyCount, int copyIndex) {
        ShareDataResult result = new ShareDataResult();
        result.statusCode = 0;
        ShareDataResult.ResultInfo info = new ShareDataResult.ResultInfo();
        result.resultInfo = info;
        info.totalPages = pageCount;
        info.pageIndex = pageIndex;
        info.printCopies = copyCount;
        info.copyIndex = copyIndex;
        sendSvr(new Gson().toJson(result));
    }

    private void parseSharedInfo() {
        // The JSON comes from a static set by start. This activity only works when launched
        // through that method.
        if (!StringUtils.isEmpty(sharedPrintJson)) {
            try {
                printInfo = new Gson().fromJson(sharedPrintJson, SharedPrintInfo.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                printInfo = null;
            }
        }
    }

    private void startPrint() {
        Bundle params = new Bundle();
        PrinterInfoProvider.PrinterParam param = BluetoothPrinter.getInstance().getParam();
        // Density and speed go into the print parameters only when the printer's param reports at
        // least one level for them.
        if (param.darknessCount > 0) {
            params.putInt("PRINT_DENSITY", this.printDensity);
        }

        if (param.speedCount > 0) {
            params.putInt("PRINT_SPEED", this.printSpeed);
        }

        // The page count is the run length; expandPageList turns it into the page sequence
        // starting at currentPage, repeating pages for copies according to collation.
        int copies = this.printPageCount;
        DzArrayList pageList = PrintStateMonitor.expandPageList((DzArrayList) null, this.currentPage, copies, this.copiesPerPage, this.collateCopies);

        new PrintStateMonitor(this) {
            // Each page swaps its data row into the label before rendering; pageOneBased 3 uses
            // dataRows index 2 and sets currentPage to 3, capped at totalPages. Any error returns
            // null to the monitor.
            @Override
            protected Bitmap loadBitmap(int pageOneBased) {
                try {
                    if (dataRows != null) {
                        Map map = (Map) dataRows.get(pageOneBased - 1);
                        labelControl.clearTemplateData();
                        labelControl.setTemplateData(map);
                        labelView.invalidate();
                        currentPage = Math.min(pageOneBased, totalPages);
                        refreshParamItems();
                    }

                    // With no rows the template is rendered as loaded.
                    return labelControl.renderBitmap(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (AppLogs.logger.isErrorEnabled()) {
                        AppLogs.logger.errorFormat("PrintSharedDataActivity", "getBitmap error , %s", e.toString());
                    }

                    return null;
                }
            }

            // Treats a null reason as success; the return value is left to the base class.
            @Override
            protected boolean canContinue(IDzPrinter.PrintFailReason failReason) {
                Log.errorFormat("aa", "onFinished() 被调用, reason = " + failReason);

                try {
                    // currentPage, a 1-based page, is also the 0-based index of the following row,
                    // so after page 2 the row at index 2, page 3, is bound ahead of time.
                    if (dataRows != null && currentPage < dataRows.size()) {
                        Map map = (Map) dataRows.get(currentPage);
                        labelControl.clearTemplateData();
                        labelControl.setTemplateData(map);
                        labelView.invalidate();
                        currentPage = Math.min(currentPage + 1, totalPages);
                        refreshParamItems();
                    }

                    // On a null reason the heartbeat stops, the label is saved locally, and 150 ms
                    // later the end marker is sent and the activity confirms and closes.
                    if (failReason == null) {
                        timeoutHandler.removeCallbacks(heartbeatTask);
                        persistLabelTemplate();
                        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendSvr("E");
                                PrintSharedDataActivity.this.confirm(null);
                                PrintSharedDataActivity.this.finish();
                            }
                        }, 150L);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    if (AppLogs.logger.isErrorEnabled()) {
                        AppLogs.logger.errorFormat("PrintSharedDataActivity", "onFinished error , %s", t.toString());
                    }
                }

                return super.canContinue(failReason);
            }

            // Success and Failed each report one result to the service; other progress states send
            // nothing.
            @Override
            protected void onProgress(IDzPrinter.PrintProgress progress, int pageId, int totalForPage) {
                super.onProgress(progress, pageId, totalForPage);
                int pageIdx = pageList.indexOf(pageId);
                switch (progress) {
                    case Success:
                    case Failed:
                        sendResult(columnCount, pageIdx, copiesPerPage, totalForPage);
                    default:
                        break;
                }

            }
        }.startPrint(pageList, copies, this.copiesPerPage, this.collateCopies, params);
    }

    private final int messageReservedOne = 1;
    private final int messageReservedTwo = 1;

    /**
     * Each call starts its own thread for one POST to the print service with the job id in the
     * query; bodies are "" for the heartbeat, "-" at load, "E" at the end, or status JSON. The
     * lock covers only starting the thread, so requests in flight are not ordered, and failures
     * are only printed.
     */
    private void sendSvr(final String json) {
        synchronized (PrintSharedDataActivity.class) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

                    Request request = new Request.Builder().url("https://print-service.example/api/print?pj=" + jobId).method("POST", body).build();

                    try {
                        Log.e("aa", "发送打印数据到服务器 = " + request.url().toString());

                        Response reply = client.newCall(request).execute();

                        Log.e("aa", "response code = " + reply.code() + ", body = " + reply.body());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Created on the thread that constructs the activity, the main thread, and used only to
     * schedule the heartbeat.
     */
    private final Handler timeoutHandler = new Handler();
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // An empty body marks the heartbeat; the task reposts itself every 100 seconds until
            // removed.
            sendSvr("");
            timeoutHandler.postDelayed(this, 100000L);
        }
    };

    private LabelView labelView;
    private LinearLayout labelContainer;
    private TextView topMessageView;
    private TextView bottomMessageView;
    private DzListView paramListView;
    private TextView printButton;
    private IOSTextView titleView;

    /**
     * Rotates the view to the label orientation and sizes its container to the screen width minus
     * 32 dp at the label's aspect ratio, with height capped at 40% of screen height plus the
     * padding. Any orientation other than Normal and Rotate180 swaps width and height first.
     */
    private void layoutLabelView() {
        DzBitmap.Direction dir = labelControl.getOrientation();
        labelView.setRotation(labelControl.getOrientation().value());
        float modelWidthMm;
        float modelHeightMm;
        if (dir != DzBitmap.Direction.Normal && dir != DzBitmap.Direction.Rotate180) {
            modelWidthMm = labelControl.getHeight();
            modelHeightMm = labelControl.getWidth();
        } else {
            modelWidthMm = labelControl.getWidth();
            modelHeightMm = labelControl.getHeight();
        }

        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        float padPx = ScreenUtils.getDensity(this) * 32.0F;
        int containerWidth = (int)(screenWidth - padPx);
        // Example: 1080 x 2340 px at density 3 gives padding 96 and width 984; a 50 x 30 label
        // gives height 590, under the cap of 1032; an 80 x 30 label would give 2624 and is cut to
        // 1032 while the width stays 984.
        int containerHeight = (int)(containerWidth * modelHeightMm / modelWidthMm);
        double maxHeight = screenHeight * 0.4 + padPx;
        if (containerHeight > maxHeight) {
            containerHeight = (int) maxHeight;
        }

        ViewGroup.LayoutParams params = this.labelContainer.getLayoutParams();
        params.width = containerWidth;
        params.height = containerHeight;
        labelContainer.setLayoutParams(params);
    }

    /**
     * Reloads the label from the cached template path, replacing any earlier labelControl; with
     * rows present it binds row currentPage-1, which needs currentPage between 1 and totalPages.
     */
    private void loadLabelIntoView() {
        labelView.loadLabelFromName(this.templateFilePath);
        labelControl = labelView.getLabelControl();
        layoutLabelView();
        if (totalPages > 0) {
            Map pageData = (Map) dataRows.get(currentPage - 1);
            labelControl.clearTemplateData();
            labelControl.setTemplateData(pageData);
            labelView.invalidate();
        }
    }

    /**
     * Rebuilds the whole settings list and sets a new adapter on each call; the page, page-count
     * and copies handlers call it again to refresh dependent items. Stepper values are the setting
     * times 1000.
     */
    final void refreshParamItems() {
        final ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        PropertyContext propertyGetter = new PropertyContext(labelControl);

        builder.beginSection();
        if (totalPages > 0) {
            // Page picker from 1 to totalPages; changing it moves the start of the print run and
            // the remaining-page limit below.
            builder.addItem(new SteppedValueItem(null, StringIds.wd_current_page_number, currentPage, 1.0F, totalPages, 1.0F, false) {
                @Override
                protected Object getValueSource() {
                    int page = (int) getValue();
                    return "" + page;
                }

                @Override
                protected void onStepChange(View view, float oldValue, float newValue) {
                    currentPage = (int) newValue;
                    refreshParamItems();
                }
            });

            // Example: 10 rows with currentPage 4 leaves 7 pages, so a printPageCount of 10 is cut
            // to 7.
            int remainingPages = totalPages - currentPage + 1;

            // 打印总页数
            printPageCount = Math.max(Math.min(printPageCount, remainingPages), 1);
            builder.addItem(new StepperItem(StringIds.wd_number_of_page, Math.round(printPageCount * 1000), Math.round(1000.0F), Math.round(remainingPages * 1000)) {
                @Override
                protected Object getValueText() {
                    return "" + value / 1000;
                }

                @Override
                protected void onValueChanged(View v, int newValue, int oldValue) {
                    int step = 1000;
                    // A change is snapped to whole thousands between 1 and remainingPages pages
                    // before printPageCount is taken from it.
                    newValue = clampStepped(newValue, oldValue, step, remainingPages * step, step);
                    printPageCount = newValue / step;
                    refreshParamItems();
                    setValue(newValue);
                }

                @Override
                public void onValueClick(View view) {
                }
            });
        }

        // 打印份数
        builder.addItem(new CopiesItem(this, StringIds.DzDataController_print_printCopies, Math.round(copiesPerPage * 1000), Math.round(1000.0F), Math.round(500000.0F)));

        // Collation is offered only when both copies and pages are above one.
        if (copiesPerPage > 1 && printPageCount > 1) {
            builder.addItem(new CollateCopiesItem(this.collateCopies) {
                @Override
                protected void onCheckedChanged(View view, boolean isCollated, IOSStyleView.OnChangeType changeType) {
                    collateCopies = isCollated;
                }
            });
        }

        builder.endSection();
        builder.beginSection();

        // 打印浓度
        StepperItem item = new StepperItem(null, StringIds.wdvc_print_printDarkness, Math.round(1000 * (printDensity == 255 ? 0 : printDensity + 1)), 0, Math.round(1000 * 15), false) {
            @Override
            protected Object getValueText() {
                int darkness = value / 1000;
                if (darkness <= 0) {
                    return PrintParamText.getDarknessName(255);
                }

                return PrintParamText.getDarknessName(darkness - 1);
            }

            @Override
            protected void onValueChanged(View v, int newValue, int oldValue) {
                newValue = clampStepped(newValue, oldValue, minValue, maxValue, 1000);
                setValue(newValue);

                // Converts back to a density: level 0 becomes 255, level 5 becomes 4.
                newValue /= 1000;
                if (newValue <= 0) {
                    newValue = 255;
                } else {
                    newValue--;
                }

                printDensity = newValue;
            }
        };

        builder.addItem(item);

        // 打印速度
        item = new StepperItem(null, StringIds.wdvc_print_print_speed, Math.round(1000 * (printSpeed == 255 ? 0 : printSpeed + 1)), 0, Math.round(1000 * 5), false) {
            @Override
            protected Object getValueText() {
                int speed = value / 1000;
                if (speed <= 0) {
                    return PrintParamText.getSpeedName(255);
                }

                return PrintParamText.getSpeedName(speed - 1);
            }

            @Override
            protected void onValueChanged(View v, int newValue, int oldValue) {
                newValue = clampStepped(newValue, oldValue, minValue, maxValue, 1000);
                setValue(newValue);

                newValue /= 1000;
                if (newValue <= 0) {
                    newValue = 255;
                } else {
                    newValue--;
                }

                printSpeed = newValue;
            }
        };

        builder.addItem(item);
        builder.endSection();
        propertyGetter.refresh(2);
        paramListView.setAdapter(builder.createAdapter());
    }

    /**
     * Runs on messageShowPage and does nothing without shared info. It sends the cached template's
     * modification time to fetchTemplate, or an empty string when no file exists.
     */
    private void refreshUi() {
        if (printInfo == null) {
            return;
        }

        titleView.setText(title);
        labelContainer.setVisibility(View.VISIBLE);
        topMessageView.setVisibility(View.VISIBLE);
        topMessageView.setText(topMessage);
        bottomMessageView.setVisibility(View.VISIBLE);
        bottomMessageView.setText(bottomMessage);
        String updatedAt = "";
        if (FileUtils.isExistingFile(templateFilePath)) {
            File file = new File(templateFilePath);
            Date mod = new Date(file.lastModified());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd hh:mm:ss");
            updatedAt = fmt.format(mod);
        }

        fetchTemplate(updatedAt);
    }

    /**
     * Fetches the job's rows with brj=jobId on a background thread; try-with-resources closes the
     * response, and a non-success status only shows a toast.
     */
    private void fetchPrintJob() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                String url = "https://print-service.example/api/print?brj=" + jobId;

                Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json").get().build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        PrintSharedDataActivity.this.parsePrintJobResponse(body);
                    } else {
                        ToastUtils.show("获取打印数据失败！");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * Holds the JSON given to start until onCreate reads it; a later start call replaces it.
     */
    private static String sharedPrintJson;

    /**
     * Sets the static JSON before launching, because onCreate reads it while creating the
     * activity.
     */
    public static void start(Context context, String printJson, DzActivity.ActivityCallback callback) {
        sharedPrintJson = printJson;
        DzActivity.launchActivity(PrintSharedDataActivity.class, context, callback);
    }

    private void attachPrinterManager() {
        PrinterSessionManager.getInstance().attach(this);
    }

    /**
     * Going back reports status 1002 and the end marker before the activity closes.
     */
    @Override
    public void onBackPressed() {
        sendStatus(1002);
        sendSvr("E");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the heartbeat so it no longer posts after the activity is gone.
        timeoutHandler.removeCallbacks(heartbeatTask);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_print_shared_data);

        attachPrinterManager();
        // Views are bound before the job is loaded: an unreadable job confirms at once, and
        // confirming reads printButton.
        bindViews();
        loadPrintJob();
        // Sets the print button's text.
        onBeforeFinish();
    }

    // Saves the printed label as a new local label and registers it in the template cache
    public void persistLabelTemplate() {
        // Needs both a template path and a loaded label; otherwise nothing is saved.
        if (!StringUtils.isEmpty(templateFilePath) && labelControl != null) {
            // The saved label gets a newly generated file name.
            String filename = LabelControl.generateFileName();

            String oldName = labelControl.getFileName();
            if (!StringUtils.isEmpty(oldName)) {
                String oldPath = FileUtils.getParentPath(oldName);
                String oldBase = FileUtils.getBaseName(oldName);
                DzArrayList files = FileUtils.listFilesMatching(oldPath, oldBase + ".*");
                if (files != null && files.size() > 0) {
                    // Copy the old label's side files, except the .wdfx itself, under the new base name
                    String rightOldBase = AppPaths.LOCAL_DIR + FileUtils.getBaseName(filename);

                    String temp;
                    for (int i = 0, size = files.size(); i < size; ++i) {
                        temp = (String) files.get(i);
                        if (!StringUtils.contains(temp, ".wdfx")) {
                            FileUtils.copyFile(oldPath + temp, rightOldBase + temp.substring(oldBase.length()));
                        }
                    }
                }
            }

            labelControl.setFileName(filename);
            String imgFile = labelControl.getBackgroundImageName();
            if (!StringUtils.isEmpty(imgFile)) {
                // The background image keeps its extension, takes the new base name and is loaded
                // from LOCAL_DIR, where the copy above placed it.
                imgFile = FileUtils.getBaseName(filename) + FileUtils.getExtensionPart(imgFile, true);
                labelControl.loadFromPath(AppPaths.LOCAL_DIR + imgFile);
            }

            boolean ok;
            // An empty generated name saves in place; otherwise the label is renamed to the new
            // name.
            if (TextUtils.isEmpty(filename))
                ok = labelView.saveLabel();
            else
                ok = labelView.renameLabel(filename);

            // After a good save the label is reloaded under its new name and its edit committed.
            // The template is then cached with LOCAL_DIR as its folder and marked as opened.
            if (ok) {
                if (labelView.loadLabelFromName(filename)) {
                    labelView.commitEdit(false);
                }

                LabelControl control = labelView.getLabelControl();
                if (control != null) {
                    String path = control.getFileName();
                    WdLabelTemplate wdfx = WdLabelTemplateCache.loadTemplateWithFilePath(path);
                    if (wdfx != null) {
                        wdfx.direPath = AppPaths.LOCAL_DIR;

                        List<WdLabelTemplate> files = new ArrayList<>();
                        files.add(wdfx);
                        WdLabelTemplateCache.addTemplateList(files, wdfx.direPath);
                        OpenedLabels.onLabelOpened(path);
                    }
                }
            }
        }
    }

    /**
     * Also called from onCreate, so the button shows the print text from the start.
     */
    @Override
    public void onBeforeFinish() {
        printButton.setText(ResourceUtils.getString(StringIds.DzCommon_print));
    }

    /**
     * Copies stepper in thousandths that writes the count straight into the owner's copiesPerPage.
     */
    static class CopiesItem extends StepperItem {
        final PrintSharedDataActivity owner;
        CopiesItem(PrintSharedDataActivity owner, Object title, int value, int min, int max) {
            super(title, value, min, max);
            this.owner = owner;
        }

        @Override
        protected Object getValueText() {
            int count = value / 1000;
            return "" + count;
        }

        @Override
        protected void onValueChanged(View v, int newValue, int oldValue) {
            // Example: a change from 3000 to 4500 snaps to 4000, four copies; the result stays
            // within 1000 and 500000.
            int copyCount = owner.clampStepped(newValue, oldValue, 1000, 500 * 1000, 1000);
            this.owner.copiesPerPage = copyCount / 1000;
            setValue(copyCount);

            this.owner.refreshParamItems();
        }

        /**
         * Typed input replaces stepping: empty, unparsable or null input counts as 1, and values
         * are clamped to 1..500, so "0" gives 1 and "800" gives 500.
         */
        @Override
        public void onValueClick(View view) {
            String hint = EditorLength.rangeHintWithUnit(1, 500, "");
            final CopiesItem self = this;

            InputDialog dlg = new InputDialog(ResourceUtils.getString(StringIds.DzDataController_print_printCopies), hint, "" + getCurrentValue() / 1000, true, (s, l) -> {
                int copies = 1;
                try {
                    if (!TextUtils.isEmpty(s)) {
                        IntValue value = IntValue.parseValue(s);
                        if (value != null) {
                            copies = value.value;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (copies < 1) {
                    copies = 1;
                } else if (copies > 500) {
                    copies = 500;
                }

                // The stepper holds thousandths, so the count is scaled back up before
                // copiesPerPage is set and the list is rebuilt.
                self.setValue(copies * 1000);

                owner.copiesPerPage = copies;
                owner.refreshParamItems();
            });

            dlg.show(owner.getSupportFragmentManager(), "InputDialog");
        }
    }
}
