/*
 * Hosts the label print screen: it loads a label into a LabelView, shows a scrollable list of
 * print settings, and sends the label's pages to the connected printer. Once the label view has
 * posted its setup, initLabelState reads the page count, start page and gap types from the
 * LabelControl. refreshItemList then rebuilds every settings row from those fields, so each
 * handler changes a field first and calls it again. Each setting change is written to labelControl
 * and copied onto the static sharedLabelControl when one is set. doPrint saves the label, packs
 * the settings into a Bundle and runs a PrintStateMonitor whose callbacks turn preview pages and
 * record each printed page both locally and in a cloud print count.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.print.PrintStateMonitor;

import app.resources2.ArrayRes;
import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;


import app.ui.item.SteppedValueItem;
import items.CollateCopiesItem;

import commonres.CommonStrings;
import viewres.ViewColors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.account.WdAccountUtil;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.print.Print;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.mvcontroller.view.PrinterListDialog;
import com.syrovia.mvcontroller.view.PrinterStateView;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.fragment.DataSetPrintNumberFragment;
import com.syrovia.weidabase.view.DataSelectPreviewDialog;
import com.syrovia.weidabase.view.DataSetPrintNumberDialog;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.view.ZoomLayout;

import app.storage.AppPaths;
import com.syrovia.editor.label.data.PageInfo;
import app.label.formula.FormulaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base print screen. Subclasses change it through the protected hooks (layout, preview, tip, zoom
 * buttons, extra items, label type) and are called back through onPostInit, onPrintSettingChanged
 * and onPrintDone.
 */
public class BasePrintActivity extends MyActivity {

    /**
     * When non-null, this second control receives every print setting and page turn applied to
     * labelControl, so the two stay in step. Being static, it is shared by all instances of the
     * screen.
     */
    protected static LabelControl sharedLabelControl;
    protected static boolean sharedFlag;
    /**
     * Label that initLabelView loads, unless overrideLabelPath is non-empty, which takes
     * precedence.
     */
    protected static String defaultLabelPath;
    protected static String overrideLabelPath;

    protected LabelView labelView;
    protected LabelControl labelControl;
    /**
     * Page number shown in the current-page stepper. It is read again from labelControl each time
     * the copy items are rebuilt, and page turns during printing update it.
     */
    private int startPage;
    protected ZoomLayout zoomLayout;
    protected DzListView listView;
    private TextView zoomInButton;
    private TextView zoomOutButton;
    protected LinearLayout labelContainer;
    private TextView tipText;
    private TextView printButton;
    private StepperItem pageItem;
    private StepperItem serialItem;
    protected StepperItem copiesItem;
    private SwitchItem differentCopiesItem;
    /**
     * Number of consecutive pages to print from startPage. When the copy items are built for a
     * multi-page label, it is clamped to 1..totalPages-startPage.
     */
    int pageCount;
    /**
     * One more than the label's page count, set by initMultiPage for data-source labels, so pages
     * run from 1 to totalPages-1. It stays 0 for labels without multiple pages.
     */
    int totalPages;
    private final int maxCopies = 500;
    /**
     * Copies per page, read when the copies item is built and when deciding whether to show the
     * collate switch.
     */
    protected int copies = 1;
    /**
     * Page count for labels that have a data source but no multi-page mode, kept in 1..500 by
     * SerialNumberItem.
     */
    int serialNumber = 1;
    private boolean multiPage = false;
    private boolean differentCopies = false;
    private boolean separateLines = false;
    /**
     * Maps a position in the gap-type selector to the GapType ordinal it stands for. initGapTypes
     * fills it; the gap item reads it forwards and findGapTypeIndex reads it in reverse.
     */
    private final Map<Integer, Integer> gapTypeIndexMap = new HashMap<>();
    private List gapTypeNames;
    private CollateCopiesItem separateLinesItem;
    /**
     * Explicit page list for different-copies mode, with each page number repeated once per copy.
     * It is null when that mode is off, and doPrint then builds the list from the steppers.
     */
    private DzArrayList printNumbers;
    /**
     * Lazily loaded cache of PrintInfo.bin, keyed by upper-cased template ID. Every read and write
     * of it happens under DzApplication.lock.
     */
    private Map printRecords = null;

    // 字段名即保存到PrintInfo.bin中的键名
    public static class PrintRecord {
        public String a;// 模板ID
        /**
         * b is -1 until the first upload succeeds; after that it holds the page total the cloud
         * has acknowledged.
         */
        public int b;// 已经打印的页数
        public int c;// 总页数
        public int d;// 标签宽度
        /**
         * e is reset to 0 after each successful upload, so it only sums lengths that have not yet
         * been reported.
         */
        public int e;// 累计长度
    }

    /**
     * Hook run from the print monitor's canContinue, after the page stepper's upper limit has been
     * refreshed.
     */
    protected void onPrintDone() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These steps must run in this order. The task posted by initLabelView uses labelContainer
        // and zoomLayout from initZoomLayout and listView from initViews, and updateTitles needs
        // printButton and tipText.
        setContentView(getLayoutResId());
        initZoomLayout();
        initLabelView();
        initViews();
        updateTitles();
        onPostInit();
    }

    /**
     * Called once at the end of onCreate after the views are found. By then the label state is
     * still waiting in the task posted by initLabelView.
     */
    protected void onPostInit() {
        // 子类重写该方法
    }

    protected int getLayoutResId() {
        return LayoutRes.activity_print_label;
    }

    /**
     * Moves current one step toward target, rounds down to a multiple of step, then clamps to
     * [min, max]. Going up adds a full step: 2000 with step 1000 gives 3000. Going down subtracts
     * 1 from a positive current before rounding, so 3000 becomes 2999 and then 2000, and an
     * off-grid 2500 drops to 2000. Because steppers pass the previous and the requested values,
     * each change moves by at most one step however far the request jumps.
     */
    protected int clampStep(int current, int target, int min, int max, int step) {
        int newValue;
        if (current < target) {
            newValue = current + step;
        } else if (current > target) {
            newValue = current > 0 ? current - 1 : current - step;
        } else {
            newValue = 0;
        }
        // Integer division rounds toward zero, so negative values move up to the grid: -2500 with
        // step 1000 gives -2000.
        newValue = (newValue / step) * step;
        newValue = newValue < min ? min : newValue;
        newValue = newValue > max ? max : newValue;
        return newValue;
    }

    protected void initZoomLayout() {
        zoomLayout = findViewById(ViewIds.layout_label_print);
        zoomLayout.setBackgroundColor(getBackgroundColor());
        // Pinch zoom is on only when the subclass shows the zoom buttons.
        zoomLayout.setZoomEnabled(showZoomButtons());

        final LinearLayout zoomBtnLayout = findViewById(ViewIds.ll_zoom_btn);
        if (showZoomButtons()) {
            // Recolors the two zoom buttons when the scale reaches a limit. At or below 0.5, and
            // again at or above 3, one button takes the background color and the other dark gray;
            // between the limits both are dark gray.
            zoomLayout.setOnScaleLimitReachedListener(scale -> {
                if (scale <= 0.5f) {
                    zoomInButton.setBackground(createLeftGradient(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR)));
                    zoomOutButton.setBackground(createRightGradient(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
                } else if (scale >= 3f) {
                    zoomInButton.setBackground(createLeftGradient(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
                    zoomOutButton.setBackground(createRightGradient(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR)));
                } else {
                    zoomInButton.setBackground(createLeftGradient(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
                    zoomOutButton.setBackground(createRightGradient(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
                }
            });

            zoomBtnLayout.setVisibility(View.VISIBLE);

            // The buttons are looked up here, after the listener above was registered; the
            // listener reads these fields only when it runs.
            zoomInButton = findViewById(ViewIds.print_image_zoom_in);
            zoomInButton.setBackground(createLeftGradient(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
            zoomInButton.setOnClickListener((View view) -> zoomLayout.zoomIn());

            zoomOutButton = findViewById(ViewIds.print_image_zoom_out);
            zoomOutButton.setBackground(createRightGradient(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
            zoomOutButton.setOnClickListener((View view) -> zoomLayout.zoomOut());
        } else {
            zoomBtnLayout.setVisibility(View.GONE);
        }

        // Container whose rotation and size applyRotation sets.
        labelContainer = findViewById(ViewIds.ll_labelView);
    }

    /**
     * Subclasses return true to enable pinch zoom and show the zoom buttons.
     */
    protected boolean showZoomButtons() {
        return false;
    }

    protected int getBackgroundColor() {
        return ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);
    }

    protected void initLabelView() {
        labelView = findViewById(ViewIds.labelview_label_print);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelView.setAlignmentMode(LabelView.AlignmentMode.Center);
        // Whether the label can be edited follows isLabelViewCentered(), which is false by
        // default.
        labelView.setEditable(isLabelViewCentered());

        if (!StringUtils.isEmpty(overrideLabelPath)) {
            labelView.loadLabelFromName(overrideLabelPath);
        } else {
            labelView.loadLabelFromName(defaultLabelPath);
        }

        // Posted so the label control exists and the views are laid out before the label state is
        // read and the settings list is built. The preview also hides column names, their
        // highlight and the grid.
        labelView.post(() -> {
            LabelViewSettings currentManager = labelView.getEnvironmentManager();
            currentManager.setDisplayDataColumnName(false);
            currentManager.setDataColumnNameHighlight(false);
            currentManager.setSupportGrid(false);
            initLabelState();
            refreshItemList();
        });
    }

    protected void initViews() {
        tipText = findViewById(ViewIds.tv_label_print_tip);
        // The tip text and the swipe area are shown or hidden according to the subclass flags
        // isTipShown and isSwipeViewShown.
        tipText.setVisibility(isTipShown() ? View.VISIBLE : View.GONE);

        LinearLayout swipeView = findViewById(ViewIds.ll_swipe_view);
        swipeView.setVisibility(isSwipeViewShown() ? View.VISIBLE : View.GONE);

        listView = findViewById(ViewIds.label_param_list);

        IOSImageView imageView = findViewById(ViewIds.iv_list_bottom_setting);
        imageView.setOnClickListener((View v) -> openPrintSettings());
        imageView.setBackground(ShapeDrawables.createPartialRoundedDrawable(ResourceUtils
                        .getColor(ColorResources.DZ_GREEN_COLOR), true, true,
                ScreenUtils.getDensity(this) * 20));

        printButton = findViewById(ViewIds.btn_label_print);
        printButton.setOnClickListener((View v) -> onPrintClicked());

        // Tapping the printer state in the title bar opens the printer list.
        PrinterStateView view = findViewById(ViewIds.title_opttext_5);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener((View v) -> showPrinterList());
    }

    protected boolean isSwipeViewShown() {
        return false;
    }

    protected boolean isTipShown() {
        return true;
    }

    protected boolean isLabelViewCentered() {
        return false;
    }

    /**
     * Takes the LabelView's control as labelControl, then sizes the preview container for the
     * label's stored orientation through applyRotation.
     */
    protected void initLabelControl() {
        labelControl = labelView.getLabelControl();
        labelControl.getManager().setSupportGrid(false);
        labelControl.setLabelType(getLabelType());

        applyRotation(labelControl.getOrientation().value());
        labelControl.setSupportRibbonColor(true);
    }

    /**
     * Order matters here. initMultiPage sets totalPages, which initPageState reads, and
     * initGapTypes must run before addPrintItems builds the gap selector.
     */
    protected void initLabelState() {
        initLabelControl();
        initMultiPage();
        initPageState();
        initGapTypes();
    }

    /**
     * With automatic page printing on, pageCount covers every page from the current one to the
     * last: totalPages 11 and current page 3 give 8. Otherwise it is 1. Only the multi-page branch
     * of addCopyItems clamps it later.
     */
    protected void initPageState() {
        startPage = labelControl.getCurrentPageNo();
        int remaining = totalPages - startPage;
        pageCount = LabelViewSettings.defaultInstance.isAutomaticPrintPage() ? remaining : 1;
    }

    /**
     * If the comma-separated allowed-type string is empty, every gap type is shown and each
     * position maps to itself in gapTypeIndexMap.
     */
    protected void initGapTypes() {
        gapTypeNames = new ArrayList<String>();
        List allGapTypes = ResourceUtils.getArrayValues(ArrayRes.GapType, 1);
        String[] allowedTypes = StringUtils.splitByDelimiters(ResourceUtils.getString(StringIds.DzCommon_shown_label_gap_type));
        if (allowedTypes == null || allowedTypes.length == 0) {
            gapTypeNames = allGapTypes;
            for (int i = 0; i < allGapTypes.size(); i++) {
                gapTypeIndexMap.put(i, i);
            }
            return;
        }
        for (String type : allowedTypes) {
            if (!StringUtils.isEmpty(type)) {
                // Each allowed name must match a GapType constant exactly, since valueOf throws
                // IllegalArgumentException for any other name. Blank entries are skipped.
                int gapTypeIndex = LabelControl.GapType.valueOf(type).ordinal();
                gapTypeNames.add((String) allGapTypes.get(gapTypeIndex));// 选项文本
                int selectedIndex = gapTypeNames.size() - 1;
                // For example, if the allowed list keeps only the second and fourth types,
                // positions 0 and 1 map to ordinals 1 and 3.
                gapTypeIndexMap.put(selectedIndex, gapTypeIndex);// 选项索引和gap类型索引的对应
            }
        }
    }

    protected void initMultiPage() {
        // A label counts as multi-page only when it has a data source. For other labels totalPages
        // is left untouched.
        multiPage = labelControl.hasDataSource(true);
        if (!multiPage) {
            return;
        }
        totalPages = labelControl.getPageCount() + 1;
    }

    /**
     * Rebuilds the whole settings list from the current fields. Row order is preview, subclass
     * extras, copies, darkness and speed, then print layout. Items are created fresh each time, so
     * handlers update their fields first and then call this method.
     */
    protected void refreshItemList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        addPreviewItems(builder);
        addExtraItems(builder);
        addCopyItems(builder);
        addDarknessSpeedItems(builder);
        addPrintItems(builder);

        // The first visible row and its offset are saved before the adapter is swapped and
        // restored afterwards, so the list does not jump to the top. The swap itself runs 50 ms
        // later on the list's queue.
        final int savedPosition = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        final int savedOffset = (firstChild != null) ? firstChild.getTop() : 0;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(builder.build());
                listView.setSelectionFromTop(savedPosition, savedOffset);
            }
        }, 50);
    }

    /**
     * When preview is disabled, the zoom area is hidden and no preview rows are added.
     */
    protected void addPreviewItems(ItemsBuilder itemsBuilder) {
        if (!isPreviewEnabled()) {
            zoomLayout.setVisibility(View.GONE);
            return;
        }

        zoomLayout.setVisibility(View.VISIBLE);

        // The two export rows exist only in debuggable builds. Each renders the label and shares
        // the image through shareBitmap; the second first reduces it to black and white.
        if (DzApplication.isDebuggable()) {
            itemsBuilder.beginGroup();
            itemsBuilder.add(new ValueItem("导出绘制位图(VIP)", null) {
                @Override
                public int getValueColor() {
                    return ResourceUtils.getColor(ViewColors.DZ_ORANGE_COLOR);
                }

                @Override
                public void onClick(View v) {
                    ToastUtils.show("分享绘制位图");
                    Bitmap bitmap = labelControl.renderBitmap(true);// 绘制位图
                    // Grid support is switched off again after each render, as it is after every
                    // bitmap render in this class.
                    labelControl.getManager().setSupportGrid(false);
                    Bitmap transformedBitmap = transformBitmap(bitmap);
                    shareBitmap(transformedBitmap);
                }
            });

            itemsBuilder.add(new ValueItem("导出打印点阵图(VIP)", null) {
                @Override
                public int getValueColor() {
                    return ResourceUtils.getColor(ViewColors.DZ_ORANGE_COLOR);
                }

                @Override
                public void onClick(View v) {
                    ToastUtils.show("分享打印点阵图");
                    Bitmap bitmap = labelControl.renderBitmap(true);// 绘制位图
                    labelControl.getManager().setSupportGrid(false);
                    Bitmap newBitmap = toMonochromeBitmap(bitmap);// 打印位图
                    shareBitmap(newBitmap);
                }
            });
            itemsBuilder.endGroup();
        }

        // The ribbon color switch appears only when the printer reports manufacturer info.
        // Toggling it saves the setting at once and redraws the preview.
        if (BluetoothPrinter.getInstance().getManuInfo() != null) {
            itemsBuilder.beginGroup();
            itemsBuilder.add(new SwitchItem(StringIds.wd_consumable_color, LabelViewSettings.defaultInstance.isSupportRibbonColor()) {
                @Override
                protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                    LabelViewSettings setting = LabelViewSettings.defaultInstance;
                    setting.setSupportRibbonColor(checked);
                    setting.savePrinterRibbonParams();
                    setChecked(checked);
                    clearPreview();
                }
            });
            itemsBuilder.addFooter(ResourceUtils.getString(StringIds.wd_consumable_color_tip));
        }
        itemsBuilder.beginGroup();
    }

    protected boolean isPreviewEnabled() {
        return true;
    }

    /**
     * Rotates labelContainer by rotation degrees and sizes it to the screen width by 35% of the
     * screen height. For 90 and 270 the width and height are swapped: a 1080x2000 screen gives
     * 1080x700, or 700x1080 when turned. The zoom is reset first.
     */
    protected void applyRotation(int rotation) {
        zoomLayout.resetZoom();
        labelContainer.setRotation(rotation);
        float labelWidth = labelControl.getWidth();
        float labelHeight = labelControl.getHeight();
        boolean isHorizontalLabel = (rotation == 90 || rotation == 270) ?
                labelWidth > labelHeight : labelWidth < labelHeight;// 标签的原始朝向
        int layoutWidth = ScreenUtils.getScreenWidth(this);
        int layoutHeight = (int) (ScreenUtils.getScreenHeight(this) * 0.35);
        // The new size is applied after a post, so the container's layout params are in place to
        // be changed.
        labelContainer.post(() -> {
            int heightValue = layoutHeight;
            int widthValue = layoutWidth;
            ViewGroup.LayoutParams newParams = labelContainer.getLayoutParams();
            if (isHorizontalLabel) {
                widthValue = layoutWidth * heightValue / layoutHeight;
            } else {
                heightValue = layoutHeight * widthValue / layoutWidth;
            }
            if (rotation == 90 || rotation == 270) {
                newParams.width = heightValue;
                newParams.height = widthValue;
            } else {
                newParams.width = widthValue;
                newParams.height = heightValue;
            }
            labelContainer.setLayoutParams(newParams);
        });
    }

    /**
     * Two-step picker for different copies: first select pages, then set a count for each. Only a
     * completed second step turns the mode on and replaces printNumbers. Every cancel or empty
     * result turns the mode off and unchecks the switch. Labels without a data source open
     * nothing.
     */
    private void showPreviewDialog() {
        if (labelControl != null) {
            // Handed to the selection dialog, and later read by buildPrintNumbers as the chosen
            // page numbers.
            final DzArrayList printNumbers = new DzArrayList<Integer>();
            if (labelControl.hasDataSource(false)) {
                new DataSelectPreviewDialog(this, labelControl, PreViewType.MultiSelect,
                        printNumbers, ResourceUtils.getString(StringIds.DzCommon_confirm), (result) -> {
                    if (result != null && result.selected != null && !result.selected.isEmpty()) {
                        // The second dialog receives only the selected pages and asks for a copy
                        // count for each.
                        new DataSetPrintNumberDialog(BasePrintActivity.this,
                                labelControl, result.selected,
                                ResourceUtils.getString(StringIds.wd_number_of_copies),
                                ResourceUtils.getString(StringIds.DzCommon_confirm), setting -> {
                            if (setting != null && setting.counts != null && !setting.counts.isEmpty()) {
                                BasePrintActivity.this.printNumbers = buildPrintNumbers(setting, printNumbers);
                                differentCopies = true;
                                differentCopiesItem.setChecked(true);
                                // The page stepper is set to the total number of prints, in
                                // thousandths: a list of 6 entries gives 6000.
                                pageItem.setMaxValue(BasePrintActivity.this.printNumbers.size() * 1000);
                                pageItem.setValue(BasePrintActivity.this.printNumbers.size() * 1000);
                                refreshItemList();
                                return;
                            }
                            differentCopies = false;
                            differentCopiesItem.setChecked(false);
                            refreshItemList();
                        }).show(BasePrintActivity.this.getSupportFragmentManager(), "DataSetPrintNumberDialog");
                    } else {
                        differentCopies = false;
                        differentCopiesItem.setChecked(false);
                        refreshItemList();
                    }
                }).show(getSupportFragmentManager(), "DataSelectPreviewDialog");
            }
        }
    }

    /**
     * Expands the selected pages by their counts. Each page number is repeated as many times as
     * the count read for its position, so pages 3 and 5 with counts 2 and 1 give [3, 3, 5].
     * Positions that have no count are left out.
     */
    private DzArrayList buildPrintNumbers(DataSetPrintNumberFragment.PrintNumResult result,
                                          DzArrayList customPrintPages) {
        final DzArrayList printNumbers = new DzArrayList<Integer>();
        for (int index = 0; index < customPrintPages.size(); ++index) {
            final int arrayIndex = (Integer) customPrintPages.get(index);
            if (result.counts.size() > index) {
                int count = (Integer) result.counts.get(index + 1);
                for (int i = 0; i < count; ++i) {
                    printNumbers.add(arrayIndex);
                }
            }
        }
        return printNumbers;
    }

    /**
     * Steppers in this group hold values in thousandths, 1000 per page or copy; readers divide by
     * 1000 to get whole numbers.
     */
    protected void addCopyItems(ItemsBuilder builder) {
        if (labelControl == null || builder == null) {
            return;
        }

        builder.beginGroup();

        if (multiPage) {
            if (labelControl != null && !labelControl.isSyntropyMirror()) {
                // The different-copies switch appears only for multi-page labels that are not
                // syntropy mirrors, and only when the subclass allows it.
                if (isDifferentCopiesEnabled()) {
                    differentCopiesItem = new SwitchItem(StringIds.wd_diffrent_number_copies, differentCopies) {
                        @Override
                        protected void onCheckedChanged(View v, boolean checked,
                                                        IOSStyleView.OnChangeType changeType) {
                            // The switch is unchecked right away; showPreviewDialog checks it
                            // again only if the user completes both dialogs. Turning it off drops
                            // the custom page list.
                            differentCopiesItem.setChecked(false);
                            differentCopies = false;
                            if (checked) {
                                showPreviewDialog();
                            } else {
                                printNumbers = null;
                                refreshItemList();
                            }
                        }
                    };
                    builder.add(differentCopiesItem);
                }
            }
        }

        // In different-copies mode, a single row that reopens the picker replaces the page, count
        // and copies steppers.
        if (multiPage && differentCopies) {
            builder.add(new ValueItem(null, Integer.valueOf(StringIds.wd_selecte_page_numberber_copies), null, true) {
                @Override
                public void onClick(View v) {
                    showPreviewDialog();
                }
            });
        } else {
            if (multiPage) {
                // Read again from the control on every rebuild, so page turns made during printing
                // show up here.
                startPage = labelControl.getCurrentPageNo();
                // Current-page stepper over 1..totalPages-1 in whole steps. A change turns both
                // controls by the difference: going from 3 to 5 turns by +2.
                builder.add(new SteppedValueItem(null, StringIds.wd_current_page_number, startPage, 1, totalPages - 1, 1, false) {
                    @Override
                    protected Object getValueSource() {
                        return "" + (int) getValue();
                    }

                    @Override
                    protected void onStepChange(View v, float previousValue, float currentValue) {
                        startPage = (int) currentValue;
                        labelControl.turnPage((int) (currentValue - previousValue));
                        if (sharedLabelControl != null) {
                            sharedLabelControl.turnPage((int) (currentValue - previousValue));
                        }
                        clearPreview();
                        refreshItemList();
                    }
                });

                // Pages left from startPage onward: totalPages 11 and startPage 4 allow 1 to 7
                // pages.
                int lastPageNo = totalPages - startPage;
                // Clamps pageCount to 1..lastPageNo, so a stale 9 with 7 pages left becomes 7.
                pageCount = Math.max(Math.min(pageCount, lastPageNo), 1);

                // The value and both bounds are in thousandths: 1000..lastPageNo*1000.
                pageItem = new PageNumberItem(this, StringIds.wd_number_of_page,
                        Math.round(pageCount * 1000f), Math.round(1000f),
                        Math.round(lastPageNo * 1000f), lastPageNo);
                builder.add(pageItem);
            } else if (labelControl != null && labelControl.getDataSource() != null) {
                serialItem = new SerialNumberItem(this, StringIds.wd_number_of_page,
                        Math.round(serialNumber * 1000f), Math.round(1000f),
                        Math.round(500 * 1000f));
                builder.add(serialItem);
            }

            // Copies stepper over 1..maxCopies copies, in thousandths.
            copiesItem = new CopiesItem(this, StringIds.DzDataController_print_printCopies,
                    Math.round(copies * 1000f), Math.round(1 * 1000f),
                    Math.round(maxCopies * 1000f), 1, maxCopies);
            builder.add(copiesItem);

            // The collate switch is shown only when both copies and pageCount exceed 1; its state
            // becomes cpsToo in doPrint.
            if (copies > 1 && pageCount > 1) {
                separateLinesItem = new CollateCopiesItem(separateLines) {
                    @Override
                    protected void onCheckedChanged(View v, boolean checked,
                                                    IOSStyleView.OnChangeType changeType) {
                        separateLines = checked;
                        refreshItemList();
                    }
                };
                builder.add(separateLinesItem);
            }
        }

        builder.endGroup();
    }

    protected boolean isDifferentCopiesEnabled() {
        return true;
    }

    protected LabelControl.LabelType getLabelType() {
        return LabelControl.LabelType.Normal;
    }

    /**
     * Both steppers index lists of shown levels whose entries are level+1. The current setting is
     * found with indexOf(value+1), falling back to position 0, and choosing an entry writes
     * entry-1. An entry of 4, for example, sets darkness 3.
     */
    protected void addDarknessSpeedItems(ItemsBuilder builder) {
        if (labelControl != null && builder != null) {
            builder.beginGroup();
            List darknessList = DzPrinterManager.getShownDarknessList();
            final int maxIndex = darknessList.size() - 1;
            int darkness = labelControl.getPrintDarkness();
            int currentValue = Math.max(0, darknessList.indexOf(darkness + 1));
            // 打印浓度
            StepperItem darknessItem = new StepperItem(null, Integer.valueOf(StringIds.wdvc_print_printDarkness),
                    currentValue, 0, maxIndex, false) {
                @Override
                protected Object getValueText() {
                    String[] levels = ResourceUtils.getResources().getStringArray(ArrayRes.PrintDarkness);
                    // The list entry is used as an index into the label array, falling back to the
                    // first label when it is out of range.
                    int lvl = (Integer) darknessList.get(value);
                    return (lvl >= 0 && lvl < levels.length) ? levels[lvl] : levels[0];
                }

                @Override
                protected void onValueChanged(View v, int previousValue, int currentValue) {
                    int min = Math.max(Math.min(currentValue, maxIndex), 0);
                    int nValue = (int) darknessList.get(min) - 1;
                    if (nValue < 0) {
                        // An entry of 0 gives -1, which is stored as 255.
                        nValue = 255;
                    }
                    labelControl.setPrintDarkness(nValue);
                    if (sharedLabelControl != null) {
                        sharedLabelControl.setPrintDarkness(nValue);
                    }
                    onPrintSettingChanged();
                    refreshItemList();
                }
            };
            builder.add(darknessItem);
            // 打印速度
            List speedList = DzPrinterManager.getShownSpeedList();
            final int maxSpeedIndex = speedList.size() - 1;
            // Uses the same level+1 convention as darkness.
            currentValue = Math.max(0, speedList.indexOf(labelControl.getPrintSpeed() + 1));
            StepperItem printItem = new StepperItem(null, Integer.valueOf(StringIds.wdvc_print_print_speed),
                    currentValue, 0, maxSpeedIndex, false) {
                @Override
                protected Object getValueText() {
                    String[] levels = ResourceUtils.getResources().getStringArray(ArrayRes.PrintSpeed);
                    int lvl = (Integer) speedList.get(value);
                    return (lvl >= 0 && lvl < levels.length) ? levels[lvl] : levels[0];
                }

                @Override
                protected void onValueChanged(View v, int previousValue, int currentValue) {
                    int min = Math.max(Math.min(currentValue, maxSpeedIndex), 0);
                    int spd = (int) speedList.get(min) - 1;
                    if (spd < 0) {
                        spd = 255;
                    }
                    labelControl.setPrintSpeed(spd);
                    if (sharedLabelControl != null) {
                        sharedLabelControl.setPrintSpeed(spd);
                    }
                    onPrintSettingChanged();
                    refreshItemList();
                }
            };
            builder.add(printItem);
            builder.endGroup();
        }
    }

    protected void addPrintItems(ItemsBuilder builder) {
        if (labelControl == null || builder == null) {
            return;
        }

        builder.beginGroup();

        // 打印方向
        int currentValue = labelControl.getOrientation().ordinal();
        // The selector position equals the Direction ordinal. The rotation in degrees comes from
        // that Direction's value and is applied to the preview container.
        SeparateValueItem portraitItem = new SeparateValueItem(
                Integer.valueOf(StringIds.wdvc_print_orientation), currentValue,
                Integer.valueOf(StringIds.wdvc_print_directions)) {
            @Override
            protected void onValueChanged(View v, int previousIndex, int currentIndex,
                                           IOSStyleView.OnChangeType changeType) {
                // Reselecting the same position does nothing.
                if (previousIndex == currentIndex) {
                    return;
                }
                // Both controls get the new direction before the preview is rotated.
                labelControl.setDirectionIndex(currentIndex);
                if (sharedLabelControl != null) {
                    sharedLabelControl.setDirectionIndex(currentIndex);
                }
                onPrintSettingChanged();
                setValue(currentIndex);
                int rotation = DzBitmap.Direction.values()[currentIndex].value();
                applyRotation(rotation);
            }
        };
        builder.add(portraitItem);

        // 标签类型
        currentValue = findGapTypeIndex(labelControl.getGapType().ordinal());
        // The control's GapType ordinal is turned back into a selector position; an ordinal that
        // is not offered maps to position 0.
        SeparateValueItem gapItem = new SeparateValueItem(Integer.valueOf(StringIds.wdvc_label_gaptype),
                currentValue, gapTypeNames) {
            @Override
            protected void onValueChanged(View v, int previousIndex, int currentIndex, IOSStyleView.OnChangeType changeType) {
                // The selected position is mapped back to the real GapType ordinal.
                Integer gapTypeIndex = gapTypeIndexMap.get(currentIndex);// 真正gap type索引
                // Positions without a mapping are ignored.
                if (gapTypeIndex == null) {
                    return;
                }

                // GapType.values() is indexed with the mapped ordinal, so the map must hold only
                // valid ordinals.
                LabelControl.GapType gapType = LabelControl.GapType.values()[gapTypeIndex];
                labelControl.setGapType(gapType);

                if (sharedLabelControl != null) {
                    sharedLabelControl.setGapType(gapType);
                }

                onPrintSettingChanged();
                // The list is rebuilt because the gap type decides whether the separate-line
                // switch or the gap-length stepper is shown.
                refreshItemList();
            }
        };
        builder.add(gapItem);

        // 间隙长度/分割线
        if (labelControl.getGapType() == LabelControl.GapType.None) {
            // With no gap, a cut or perforation line switch replaces the gap length. It writes
            // only the global settings, not the label controls.
            SwitchItem separateLinesItem = new SwitchItem(null,
                    Integer.valueOf(StringIds.wdvc_print_cutting_perforation_line),
                    LabelViewSettings.defaultInstance.isPrintSeparateLine()) {
                @Override
                protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                    LabelViewSettings.defaultInstance.setPrintSeparateLine(checked);
                    setChecked(checked);
                }
            };
            builder.add(separateLinesItem);
        } else {
            // Gap length is held in thousandths of a millimeter over 0..30000 mm and moves 0.5 mm
            // per step.
            float mmWidth = labelControl.getGapLength();
            builder.add(new StepperItem(null, Integer.valueOf(StringIds.wdvc_label_gaplength),
                    Math.round(mmWidth * 1000), Math.round(0f),
                    Math.round(30000f * 1000), false) {
                @Override
                protected Object getValueText() {
                    // The displayed value is rounded down to 0.5 mm, so 1750 shows as 1.5.
                    return (value / 500 * 500 / 1000f) + " " + ResourceUtils.getString(StringIds.DzLabelEditor_str_mm);
                }

                @Override
                protected void onValueChanged(View v, int previousValue, int currentValue) {
                    int length = clampStep(previousValue, currentValue, minValue, maxValue, 500);
                    setValue(length);
                    labelControl.setGapLength(length / 1000f);
                    if (sharedLabelControl != null) {
                        sharedLabelControl.setGapLength(length / 1000f);
                    }
                    onPrintSettingChanged();
                }
            });
        }

        // 水平偏移
        float horOffset = labelControl.getHorOffset();
        // Offsets are held in thousandths of a millimeter within ±30 mm; the item classes handle
        // steps and typed input.
        HorizontalOffsetItem horizontalOffsetItem = new HorizontalOffsetItem(this, StringIds.wdvc_print_horizontal_offset,
                Math.round(horOffset * 1000), Math.round(-30f * 1000), Math.round(30f * 1000),
                -30f, 30f);
        builder.add(horizontalOffsetItem);

        // 垂直偏移
        float verOffset = labelControl.getPrintVerOffset();
        VerticalOffsetItem verticalOffsetItem = new VerticalOffsetItem(this, StringIds.wdvc_print_vertical_offset,
                Math.round(verOffset * 1000), Math.round(-30f * 1000), Math.round(30f * 1000),
                -30f, 30f);
        builder.add(verticalOffsetItem);

        // 水平翻转
        boolean horFlip = labelControl.isHorFlip();
        // Horizontal flip is applied to both controls, and transformBitmap uses it for exported
        // images.
        SwitchItem horFlipItem = new SwitchItem(null, Integer.valueOf(StringIds.wdvc_print_flip_horizontally), horFlip) {
            @Override
            protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                labelControl.setHorFlip(checked);
                if (sharedLabelControl != null) {
                    sharedLabelControl.setHorFlip(checked);
                }
                onPrintSettingChanged();
                setChecked(checked);
            }
        };
        builder.add(horFlipItem);

        // 反色
        boolean isAntiColor = labelControl.isAntiColor();
        SwitchItem isAntiColorItem = new SwitchItem(null, Integer.valueOf(StringIds.wdvc_print_anti_color), isAntiColor
        ) {
            @Override
            protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                labelControl.setAntiColor(checked);
                if (sharedLabelControl != null) {
                    sharedLabelControl.setAntiColor(checked);
                }
                onPrintSettingChanged();
                setChecked(checked);
            }
        };
        builder.add(isAntiColorItem);
        builder.addFooter(ResourceUtils.getString(StringIds.wd_antiPrint_footerHint));
        builder.beginGroup();
        // Trailing blank margin row, in a group of its own, after the last settings group.
        builder.addWithMode(new MarginItem(128), ItemMode.Customize);
        builder.endGroup();
    }

    protected void addExtraItems(ItemsBuilder builder) {
        // 子类重写该方法
    }

    /**
     * Called after each print setting change, and before printing from a custom page list.
     */
    protected void onPrintSettingChanged() {
        // 子类重写该方法
    }

    /**
     * Opens the printer list instead of printing when the current printer is disconnected.
     */
    private void onPrintClicked() {
        if (DzPrinterManager.isCurrPrinterDisconnected()) {
            showPrinterList();
        } else {
            doPrint();
        }
    }

    private void showPrinterList() {
        new PrinterListDialog(this, true, DzApplication.isDebuggable()).show(getSupportFragmentManager(), "PrintLabelDialog");
    }

    /**
     * The list is rebuilt when the settings screen returns OK, so rows that read global settings
     * show the new values.
     */
    private void openPrintSettings() {
        PrintSettingActivity.show(this, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object result) {
                refreshItemList();
            }
        });
    }

    @Override
    public void navigateBack() {
        finish();
        confirm(labelControl);
    }

    /**
     * Saves the label, collects the print settings into a Bundle, works out the page list and
     * starts a PrintStateMonitor on it. Does nothing when no label control exists.
     */
    private void doPrint() {
        if (labelControl == null) {
            return;
        }
        saveLabelIfNeeded();
        Bundle printParams = new Bundle();
        PrinterInfoProvider.PrinterParam param = BluetoothPrinter.getInstance().getParam();
        // Darkness and speed are sent only when the printer reports a nonzero count for them.
        if (param.darknessCount > 0) {
            printParams.putInt("PRINT_DENSITY", labelControl.getPrintDarkness());
        }
        if (param.speedCount > 0) {
            printParams.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        }
        printParams.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        printParams.putBoolean("HOR_FLIP", labelControl.isHorFlip());
        printParams.putInt("PRINT_DIRECTION", labelControl.getOrientation().value());
        printParams.putInt("GAP_TYPE", labelControl.getGapType().value());
        printParams.putBoolean("PRINT_SEPARATE_LINE", LabelViewSettings.defaultInstance.isPrintSeparateLine());
        // Millimeter values are multiplied by 100 and rounded: 1.25 mm becomes 125.
        printParams.putInt("HORIZONTAL_OFFSET_01MM", Math.round(labelControl.getHorOffset() * 100));
        printParams.putInt("VERTICAL_OFFSET_01MM", Math.round(labelControl.getPrintVerOffset() * 100));
        printParams.putInt("GAP_LENGTH_01MM", Math.round(labelControl.getGapLength() * 100));
        // Pages to print come from the custom list length, the page stepper or the serial stepper,
        // the steppers divided back from thousandths. The value is 1 when the needed item was
        // never built.
        final int pNum = multiPage ? (printNumbers != null ? printNumbers.size() :
                pageItem != null ? pageItem.getCurrentValue() / 1000 : 1) :
                serialItem != null ? serialItem.getCurrentValue() / 1000 : 1;
        final int cNum = copiesItem == null ? 1 : copiesItem.getCurrentValue() / 1000;
        final boolean cpsToo = separateLinesItem != null && separateLinesItem.isChecked();
        // True for a single page with no matching child. Only in that case does a failure after
        // some copies still record those copies.
        final boolean mode = pNum <= 1 && !labelControl.hasMatchingChild(true);
        final DzArrayList pages;
        // A custom list is printed as given, starting from its first entry. Otherwise
        // expandPageList builds the list from the current page, the page count, the copies and the
        // collate flag.
        if (printNumbers != null && !printNumbers.isEmpty()) {
            // 从所选的第一页开始打印
            labelControl.setCurrentPageNo((Integer) printNumbers.get(0));
            if (sharedLabelControl != null) {
                sharedLabelControl.setCurrentPageNo((Integer) printNumbers.get(0));
            }
            onPrintSettingChanged();
            pages = printNumbers;
        } else {
            pages = PrintStateMonitor.expandPageList(printNumbers, labelControl.getCurrentPageNo(), pNum, cNum, cpsToo);
        }
        // Control used for page turns and print records during the job, taken from the LabelView
        // again here.
        final LabelControl printControl = labelView.getLabelControl();
        new PrintStateMonitor(this) {
            // Page the preview currently shows. loadBitmap and finishPage render relative to it,
            // and startCopy moves it forward.
            int basePage = !pages.isEmpty() ? (Integer) pages.get(0) : 0;

            // Renders a page for printing by its offset from basePage: page 7 with basePage 5
            // renders offset 2.
            @Override
            protected Bitmap loadBitmap(int pageIndex) {
                Bitmap bitmap = labelView.renderBitmap(BaseControl.DrawResult.Print, pageIndex - basePage);
                labelControl.getManager().setSupportGrid(false);
                return bitmap;
            }

            @Override
            protected void onProgress(IDzPrinter.PrintProgress progress, int pageIndex, int copyIndex) {
                super.onProgress(progress, pageIndex, copyIndex);
                // StartCopy moves the preview to the page, DataEnded records one printed copy with
                // the bitmap just sent, and Success on the last page moves one page further.
                switch (progress) {
                    case StartCopy:
                        startCopy(pageIndex);
                        return;
                    case DataEnded:
                        finishPage(pageIndex, currentBitmap, 1);
                        // currentBitmap is cleared once recorded, so it is not reused for the next
                        // page.
                        currentBitmap = null;
                        return;
                    case Failed:
                        // Only in single-page mode is a partial job recorded, counting copyIndex
                        // copies.
                        if (mode && copyIndex > 0) {
                            finishPage(pageIndex, null, copyIndex);
                            return;
                        }
                        return;
                    case Success:
                        // Success moves the preview on only when isLastPage() returns true.
                        if (isLastPage()) {
                            startCopy(pageIndex + 1);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }

            // Runs when the job stops; reason is null on success. The page stepper's limit is
            // reset to the pages left, subclasses get onPrintDone, and when the return-after-print
            // setting is on a successful job closes the screen.
            @Override
            protected boolean canContinue(IDzPrinter.PrintFailReason reason) {
                PageInfo pageRange = labelControl.getPageRange();
                if (pageRange != null && pageItem != null) {
                    // Pages left from the current page: mPageNo 4 and mPageMax 10 give 7.
                    int _x = pageRange.mPageMax - pageRange.mPageNo + 1;
                    pageItem.setMaxValue(_x * 1000);
                }
                onPrintDone();
                if (LabelViewSettings.defaultInstance.isReturnPreviousPrinted()
                        && reason == null) {
                    finish();
                    confirm(labelControl);
                }
                return super.canContinue(reason);
            }

            // Records copyCount copies of a page, using a preview render and the printed bitmap;
            // the printed bitmap is rendered again if none is passed.
            void finishPage(int pageNo, Bitmap bitmap, int copyCount) {
                Bitmap preview = labelView.renderBitmap(BaseControl.DrawResult.Preview, pageNo - basePage);
                Bitmap printing = bitmap != null ? bitmap : loadBitmap(pageNo);
                labelControl.getManager().setSupportGrid(false);
                onPagePrinted(printControl, sharedLabelControl, preview, printing, copyCount);
            }

            // Turns the print control and the shared control to nextPageNo. For multi-page labels
            // it then shrinks pageCount to the pages left and rebuilds the list.
            void startCopy(int nextPageNo) {
                PageInfo pageRange = printControl.getPageRange();
                if (pageRange != null) {
                    int oldPageDelta = nextPageNo - basePage;
                    // Page turns are relative: moving from basePage 5 to page 7 turns both
                    // controls by +2.
                    printControl.turnPage(nextPageNo - basePage);
                    basePage = nextPageNo;
                    zoomLayout.resetZoom();

                    if (sharedLabelControl != null) {
                        sharedLabelControl.turnPage(oldPageDelta);
                    }

                    // 更新start page
                    if (multiPage) {
                        // pageCount only shrinks here, so the list never offers more pages than
                        // remain.
                        int pn = pageRange.mPageMax - pageRange.mPageNo + 1;
                        if (pn >= 0 && BasePrintActivity.this.pageCount > pn) {
                            BasePrintActivity.this.pageCount = pn;
                        }
                        startPage = pageRange.mPageNo;
                        refreshItemList();
                    }
                }
            }
        }.startPrintList(pages, printParams);
    }

    /**
     * Adds the page to the local and cloud print count, and to the print history when history
     * recording is on. Print width and gap-adjusted length are truncated to int after adding .001,
     * so 39.9999 does not become 39.
     */
    private void onPagePrinted(LabelControl labelControl, LabelControl backgroundFormat,
                               Bitmap preview, Bitmap printing, int pages) {
        recordPrint(labelControl.getFileName(), pages,
                (int) (labelControl.getPrintWidth() + .001f), (int) (labelControl.getGapAdjustedSize() + .001f));
        if (LabelViewSettings.defaultInstance.isRecordPrintHistory()) {
            HistoryManager.onPrinted(labelControl, backgroundFormat,
                    preview, printing, pages);
        }
    }

    /**
     * Adds pageCount pages to the template's record and uploads the unreported total once it is
     * more than five pages ahead of the last acknowledged count. With b=10, adding pages up to
     * c=15 uploads nothing, and reaching c=16 uploads 6 pages; on success b becomes 16.
     */
    private void recordPrint(String source, final int pageCount, final int widthDp, final int lenDp) {
        final String templateID = FileUtils.buildFilePath(source, "", "");
        // An empty template ID or a negative count records nothing.
        if (TextUtils.isEmpty(templateID) || pageCount < 0) {
            return;
        }
        final PrintRecord info;
        synchronized (DzApplication.lock) {
            Map<String, PrintRecord> printInfos = loadPrintRecords();
            PrintRecord record = printInfos != null ? printInfos.get(StringUtils.upperKey(templateID)) : null;
            // A record missing from the cache is built here with b=-1 and uploaded with its own
            // counts.
            if (record == null) {
                record = new PrintRecord();
                record.a = templateID;
                record.b = -1;
                record.c = pageCount;
                record.d = widthDp;
                record.e = lenDp;
            } else {
                // Once the cloud has acknowledged pages for this template, an addition of zero
                // pages changes nothing.
                if (record.b >= 0 && pageCount == 0) {
                    return;
                }
                record.c = record.c + pageCount;
                record.d = widthDp;
                record.e = record.e + lenDp;
                // The updated counts are saved before deciding whether to upload, so they persist
                // even when nothing is sent.
                savePrintRecords();
                if (record.b > 0 && record.b + 5 >= record.c) {
                    return;
                }
            }
            info = record;
        }
        final Print.PrintInfo printInfo = new Print.PrintInfo();
        // Each upload carries account, app and printer identity fields.
        printInfo.factoryID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.factoryID;
        printInfo.userID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.userID;
        printInfo.templateID = templateID;
        printInfo.appName = WdAccountUtil.getAppName();
        printInfo.appVersion = WdAccountUtil.getAppVersion();
        printInfo.loginID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.shownLoginId();
        printInfo.clientID = WdAccountUtil.getClientID();
        printInfo.printerSerialNo = WdAccountUtil.getPrinterSerialNo();
        // pages is the total not yet acknowledged: c minus b, with b=-1 counted as 0.
        synchronized (DzApplication.lock) {
            printInfo.pages = info.c - Math.max(0, info.b);
            printInfo.labelWidth = info.d;
            printInfo.totalLength = info.e;
        }
        // Failures are ignored and leave b unchanged, so the unreported pages are counted again by
        // a later upload.
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/print", printInfo,
                Print.PrintInfo.class,
                new ApiResult.Listener<Print.PrintInfo>() {
            // On success, b grows by the pages just sent and the length total is reset. A missing
            // record is created with b and c both equal to the pages sent.
            @Override
            public void onSucceed(Print.PrintInfo value) {
                super.onSucceed(value);
                synchronized (DzApplication.lock) {
                    Map<String, PrintRecord> printInfos = loadPrintRecords();
                    PrintRecord _info;
                    if (printInfos != null) {
                        _info = printInfos.get(StringUtils.upperKey(printInfo.templateID));
                    } else {
                        // With no cache at all, a new map becomes the cache so the record can be
                        // stored.
                        printRecords = new HashMap<>();
                        printInfos = printRecords;
                        _info = null;
                    }
                    if (_info == null) {
                        _info = new PrintRecord();
                        _info.a = printInfo.templateID;
                        _info.c = _info.b = printInfo.pages;
                        _info.d = printInfo.labelWidth;
                        printInfos.put(StringUtils.upperKey(_info.a), _info);
                    } else {
                        _info.b = Math.max(0, _info.b) + printInfo.pages;
                        _info.e = 0;// 重置标签长度统计
                    }
                    savePrintRecords();
                }
            }

            @Override
            public void onFailed(ApiResult value) {
            }
        });
    }

    /**
     * Writes the cache to PrintInfo.bin 100 ms later on the main thread. The map is serialized
     * under the lock so it cannot change mid-write.
     */
    private void savePrintRecords() {
        synchronized (DzApplication.lock) {
            ViewHandlers.getMainHandler().postDelayed(() -> {
                String json;// 为避免序列化的时候map变化
                synchronized (DzApplication.lock) {
                    Map printInfos = loadPrintRecords();
                    if (printInfos == null) {
                        return;
                    }
                    json = JSON.toJSONString(printInfos, false);
                }
                // The file is written outside the lock, from the text captured inside it.
                FileUtils.saveFileText(GlobalManager.sPrivatePath + "PrintInfo.bin", json);
            }, 100);
        }
    }

    /**
     * Reads PrintInfo.bin into the cache on first use. If parsing throws, the error is logged, the
     * cache stays null and the next call tries again. Every caller in this class holds
     * DzApplication.lock.
     */
    private Map loadPrintRecords() {
        if (printRecords == null) {
            try {
                String recordPath = GlobalManager.sPrivatePath + "PrintInfo.bin";
                printRecords = JSON.parseObject(FileUtils.readFileText(recordPath),
                        new TypeReference<Map<String, PrintRecord>>() {
                        });
            } catch (Exception e) {
                String tag = "BasePrintActivity";
                Log.e(tag, "init printInfos error = " + e);
            }
        }
        return printRecords;
    }

    /**
     * Saves the label as a new file under fileName. Data-bound Excel text is fixed into each
     * content control, side files sharing the label's base name are copied to the local folder
     * under the new name, and the label is then renamed and its template registered. An empty
     * labelName only shows a toast; an empty fileName stops here.
     */
    private void saveLabel(String fileName, String labelName) {
        if (StringUtils.isEmpty(labelName)) {
            ToastUtils.show(StringIds.wd_label_name_cant_empty);
        }
        if (StringUtils.isEmpty(fileName)) {
            return;
        }

        List items = labelControl.getChildren2().getItems();
        if (items != null && !items.isEmpty()) {
            for (int index = 0; index < items.size(); ++index) {
                Object obj = items.get(index);
                if (obj instanceof ContentControl) {
                    ContentControl contentControl = (ContentControl) obj;
                    String content = contentControl.getContent();
                    String columnName = contentControl.getDataColumnName();

                    // Content bound to an Excel column of a data-source document is replaced by
                    // the text FormulaUtils resolves for it; other content is written back
                    // unchanged.
                    if (StringUtils.isEmpty(columnName)) {
                        content = contentControl.getContent();
                    } else if (contentControl.getDocument().hasDataSource(true) &&
                            contentControl.getContentType() == ContentControl.ContentType.Excel) {
                        content = FormulaUtils.resolveControlText(labelControl, contentControl.getDataColumn(),
                                columnName, contentControl.getMirrorIndex(), contentControl.getIndexOfMirror());
                    }
                    contentControl.setContent(content);
                }
            }
        }

        // Side files are found next to the current label file by its base name.
        String accessoryPhath = labelControl.getFileName();
        if (!StringUtils.isEmpty(accessoryPhath)) {
            String srcDirectory = FileUtils.getParentPath(accessoryPhath);
            String srcLabelName = FileUtils.getBaseName(accessoryPhath);
            DzArrayList<String> accessories = FileUtils.listFilesMatching(srcDirectory, srcLabelName + ".*");
            if (accessories != null && !accessories.isEmpty()) {
                String newLabelName = AppPaths.LOCAL_DIR +
                        FileUtils.getBaseName(fileName);
                for (String path : accessories) {
                    // Every match except .wdfx files is copied, keeping the part after the base
                    // name: with base name abc, abc.png becomes LOCAL_DIR plus the new base name
                    // plus .png.
                    if (!StringUtils.contains(path, ".wdfx")) {
                        FileUtils.copyFile(srcDirectory + path,
                                newLabelName + path.substring(srcLabelName.length()));
                    }
                }
            }
        }

        labelControl.setFileName(fileName);
        // 背景图
        String srcPicture = labelControl.getBackgroundImageName();
        // The background image is loaded from the local folder under the new base name, keeping
        // its original extension.
        if (!StringUtils.isEmpty(srcPicture)) {
            String backgroundImage = FileUtils.getBaseName(fileName) + FileUtils
                    .getExtensionPart(srcPicture, true);
            labelControl.loadFromPath(AppPaths.LOCAL_DIR + backgroundImage);
        }

        if (!StringUtils.isEmpty(labelName)) {
            labelControl.setLabelName(labelName);
            labelControl.setInternationalName(labelName);
        }

        labelControl.setLabelType(getLabelType());
        boolean yes = TextUtils.isEmpty(fileName) ?
                labelView.saveLabel() : labelView.renameLabel(fileName);
        if (yes && labelControl != null) {
            // After a successful save, the template is pointed at the local folder and added to
            // the template cache, the local account's list is refreshed, and the file is marked as
            // opened.
            WdLabelTemplate template = WdLabelTemplateCache
                    .loadTemplateWithFilePath(labelControl.getFileName());
            if (template != null) {
                String dir = template.direPath = AppPaths.LOCAL_DIR;
                List<WdLabelTemplate> templates = new ArrayList<>();
                templates.add(template);
                WdLabelTemplateCache.addTemplateList(templates, dir);
                WdAccountConfiguration.getWdLocalAccount().refreshLabelTemplateList();
                OpenedLabels.onLabelOpened(fileName);
            }
        }
    }

    /**
     * Runs before each print. A path without "Local" is saved as a copy under a generated name,
     * with its filled-in text; a path containing it is saved in place and, on success, registered
     * with the template cache again.
     */
    protected void saveLabelIfNeeded() {
        String source = labelControl.getFileName();
        if (!StringUtils.contains(source, "Local")) {
            saveLabel(LabelControl.generateFileName(), labelControl.getLabelName());// 保存带填充文本的标签
        } else {
            if (labelControl.save()) {
                String fileName = labelControl.getFileName();
                WdLabelTemplate template = WdLabelTemplateCache
                        .loadTemplateWithFilePath(labelControl.getFileName());
                if (template != null) {
                    String dir = template.direPath = AppPaths.LOCAL_DIR;
                    List<WdLabelTemplate> templates = new ArrayList<>();
                    templates.add(template);
                    WdLabelTemplateCache.addTemplateList(templates, dir);
                    WdAccountConfiguration.getWdLocalAccount().refreshLabelTemplateList();
                    OpenedLabels.onLabelOpened(fileName);
                }
            }
        }
    }

    protected void clearPreview() {
        labelView.refreshView(false);
    }

    @Override
    public void onLayoutChanged() {
        clearPreview();
    }

    private void updateTitles() {
        printButton.setText(ResourceUtils.getString(StringIds.DzCommon_print));
        setTitle("");
        tipText.setText(ResourceUtils.getString(StringIds.wd_print_preview_tip_content));
    }

    /**
     * Writes the bitmap to a single fixed PNG in the share folder, replacing any earlier file,
     * then opens the system chooser with a content URI and read permission granted.
     */
    private void shareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String filePath = AppPaths.SHARE_DIR + "test.png";
        if (FileUtils.isExistingFile(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        DzBitmap.save(bitmap, filePath);
        File file = new File(filePath);
        Uri uri = FileUtils.getUriForFile(this, file);
        Intent share_intent = new Intent(Intent.ACTION_SEND);  //发送图片
        share_intent.setType("image/png");  //分享图片
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);  //添加分享内容
        startActivity(Intent.createChooser(share_intent, ResourceUtils.getString(CommonStrings.DzCommon_share)));
    }

    /**
     * Reverse lookup in gapTypeIndexMap: returns the position whose ordinal equals gapTypeIndex,
     * or 0 when none does. Ordinal 3 mapped at position 1 returns 1.
     */
    private int findGapTypeIndex(int gapTypeIndex) {
        int index = 0;
        Iterator itr = null;
        if (gapTypeIndexMap.containsValue(gapTypeIndex)) {
            itr = gapTypeIndexMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                index = (Integer) entry.getKey();
                int value = (Integer) entry.getValue();
                if (value == gapTypeIndex) {
                    break;
                }
            }
        }
        return index;
    }

    // 灰度转换成黑白像素
    private Bitmap toMonochromeBitmap(Bitmap srcBitmap) {
        // Applies the print flip and rotation first, then draws each pixel with luminance 100 or
        // less as black on white and leaves the rest white: 80 becomes black, 150 stays white.
        Bitmap bitmap = transformBitmap(srcBitmap);
        if (bitmap == null) {
            return null;
        }
        Bitmap newBitmap = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The output starts all white; only dark pixels are painted, each as a 1x1 rect.
        newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixs = new int[w * h];
        bitmap.getPixels(pixs, 0, w, 0, 0, w, h);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(false);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int color = pixs[y * w + x];
                int gray = DzBitmap.colorLuminance(color);
                if (gray <= 100) {
                    canvas.drawRect(new Rect(x, y, x + 1, y + 1), paint);
                }
            }
        }
        return newBitmap;
    }

    /**
     * Applies the label's horizontal flip, then rotates to its print direction, returning an
     * ARGB_8888 bitmap. Returns null if the source or the flip result is null.
     */
    private Bitmap transformBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return null;
        }
        Bitmap bitmap = srcBitmap;
        if (labelControl.isHorFlip()) {
            bitmap = DzBitmap.flip(srcBitmap, 0);// 水平翻转
            if (bitmap == null) {
                return null;
            }
        }
        DzBitmap.Direction orientation = labelControl.getOrientation();
        bitmap = DzBitmap.rotateAndConvert(bitmap, orientation, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Zoom-in button background with radius 100 on two corners and 0 on the other two;
     * createRightGradient rounds the opposite pair, so the two buttons mirror each other.
     */
    private GradientDrawable createLeftGradient(int color) {
        float leftTrRadius = 100f;
        float leftTlRadius = 100f;
        float leftBrRadius = 0f;
        float leftBlRadius = 0f;
        GradientDrawable leftButtonDrawable = ShapeDrawables.createRoundedDrawable(color,
                leftTrRadius, leftBrRadius, leftBlRadius, leftTlRadius);
        return leftButtonDrawable;
    }

    private GradientDrawable createRightGradient(int color) {
        float leftTrRadius = 0f;
        float leftBrRadius = 100f;
        float leftBlRadius = 100f;
        float leftTlRadius = 0f;
        GradientDrawable rightButtonDrawable = ShapeDrawables.createRoundedDrawable(color,
                leftTrRadius, leftBrRadius, leftBlRadius, leftTlRadius);
        return rightButtonDrawable;
    }

}
