/*
 * Shows print settings for a label whose view is stored in a static field by start before the
 * screen opens. onCreate reads the page, orientation and gap data into fields, creates the menu
 * rows, and calls buildMenuItems. Each row handler updates a field or the label, refreshes the
 * preview and rebuilds the menu, so which rows appear always follows the current state. Printing
 * gathers the label's print settings into a Bundle, works out the pages and copies, and passes a
 * page list to PrintManager. A main-thread Handler, registered for printer changes and
 * unregistered in onDestroy, keeps the title showing the current printer.
 */
package com.syrovia.weida.main;

import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.base.PAntiColor;
import com.syrovia.weidabase.prop.label.PGapLength;
import com.syrovia.weidabase.prop.label.PHorOffset;
import com.syrovia.weidabase.prop.label.PHorizontalFlip;
import com.syrovia.weidabase.prop.label.PPrintDarkness;
import com.syrovia.weidabase.prop.label.PPrintSpeed;
import com.syrovia.weidabase.prop.label.PVerOffset;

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
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.ios.IOSStyleView;

import android.app.Activity;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.FooterItem;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.weida.base.MyBaseActivity;
import com.syrovia.weida.base.MyListViewActivity;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.weida.view.LabelPreviewItem;
import com.syrovia.weida.view.MultiPageSwitchItem;
import com.syrovia.weida.view.TextValueItem;

import java.util.List;

public class PrintSettingActivity extends MyBaseActivity {

    /**
     * When true, the menu shows the page picker instead of the current page, page count and copies
     * rows, and printLabel prints pageIndexes instead of a page count.
     */
    boolean isSelectPageMode = false;
    private int orientationIndex;
    private int gapTypeIndex;
    private DzArrayList<Integer> selectedPages;
    private Handler handler;
    private SeparateValueItem orientationItem;
    private SeparateValueItem gapTypeItem;

    /**
     * Static, so it is shared by every instance; initLabelData overwrites it on each create, and
     * the multi-page stepper's handler writes it.
     */
    static int multiPrintNumberDefault;
    static boolean isMultiLabel;
    /**
     * Filled by PageSelectResultListener from the picker result; printLabel reads it only in
     * select-page mode and otherwise passes null.
     */
    DzArrayList<Integer> pageIndexes;

    static int singlePrintNumberDefault;

    SwitchItem copiesTipItem;
    StepperItem multiPrintNumberItem;
    TextValueItem currentPageItem;
    private StepperItem singlePrintNumberItem;
    private StepperItem printCopiesItem;
    int copies = 1;
    boolean isPageSelected = false;
    /**
     * Upper bound of the copies stepper; minCopies is the lower bound.
     */
    private final int maxCopies = 500;
    private MultiPageSwitchItem multiPageItem;
    /**
     * totalPages minus currentPage, e.g. 10 pages with current page 3 gives 7; it caps the
     * multi-page stepper and can be its default.
     */
    private static int pageOffset;
    private final int minCopies = 1;
    private LabelPreviewItem labelPreview;
    private TextValueItem selectPageItem;

    /**
     * totalPages is set only for multi-page labels and otherwise stays 0.
     */
    int totalPages, currentPage;
    /**
     * Set by start before the activity is launched, because onCreate reads the label from it.
     */
    private static LabelView labelView;
    static int maxPrintPages;
    static LabelControl labelControl;

    protected PrintSettingActivity(DzActivity.ResultCallback listener) {
        super(listener);
    }

    /**
     * The listener goes to the base class; the static field must be set before
     * MyListViewActivity.start so initLabelData can find the label.
     */
    public static void start(Context context, LabelView labelView, DzActivity.ResultCallback listener) {
        PrintSettingActivity.labelView = labelView;
        MyListViewActivity.start(context, new PrintSettingActivity(listener));
    }

    @Override
    public void onDestroy(DzActivity activity) {
        super.onDestroy(activity);
        // Without this the registered handler would keep receiving printer-change messages after
        // the screen is gone.
        DzPrinterManager.piCurrChanged.unregisterReceiver(handler);
    }

    @Override
    public void onCreate(DzActivity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        if (activity == null) {
            return;
        }
        // Order matters: initMenuItems builds steppers from the defaults, bounds and indexes set
        // here, and buildMenuItems needs those items to exist.
        initLabelData();
        initMenuItems();
        setupTitleBar();
        buildMenuItems();
        updatePreview();

        // Any message on this handler means the current printer changed, so it only refreshes the
        // title text.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                showPrinterName();
            }

        };
        DzPrinterManager.piCurrChanged.registerReceiver(handler);
        // Shows the printer once at start, without waiting for a change message.
        showPrinterName();
    }

    /**
     * Returns early if there is no view or control, leaving defaults and indexes at 0 and the menu
     * without label rows.
     */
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
        isMultiLabel = labelControl.hasDataSource(true);
        if (isMultiLabel) {
            int pageSize = labelControl.getPageCount();
            totalPages = pageSize;
        }
        this.currentPage = labelControl.getCurrentPageNo();
        this.pageOffset = totalPages - currentPage;
        // With automatic paging on, the stepper starts at every page from the current one to the
        // end, e.g. pageOffset 7 gives 7; otherwise it starts at 1.
        multiPrintNumberDefault = LabelViewSettings.defaultInstance.isAutomaticPrintPage() ? this.pageOffset : 1;
        singlePrintNumberDefault = 1;

        maxPrintPages = 500;

        // Enum ordinals become the selected index of the segmented rows; the handlers map a
        // position back with values()[index].
        orientationIndex = labelControl.getOrientation().ordinal();
        gapTypeIndex = labelControl.getGapType().ordinal();
    }

    private void initMenuItems() {

        labelPreview = new LabelPreviewItem();
        // Turning this switch on enters select-page mode; the menu rebuild then swaps the page and
        // copies rows for the page picker.
        copiesTipItem = new SwitchItem(R.string.tip_diffrent_number_copies, isSelectPageMode) {
            @Override
            protected void onCheckedChanged(View view, boolean value, IOSStyleView.OnChangeType type) {
                checked = value;
                isSelectPageMode = value;
                updatePreview();
                buildMenuItems();
            }

        };

        currentPageItem = new TextValueItem(null, R.string.tip_current_page_number, "" + currentPage, false);
        // Starts at multiPrintNumberDefault and ranges from 1 up to pageOffset.
        multiPrintNumberItem = new StepperItem(R.string.dzp_print_printNumber_tip, multiPrintNumberDefault, 1, pageOffset) {
            @Override
            protected void onValueChanged(View view, int value, int index) {
                // Changing the page count leaves select-page mode and clears isPageSelected before
                // the menu is rebuilt.
                multiPrintNumberDefault = index;
                updatePreview();
                isSelectPageMode = false;
                isPageSelected = false;
                buildMenuItems();
            }
        };
        printCopiesItem = new StepperItem(R.string.dzp_print_printCopies, copies, minCopies, maxCopies) {
            @Override
            protected void onValueChanged(View view, int value, int index) {
                copies = index;
                updatePreview();
                buildMenuItems();
            }
        };
        // Tapping this row opens the data picker through selectPreviewPages.
        selectPageItem = new TextValueItem(null, R.string.tip_seelecte_page_number, null, true) {
            @Override
            public void onClick(View v) {
                selectPreviewPages();
            }
        };
        singlePrintNumberItem = new StepperItem(R.string.dzp_print_printNumber_tip, singlePrintNumberDefault, 1, maxPrintPages) {
            @Override
            protected void onValueChanged(View view, int value, int index) {
                singlePrintNumberDefault = index;
                updatePreview();
                buildMenuItems();
            }
        };
        // Shown only when more than one copy and more than one page are set; printLabel reads its
        // checked state as the auto-distribution flag.
        multiPageItem = new MultiPageSwitchItem(isPageSelected) {

            @Override
            protected void onSelectChanged() {
                isPageSelected = isSelect;
                updatePreview();
                buildMenuItems();
            }
        };
        orientationItem = new SeparateValueItem(R.string.dzp_print_orientation, orientationIndex, R.string.dzp_print_directions) {
            @Override
            protected void onItemChanged(View v, int oldPosition, int newPosition, IOSStyleView.OnChangeType type) {
                orientationIndex = newPosition;
                // The new direction is written to the label at once, so layoutPreview swaps width
                // and height for the preview.
                labelControl.setOrientation(DzBitmap.Direction.values()[orientationIndex]);
                updatePreview();
                buildMenuItems();
            }
        };
        List<String> gapText = ResourceUtils.getStringList(R.array.GapType, 1);
        gapTypeItem = new SeparateValueItem(R.string.printer_param_pagetype, gapTypeIndex, gapText) {
            @Override
            protected void onItemChanged(View v, int oldPosition, int newPosition, IOSStyleView.OnChangeType type) {
                gapTypeIndex = newPosition;
                // The label's gap type is set before the rebuild, so the gap length row is added
                // or dropped to match.
                labelControl.setGapType(LabelControl.GapType.values()[gapTypeIndex]);
                layoutPreview();
                buildMenuItems();
            }
        };

    }

    void showPrinterName() {
        String text;
        // A connected printer shows its device name; otherwise the title falls back to a generic
        // printer string.
        if (DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected) {
            text = DzPrinterManager.getCurrPrinter().mDeviceName;
        } else {
            text = ResourceUtils.getString(R.string.dzp_str_printer);
        }
        // The title text is set in a posted Runnable, not inline.
        ViewHandlers.get().post(new Runnable() {

            @Override
            public void run() {
                activity.setTitleOptionText(text);
            }
        });
    }

    private void setupTitleBar() {
        activity.setTitleText("");
        activity.setTitleOptionText(R.string.printer_printer);

        // The right-hand title button (second option) prints.
        activity.setOption2(R.string.dzp_str_print, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                printLabel();
            }
        });
    }

    /**
     * Rebuilds the whole list on each call, with a new PropertyGroup bound to labelControl and new
     * property rows.
     */
    final void buildMenuItems() {
        // 提供给标签的相关选项设置
        ItemsBuilder builder = new ItemsBuilder();
        PropertyGroup labelProvider = new PropertyGroup(labelControl);

        // 标签预览图
        builder.beginGroup();
        builder.add(labelPreview);
        builder.endGroup();

        // 打印参数设置项
        builder.beginGroup();
        // Multi-page labels get the select-page switch, then either the page picker alone or
        // current page, page count and copies rows.
        if (isMultiLabel) {
            builder.add(copiesTipItem);

            builder.add(new DividerItem());
            if (!isSelectPageMode) {
                builder.add(currentPageItem);
                builder.add(new DividerItem());
                builder.add(multiPrintNumberItem);
                builder.add(new DividerItem());
                builder.add(printCopiesItem);
                // E.g. copies 2 and 3 pages shows the distribution switch; copies 2 and 1 page
                // hides it.
                if (copies > 1 && multiPrintNumberDefault > 1) {
                    builder.add(multiPageItem);
                }
            } else {
                builder.add(selectPageItem);
            }
        } else {
            // A single-page label gets a page count stepper only when its control has a data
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
            // The gap length row appears only when a gap type other than None is chosen.
            if (labelControl.getGapType() != LabelControl.GapType.None) {
                builder.add(new DividerItem());
                builder.add(new PGapLength(activity, labelProvider).getItemBase());
            }
            builder.endGroup();

            builder.beginGroup();
            builder.add(new PHorOffset(activity, labelProvider).getItemBase());
            builder.add(new DividerItem());
            builder.add(new PVerOffset(activity, labelProvider).getItemBase());
            builder.endGroup();

            builder.beginGroup();
            builder.add(new PPrintDarkness(labelProvider).getItemBase());
            builder.add(new DividerItem());
            builder.add(new PPrintSpeed(labelProvider).getItemBase());
            builder.add(new DividerItem());
            builder.add(new PHorizontalFlip(labelProvider).getItemBase());
            builder.add(new PAntiColor(labelProvider).getItemBase());
            builder.add(new FooterItem(DzConfig.getString(R.string.DzLabelEditor_antiPrint_footerHint)));
            builder.add(new MarginItem(128));
        }

        builder.endGroup();
        // Called once, after every property row has been attached to labelProvider.
        labelProvider.onPropertyChanged(2);
        setItems(builder);
    }

    @Override
    public void onTitleOptionClick(View view) {
        openPrinterList();
    }


    final void openPrinterList() {
        PrinterListActivity.start(activity, null);
    }

    /**
     * Sizes the preview to the screen width minus 16dp margins, capped at 60% of screen height
     * minus margins, keeping the label's aspect ratio.
     */
    private void layoutPreview() {
        if (labelControl == null) {
            return;
        }
        double labelWidth = 0;
        double labelHeight = 0;
        // 获取标签的大小信息
        DzBitmap.Direction dir = labelControl.getOrientation();
        // Normal and 180 degrees keep the label's width and height; any other direction swaps
        // them.
        if (dir == DzBitmap.Direction.Normal || dir == DzBitmap.Direction.Rotate180) {
            labelWidth = labelControl.getWidth();
            labelHeight = labelControl.getHeight();
        } else {
            labelWidth = labelControl.getHeight();
            labelHeight = labelControl.getWidth();
        }
        // Stops here for a zero or negative size, so the divisions below never divide by zero.
        if (labelWidth <= 0 || labelHeight <= 0) {
            return;
        }
        // 获取屏幕的大小信息
        float screenDensity = ScreenUtils.getDensity(activity);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int viewMargin = (int) (screenDensity * 16.0);
        int viewMaxHeight = (int) (ScreenUtils.getScreenHeight(activity) * 0.6) - viewMargin * 2;
        // 根据标签的大小信息计算标签预览图的大小
        int viewWidth = screenWidth - viewMargin * 2;
        // E.g. a 40x30 label on a 1080px-wide screen at density 3: margin 48, width 984, height
        // 984*30/40 = 738.
        int viewHeight = (int) (viewWidth * labelHeight / labelWidth);
        // E.g. a 30x60 label at width 984 needs 1968; on a 1920px-high screen the cap is 1152-96 =
        // 1056, so height becomes 1056 and width 528.
        if (viewHeight > viewMaxHeight) {
            viewHeight = viewMaxHeight;
            viewWidth = (int) (viewHeight * labelWidth / labelHeight);
        }
        labelPreview.setLabel(labelControl, viewWidth, viewHeight, viewMargin, viewMargin);
    }

    final void selectPreviewPages() {
        if (labelControl == null) return;

        // A new empty list goes to the picker each time; PageSelectResultListener later reads this
        // same list through the owner.
        selectedPages = new DzArrayList<Integer>();
        if (labelControl.hasDataSource(false)) {
            DataSelectPreViewActivity.start(activity, labelControl, DataSelectPreViewActivity.PreViewType.MultiSelect, selectedPages, new PageSelectResultListener(this));
        }
    }

    final void updatePreview() {
        if (labelView == null || labelControl == null)
            return;
        layoutPreview();
    }

    /**
     * Reads every setting from the label and the current stepper values, not from the cached
     * fields.
     */
    final void printLabel() {
        if (labelControl == null) {
            return;
        }

        Bundle printerOptions = new Bundle();

        // The current printer's density and speed level counts (none without a printer).
        DzPrinterInfo pp = DzPrinterManager.getCurrPrinter();
        // Darkness and speed are sent only when the current printer reports levels for them.
        if (pp != null && pp.mPrintDarknessLevel > 0)
            printerOptions.putInt("PRINT_DENSITY", labelControl.getPrintDarkness());
        if (pp != null && pp.mPrintSpeedLevel > 0)
            printerOptions.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        printerOptions.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        printerOptions.putBoolean("HOR_FLIP", labelControl.isHorFlip());
        printerOptions.putInt("PRINT_DIRECTION", labelControl.getOrientation().value());
        printerOptions.putInt("GAP_TYPE", labelControl.getGapType().value());
        // Offsets and gap length are multiplied by 100 and rounded, e.g. 1.25 becomes 125.
        printerOptions.putInt("HORIZONTAL_OFFSET_01MM", labelControl.getHorOffset() == 0 ? 0 : Math.round(labelControl.getHorOffset() * 100));
        printerOptions.putInt("VERTICAL_OFFSET_01MM", labelControl.getPrintVerOffset() == 0 ? 0 : Math.round(labelControl.getPrintVerOffset() * 100));
        printerOptions.putInt("GAP_LENGTH_01MM", labelControl.getGapLength() == 0 ? 0 : Math.round(labelControl.getGapLength() * 100));

        // The local list hides the field and is null outside select-page mode, so the page count
        // then comes from a stepper.
        DzArrayList<Integer> pageIndexes = isSelectPageMode ? this.pageIndexes : null;
        int pagenum;
        if (isMultiLabel) {
            if (pageIndexes != null) {
                // In select-page mode the page count is the number of picked entries.
                pagenum = pageIndexes.size();
            } else {
                pagenum = multiPrintNumberItem == null ? 1 : multiPrintNumberItem.getCurrentValue();
            }
        } else {
            pagenum = singlePrintNumberItem == null ? 1 : singlePrintNumberItem.getCurrentValue();
        }

        // Hides the copies field and reads the stepper's current value instead.
        int copies = printCopiesItem == null ? 1 : printCopiesItem.getCurrentValue();

        boolean autoDistribution = multiPageItem != null && multiPageItem.isChecked();
        // A single page whose label has no matching child is printed as copies of one page.
        boolean asCopy = (pagenum <= 1) && !labelControl.hasMatchingChild(true);

        // Jumps to the first picked page so pageNo below starts the print there.
        if (pageIndexes != null && pageIndexes.size() > 0) {
            labelControl.setCurrentPageNo(pageIndexes.get(0));
        }

        int pageNo = labelControl.getCurrentPageNo();
        // The page list is built from the picked indexes or the start page, page count, copies and
        // distribution flag.
        DzArrayList<Integer> printPageList = PrintStateMonitor.getPrintPageList(pageIndexes, pageNo, pagenum, copies, autoDistribution);
        PrintManager.print(activity, labelView, printerOptions, printPageList, asCopy, new PrintResultListener(this));
    }


    /** The rows picked in the data preview become the pages to print. */
    static class PageSelectResultListener extends DzActivity.ResultCallback {
        /**
         * Holds the screen so the result can write its fields and rebuild its menu.
         */
        private final PrintSettingActivity owner;

        PageSelectResultListener(PrintSettingActivity owner) {
            this.owner = owner;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(Activity activity, Object data) {
            // Only a list result replaces pageIndexes; the preview and menu refresh on any result.
            if (data instanceof DzArrayList) {
                // data holds the copy counts of the picked pages
                owner.pageIndexes = PreviewCallbacks.pagesByCount(owner.selectedPages, (DzArrayList<Integer>) data);
            }
            owner.updatePreview();
            owner.buildMenuItems();
        }
    }

    /** The print moves the label through its pages; the preview follows. */
    static class PrintResultListener implements PrintManager.OnPrintListener {
        /**
         * Holds the screen so print progress can refresh its preview.
         */
        private final PrintSettingActivity owner;

        PrintResultListener(PrintSettingActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onToPageNo() {
            // The label's page changes during printing, so the preview is redrawn for each page.
            owner.updatePreview();
        }

        @Override
        public void onPrintFinish(IDzPrinter.PrintFailReason reason) {
            // Refreshes once more at the end, whatever the fail reason.
            owner.updatePreview();
        }
    }
}
