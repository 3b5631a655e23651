/*
 * Shows print settings for one label: a rotated, scaled preview, an option list rebuilt from
 * scratch on changes, and a print button that appears only while a printer is connected. The
 * static launch method copies the label view, its control and page counts into static fields
 * before it starts the activity, and onCreate and the option items read those fields, so launch
 * must run first. Each nested item class writes its value to the label control, a static field or
 * an activity field, then redraws the preview or rebuilds the whole list. startPrint packs these
 * settings into a Bundle and a page list for PrintManager, whose callbacks redraw the preview. A
 * main-thread Handler registered with the printer manager keeps the printer name and the button in
 * step with the connection state.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.label.PGapLength;
import com.syrovia.weidabase.prop.label.PHorOffset;
import com.syrovia.weidabase.prop.label.PPrintDarkness;
import com.syrovia.weidabase.prop.label.PPrintSpeed;
import com.syrovia.weidabase.prop.label.PVerOffset;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.data.BitmapPackage;
import com.syrovia.editor.label.control.LabelControl;
import app.storage.AppPaths;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.FooterItem;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.weida_label.view.MenuTextItem;
import android.app.Activity;
import android.os.Message;

import java.util.List;

public class PrintListActivity extends DzActivity {
    private ImageView previewImage;
    private TextView printButton;
    private DzListView optionList;
    private Handler printerStateHandler;

    /**
     * Shared with the static launch method, which sets it from the label view. The option items
     * and startPrint all read and change this same control object, so settings made here stay on
     * that control after the screen closes.
     */
    static LabelControl labelControl;

    /**
     * Set by launch from hasDataSource(true). It picks which branch of the option menu is built
     * and how startPrint counts pages.
     */
    static boolean multiPage = false;
    /**
     * Static and never reset by launch, so the preview-mode choice carries over to the next
     * opening of this screen in the same process.
     */
    static boolean displayPrintedImage = false;
    /**
     * Start value of the multi-page page stepper, which launch sets. PageNumberItem writes each
     * new value back here so a rebuilt menu keeps it.
     */
    static int selectablePageCount = 0;
    /**
     * Page count for a label that is not in multi-page mode. launch resets it to 1, and
     * PrintPagesItem writes it back on each change.
     */
    static int pageCount = 0;
    //当前页
    static int currentPageNumber = 0;
    //总页数
    static int totalPageNumber = 0;
    //剩余页数
    private static int remainingPageNumber = 0;

    /**
     * Upper bound of the single-page page stepper. launch sets it to 500.
     */
    static int maxCopies;
    MenuTextItem currentPageItem;
    StepperItem pageSelectItem;
    private StepperItem copiesItem;
    private StepperItem printPagesItem;
    SwitchItem diffCopiesItem;
    private SwitchItem multiPageItem;

    /**
     * Per-instance option state, unlike the static fields above: each new activity starts with one
     * copy, no per-page copies and collation off.
     */
    boolean differentCopies = false;
    boolean selectedOnly = false;
    int copies = 1;
    /**
     * Stays null until the data preview returns a selection. startPrint uses it only when
     * multiPage and differentCopies are both on.
     */
    DzArrayList<Integer> selectedPageList;

    private LinearLayout printButtonLayout;
    private DzArrayList<Integer> selectedPages;

    /**
     * 初始化View及控件的显示
     */
    private void initViews() {
        // The back icon replaces the main title, and tapping it only finishes the activity.
        findViewById(R.id.title_mainname).setVisibility(View.GONE);
        IOSImageView mIOSImageView = (IOSImageView) findViewById(R.id.title_backicon_only);
        mIOSImageView.setVisibility(View.VISIBLE);
        mIOSImageView.setOnClickListener(new TitleBackListener(this));

        // These views must be found before initTitle and updatePrinterStatus run, since those
        // methods use printButton and printButtonLayout.
        previewImage = (ImageView) this.findViewById(R.id.print_image);
        printButton = (TextView) this.findViewById(R.id.btn_print);
        printButton.setOnClickListener(new PrintClickListener(this));

        optionList = (DzListView) this.findViewById(R.id.print_listview);
        printButtonLayout = (LinearLayout) this.findViewById(R.id.btn_print_layout);
    }

    /**
     * 打开页面选择预览界面
     */
    final void openPageSelector() {
        // Without a label control there is no data file name to look up, so nothing opens.
        if (labelControl == null) return;
        // A fresh list is stored in the field and also passed to the preview, so
        // PreviewSelectCallback reads back the same object and earlier picks are dropped.
        DzArrayList<Integer> selectedPages = (this.selectedPages = new DzArrayList<>());
        String filePath = AppPaths.DATA_DIR + labelControl.getDataFileName();
        // The preview only opens when the label's data file exists on disk; otherwise nothing happens.
        if (FileUtils.isExistingFile(filePath)) {
            DataSelectPreViewActivity.start(this, filePath, labelControl, DataSelectPreViewActivity.PreViewType.MultiSelect, selectedPages, new PreviewSelectCallback(this));
        }
    }

    /**
     * 点击打印按钮后的操作
     */
    final void startPrint() {
        // Runs when the print button is tapped, and nothing is printed without a label control.
        if (labelControl == null) return;
        Bundle printerOptions = new Bundle();

        // The print button is only shown while a printer is connected, so there is a current printer.
        DzPrinterInfo printerConfig = DzPrinterManager.getCurrPrinter();
        // Density is only sent when the printer reports density levels; a level count of zero
        // means the option is left out and the printer keeps its own setting.
        if (printerConfig.mPrintDarknessLevel > 0) {
            printerOptions.putInt("PRINT_DENSITY", labelControl.getPrintDarkness());
        }

        // Speed follows the same rule as density: it is only sent when there are speed levels.
        if (printerConfig.mPrintSpeedLevel > 0) {
            printerOptions.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        }

        // Colour inversion, flip, direction and gap type come straight from the label control that
        // the option items edit, so the print matches the settings shown in the menu.
        printerOptions.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        printerOptions.putBoolean("HOR_FLIP", labelControl.isHorFlip());
        printerOptions.putInt("PRINT_DIRECTION", labelControl.getOrientation().value());
        printerOptions.putInt("GAP_TYPE", labelControl.getGapType().value());
        // Offsets and gap length are multiplied by 100 and rounded to whole units, e.g. an offset
        // of 1.234 becomes 123.4 and then 123.
        printerOptions.putInt("HORIZONTAL_OFFSET_01MM", Math.round(labelControl.getHorOffset() * 100));
        printerOptions.putInt("VERTICAL_OFFSET_01MM", Math.round(labelControl.getPrintVerOffset() * 100));
        printerOptions.putInt("GAP_LENGTH_01MM", Math.round(labelControl.getGapLength() * 100));

        int pageCount;
        // Picked pages count only in multi-page mode with different copies on. With
        // differentCopies off this is null even if an earlier selection exists, and the page count
        // then comes from a stepper.
        DzArrayList<Integer> pickedPages = multiPage && differentCopies ? selectedPageList : null;

        if(multiPage) {
            // In multi-page mode an explicit page selection (with different copies on) wins over
            // the page-count item; with neither one, a single page is printed.
            pageCount = pickedPages != null ? pickedPages.size() : (pageSelectItem != null ? pageSelectItem.getCurrentValue() : 1);
        } else {
            // The page stepper exists only if buildOptionMenu found a data source on the label;
            // without the stepper one page is printed.
            pageCount = printPagesItem != null ? printPagesItem.getCurrentValue() : 1;
        }
        // This local shadows the copies field. The stepper's value is read here, and without the
        // stepper one copy is printed.
        int copies = copiesItem == null ? 1 : copiesItem.getCurrentValue();
        // Collation is read from the switch item when one was built; a missing switch means off.
        boolean reversePages = multiPageItem == null ? false : multiPageItem.isChecked();
        // Labels are sent separately only when one page is printed and hasMatchingChild(true) is
        // false. For example, pageCount 3 gives false, and so does a single page with a matching
        // child.
        boolean separateLabels = !(((pageCount > 1) || labelControl.hasMatchingChild(true)));
        // Printing starts from the first picked page. The control's current page is moved before
        // it is read, so startPage becomes that page; e.g. picks [4, 7] start at 4.
        if(pickedPages != null && pickedPages.size() > 0) {
            labelControl.setCurrentPageNo(pickedPages.get(0));
        }
        int startPage = labelControl.getCurrentPageNo();
        // PrintStateMonitor turns the picks (or else the start page and page count), the copies
        // and the collation flag into the list of pages that PrintManager prints.
        DzArrayList<Integer> pageList = PrintStateMonitor.getPrintPageList(pickedPages, startPage, pageCount, copies, reversePages);

        // labelView is the static view passed to launch. PrintResultCallback redraws the preview
        // as pages advance and when the job ends.
        PrintManager.print(this, labelView, printerOptions, pageList, separateLabels, new PrintResultCallback(this));
    }

    /**
     * 更新预览图
     */
    final void updatePreviewImage() {
        // Nothing is drawn unless launch was given a label view that has a control.
        if (labelView != null && labelControl != null) {
            // In printed-image mode the render made with flag true gets the control's anti-color
            // and flip effects applied, so those switches change the preview only in this mode.
            // Otherwise the flag-false render is shown without those effects.
            Bitmap bitmap = displayPrintedImage ? BitmapPackage.applyEffects(labelControl.renderBitmap(true), labelControl.isAntiColor(), labelControl.isHorFlip()) : labelControl.renderBitmap(false);
            // The orientation is applied as a rotation inside setPreviewBitmap, after any effects.
            setPreviewBitmap(bitmap, labelControl.getOrientation());
        }
    }

    /**
     * 创建打印参数菜单
     */
    final void buildOptionMenu() {
        // Every call builds the whole list from scratch and points the item fields at the newly
        // built items. This is why each change that alters which rows appear calls this method
        // again.
        ItemsBuilder builder = new ItemsBuilder();
        // All the property rows below share this one group bound to the label control.
        PropertyGroup itemList = new PropertyGroup(labelControl);
        Integer printNumberTip = R.string.print_printNumber_tip;
        Integer printCopies = R.string.print_printCopies;

        builder.beginGroup();

        // 是否显示打印效果图
        builder.add(new PrintedImageItem(this, R.string.tip_display_printed_image, displayPrintedImage));
        builder.endGroup();
        builder.beginGroup();

        // Multi-page labels get either a current-page row, a page stepper and a copies stepper,
        // or, with different copies on, a single row that opens the page selection.
        if (multiPage) {
            // 是否不同份数打印
            builder.add(diffCopiesItem = new DiffCopiesItem(this, R.string.tip_diffrent_number_copies, differentCopies));

            builder.add(new DividerItem());

            if (!differentCopies) {
                // 当前页
                builder.add(currentPageItem = new MenuTextItem(null, R.string.tip_current_page_number, "" + currentPageNumber, false));
                builder.add(new DividerItem());

                // 打印页数
                builder.add(pageSelectItem = new PageNumberItem(this, printNumberTip, selectablePageCount, 1, remainingPageNumber));
                builder.add(new DividerItem());

                // 份数
                builder.add(copiesItem = new CopiesItem(this, printCopies, copies, 1, 500));

                // Collation matters only with several copies of several pages, so the switch is
                // shown only then. Changing copies or pages rebuilds the menu, which checks this
                // again.
                if (copies > 1 && selectablePageCount > 1) {
                    builder.add(multiPageItem = new MultiPageItem(this, selectedOnly));
                }
            } else {
                // 选择要打印的页及份数
                builder.add(new SelectedPagesItem(this, null, R.string.tip_seelecte_page_number, null, true));
            }
        } else {
            // The page stepper is offered only when the label has a data source.
            if (labelControl != null && labelControl.getDataSource() != null) {
                // 打印页数
                builder.add(printPagesItem = new PrintPagesItem(this, printNumberTip, pageCount, 1, maxCopies));
                builder.add(new DividerItem());
            }

            // 份数
            builder.add(copiesItem = new CopiesSpinnerItem(this, printCopies, copies, 1, 500));

            // Same collation rule as the multi-page branch, here using the single-page count.
            if (copies > 1 && pageCount > 1) {
                builder.add(new DividerItem());

                multiPageItem = new ReversePagesItem(this, selectedOnly);
                builder.add(multiPageItem);
            }
        }

        builder.endGroup();

        // The remaining groups edit the label control directly, so they need one.
        if (labelControl != null) {
            builder.beginGroup();

            // 打印方向
            builder.add(new OrientationItem(this, R.string.dzp_print_orientation, labelControl.getOrientation().ordinal(), R.string.print_directions));
            builder.add(new DividerItem());

            // 标签纸类型
            List labelTypes = ResourceUtils.getStringArray(R.array.GapType, 1);
            // Same position-to-ordinal rule as the orientation row, here for GapType.
            builder.add(new PageTypeItem(this, R.string.printer_param_pagetype, labelControl.getGapType().ordinal(), labelTypes, null, true));
            // The gap length row appears only for paper with gaps. PageTypeItem rebuilds the menu,
            // so the row appears or disappears as soon as the type changes.
            if (labelControl.getGapType() != LabelControl.GapType.None) {
                // 间隙长度
                builder.add(new DividerItem());
                builder.add(new PGapLength(this, itemList).getItemBase());
            }

            builder.endGroup();

            builder.beginGroup();

            // 打印浓度
            builder.add(new PPrintDarkness(itemList).getItemBase());
            builder.add(new DividerItem());

            // 打印速度
            builder.add(new PPrintSpeed(itemList).getItemBase());

            builder.endGroup();
            builder.beginGroup();

            // 垂直偏移
            builder.add(new PVerOffset(this, itemList).getItemBase());

            // 水平偏移
            builder.add(new DividerItem());
            builder.add(new PHorOffset(this, itemList).getItemBase());

            // 水平翻转
            builder.add(new DividerItem());
            builder.add(new FlipHorizontalItem(this, R.string.printer_flip_horizontal, labelControl.isHorFlip()));

            // 反色
            builder.add(new AntiColorItem(this, R.string.DzLabelEditor_antiPrint_prop_name, labelControl.isAntiColor()));
            // 反色打印说明
            builder.add(new FooterItem(DzConfig.getString(R.string.DzLabelEditor_antiPrint_footerHint)));

            builder.add(new MarginItem(128));
        }

        builder.endGroup();
        // Called once, after every property row has been built from itemList and before the
        // adapter is set.
        itemList.onPropertyChanged(2);
        // Setting a new adapter replaces all the rows shown before.
        optionList.setAdapter(builder.build());
    }

    private void initTitle() {
        // printButton must already be found, so this runs after initViews.
        setTitleText(ResourceUtils.getString(R.string.printer_printer));
        printButton.setText(R.string.main_func_print);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_print_list);
        // Order matters: the views are found first, and then the title, preview and option list
        // use them.
        initViews();
        initTitle();
        updatePreviewImage();
        buildOptionMenu();

        // 注册全局的打印机状态变化消息的监听
        printerStateHandler = new PrinterStateListener(this);
        // Registration here is paired with unregistration in onDestroy, so state changes stop
        // reaching this activity once it is destroyed.
        DzPrinterManager.piCurrChanged.registerReceiver(printerStateHandler);

        // Sets the button visibility and printer name for the state at opening; later changes
        // arrive through the handler.
        updatePrinterStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerStateHandler);
    }

    @Override
    public void onTitleOptionClick(View view) {
        // Picking in the printer list returns through PrinterListCallback, which refreshes the
        // printer status here.
        PrinterListActivity.launch(this, new PrinterListCallback(this));
    }

    void updatePrinterStatus() {
        String printerName;

        // Only a connected printer shows its device name and the print button. Any other state
        // hides the button and shows a generic label.
        if (DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected) {
            printerName = DzPrinterManager.getCurrPrinter().mDeviceName;
            printButtonLayout.setVisibility(View.VISIBLE);
        } else {
            printerName = getResources().getString(R.string.str_printer);
            printButtonLayout.setVisibility(View.GONE);
        }

        // The name is set by a posted Runnable, so it is applied after this method returns, on the
        // handler's thread.
        ViewHandlers.getHandler().post(new PrinterNameUpdater(this, printerName));
    }

    /**
     * Must run before the activity starts, because it fills the static fields that onCreate and
     * the option items read.
     */
    public static void launch(Context context, LabelView labelView, DzActivity.ResultCallback callback) {
        PrintListActivity.labelView = labelView;
        if (PrintListActivity.labelView != null) {
            labelControl = PrintListActivity.labelView.getLabelControl();
            if (labelControl != null) {
                // hasDataSource(true) decides multi-page mode, and the total page count is read
                // only in that mode.
                multiPage = labelControl.hasDataSource(true);
                if(multiPage) totalPageNumber = labelControl.getPageCount();
                currentPageNumber = labelControl.getCurrentPageNo();
                // Pages left after the current one. This is both the page stepper's start value
                // and its maximum; e.g. a total of 10 with current page 3 gives 7.
                remainingPageNumber = totalPageNumber - currentPageNumber;
                selectablePageCount = remainingPageNumber;
                // Each launch resets the single-page count to 1 and its bound to 500, dropping
                // values set during an earlier opening.
                pageCount = 1;
                maxCopies = 500;
            }
        }
        DzActivity.launchActivity(PrintListActivity.class, context, callback);
    }

    /**
     * Fits the preview into the screen width less a margin on each side, keeping the aspect ratio
     * of the rotated bitmap.
     */
    private void setPreviewBitmap(Bitmap bitmap, DzBitmap.Direction direction) {
        if (bitmap != null) {
            // Rotation comes first so that the wide-or-tall test below sees the bitmap in its
            // printed orientation.
            bitmap = DzBitmap.rotate(bitmap, direction);
            double width = bitmap.getWidth(), height = bitmap.getHeight();

            // A zero-sized bitmap is skipped, which also keeps the divisions below from dividing
            // by zero.
            if (height > 0 && width > 0) {
                double density = ScreenUtils.getDensity(this);
                int size = ScreenUtils.getScreenWidth(this);
                int bmWidth, bmHeight;
                // 16 density-independent pixels converted to screen pixels, e.g. 32 at density 2.
                int margin = (int) (16.0 * density);

                // Wide or square images take the full width: on a 1080-pixel screen at density 2
                // the width is 1080 - 64 = 1016, and a 400 by 200 bitmap gets height 508. Tall
                // images use the same size as their height, so 200 by 400 becomes 508 by 1016.
                if ((width / height) >= 1) {
                    bmWidth = size - margin * 2;
                    bmHeight = (int) ((bmWidth * height) / width);
                } else {
                    bmHeight = size - margin * 2;
                    bmWidth = (int) ((bmHeight * width) / height);
                }

                // The cast requires the preview's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
                lp.width = bmWidth;
                lp.height = bmHeight;
                lp.setMargins(margin, margin, margin, margin);
                previewImage.setLayoutParams(lp);
                previewImage.setImageBitmap(bitmap);
            }
        }
    }

    private static LabelView labelView;

    static class TitleBackListener implements View.OnClickListener {
        private final PrintListActivity activity;

        TitleBackListener(PrintListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class PrintClickListener implements View.OnClickListener {
        private final PrintListActivity activity;

        PrintClickListener(PrintListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startPrint();
        }
    }

    /** The pages picked in the data preview are the ones printed, each by its copy count. */
    static class PreviewSelectCallback extends DzActivity.ResultCallback {
        private final PrintListActivity activity;

        PreviewSelectCallback(PrintListActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(Activity a, Object data) {
            // data holds the copy counts of the picked pages
            activity.selectedPageList = com.syrovia.weida.main.PreviewCallbacks.pagesByCount(activity.selectedPages,
                    data instanceof DzArrayList ? (DzArrayList<Integer>) data : null);
            // The menu is rebuilt after the new selection is stored, and startPrint then reads
            // selectedPageList directly.
            activity.buildOptionMenu();
        }
    }

    /** The print moves the label through its pages; the preview follows. */
    static class PrintResultCallback implements PrintManager.OnPrintListener {
        private final PrintListActivity activity;

        PrintResultCallback(PrintListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onToPageNo() {
            activity.updatePreviewImage();
        }

        @Override
        public void onPrintFinish(IDzPrinter.PrintFailReason reason) {
            // The reason is not checked, so the preview is redrawn in every case.
            activity.updatePreviewImage();
        }
    }

    /** Shows the preview as it will be printed (anti-color, flip) or as edited. */
    static class PrintedImageItem extends SwitchItem {
        private final PrintListActivity activity;

        PrintedImageItem(PrintListActivity activity, int name, boolean checked) {
            super(name, checked);
            this.activity = activity;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
            // Writes the static flag, so the choice outlives this activity. Only the preview
            // changes, not the print.
            checked = isChecked;
            displayPrintedImage = isChecked;
            activity.updatePreviewImage();
        }
    }

    /** Different copies per page: the page rows give way to the page selection. */
    static class DiffCopiesItem extends SwitchItem {
        private final PrintListActivity activity;

        DiffCopiesItem(PrintListActivity activity, int name, boolean checked) {
            super(name, checked);
            this.activity = activity;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
            checked = isChecked;
            // Rebuilding swaps the page rows for the selection row or back again. Earlier stepper
            // values survive because they are kept in the static and activity fields.
            activity.differentCopies = isChecked;
            activity.buildOptionMenu();
        }
    }

    /** Number of pages of a multi-page label, from the current page. */
    static class PageNumberItem extends StepperItem {
        private final PrintListActivity activity;

        PageNumberItem(PrintListActivity activity, Object name, int value, int min, int max) {
            super(name, value, min, max);
            this.activity = activity;
        }

        @Override
        protected void onValueChanged(View view, int preValue, int newValue) {
            // Stored in the static field so the rebuilt stepper starts at the new value and the
            // collation test sees it.
            selectablePageCount = newValue;
            activity.buildOptionMenu();
        }
    }

    /** Copies of a multi-page label. */
    static class CopiesItem extends StepperItem {
        private final PrintListActivity activity;

        CopiesItem(PrintListActivity activity, Object name, int value, int min, int max) {
            super(name, value, min, max);
            this.activity = activity;
        }

        @Override
        protected void onValueChanged(View view, int preValue, int newValue) {
            // Copies are kept in the activity field, and the rebuild adds or removes the collation
            // switch, which needs more than one copy.
            activity.copies = newValue;
            activity.buildOptionMenu();
        }
    }

    /** Collated copies of several pages (page by page per copy). */
    static class MultiPageItem extends SwitchItem {
        private final PrintListActivity activity;

        MultiPageItem(PrintListActivity activity, boolean checked) {
            super(R.string.dzp_print_collateCopies, checked);
            this.activity = activity;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
            // startPrint reads the switch item itself through isChecked, while selectedOnly seeds
            // the switch when the menu is rebuilt.
            checked = isChecked;
            activity.selectedOnly = isChecked;
        }
    }

    /** Opens the page selection of the data preview. */
    static class SelectedPagesItem extends MenuTextItem {
        private final PrintListActivity activity;

        SelectedPagesItem(PrintListActivity activity, Object icon, Object name, Object value, boolean clickable) {
            super(icon, name, value, clickable);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the data preview, whose result comes back through PreviewSelectCallback.
            activity.openPageSelector();
        }
    }

    /** Number of pages of a single-page label with a data source. */
    static class PrintPagesItem extends StepperItem {
        private final PrintListActivity activity;

        PrintPagesItem(PrintListActivity activity, Object name, int value, int min, int max) {
            super(name, value, min, max);
            this.activity = activity;
        }

        @Override
        protected void onValueChanged(View view, int preValue, int newValue) {
            // Stored in the static field so the rebuilt stepper keeps it and the collation test
            // sees it.
            pageCount = newValue;
            activity.buildOptionMenu();
        }
    }

    /** Copies of a single-page label: the same stepper as a multi-page label's. */
    static class CopiesSpinnerItem extends CopiesItem {
        CopiesSpinnerItem(PrintListActivity activity, Object name, int value, int min, int max) {
            super(activity, name, value, min, max);
        }
    }

    /** Collated copies of a single-page label printed over several data pages: the same switch. */
    static class ReversePagesItem extends MultiPageItem {
        ReversePagesItem(PrintListActivity activity, boolean checked) {
            super(activity, checked);
        }
    }

    /** Print direction; the position is the DzBitmap.Direction ordinal. */
    static class OrientationItem extends SeparateValueItem {
        private final PrintListActivity activity;

        OrientationItem(PrintListActivity activity, int name, int index, Object items) {
            super(name, index, items);
            this.activity = activity;
        }

        @Override
        protected void onItemChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
            // The new position indexes Direction.values(), so it must be a valid ordinal. The
            // preview is then redrawn with the new rotation.
            labelControl.setOrientation(DzBitmap.Direction.values()[newValue]);
            activity.updatePreviewImage();
        }
    }

    /** Paper type; the position is the GapType ordinal. The gap length row depends on it. */
    static class PageTypeItem extends SeparateValueItem {
        private final PrintListActivity activity;

        PageTypeItem(PrintListActivity activity, int name, int index, List items, Object footer, boolean showNext) {
            super(name, index, items);
            this.activity = activity;
        }

        @Override
        protected void onItemChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
            // The menu is rebuilt rather than only the preview redrawn, because the gap length row
            // depends on the new type.
            labelControl.setGapType(LabelControl.GapType.values()[newValue]);
            activity.buildOptionMenu();
        }
    }

    static class FlipHorizontalItem extends SwitchItem {
        private final PrintListActivity activity;

        FlipHorizontalItem(PrintListActivity activity, int name, boolean checked) {
            super(name, checked);
            this.activity = activity;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
            checked = isChecked;
            // Written to the label control, which startPrint reads for HOR_FLIP. The redrawn
            // preview shows the flip only in printed-image mode.
            labelControl.setHorFlip(isChecked);
            activity.updatePreviewImage();
        }
    }

    static class AntiColorItem extends SwitchItem {
        private final PrintListActivity activity;

        AntiColorItem(PrintListActivity activity, int name, boolean checked) {
            super(name, checked);
            this.activity = activity;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
            checked = isChecked;
            // Written to the label control, which startPrint reads for ANTI_COLOR. As with the
            // flip, the preview shows it only in printed-image mode.
            labelControl.setAntiColor(isChecked);
            activity.updatePreviewImage();
        }
    }

    /** Printer state changes (connect, disconnect, parameters) refresh the printer name and print button. */
    static class PrinterStateListener extends Handler {
        private final PrintListActivity activity;

        PrinterStateListener(PrintListActivity activity) {
            // Bound to the main looper, so handleMessage runs on the UI thread and may touch
            // views.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its content, triggers a full status refresh.
            activity.updatePrinterStatus();
        }
    }

    static class PrinterListCallback extends DzActivity.ResultCallback {
        private final PrintListActivity activity;

        PrinterListCallback(PrintListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(Activity a, Object data) {
            // The status is refreshed whatever the result data, since a printer may have been
            // connected or disconnected in the list.
            activity.updatePrinterStatus();
        }
    }

    /** Shows the printer name on the title option, which opens the printer list. */
    static class PrinterNameUpdater implements Runnable {
        private final PrintListActivity activity;
        private final String printerName;

        PrinterNameUpdater(PrintListActivity activity, String printerName) {
            this.activity = activity;
            this.printerName = printerName;
        }

        @Override
        public void run() {
            activity.setTitleOptionText(printerName);
        }
    }
}
