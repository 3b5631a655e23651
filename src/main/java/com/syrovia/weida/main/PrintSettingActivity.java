package com.syrovia.weida.main;

import lib.label.editor.attribute.AttributeProvider;
import lib.label.editor.attribute.items.GapLengthItem;
import lib.label.editor.attribute.items.HorizontalFlipItem;
import lib.label.editor.attribute.items.HorizontalOffsetItem;
import lib.label.editor.attribute.items.PrintDensityItem;
import lib.label.editor.attribute.items.PrintSpeedItem;
import lib.label.editor.attribute.items.VerticalOffsetItem;
import lib.label.editor.attribute.print.AntiColorItem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.SystemConfig;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfo;
import com.syrovia.printer.PrinterSession;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.PrintPageUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.FooterItem;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NumberItem;
import com.syrovia.view.menu.SelectionItem;
import com.syrovia.view.menu.SpaceItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.weida.base.MyBaseActivity;
import com.syrovia.weida.base.MyListViewActivity;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.weida.view.LabelPreviewItem;
import com.syrovia.weida.view.MultiPageSwitchItem;
import com.syrovia.weida.view.TextItem;

import java.util.List;

public class PrintSettingActivity extends MyBaseActivity {

    boolean isSelectPageMode = false;
    private int orientationIndex;
    private int gapTypeIndex;
    private DzArrayList<Integer> selectedPages;
    private Handler handler;
    private SelectionItem orientationItem;
    private SelectionItem gapTypeItem;

    static int multiPrintNumberDefault;
    static boolean isMultiLabel;
    DzArrayList<Integer> pageIndexes;

    static int singlePrintNumberDefault;

    SwitchItem copiesTipItem;
    NumberItem multiPrintNumberItem;
    TextItem currentPageItem;
    private NumberItem singlePrintNumberItem;
    private NumberItem printCopiesItem;
    int copies = 1;
    boolean isPageSelected = false;
    private final int maxCopies = 500;
    private MultiPageSwitchItem multiPageItem;
    private static int pageOffset;
    private final int minCopies = 1;
    private LabelPreviewItem labelPreview;
    private TextItem selectPageItem;

    int totalPages, currentPage;
    private static LabelView labelView;
    static int maxPrintPages;
    static LabelControl labelControl;

    protected PrintSettingActivity(DzActivity.ResultCallback listener) {
        super(listener);
    }

    /**
     * The label view is kept in a static field and shared with the instance that is created next.
     * A later call replaces it.
     */
    public static void start(Context context, LabelView labelView, DzActivity.ResultCallback listener) {
        PrintSettingActivity.labelView = labelView;
        MyListViewActivity.start(context, new PrintSettingActivity(listener));
    }

    @Override
    public void onDestroy(DzActivity activity) {
        super.onDestroy(activity);
        DzPrinterManager.handlers.unregister(handler);
    }

    @Override
    public void onCreate(DzActivity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        // Without a host activity nothing is set up, including the printer handler.
        if (mActivity == null) {
            return;
        }
        // Label data must be read before the menu items are built, because the items take their
        // defaults and ranges from these fields.
        initLabelData();
        initMenuItems();
        setupTitleBar();
        buildMenuItems();
        updatePreview();

        // Printer state messages refresh the title option. The handler is unregistered in
        // onDestroy so it does not outlive the screen.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                showPrinterName();
            }

        };
        // Registered after the first build so the title can only be refreshed once the title bar
        // exists.
        DzPrinterManager.handlers.register(handler);
        showPrinterName();
    }

    private void initLabelData() {
        if (labelView == null) {
            return;
        }

        //准备label
        labelControl = labelView.getLabelControl();
        if (labelControl == null) {
            return;
        }

        //是否是多页模式
        isMultiLabel = labelControl.isMultiPage(true);
        // totalPages is set only for multi-page labels. For a single-page label it stays 0, so
        // pageOffset comes out as minus the current page.
        if (isMultiLabel) {
            int pageSize = labelControl.getContent().data.pageCount;
            totalPages = pageSize;
        }
        this.currentPage = labelControl.getCurrentPage();
        // Pages from the current one to the end. With 10 pages and current page 4 this is 6, which
        // is also the upper bound of the multi-page count item.
        this.pageOffset = totalPages - currentPage;
        // When the remaining-pages option is set, the default count prints from the current page
        // to the end; otherwise one page.
        multiPrintNumberDefault = SystemConfig.instance.isPrintRemainingPages() ? this.pageOffset : 1;
        singlePrintNumberDefault = 1;

        maxPrintPages = 500;

        orientationIndex = labelControl.getPrintDirection().ordinal();
        gapTypeIndex = labelControl.getGapType().ordinal();
    }

    private void initMenuItems() {

        labelPreview = new LabelPreviewItem();
        copiesTipItem = new SwitchItem(R.string.tip_diffrent_number_copies, isSelectPageMode) {
            @Override
            public void onItemChanged(boolean changed) {
                if (!changed) return;
                isSelectPageMode = value;
                updatePreview();
                buildMenuItems();
            }

        };

        currentPageItem = new TextItem(null, R.string.tip_current_page_number, "" + currentPage, false);
        multiPrintNumberItem = new NumberItem(R.string.dzp_print_printNumber_tip, multiPrintNumberDefault, 1, pageOffset) {
            @Override
            public void onValueChanged(int index, int value) {
                // The stored count is taken from the first callback argument. Changing it clears
                // page-selection mode and the auto-distribution flag.
                multiPrintNumberDefault = index;
                updatePreview();
                isSelectPageMode = false;
                isPageSelected = false;
                buildMenuItems();
            }
        };
        printCopiesItem = new NumberItem(R.string.dzp_print_printCopies, copies, minCopies, maxCopies) {
            @Override
            public void onValueChanged(int index, int value) {
                copies = index;
                updatePreview();
                buildMenuItems();
            }
        };
        selectPageItem = new TextItem(null, R.string.tip_seelecte_page_number, null, true) {
            @Override
            protected void onSelectChanged() {
                selectPreviewPages();
            }
        };
        singlePrintNumberItem = new NumberItem(R.string.dzp_print_printNumber_tip, singlePrintNumberDefault, 1, maxPrintPages) {
            @Override
            public void onValueChanged(int index, int value) {
                singlePrintNumberDefault = index;
                updatePreview();
                buildMenuItems();
            }
        };
        multiPageItem = new MultiPageSwitchItem(isPageSelected) {

            @Override
            protected void onSelectChanged() {
                isPageSelected = isSelect;
                updatePreview();
                buildMenuItems();
            }
        };
        orientationItem = new SelectionItem(R.string.dzp_print_orientation, orientationIndex, R.string.dzp_print_directions) {
            @Override
            public void onItemChanged(int oldPosition, int newPosition) {
                orientationIndex = newPosition;
                // The new position is used directly as an ordinal of DzBitmap.Direction, so the
                // order of the directions string list must match the enum order.
                labelControl.setPrintDirection(DzBitmap.Direction.values()[orientationIndex]);
                updatePreview();
                buildMenuItems();
            }
        };
        List<CharSequence> gapText = ResourceUtils.getStringList(R.array.GapType, 1);
        gapTypeItem = new SelectionItem(R.string.printer_param_pagetype, gapTypeIndex, gapText, null, true) {
            @Override
            public void onItemChanged(int oldPosition, int newPosition) {
                gapTypeIndex = newPosition;
                // The position is used as an ordinal of GapType, so the list order must match the
                // enum order. The list is loaded with the argument 1.
                labelControl.setGapType(LabelControl.GapType.values()[gapTypeIndex]);
                // The whole menu is rebuilt afterwards because the gap length row is shown only
                // when the gap type is not None.
                layoutPreview();
                buildMenuItems();
            }
        };

    }

    void showPrinterName() {
        String text;
        if (DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected) {
            text = DzPrinterManager.getCurrPrinter().mDeviceName;
        } else {
            text = ResourceUtils.getString(R.string.dzp_str_printer);
        }
        // Setting the title goes through the main handler, so this can be called from any thread.
        ViewHandlers.get().post(new Runnable() {

            @Override
            public void run() {
                mActivity.setTitleOptionText(text);
            }
        });
    }

    private void setupTitleBar() {
        mActivity.setTitleText("");
        mActivity.setTitleOptionText(R.string.printer_printer);

        mActivity.setRightButtonText(ResourceUtils.getString(R.string.dzp_str_print));

        mActivity.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                printLabel();
            }
        });
    }

    /**
     * Rebuilds the whole list on every change, so rows appear or disappear with the current mode,
     * page count and copies.
     */
    final void buildMenuItems() {
        // 提供给标签的相关选项设置
        ItemsBuilder builder = new ItemsBuilder();
        AttributeProvider labelProvider = new AttributeProvider(labelControl);

        // 标签预览图
        builder.beginGroup();
        builder.add(labelPreview);
        builder.endGroup();

        // 打印参数设置项
        builder.beginGroup();
        if (isMultiLabel) {
            builder.add(copiesTipItem);

            builder.add(new DividerItem());
            if (!isSelectPageMode) {
                builder.add(currentPageItem);
                builder.add(new DividerItem());
                builder.add(multiPrintNumberItem);
                builder.add(new DividerItem());
                builder.add(printCopiesItem);
                // Auto distribution is offered only when both the copies and the page count are
                // above 1.
                if (copies > 1 && multiPrintNumberDefault > 1) {
                    builder.add(multiPageItem);
                }
            } else {
                builder.add(selectPageItem);
            }
        } else {
            // For single-page labels the page count row appears only when the label has a data
            // source.
            if (labelControl != null && labelControl.getDataSource() != null) {
                builder.add(singlePrintNumberItem);
                builder.add(new DividerItem());
            }
            builder.add(printCopiesItem);
            if (copies > 1 && singlePrintNumberDefault > 1) {
                builder.add(new DividerItem());
                builder.add(multiPageItem);
            }

        }
        builder.endGroup();

        // 标签属性设置项
        if (labelControl != null) {
            builder.beginGroup();

            builder.add(orientationItem);
            builder.add(new DividerItem());
            builder.add(gapTypeItem);
            if (labelControl.getGapType() != LabelControl.GapType.None) {
                builder.add(new DividerItem());
                builder.add(new GapLengthItem(labelProvider).build());
            }
            builder.endGroup();

            builder.beginGroup();
            builder.add(new HorizontalOffsetItem(labelProvider).build());
            builder.add(new DividerItem());
            builder.add(new VerticalOffsetItem(labelProvider).build());
            builder.endGroup();

            builder.beginGroup();
            builder.add(new PrintDensityItem(labelProvider).build());
            builder.add(new DividerItem());
            builder.add(new PrintSpeedItem(labelProvider).build());
            builder.add(new DividerItem());
            builder.add(new HorizontalFlipItem(labelProvider).build());
            builder.add(new AntiColorItem(labelProvider).build());
            builder.add(new FooterItem(DzConfig.getString(R.string.DzLabelEditor_antiPrint_footerHint)));
            builder.add(new SpaceItem(128));
        }

        builder.endGroup();
        // The provider mode is set after all attribute items have been built from it.
        labelProvider.setMode(2);
        setItems(builder);
    }

    @Override
    public void onTitleOptionClick(View view) {
        openPrinterList();
    }


    final void openPrinterList() {
        PrinterListActivity.start((Context) mActivity, (DzActivity.ResultCallback) null);
    }

    /**
     * Sizes the preview to the screen width minus 16 dp on each side, keeping the label's aspect
     * ratio. The height is capped at 60% of the screen height minus the margins.
     */
    private void layoutPreview() {
        if (labelControl == null) {
            return;
        }
        double labelWidth = 0;
        double labelHeight = 0;
        // 获取标签的大小信息
        DzBitmap.Direction dir = labelControl.getPrintDirection();
        // For 90 and 270 degree directions the label's width and height swap places in the
        // preview.
        if (dir == DzBitmap.Direction.Normal || dir == DzBitmap.Direction.Rotate180) {
            labelWidth = labelControl.getWidth();
            labelHeight = labelControl.getHeight();
        } else {
            labelWidth = labelControl.getHeight();
            labelHeight = labelControl.getWidth();
        }
        if (labelWidth <= 0 || labelHeight <= 0) {
            return;
        }
        // 获取屏幕的大小信息
        float screenDensity = ScreenUtils.getDensity(mActivity);
        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
        int viewMargin = (int) (screenDensity * 16.0);
        int viewMaxHeight = (int) (ScreenUtils.getScreenHeight(mActivity) * 0.6) - viewMargin * 2;
        // 根据标签的大小信息计算标签预览图的大小
        int viewWidth = screenWidth - viewMargin * 2;
        // Example: a 1080 px screen at density 3 gives a 48 px margin and a 984 px width. A 40 x
        // 30 label then gets a height of 738 px; if that exceeds the cap, the width is scaled down
        // from the capped height.
        int viewHeight = (int) (viewWidth * labelHeight / labelWidth);
        if (viewHeight > viewMaxHeight) {
            viewHeight = viewMaxHeight;
            viewWidth = (int) (viewHeight * labelWidth / labelHeight);
        }
        labelPreview.setLabel(labelControl, viewWidth, viewHeight, viewMargin, viewMargin);
    }

    /**
     * A fresh list is made on every call and passed to the page-selection screen, which returns
     * its result through the listener. The screen opens only for multi-page labels.
     */
    final void selectPreviewPages() {
        if (labelControl == null) return;

        selectedPages = new DzArrayList<Integer>();
        if (labelControl.isMultiPage(false)) {
            DataSelectPreViewActivity.start(mActivity, labelControl, DataSelectPreViewActivity.PreViewType.MultiSelect, selectedPages, new PageSelectResultListener(this));
        }
    }

    final void updatePreview() {
        if (labelView == null || labelControl == null)
            return;
        layoutPreview();
    }

    /**
     * Stays a no-op when start() ran without a label view, since every printer option below is
     * read from the label control.
     */
    final void printLabel() {
        if (labelControl == null) {
            return;
        }

        Bundle printerOptions = new Bundle();

        PrinterInfo.Params pp = PrinterSession.getInstance().getParams();
        if (pp.densityLevels > 0)
            printerOptions.putInt("PRINT_DENSITY", labelControl.getPrintDensity());
        if (pp.speedLevels > 0)
            printerOptions.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        printerOptions.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        printerOptions.putBoolean("HOR_FLIP", labelControl.isHorizontalFlip());
        printerOptions.putInt("PRINT_DIRECTION", labelControl.getPrintDirection().value());
        printerOptions.putInt("GAP_TYPE", labelControl.getGapType().value());
        // Millimetre values go out in 0.01 mm units: an offset of 1.25 mm is sent as 125. A zero
        // offset is sent as 0 without rounding.
        printerOptions.putInt("HORIZONTAL_OFFSET_01MM", labelControl.getHorizontalOffset() == 0 ? 0 : Math.round(labelControl.getHorizontalOffset() * 100));
        printerOptions.putInt("VERTICAL_OFFSET_01MM", labelControl.getVerticalOffset() == 0 ? 0 : Math.round(labelControl.getVerticalOffset() * 100));
        printerOptions.putInt("GAP_LENGTH_01MM", labelControl.getGapLength() == 0 ? 0 : Math.round(labelControl.getGapLength() * 100));

        int pagenum;
        if (isMultiLabel) {
            // A page selection wins over the page-count item; its size is the number of pages to
            // print.
            if (pageIndexes != null) {
                pagenum = pageIndexes.size();
            } else {
                pagenum = multiPrintNumberItem == null ? 1 : multiPrintNumberItem.getValue();
            }
        } else {
            pagenum = singlePrintNumberItem == null ? 1 : singlePrintNumberItem.getValue();
        }

        int copies = printCopiesItem == null ? 1 : printCopiesItem.getValue();

        boolean autoDistribution = multiPageItem != null && multiPageItem.isChecked();
        // A single page without variable content can go out as copies of one image instead of
        // separate pages.
        boolean asCopy = (pagenum <= 1) && !labelControl.hasVariableContent(true);

        // A page selection moves the label to its first chosen page, so the page number read next
        // starts the print list there.
        if (pageIndexes != null && pageIndexes.size() > 0) {
            labelControl.setCurrentPage(pageIndexes.get(0));
        }

        int pageNo = labelControl.getCurrentPage();
        DzArrayList<Integer> printPageList = PrintPageUtils.getPrintPageList(pageIndexes, pageNo, pagenum, copies, autoDistribution);
        PrintManager.print(mActivity, labelView, printerOptions, printPageList, asCopy, new PrintResultListener(this));
    }

}
