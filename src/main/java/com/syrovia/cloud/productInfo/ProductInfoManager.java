/*
 * Holds a static label-material catalogue and reacts to the printer's consumable reports. init
 * loads the cached catalogue from Local/ProductInfos.bin on a work thread and subscribes two
 * handlers to DzPrinterManager, which fini removes; checkProductVersion refetches it over HTTP
 * when versions differ. On new manufacturer info, onManuInfoChanged refreshes drawing colours for
 * a changed first consumable, then each consumable's serial is uploaded, written back to the
 * printer and used to open, offer or download a linked template. Links from global ID to local
 * template ID persist in DownloadTemplate.bin; init must run first because the prompts use
 * mActivity.
 */
package com.syrovia.cloud.productInfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.ids.StringIds;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.consumable.ConsumableDownloadTemplate;
import com.syrovia.cloud.consumable.ConsumableInfo;
import com.syrovia.cloud.consumable.ConsumableManager;
import com.syrovia.cloud.consumable.ConsumableTemplateDownloader;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.labelSerialNo.LabelSerialNo;
import com.syrovia.cloud.labelSerialNo.LabelSerialNoManager;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.cloud.view.ScanTemplateView;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzTime;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.data.PrinterManuInfo;
import com.syrovia.data.PacketBuffer;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.CmActivity;
import com.syrovia.view.dialog.MessageDialog;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.storage.AppPaths;

import com.syrovia.editor.label.data.DrawLabelColor;
import com.syrovia.editor.label.manager.EnvironmentManager;

public class ProductInfoManager {
    /**
     * Cut-off days compared against a consumable's createTime at day precision: the first gates
     * template scanning, the second gates writing consumable data back to the printer.
     */
    private static final String SUPPORT_SCAN_TEMPLATE_DATE = "2025-11-01";
    private static final String SUPPORT_CHANGE_RIBBON_DATE = "2025-11-20";

    /**
     * Sent as the config query parameter when the catalogue is fetched from the cloud.
     */
    private static final String ConfigKey = "BiaoQianCaiZhiLieBiao";
    /**
     * Catalogue cache file under ROOT_DIR/Local, read by init and rewritten by saveProductInfo.
     */
    private static final String fnProductInfos = "ProductInfos.bin";

    /**
     * File under DATA_DIR holding the global-ID to local-template-ID links as text that
     * getDownloadTemplateList parses with Base.parse.
     */
    private static final String DownloadTemplate = "DownloadTemplate.bin";

    /**
     * Template IDs whose open prompt the user cancelled; kept in memory only, so those prompts can
     * come back after the process restarts.
     */
    private static final List<String> hasTipTemplateList = new ArrayList<>();

    /**
     * Current catalogue; null until init's background read or a fetch succeeds, and every lookup
     * returns null while it is null.
     */
    private static ProductInfo.BiaoQianCaiZhiInfos mProductInfos;
    private static CmActivity mActivity;
    /**
     * Consumable that isRibbonChanged compares against; while it is null every non-null consumable
     * counts as changed.
     */
    private static PrinterManuInfo.ConsumableInfo2 mConsumable;

    // 通知
    public static final HandlerRegistry piProductInfoChanged;

    static {
        // Listeners registered here receive WhatRefreshLabelView after each handled
        // manufacturer-info update and after the user confirms opening a matched template.
        piProductInfoChanged = new HandlerRegistry();
    }

    /**
     * Set while a delayed printer-state check is pending, so a burst of printer messages inside
     * the 100 ms window collapses into one check.
     */
    private static boolean isProcessingPrinterMessage = false;
    /**
     * True while a template prompt is up; scanToTemplate returns early while it is set, and the
     * dialog callbacks clear it.
     */
    private static boolean isDialogShow = false;

    /**
     * A null input means no change, no remembered consumable means changed, otherwise isSameAs
     * decides.
     */
    private static boolean isRibbonChanged(PrinterManuInfo.ConsumableInfo2 consumableInfo) {
        if (consumableInfo == null) {
            return false;
        }
        if (mConsumable == null) {
            return true;
        }
        return !consumableInfo.isSameAs(mConsumable);
    }

    /**
     * Reads DATA_DIR/DownloadTemplate.bin; returns null when the text is empty or Base.parse
     * yields null, otherwise the parsed items, which may themselves be null.
     */
    public static List<ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo> getDownloadTemplateList() {
        String file = AppPaths.DATA_DIR + DownloadTemplate;
        String text = FileUtils.readFileText(file);
        if (StringUtils.isEmpty(text)) {
            return null;
        }

        ConsumableDownloadTemplate.ConsumableDownloadTemplateInfos infos = Base.parse(text, ConsumableDownloadTemplate.ConsumableDownloadTemplateInfos.class);

        if (infos == null) {
            return null;
        }

        return infos.items;
    }

    /**
     * Linear search returning the templateID of the first entry whose globalID matches, so with
     * duplicate global IDs the earliest entry wins; null for an empty list, empty ID or no match.
     */
    private static String getTemplateIDWithGlobalID(List<ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo> infos, String globalID) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }

        if (StringUtils.isEmpty(globalID)) {
            return null;
        }

        for (ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo info : infos) {
            if (StringUtils.equalsNullable(info.globalID, globalID)) {
                return info.templateID;
            }
        }
        return null;
    }

    /**
     * Removes the first entry whose templateID matches from the caller's list in place and returns
     * what List.remove reports; the loop walks a copy so the removal cannot disturb the iteration.
     */
    private static boolean removeDownloadedLabelWithTemplateID(List<ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo> infos, String templateID) {
        if (infos == null || infos.isEmpty()) {
            return false;
        }

        if (StringUtils.isEmpty(templateID)) {
            return false;
        }

        List<ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo> downloadTemplateList = new ArrayList<>(infos);



        for (ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo info : downloadTemplateList) {
            if (StringUtils.equalsNullable(info.templateID, templateID)) {
                return infos.remove(info);
            }
        }
        return false;
    }

    public static void init(CmActivity activity) {
        // Kept for the template download and prompt dialogs, which need an activity and its
        // fragment manager.
        mActivity = activity;
        // 初始化产品信息
        new WorkThread() {
            @Override
            public void loop() {
                // Same path saveProductInfo writes; this runs on a background thread, so code
                // right after init may still see mProductInfos as null, and when no text is read
                // it stays null until a fetch succeeds.
                String file = FileUtils.appendSeparator(AppPaths.ROOT_DIR + "Local") + fnProductInfos;
                final String text = FileUtils.readFileText(file);

                if (!StringUtils.isEmpty(text)) {
                    Gson gson = new Gson();
                    ProductInfo.BiaoQianCaiZhiInfos infos = gson.fromJson(text, ProductInfo.BiaoQianCaiZhiInfos.class);
                    mProductInfos = infos;
                }

            }
        }.start(4);

        // Without these registrations no consumable or connection change reaches this class; fini
        // removes them in reverse order.
        DzPrinterManager.piManuInfoChanged.addHandler(mPrinterManuInfoChangedHandler);
        DzPrinterManager.piCurrChanged.addHandler(mCurrPrinterChangedHandler);
    }

    public static void fini() {
        DzPrinterManager.piCurrChanged.removeHandler(mCurrPrinterChangedHandler);
        DzPrinterManager.piManuInfoChanged.removeHandler(mPrinterManuInfoChangedHandler);

    }

    /**
     * Acts only while the current printer is Connected or Connected2 and reports at least one
     * consumable.
     */
    private static void checkAutoDownloadLabelTemplate(PrinterManuInfo manuInfo, boolean needScanLabel) {
        IDzPrinter.PrinterState state = DzPrinterManager.getCurrPrinterState();
        if ( state != IDzPrinter.PrinterState.Connected && state != IDzPrinter.PrinterState.Connected2) {
            return;
        }

        if (manuInfo == null) {
            return;
        }

        List<PrinterManuInfo.ConsumableInfo2> consumableInfo2List = manuInfo.consumables;
        if (consumableInfo2List == null || consumableInfo2List.isEmpty()) {
            return;
        }

        int consumableType = manuInfo.consumableType;


        for (PrinterManuInfo.ConsumableInfo2 consumableInfo2 : consumableInfo2List) {
            // A nonzero low nibble of readResult ends the whole method, not just this consumable,
            // so later consumables are skipped; e.g. 0x12 gives 0x02 and returns, 0x30 gives 0 and
            // continues.
            if ((consumableInfo2.readResult & 0x0f) != 0) {
                return;
            }

            // A consumable without the 0x80 bit in subType also stops the loop; 0x81 passes, 0x01
            // returns.
            if ((consumableInfo2.subType & 0x80) == 0) {
                return;
            }

            LabelSerialNo serialNo = new LabelSerialNo();
            serialNo.product = consumableInfo2.product;
            serialNo.serialNo = consumableInfo2.serialNo;
            serialNo.leftLength = consumableInfo2.leftLength;
            serialNo.leftPages = consumableInfo2.leftPages;

            // Only a LabelSerialNo reply from the upload leads on to writing the printer and
            // scanning for a template.
            LabelSerialNoManager.uploadLabelSerialNo(consumableType, serialNo, rsp -> {
                if (rsp instanceof LabelSerialNo) {
                    LabelSerialNo serialNo1 = (LabelSerialNo) rsp;

                    // The colour byte is 64 only when the low nibble of the printer-level
                    // consumableType is 4 and this consumable's own type is 0; e.g. 0x14 gives 4
                    // and can set 64, 0x13 gives 3 and keeps 0.
                    int arg = consumableType & 0x0f;
                    int ribbonColor = 0;
                    if (arg == 4 && consumableInfo2.consumableType == 0) {
                        ribbonColor = 64;
                    }
                    writeConsumableDataToPrinter(serialNo1, ribbonColor);

                    scanToTemplate(serialNo1);
                }
            });
        }
    }

    /**
     * Rejects empty IDs and those starting with "-", then accepts unless DzTime.compareTime of
     * createTime against SUPPORT_SCAN_TEMPLATE_DATE at day precision returns -1.
     */
    private static boolean supportScanDownloadTemplate(String templateID, String createTime) {
        if (StringUtils.isEmpty(templateID)) {
            return false;
        }

        // 以 "-" 为前缀的 templateID 不支持下载
        if (StringUtils.startsWith(templateID, "-")) {
            return false;
        }

        return DzTime.compareTime(createTime, SUPPORT_SCAN_TEMPLATE_DATE, true, DzTime.TimeFormat.Day) != -1 ? true : false;
    }

    /**
     * The consumable's templateID is used as a global ID and looked up in the download cache to
     * find which local template it was saved as.
     */
    private static void scanToTemplate(LabelSerialNo serialNo) {
        if (serialNo == null) {
            return;
        }

        if (isDialogShow) {
            return;
        }

        String templateID = serialNo.templateID;

        if (!supportScanDownloadTemplate(templateID, serialNo.createTime)) {
            return;
        }

        String dirPath = FileUtils.appendSeparator(AppPaths.DOWNLOAD_DIR);


        List<ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo> cacheInfos = getDownloadTemplateList();

        String localTemplateID = getTemplateIDWithGlobalID(cacheInfos, templateID);
        if (StringUtils.isEmpty(localTemplateID)) {

            // 这里直接下载标签模版
            downloadTemplate(templateID, dirPath);

            return;
        } else {
            // A mapped template lives at LOCAL_DIR plus its ID plus ".wdfx"; the same file name
            // goes to the prompt so it can skip a file that is already open.
            final String fileName = localTemplateID + ".wdfx";
            String filePath = AppPaths.LOCAL_DIR + fileName;
            boolean cacheExit = FileUtils.isExistingFile(filePath);
            if (cacheExit) {
                // 1.1 若存在，提示用户是否需要打开
                String workspaceFilePath = OpenedLabels.getRecentOpened();
                // 相同文件已经打开，不用提示
                tipUseRibbonTemplate(workspaceFilePath, fileName, localTemplateID);
            } else {
                // 1.2 不存在，走下载逻辑
                boolean result = removeDownloadedLabelWithTemplateID(cacheInfos, localTemplateID);
                // The stale link is dropped and the list saved before downloading again; if
                // nothing was removed, no download happens.
                if (result) {
                    saveDownloadTemplateList(cacheInfos);
                    downloadTemplate(templateID, dirPath);
                }
            }


        }
    }

    /**
     * Downloads asynchronously; on success the file is loaded as a template and the selection
     * dialog is posted to the main thread, and isDialogShow is set only then, not while the
     * download runs. A failed download or a null template shows nothing and caches nothing.
     */
    public static void downloadTemplate(String templateID, String downloadDir) {
        ConsumableTemplateDownloader.getInstance(mActivity).requestTemplate(templateID, downloadDir, (success, filePath) -> {
            if (success) {
                WdLabelTemplate template = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(filePath);
                if (template != null) {
                    List<WdLabelTemplate> templateList = new ArrayList<>();
                    templateList.add(template);
                    ViewHandlers.mainHandler().post(() -> {
                        showSelectTemplateDownloadDialog(templateList, templateID, downloadDir);
                        isDialogShow = true;
                    });
                }
            }
        });
    }

    /**
     * globalID here is the consumable's templateID; closing the view with no selection records
     * nothing.
     */
    private static void showSelectTemplateDownloadDialog(List<WdLabelTemplate> templateList, String globalID, String downloadDir) {
        ScanTemplateView.showScanTemplateView(mActivity, downloadDir, templateList, selectTemplateList -> {
            isDialogShow = false;

            if (DzArrays.isEmptyCollection(selectTemplateList)) {
                return;
            } else {
                addDownloadTemplateToCache(globalID);
            }
        });
    }

    /**
     * The prompt is skipped when the open file path already ends with the template's file name, or
     * when the user cancelled for this template earlier in this process.
     */
    private static void tipUseRibbonTemplate(String workspaceFilePath, String newFileName, String matchedTemplateID) {
        if (StringUtils.endsWith(workspaceFilePath, newFileName)) {
            return;
        }

        if (hasTipTemplateList.contains(matchedTemplateID)) {
            return;
        }

        MessageDialog dialog = new MessageDialog(
                ResourceUtils.getString(StringIds.str_enquirement),
                ResourceUtils.getString(StringIds.tip_label_recognized_use_it),
                ResourceUtils.getString(StringIds.DzCommon_cancel),
                ResourceUtils.getString(StringIds.DzCommon_confirm),
                new MessageDialog.MessageActionListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming marks LOCAL_DIR plus the file name as opened, and the refresh
                        // code tells listeners to redraw.
                        isDialogShow = false;
                        String file = AppPaths.LOCAL_DIR + newFileName;
                        OpenedLabels.onLabelOpened(file);
                        piProductInfoChanged.sendCode(WhatRefreshLabelView);
                    }

                    @Override
                    public void onCancel() {
                        isDialogShow = false;
                        // Remembering the ID keeps this template from being offered again until
                        // restart.
                        hasTipTemplateList.add(matchedTemplateID);
                    }
                });

        // Needs mActivity set by init.
        dialog.show(mActivity.getSupportFragmentManager(), "MessageDialog");
        isDialogShow = true;
    }

    /**
     * Appends a link from globalID to the base name of whichever file OpenedLabels reports as most
     * recently opened; scanToTemplate later rebuilds LOCAL_DIR plus that name plus ".wdfx". An
     * existing globalID is not checked, so repeats add entries and lookup returns the earliest.
     */
    private static void addDownloadTemplateToCache(String globalID) {
        List<ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo> infoList = getDownloadTemplateList();
        if (infoList == null) {
            infoList = new ArrayList<>();
        }

        String currOpeningFileName = OpenedLabels.getRecentOpened();


        ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo info = new ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo();
        info.globalID = globalID;
        info.templateID = FileUtils.getBaseName(currOpeningFileName);

        infoList.add(info);

        saveDownloadTemplateList(infoList);
    }

    /**
     * Writes the whole list, replacing the file's text; a null list leaves the file untouched.
     */
    private static void saveDownloadTemplateList(List<ConsumableDownloadTemplate.ConsumableDownloadTemplateInfo> infoList) {
        if (infoList == null) {
            return;
        }

        final String fileName = AppPaths.DATA_DIR + DownloadTemplate;

        ConsumableDownloadTemplate.ConsumableDownloadTemplateInfos infos = new ConsumableDownloadTemplate.ConsumableDownloadTemplateInfos();
        infos.items = infoList;

        FileUtils.saveFileText(fileName, infos.toString());
    }

    /**
     * Skipped when compareTime of createTime against SUPPORT_CHANGE_RIBBON_DATE returns 1;
     * otherwise builds one packet list and sends it through the BluetoothPrinter instance.
     */
    private static void writeConsumableDataToPrinter(LabelSerialNo serialNo, int ribbonColor) {

        if (serialNo == null) {
            return;
        }

        if (DzTime.compareTime(serialNo.createTime, SUPPORT_CHANGE_RIBBON_DATE, true, DzTime.TimeFormat.Day) == 1)  {
            return;
        }

        PrinterInfoProvider printer = BluetoothPrinter.getInstance();
        PacketBuffer.PacketList packetList = new PacketBuffer.PacketList();
        PacketBuffer packetBuffer = new PacketBuffer();
        byte mCmdByte1 = -128;
        byte mCmdByte2 = 127;
        // A two-byte header, -128 then 127, goes in before the command.
        packetBuffer.add(mCmdByte1, mCmdByte2);

        byte sellerCode = (byte) ribbonColor;
        // Only the first two bytes of the product string are used, zero when shorter; with the
        // platform default charset "AB" gives 0x41 then 0x42.
        byte[] productBytes = serialNo.product.getBytes();
        byte flag1 = 0;
        byte flag2 = 0;

        if ((productBytes != null) && (productBytes.length > 0)) {
            flag1 = productBytes[0];
        }
        if ((productBytes != null) && (productBytes.length > 1)) {
            flag2 = productBytes[1];
        }

        // Four serial bytes are taken from the front of the ByteUtils.toBytes output, padded with
        // 0 when it is shorter; leftLength below follows the same rule.
        byte[] SerialNoBytes = ByteUtils.toBytes(serialNo.serialNo);
        byte SerialNo1 = (SerialNoBytes.length > 0) ? SerialNoBytes[0] : 0;
        byte SerialNo2 = (SerialNoBytes.length > 1) ? SerialNoBytes[1] : 0;
        byte SerialNo3 = (SerialNoBytes.length > 2) ? SerialNoBytes[2] : 0;
        byte SerialNo4 = (SerialNoBytes.length > 3) ? SerialNoBytes[3] : 0;

        byte[] leftLengthBytes = ByteUtils.toBytes(serialNo.leftLength);
        byte leftLength1 = (leftLengthBytes.length > 0) ? leftLengthBytes[0] : 0;
        byte leftLength2 = (leftLengthBytes.length > 1) ? leftLengthBytes[1] : 0;
        byte leftLength3 = (leftLengthBytes.length > 2) ? leftLengthBytes[2] : 0;
        byte leftLength4 = (leftLengthBytes.length > 3) ? leftLengthBytes[3] : 0;

        byte[] leftPagesBytes = ByteUtils.toBytes(serialNo.leftPages);
        byte leftPages1 = 0;
        byte leftPages2 = 0;
        // leftPages contributes the bytes at positions 2 and 3 of its conversion, not 0 and 1.
        if (leftPagesBytes.length > 0) leftPages1 = leftPagesBytes[2];
        if (leftPagesBytes.length > 1) leftPages2 = leftPagesBytes[3];

        byte mCmdByte3 = -97;
        byte mResendTypeNo = 15;
        byte mCmdWidth = 67;
        // Payload order is fixed at 15 bytes: 15, 67, the colour byte, two product bytes, four
        // serial, four leftLength and two leftPages bytes, sent under command byte -97.
        byte[] data = {
                mResendTypeNo,
                mCmdWidth,
                sellerCode,
                flag1, flag2,
                SerialNo1, SerialNo2, SerialNo3, SerialNo4,
                leftLength1, leftLength2, leftLength3, leftLength4,
                leftPages1, leftPages2
        };

        packetBuffer.add(mCmdByte3, data);
        // After the payload the buffer gets writeByteInt(-128, 0) and a closing byte 119, then
        // becomes the packet list's only buffer.
        packetBuffer.writeByteInt((byte) -128, 0);

        packetBuffer.add((byte)119);
        packetList.addBuffer(packetBuffer);

        printer.sendPackets(packetList);
    }

    /**
     * The catalogue is replaced and saved only for non-empty text that Gson parses to non-null; a
     * malformed body makes fromJson throw, which checkProductVersion's catch absorbs, so the old
     * catalogue stays.
     */
    private static void onNewProductInfo(String strProductInfos) {
        if (!StringUtils.isEmpty(strProductInfos)) {
            ProductInfo.BiaoQianCaiZhiInfos infos = new Gson().fromJson(strProductInfos, ProductInfo.BiaoQianCaiZhiInfos.class);
            if (infos != null) {
                mProductInfos = infos;
                saveProductInfo(strProductInfos);
            }
        }
    }

    /**
     * The file write is posted to the main handler, so it happens after this call returns; the
     * path matches init's read.
     */
    private static void saveProductInfo(String strProductInfos) {
        if (StringUtils.isEmpty(strProductInfos)) {
            return;
        }

        // Save to local file.
        ViewHandlers.mainHandler().post(() -> {
            final String file = FileUtils.appendSeparator(AppPaths.ROOT_DIR + "Local") + fnProductInfos;
            FileUtils.saveFileText(file, strProductInfos);

        });
    }

    /**
     * A fetch starts on a new thread whenever no catalogue is loaded or versions differ loosely;
     * separate calls neither share nor cancel each other.
     */
    public static void checkProductVersion(String version) {
        if (mProductInfos == null || !StringUtils.equalsLoose(version, mProductInfos.version)) {
            // 联网获取
            new Thread(() -> {
                OkHttpClient client = new OkHttpClient();
                String url = WdAccountRequest.sCloudURL + "/api/product?config=" + ConfigKey;

                Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json").get().build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        onNewProductInfo(response.body().string());
                    } else {
                        // Non-success responses show a toast; network errors and parse failures
                        // only print the stack trace.
                        ToastUtils.show(("获取打印数据失败！"));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Returns the first item whose name matches by equalsLoose; null for empty input, no
     * catalogue, no items or no match.
     */
    public static ProductInfo.BiaoQianCaiZhiInfo getProductInfoWithName(String biaoQianCaiZhi) {
        if (StringUtils.isEmpty(biaoQianCaiZhi)) {
            return null;
        }

        if (mProductInfos == null) {
            return null;
        }

        ProductInfo.BiaoQianCaiZhiInfo[] infos = mProductInfos.items;
        if (infos != null) {
            for (ProductInfo.BiaoQianCaiZhiInfo info : infos) {
                if (StringUtils.equalsLoose(biaoQianCaiZhi, info.name)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * testingStandard is used as an array position: with three standards, 2 returns the third and
     * 3 returns null.
     */
    public static ProductInfo.TestingStandards getTestingStandardsWithTestingStandard(int testingStandard) {
        if (mProductInfos == null) {
            return null;
        }

        ProductInfo.TestingStandards[] testingStandards = mProductInfos.testingStandards;
        if (testingStandards == null || testingStandards.length == 0) {
            return null;
        }

        if (testingStandards.length > testingStandard) {
            return testingStandards[testingStandard];
        }
        return null;
    }

    /**
     * Code sent through piProductInfoChanged to ask listeners to refresh the label view.
     */
    public static final int WhatRefreshLabelView = 1;
    /**
     * Runs on the main looper; for WhatPrinterManuInfoChanged, msg.obj must be a PrinterManuInfo.
     */
    private static final Handler mPrinterManuInfoChangedHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case DzPrinterManager.WhatPrinterManuInfoChanged:
                    onManuInfoChanged((PrinterManuInfo) msg.obj);
                    break;
            }
        }
    };
    /**
     * Printer, state and parameter changes all funnel into one delayed check.
     */
    private static final Handler mCurrPrinterChangedHandler = ViewHandlers.createHandler(msg -> {
        switch (msg.what) {
            case DzPrinterManager.WhatCurrPrinterChanged:
            case DzPrinterManager.WhatCurrPrinterStateChanged:
            case DzPrinterManager.WhatCurrPrinterParamChanged:
                onGetPrinterChangedMessage();
                break;
            default:
                break;
        }
        return false;
    });

    /**
     * The first message sets the flag and schedules a check 100 ms later; messages before it runs
     * are dropped and the flag clears afterwards, so messages at 0, 30 and 80 ms yield a single
     * check at 100 ms.
     */
    private static void onGetPrinterChangedMessage() {
        if (isProcessingPrinterMessage) {
            return;
        }

        isProcessingPrinterMessage = true;

        ViewHandlers.mainHandler().postDelayed(() -> {
            DzPrinterInfo printerInfo = DzPrinterManager.getCurrPrinter();
            if (printerInfo == null) {
                onPrinterDisconnected();
            } else {
                // Connecting is handled like Disconnected and clears the colour list; any other
                // state goes to onPrinterConnected.
                switch (DzPrinterManager.getCurrPrinterState()) {
                    case Connecting:
                    case Disconnected:
                        onPrinterDisconnected();
                        break;
                    default:
                        onPrinterConnected(printerInfo);
                        break;
                }
            }
            isProcessingPrinterMessage = false;
        }, 100);
    }

    private static void onPrinterDisconnected() {
        // Passing null clears the colour list and still sends the refresh code.
        onManuInfoChanged(null);

    }

    private static void onPrinterConnected(DzPrinterInfo printerInfo) {

    }

    /**
     * Page size is stored before the colour lookup, so when no ribbon colours match the product
     * and ribbon number, the new size stays alongside the previous colour list.
     */
    private static void refreshEnvironmentDrawLabelColor(PrinterManuInfo.ConsumableInfo2 consumableInfo) {
        if (consumableInfo != null) {
            EnvironmentManager.printerDrawnColorWidth = consumableInfo.pageWidth;
            EnvironmentManager.printerDrawnColorHeight = consumableInfo.pageHeight;
            int rubbonColor = consumableInfo.ribbonColor;


            List<ConsumableInfo.RibbonColorInfo> ribbonColorInfoList = ConsumableManager.getColorInfosWithNo(consumableInfo.product, rubbonColor);


            if (ribbonColorInfoList == null || ribbonColorInfoList.isEmpty()) {
                return;
            }

            List<DrawLabelColor> colorList = new ArrayList<>();
            // Each ribbon colour entry becomes one DrawLabelColor with its colour, left offset and
            // width, and the new list replaces the old one whole.
            for (ConsumableInfo.RibbonColorInfo info : ribbonColorInfoList) {
                DrawLabelColor colorHandler = new DrawLabelColor();
                colorHandler.color = info.getColor();
                colorHandler.left = info.getLeft();
                colorHandler.width = info.getWidth();
                colorList.add(colorHandler);
            }
            EnvironmentManager.drawLabelColorList = colorList;
        }
    }

    /**
     * Only the first consumable decides whether colours refresh, while the template check still
     * walks all consumables; an empty list or a null first entry returns without sending the
     * refresh code.
     */
    private static void onManuInfoChanged(PrinterManuInfo manuInfo) {
        if (manuInfo == null) {
            EnvironmentManager.drawLabelColorList = null;
        } else {

            List<PrinterManuInfo.ConsumableInfo2> consumableInfo2List = manuInfo.consumables;
            if (consumableInfo2List == null  || consumableInfo2List.isEmpty()) {
                return;
            }

            PrinterManuInfo.ConsumableInfo2 consumableInfo = consumableInfo2List.get(0);
            if (consumableInfo == null) {
                return;
            }

            // 耗材改变了
            boolean needScanLabel = isRibbonChanged(consumableInfo);
            if (needScanLabel) {
                refreshEnvironmentDrawLabelColor(consumableInfo);
            }

            // Runs whether or not the ribbon changed.
            checkAutoDownloadLabelTemplate(manuInfo, needScanLabel);
        }

        piProductInfoChanged.sendCode(WhatRefreshLabelView);
    }
}
