/*
 * Shows the print settings of a saved history entry and prints it again. The static start stores
 * the entry in a static field and then opens a list-view activity with a new instance. onCreate
 * copies the entry into instance fields, builds menu items from those fields, draws the preview
 * and lays out the menu. It also registers a printer-state handler, which onDestroy removes.
 * printHistory turns the fields into a Bundle of fixed keys plus a list holding one page number
 * per copy, and hands both to a new HistoryPrintTask.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterDefs;
import com.syrovia.printer.PrinterService;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ChoiceItem;
import com.syrovia.view.menu.FooterTextItem;
import com.syrovia.view.menu.IntegerSelectItem;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SpaceItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.weida.base.MyBaseActivity;
import com.syrovia.weida.base.MyListViewActivity;
import com.syrovia.weida.view.DecimalInputItem;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.weida.view.ImagePreviewItem;

import java.util.List;

/**
 * 打印设置
 */
public class HistoryPrintSettingActivity extends MyBaseActivity {
    /**
     * Bounds passed to the copies item, so the selectable copy count runs from 1 to 500.
     */
    private final int maxCopies = 500;
    private final int minCopies = 1;
    /**
     * 打印份数
     */
    int printCopies = 1;
    private IntegerSelectItem printSpeedItem;
    private DecimalInputItem horizontalOffsetItem;
    private DecimalInputItem verticalOffsetItem;
    private SwitchItem flipHorizontalItem;
    private SwitchItem antiColorItem;

    private ImagePreviewItem previewView;
    private ChoiceItem orientationItem;
    private IntegerSelectItem copiesItem;
    private ChoiceItem pageTypeItem;
    private IntegerSelectItem printDarknessItem;
    private DecimalInputItem gapLengthItem;

    /**
     * 打印的页码
     */
    private int printPages;

    /**
     * 打印方向
     */
    DzBitmap.Direction orientation;

    /**
     * 打印纸类型
     */
    LabelControl.GapType gapType;

    /**
     * 间隙纸/标志纸 间隙/标记长度
     */
    float gapLength;

    /**
     * 打印浓度，浓度值和打印机相关
     */
    int printDarkness;

    /**
     * 打印速度，速度值和打印机相关
     */
    int printSpeed;

    /**
     * 水平偏移量，单位毫米
     */
    float horizontalOffset;

    /**
     * 垂直偏移量，单位毫米
     */
    float verticalOffset;

    /**
     * 标签是否水平翻转
     */
    boolean horFlip;

    /**
     * 是否反色打印
     */
    boolean antiColor;

    /**
     * Static because start is static and builds the instance there, so this field is the only way
     * the entry reaches onCreate; a second start before the first onCreate overwrites it.
     */
    private static HistoryManager.HistoryInfo pendingHistoryInfo;

    /**
     * Image shown in the preview; drawPreview rotates it by the current orientation before sizing
     * it.
     */
    private Bitmap previewBitmap;
    Bitmap bitmap;

    /**
     * Rebuilt on every print: one element per copy, each holding the same page number.
     */
    private DzArrayList<Integer> printList;

    /**
     * Reads pendingHistoryInfo without a null check, so start must have set it before onCreate
     * calls this; buildItems and buildMenu read the fields filled here and must run after it.
     */
    private void loadHistoryInfo() {
        printPages = pendingHistoryInfo.printPages;
        orientation = pendingHistoryInfo.orientation;
        gapType = pendingHistoryInfo.gapType;
        gapLength = pendingHistoryInfo.gapLength;
        printDarkness = pendingHistoryInfo.printDarkness;
        printSpeed = pendingHistoryInfo.printSpeed;
        horizontalOffset = pendingHistoryInfo.horizontalOffset;
        verticalOffset = pendingHistoryInfo.verticalOffset;
        horFlip = pendingHistoryInfo.horFlip;
        antiColor = pendingHistoryInfo.antiColor;

        bitmap = pendingHistoryInfo.getBitmap(true);
        previewBitmap = pendingHistoryInfo.getBitmap(false);
    }

    private void buildItems() {


        previewView = new ImagePreviewItem();

        // Each item is built from the field values loaded by loadHistoryInfo and is given this
        // activity.
        copiesItem = new HistoryCopiesItem(this, R.string.dzp_print_printCopies, printCopies, minCopies, maxCopies);
        orientationItem = new HistoryOrientationItem(this, R.string.dzp_print_orientation, orientation.ordinal(), R.string.dzp_print_directions);
        List<String> pageTypeList = com.syrovia.view.ResourceUtils.getStringList(R.array.GapType, 1);
        pageTypeItem = new HistoryPageTypeItem(this, R.string.printer_param_pagetype, gapType.ordinal(), pageTypeList, null, true);
        // The gap length is kept in millimetres as a float but passed to the item in thousandths,
        // e.g. 2.5 mm becomes Math.round(2500.0) = 2500.
        gapLengthItem = new HistoryGapLengthItem(this, R.string.printer_param_gap_length, Math.round(gapLength * 1000), 500, 0, 30000, true);
        int maxDarkness = PrinterService.getInstance().getPrinterParam().darknessLevels;
        // A stored darkness outside 0 to maxDarkness - 1 falls back to 0, e.g. level 7 on a
        // printer with 5 levels shows 0; with 0 levels, every stored value becomes 0.
        printDarknessItem = new HistoryDarknessItem(this, R.string.dzp_print_printDarkness,
                (printDarkness >= 0 && printDarkness < maxDarkness) ? printDarkness : 0, 0, maxDarkness, true);
        int maxSpeed = PrinterService.getInstance().getPrinterParam().speedLevels;
        printSpeedItem = new HistorySpeedItem(this, R.string.dzp_print_printSpeed,
                (printSpeed >= 0 && printSpeed < maxSpeed) ? printSpeed : 0, 0, maxSpeed, true);
        // Offsets are passed in thousandths of a millimetre, e.g. -1.2 mm becomes -1200.
        horizontalOffsetItem = new HistoryHorizontalOffsetItem(this, R.string.printer_horizontal_offset, Math.round(horizontalOffset * 1000), 1000, -30000, 30000, true);
        verticalOffsetItem = new HistoryVerticalOffsetItem(this, R.string.printer_vertical_offset, Math.round(verticalOffset * 1000), 1000, -30000, 30000, true);

        flipHorizontalItem = new HistoryFlipItem(this, R.string.printer_flip_horizontal, horFlip);

        antiColorItem = new HistoryAntiColorItem(this, R.string.DzLabelEditor_antiPrint_prop_name, antiColor);
    }

    final void printHistory() {

        Bundle bundle = new Bundle();
        PrinterDefs.PrinterParam printerInfo = PrinterService.getInstance().getPrinterParam();
        // Darkness and speed are put in the bundle only when the current printer reports levels
        // for them; otherwise those keys are absent.
        if (printerInfo.darknessLevels > 0) {
            bundle.putInt("PRINT_DENSITY", printDarkness);
        }
        if (printerInfo.speedLevels > 0) {
            bundle.putInt("PRINT_SPEED", printSpeed);
        }
        bundle.putBoolean("ANTI_COLOR", antiColor);
        bundle.putBoolean("HOR_FLIP", horFlip);
        bundle.putInt("PRINT_DIRECTION", orientation.value());
        bundle.putInt("GAP_TYPE", gapType.value());
        // Millimetre values go out as whole 0.1 mm units, e.g. an offset of 1.26 mm becomes
        // Math.round(126.0) = 126.
        bundle.putInt("HORIZONTAL_OFFSET_01MM", Math.round(horizontalOffset * 100));
        bundle.putInt("VERTICAL_OFFSET_01MM", Math.round(verticalOffset * 100));
        bundle.putInt("GAP_LENGTH_01MM", Math.round(gapLength * 100));
        bundle.putInt("PRINT_COPIES", printCopies);

        // Copies are expressed both as PRINT_COPIES and as list length, e.g. 3 copies of page 2
        // give [2, 2, 2].
        printList = new DzArrayList<>();
        for (int i = 0; i < printCopies; i++) {
            printList.add(printPages);
        }

        // No print listener is passed, and printWithBundle does not forward one to the task.
        printWithBundle(activity, bundle, printList, null);
    }

    final void showPreview() {
        drawPreview(previewBitmap, orientation);
    }


    /**
     * Sections are added in display order. Whether the gap-length row appears depends on gapType
     * at the time of the call, so a changed gapType needs another buildMenu to add or drop that
     * row.
     */
    final void buildMenu() {
        ItemsBuilder builder = new ItemsBuilder();

        builder.add(ItemsBuilder.SPACE);
        builder.add(previewView);
        builder.endSection();
        builder.addSpace();

        builder.add(copiesItem);
        builder.endSection();
        builder.addSpace();

        builder.add(orientationItem);
        builder.add(new DividerItem());
        builder.add(pageTypeItem);
        builder.add(new DividerItem());
        if (gapType != LabelControl.GapType.None) {
            builder.add(gapLengthItem);
        }
        builder.endSection();
        builder.addSpace();

        builder.add(printDarknessItem);
        builder.add(new DividerItem());
        builder.add(printSpeedItem);
        builder.endSection();
        builder.addSpace();

        builder.add(horizontalOffsetItem);
        builder.add(new DividerItem());
        builder.add(verticalOffsetItem);
        builder.add(new DividerItem());


        builder.add(flipHorizontalItem);
        builder.add(antiColorItem);

        builder.add(new FooterTextItem(DzConfig.getString(R.string.DzLabelEditor_antiPrint_footerHint)));
        builder.add(new SpaceItem(128));

        builder.endSection();

        setItems(builder);
    }

    /**
     * The bottom button starts printing through HistoryPrintClickListener; the title option opens
     * the printer list through onTitleOptionClick.
     */
    private void setupTitleBar() {
        activity.setTitleText("");
        activity.setTitleOptionText(R.string.printer_printer);
        activity.setBottomText(com.syrovia.view.ResourceUtils.getString(R.string.dzp_str_print));
        activity.setBottomClickListener(new HistoryPrintClickListener(this));

    }

    @Override
    public void onTitleOptionClick(View v) {
        openPrinterList();
    }

    final void openPrinterList() {
        PrinterListActivity.start(activity, null);
    }

    /**
     * Uses the device name only while the current printer is Connected, otherwise a generic label.
     * The result is posted to the main handler so the view is updated on the UI thread whatever
     * thread calls this.
     */
    void updatePrinterName() {
        final String printerName = (DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected
                ? DzPrinterManager.getPrinterAddress().mDeviceName
                : com.syrovia.view.ResourceUtils.getString(R.string.dzp_str_printer));
        com.syrovia.view.ViewHandlers.getMainHandler().post(new HistoryPrinterNameUpdater(this, printerName));
    }

    private Handler printerListener;

    /**
     * Order matters: fields are loaded before items are built, and items exist before the preview
     * is set and the menu is laid out.
     */
    @Override
    public void onCreate(DzActivity dzActivity, Bundle savedInstanceState) {
        super.onCreate(dzActivity, savedInstanceState);
        loadHistoryInfo();

        buildItems();
        setupTitleBar();
        showPreview();
        buildMenu();

        // Registered here and unregistered in onDestroy; skipping the unregister would leave the
        // global receiver holding this activity.
        printerListener = new HistoryPrinterStateHandler(this);
        DzPrinterManager.piCurrChanged.registerReceiver(printerListener);
        updatePrinterName();

    }

    public static void start(Context context, HistoryManager.HistoryInfo historyInfo, DzActivity.ResultCallback requestor) {
        pendingHistoryInfo = historyInfo;
        MyListViewActivity.start(context, new HistoryPrintSettingActivity(requestor));
    }

    protected HistoryPrintSettingActivity(DzActivity.ResultCallback requestor) {
        super(requestor);
    }

    @Override
    public void onDestroy(DzActivity dzActivity) {
        super.onDestroy(dzActivity);
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerListener);
    }

    // 绘制效果图
    private void drawPreview(Bitmap bmpImage, DzBitmap.Direction orientation) {
        // Without a bitmap the preview item is left without an image.
        if (bmpImage == null) {
            return;
        }
        // Rotation comes before measuring, so the aspect ratio matches what is shown.
        bmpImage = DzBitmap.rotate(bmpImage, orientation);
        double iw = bmpImage.getWidth();
        double ih = bmpImage.getHeight();
        if (ih <= 0 || iw <= 0) {
            return;
        }

        double density = com.syrovia.common.ScreenUtils.getDensity(activity);
        int width = com.syrovia.common.ScreenUtils.getScreenWidth(activity);
        // A 16 dp margin converted to pixels with the screen density.
        int margin = (int) (16 * density);
        int tw, th;
        // The longer side takes the screen width minus both margins and the other side is scaled
        // to keep the aspect ratio. E.g. screen 1080 px at density 3 gives margin 48 and 984 px; a
        // 400x200 image gives 984x492, and a 200x400 image gives 492x984.
        if (iw / ih >= 1) {
            tw = width - margin * 2;
            th = (int) ((tw * ih) / iw);
        } else {
            th = width - margin * 2;
            tw = (int) ((th * iw) / ih);
        }

        previewView.setImage(bmpImage, tw, th, margin, margin);
    }

    /**
     * 使用 {@link Bundle} 参数打印标签
     *
     * @param context       上下文
     * @param papersBundles 打印参数
     * @param printList     每份需要打印的页码
     * @param listener      打印回调（当前未使用）
     */
    public void printWithBundle(Context context, Bundle papersBundles, DzArrayList<Integer> printList, PrintManager.OnPrintListener listener) {
        // A null context, bundle or list makes the call return without printing.
        if (context == null || papersBundles == null || printList == null)
            return;

        // A new task is created for each print call.
        new HistoryPrintTask(this, context).print(printList, papersBundles);
    }
}
