/*
 * Shows a preview of a data file placed on a label and prints chosen rows of it, with a list of
 * print settings below the preview. start stores the file path statically and launches the
 * activity; onCreate then wires the views, builds the label from the saved size and the file's
 * sheet data, and fills the settings list. The item classes here and in the sibling files write
 * into labelControl, currentPage, pageRange and printCopies, and several call refreshPrintMenu so
 * that dependent rows are rebuilt. printLabel turns that state into printer parameters and a page
 * list; in the listener's onPrintFailed callback the label is saved as a template and its size is
 * written to the config file that loadLabelConfig reads.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.mvcontroller.view.PrinterListDialog;
import com.syrovia.mvcontroller.view.PrinterStateView;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.HinterItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.view.ZoomLayout;


import app.storage.AppPaths;

import app.print.PrintManager;
import app.print.PrintStateMonitor;

import app.resources2.ArrayRes;
import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;
import com.syrovia.common.FloatConfigValue;
public class PrintPDFActivity extends MyActivity {


    /**
     * Set by start before the activity launches and read in loadLabelConfig; because it is static,
     * a later start call replaces it.
     */
    private static String dataFilePath;
    private LabelView labelView;
    private ZoomLayout zoomLayout;
    private TextView zoomInView;
    private TextView zoomOutView;
    private TextView tipText;
    private DzListView paramList;

    private TextView printButton;
    /**
     * Package-visible so the item classes can edit the label directly; it is assigned in
     * loadLabelConfig, so nothing may use it before onCreate has run that method.
     */
    LabelControl labelControl;
    /**
     * Number of data rows in the loaded sheet, computed as rowEnd - rowStart; it stays 0 when the
     * file has no sheet data, and it bounds the current-page row.
     */
    int sheetRowCount;


    /**
     * The separator and the two keys define the config text format shared by loadLabelConfig and
     * saveLabelSize, for example labelWidth=40.0;labelHeight=30.0.
     */
    private final String separator = ";";
    private final String labelWidthKey = "labelWidth";
    private final String labelHeightKey = "labelHeight";
    /**
     * Assigned in loadLabelConfig; saveLabelSize overwrites the file at this path.
     */
    private String configPath;


    /**
     * Print job state edited by the item rows and read by printLabel; each value starts at 1.
     */
    int printCopies = 1;
    int pageRange = 1;
    int currentPage = 1;


    /**
     * In the shown code these serve as the 0..255 bounds of the image threshold dialog.
     */
    private final int minDarkness = 0;
    private final int maxDarkness = 255;

    private final int minPageNumber = 1;

    /**
     * Upper bound for the copies row; PrintCopiesItem's dialog repeats the literal 500.
     */
    private final int maxCopies = 500;

    private final int minLabelWidth = 5;
    private final int maxLabelWidth = 1000;

    private final int minLabelHeight = 5;
    private final int maxLabelHeight = 1000;

    private final int minGapLength = 0;


    private final int maxSpeed = 15;

    private final int minSpeed = 0;
    private final int speedStep = 5;

    private final int minGapType = 0;

    /**
     * Offset bounds in millimetres for both offset steppers; the dialogs inside the item classes
     * repeat the same -30..30 literals.
     */
    private final int maxHorizontalOffset = 30;
    private final int minHorizontalOffset = -30;

    private final int maxVerticalOffset = 30;
    private final int minVerticalOffset = -30;

    private final int maxGapLength = 30;

    /**
     * Passed as the minimum of the page-count row, so at least one page is printed.
     */
    private final int minGapOption = 1;


    /**
     * Maps a colour-mode row index to a mode: 0 is Original, 1 is BlackWhite, and any other index
     * is HalfTone. The order must match colorModeNames in refreshPrintMenu.
     */
    private ImageControl.ColorMode toColorMode(int colorMode) {
        switch (colorMode) {
            case 0:  return ImageControl.ColorMode.Original;
            case 1:  return ImageControl.ColorMode.BlackWhite;
            default: return ImageControl.ColorMode.HalfTone;
        }
    }


    private int colorModeToIndex(ImageControl.ColorMode colorMode) {
        switch (colorMode) {
            case Original:  return 0;
            case BlackWhite: return 1;
            default:         return 2;
        }
    }

    /**
     * The index order 0 None, 1 Gap, 2 Black, 3 Transparent follows the gap type name list built
     * in refreshPrintMenu; any unknown index becomes Gap.
     */
    private LabelControl.GapType toGapType(int gapType) {
        switch (gapType) {
            case 0: return LabelControl.GapType.None;
            case 2: return LabelControl.GapType.Black;
            case 3: return LabelControl.GapType.Transparent;
            default: return LabelControl.GapType.Gap;
        }
    }


    private int gapTypeToIndex(LabelControl.GapType gapType) {
        switch (gapType) {
            case None:        return 0;
            case Transparent: return 3;
            case Black:       return 2;
            default:          return 1; // 包含 Gap 情况
        }
    }

    /**
     * Turns an orientation row index into degrees for setOrientationIndex: 1 gives 90, 2 gives
     * 180, 3 gives 270, and anything else gives 0.
     */
    private int orientationToDegrees(int index) {
        switch (index) {
            case 1: return 90;
            case 2: return 180;
            case 3: return 270;
            default: return 0;
        }
    }

    /**
     * Inverse mapping for display: Right90 is row 1, Rotate180 is row 2, Left90 is row 3, and any
     * other direction is row 0.
     */
    private int directionToIndex(DzBitmap.Direction direction) {
        switch (direction) {
            case Right90: return 1;
            case Rotate180: return 2;
            case Left90: return 3;
            default: return 0;
        }
    }


    private GradientDrawable leftRoundBackground(int color) {
        return ShapeDrawables.createRoundedDrawable(color, 100, 0, 0, 100);
    }

    private GradientDrawable rightRoundBackground(int color) {
        return ShapeDrawables.createRoundedDrawable(color, 0, 100, 100, 0);
    }


    /**
     * Opens the printer picker; it is reached from the title-bar state view and from the print
     * button when no printer is connected.
     */
    private void showPrinterList() {
        PrinterListDialog dialog = new PrinterListDialog(this, true, DzApplication.isDebuggable());
        dialog.show(getSupportFragmentManager(), "PrintPDFDialog");
    }


    /**
     * Reads the saved label size, then builds the label: its data file, its sheet, the row count
     * and the one image control that renders the data. The size defaults to 40 x 30 when the
     * config file is missing or a value fails to parse.
     */
    private void loadLabelConfig() {
        configPath = AppPaths.CONFIG_DIR + "PdfConfig.bin";
        String configStr = FileUtils.readFileText(configPath);
        float labelWidth = 40;
        float labelHeight = 30;
        if (null != configStr) {
            String[] keyValues = configStr.split(separator);
            for (String keyValue : keyValues) {
                // Each entry is matched by key substring. A malformed number is only logged, and
                // that dimension keeps its default.
                if (StringUtils.contains(keyValue, labelWidthKey)) {
                    // 跳过键名和 "="
                    String widthStr = StringUtils.substringFrom(keyValue, labelWidthKey.length() + 1);
                    if (!StringUtils.isEmpty(widthStr)) {
                        try {
                            labelWidth = Float.parseFloat(widthStr);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else if (StringUtils.contains(keyValue, labelHeightKey)) {
                    String heightStr = StringUtils.substringFrom(keyValue, labelHeightKey.length() + 1);
                    if (!StringUtils.isEmpty(heightStr)) {
                        try {
                            labelHeight = Float.parseFloat(heightStr);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // labelControl is taken from the view here, so initViews must already have found
        // labelView.
        labelControl = labelView.getLabelControl();
        // Posted, so these highlight settings run on a later pass of the UI thread rather than
        // immediately.
        labelView.post(() -> {
            labelControl.getManager().setDataColumnNameHighlight(false);
            labelControl.getManager().setDataColumnNameHighlightColor(0xFF000000);
        });
        labelControl.setLabelWidth(labelWidth);
        labelControl.setLabelHeight(labelHeight);
        labelControl.setLabelName(FileUtils.getFileName(dataFilePath));
        labelControl.setDataFile(dataFilePath);
        // The data info comes from the file just set; when it holds an Excel workbook with a sheet
        // 1, the label is rebound to that sheet.
        DataInfo dataInfo = labelControl.getDataInfo();
        if (null != dataInfo && null != dataInfo.mExcel) {
            DzExcel.DzSheet currSheet = dataInfo.mExcel.getSheet(1);
            if (null != currSheet) {
                labelControl.setDataInfo(new DataInfo(dataInfo, currSheet));
                // Rows are counted as rowEnd - rowStart, so 1 and 11 give 10. pageRange starts at
                // the same value, so a first print covers every row.
                pageRange =sheetRowCount = currSheet.rowEnd -currSheet.rowStart;
            }
        }
        // The image spans the full label: x and y are 0, and its width and size come from the
        // label dimensions. refreshPrintMenu, PrintWidthItem and PrintHeightItem all read it as
        // child 0 of getChildren2.
        ImageControl labelImage = (ImageControl)labelControl.createControl("Image");
        labelImage.setX(0);
        labelImage.setY(0);
        labelImage.setLogicalWidth(labelWidth);
        labelImage.setSize(labelHeight);
        labelImage.setColorMode(ImageControl.ColorMode.Original);
        // Excel content with data column 1, named Pdf, ties the image to the sheet's rows.
        labelImage.setContentType(ContentControl.ContentType.Excel);
        // The threshold only shows in the menu once the colour mode leaves Original; 128 lies
        // inside the 0..255 range that the threshold dialog allows.
        labelImage.setThreshold(128);
        labelImage.setHorAlignment(BaseControl.HorizontalAlignment.Center);
        labelImage.setVerAlignment(BaseControl.VerticalAlignment.Center);
        labelImage.setDataColumnName("Pdf");
        labelImage.setDataColumn(1);
        labelControl.addChild(labelImage);
    }


    private void initViews() {
        zoomLayout = findViewById(ViewIds.layout_label_print);
        // Recolours the zoom buttons when the layout reports a scale limit. At or below 0.5 the
        // zoom-in button takes the background colour, at or above 3.0 the zoom-out button does,
        // and in between both go back to dark gray. The lambda reads the button fields only when
        // it is called, after they are assigned below.
        zoomLayout.setOnScaleLimitReachedListener(zoom -> {

            if (zoom <= 0.5f) {
                zoomInView.setBackground(leftRoundBackground(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR)));
                zoomOutView.setBackground(rightRoundBackground(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
            } else if (zoom >= 3.0f) {
                zoomInView.setBackground(leftRoundBackground(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
                zoomOutView.setBackground(rightRoundBackground(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR)));
            } else {
                zoomInView.setBackground(leftRoundBackground(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
                zoomOutView.setBackground(rightRoundBackground(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
            }
        });


        labelView = findViewById(ViewIds.labelview_cable_print);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);

        zoomInView = findViewById(ViewIds.print_image_zoom_in);
        zoomInView.setBackground(leftRoundBackground(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
        zoomInView.setOnClickListener(v -> zoomLayout.zoomIn());

        zoomOutView = findViewById(ViewIds.print_image_zoom_out);
        zoomOutView.setBackground(rightRoundBackground(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR)));
        zoomOutView.setOnClickListener(v -> zoomLayout.zoomOut());

        tipText = findViewById(ViewIds.tv_cable_print_tip);

        paramList = findViewById(ViewIds.cable_param_list);

        IOSImageView settingView = findViewById(ViewIds.iv_list_bottom_setting);
        settingView.setOnClickListener(v -> openSettings());
        // The corner radius is 20 scaled by the screen density, so the rounding is the same
        // physical size on every screen.
        settingView.setBackground(ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorResources.DZ_GREEN_COLOR), true, true, 20 * ScreenUtils.getDensity(this)));

        printButton = findViewById(ViewIds.btn_cable_print);
        printButton.setOnClickListener(v -> onPrintButtonClick());

        // The printer state view in the title bar is made visible and opens the printer list when
        // tapped.
        PrinterStateView stateView = findViewById(ViewIds.title_opttext_5);
        stateView.setVisibility(View.VISIBLE);

        stateView.setOnClickListener(v -> showPrinterList());

    }

    private void onPrintButtonClick() {
        // 如果未连接打印机，则激活连接打印机对话框
        if (DzPrinterManager.isCurrPrinterDisconnected()) {
            showPrinterList();
        } else {
            printLabel();
        }
    }


    private void openSettings() {
        PrintSettingActivity.show(this, null);
    }


    /**
     * Collects print settings from labelControl and the global settings into a Bundle. It expands
     * the selected pages into a job list and hands both to PrintManager, along with a listener
     * that tracks progress.
     */
    private void printLabel() {

        Bundle params = new Bundle();
        PrinterInfoProvider.PrinterParam param = BluetoothPrinter.getInstance().getParam();

        // Moves the label to the chosen start page before the job is built.
        labelControl.setCurrentPageNo(currentPage);
        // Darkness and speed are only sent when the connected printer reports choices for them.
        if (param.darknessCount > 0) {

            params.putInt("PRINT_DENSITY", labelControl.getPrintDarkness());
        }
        if (param.speedCount > 0) {

            params.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        }

        params.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        params.putBoolean("HOR_FLIP", labelControl.isHorFlip());
        params.putInt("PRINT_DIRECTION", labelControl.getOrientation().value());
        params.putInt("GAP_TYPE", labelControl.getGapType().value());

        params.putBoolean("PRINT_SEPARATE_LINE", LabelViewSettings.defaultInstance.isPrintSeparateLine());

        // Offsets and gap length are held in millimetres and sent in hundredths: 1.25 mm becomes
        // 125 and -0.5 mm becomes -50.
        params.putInt("HORIZONTAL_OFFSET_01MM", Math.round(labelControl.getHorOffset() * 100));

        params.putInt("VERTICAL_OFFSET_01MM", Math.round(labelControl.getPrintVerOffset() * 100));
        params.putInt("GAP_LENGTH_01MM", Math.round(labelControl.getGapLength() * 100));


        // Expands the start page, page count and copies into the page list that PrintManager
        // prints.
        DzArrayList pages = PrintStateMonitor.expandPageList(null,currentPage, pageRange, printCopies, false);
        PrintManager.printLabel(this, labelView, null, params, pages, true, new PrintManager.PrintListener() {
            @Override
            public void onPrintStep(int printedNumber) {
                // After each printed step, currentPage follows the label's page number, and the
                // rebuilt menu shows how far printing has reached.
                currentPage = labelControl.getCurrentPageNo();
                refreshPrintMenu();
            }

            @Override
            public void onPrintFailed(IDzPrinter.PrintFailReason reason) {
                // Saves the label into the template directory under its own file name, registers
                // that file as a template and as an opened label, and stores the size for the next
                // session. This block runs for any reason value, including null.
                String labDir = AppPaths.TEMPLATE_DIR;
                String labPath = labDir + FileUtils.getFileName(labelControl.getFileName());
                if (labelControl.saveToFile(labPath, false)) {
                    WdLabelTemplate template = WdLabelTemplateCache.loadTemplateWithFilePath(labPath);
                    if (null != template) {
                        template.direPath = labDir;
                        List<WdLabelTemplate> templates = new ArrayList<>();
                        templates.add(template);
                        WdLabelTemplateCache.addTemplateList(templates, labDir);
                        OpenedLabels.onLabelOpened(labPath);
                        saveLabelSize(labelControl.getWidth(),labelControl.getHeight());
                    }
                }
                // The activity closes only when the return-after-print setting is on and the
                // reason is null.
                boolean isBack = LabelViewSettings.defaultInstance.isReturnPreviousPrinted();
                if (isBack && reason == null) {
                    finish();
                }
            }
        });
    }


    /**
     * Rebuilds the whole settings list from current state; rows whose value affects other rows
     * call it again after a change. The groups are: size and image mode; pages and copies;
     * darkness and speed; then orientation, gap, offsets and inversion; and finally a footer hint.
     * The scroll position is kept across the rebuild.
     */
    final void refreshPrintMenu() {

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginGroup();
        builder.add(new PrintWidthItem(this, null, StringIds.wdvc_printer_print_width, labelControl.getWidth(), true));
        builder.add(new PrintHeightItem(this, null, StringIds.wdvc_printer_print_height, labelControl.getHeight(), true));
        List<String> colorModeNames = new ArrayList<>();
        colorModeNames.add(ResourceUtils.getString(StringIds.DzLabelEditor_label_original));
        colorModeNames.add(ResourceUtils.getString(StringIds.DzLabelEditor_colorMode_values_bw));
        colorModeNames.add(ResourceUtils.getString(StringIds.DzLabelEditor_colorMode_values_half));

        // Relies on the image control added in loadLabelConfig being child 0.
        List<BaseControl> controlList = labelControl.getChildren2().getItems();
        ImageControl imageControl = (ImageControl)controlList.get(0);
        ImageControl.ColorMode colorMode = imageControl.getColorMode();
        // Changing the colour mode rebuilds the menu, so the threshold row appears or disappears.
        builder.add(new SeparateValueItem(StringIds.DzLabelEditor_colorMode_prop_name, colorModeToIndex(colorMode), colorModeNames) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                imageControl.setColorMode(toColorMode(newValue));
                setValue(newValue);
                refreshPrintMenu();
            }
        });

        // The threshold only applies outside Original mode, so its row is added only then.
        if (colorMode != ImageControl.ColorMode.Original) {
            int threshold = imageControl.getThreshold();

            builder.add(new ValueItem(null, StringIds.DzLabelEditor_threshold_prop_name, threshold, true) {
                @Override
                protected Object getValue() {
                    return "" + value;
                }

                @Override
                public void onClick(View v) {
                    new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_threshold_prop_name),  EditorLength.rangeHint(minDarkness, maxDarkness), "" + value, true, (t, i) -> {
                        // Starts at 0, so text that fails to parse sets the threshold to 0; parsed
                        // values are held to 0..255, so 300 gives 255.
                        int threshold = 0;
                        try {
                            threshold = IntValue.parseValue(t).value;
                            threshold = Math.min(Math.max(minDarkness, threshold), maxDarkness);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        imageControl.setThreshold(threshold);
                        setValue(threshold);
                    }).show(getSupportFragmentManager(), "InputDialog");
                }
            });
        }

        builder.endGroup();
        builder.beginGroup();

        // The current page runs from 1 to sheetRowCount in steps of 1.
        builder.add(new CurrentPageItem(this, null, StringIds.wd_current_page_number, currentPage, 1f, sheetRowCount, 1, false));

        // Pages left from the current one, counting the current page: 10 rows starting at page 4
        // give 7.
        int pageCount = sheetRowCount - currentPage +1;

        // Shrinks a stored page count that no longer fits, so 10 becomes 7 after moving to page 4.
        // It is not raised again when moving back.
        pageRange = Math.min(pageRange, pageCount);

        // The page-count row gets pageCount both as its stepper maximum and as its dialog limit.
        builder.add(new PageCountItem(this, StringIds.wd_number_of_page, pageRange, minGapOption, pageCount, pageCount));

        builder.add(new PrintCopiesItem(this, StringIds.DzDataController_print_printCopies, printCopies,1,  maxCopies));

        builder.endGroup();
        builder.beginGroup();


        // The darkness stepper moves over positions in the printer's shown darkness list, not over
        // darkness values.
        List<Integer> darknessList = DzPrinterManager.getShownDarknessList();
        final int darknessCount = darknessList.size();
        int darkness = labelControl.getPrintDarkness();
        final int maxDarknessIndex = darknessCount - 1;
        // Finds the stored darkness by looking up darkness + 1 in the list. When it is absent,
        // indexOf returns -1 and the stepper starts at position 0.
        int darknessIndex = Math.max(0, darknessList.indexOf(darkness + 1));
        builder.add(new StepperItem(null, StringIds.wdvc_print_printDarkness, darknessIndex,0, maxDarknessIndex, false) {

            @Override
            protected Object getValueText() {
                // The list value picks the display name; a value outside the names array shows the
                // first name.
                String strDarknessNames[] = ResourceUtils.getResources().getStringArray(ArrayRes.PrintDarkness);
                int darkness = darknessList.get(value);
                return darkness >= 0 && darkness < strDarknessNames.length ? strDarknessNames[darkness] : strDarknessNames[0];
            }

            @Override
            protected void onValueChanged(View view, int oldValue, int newValue) {
                // Clamps the step to a valid list position before indexing the list.
                newValue = Math.max(Math.min(newValue, maxDarknessIndex), 0);
                int darkness = darknessList.get(newValue);
                darkness -= 1; // 列表中的值比设置值大 1，小于 0 时取 255
                darkness = darkness >= 0 ? darkness : darkness < 0 ? 255 : 0;
                // The rebuild that follows shows the name for the new darkness.
                labelControl.setPrintDarkness(darkness);
                refreshPrintMenu();
            }
        });

        // Speed uses the same list-position scheme as darkness: look up speed + 1, fall back to
        // position 0, and store the list value minus one.
        List<Integer> speedList = DzPrinterManager.getShownSpeedList();
        final int speedCount = speedList.size();

        int speed = labelControl.getPrintSpeed();
        final int maxSpeedIndex = speedCount - 1;
        int speedIndex = Math.max(0, speedList.indexOf(speed + 1));
        builder.add(new StepperItem(null, StringIds.wdvc_print_print_speed, speedIndex,0, maxSpeedIndex, false) {
            @Override
            protected Object getValueText() {
                String strSpeedNames[] = ResourceUtils.getResources().getStringArray(ArrayRes.PrintSpeed);
                int speed = speedList.get(value);
                return speed >= 0 && speed < strSpeedNames.length ? strSpeedNames[speed] : strSpeedNames[0];
            }

            @Override
            protected void onValueChanged(View view, int oldValue, int newValue) {
                newValue = Math.max(Math.min(newValue, maxSpeedIndex), 0);
                int speed = speedList.get(newValue);
                speed -= 1; // 列表中的值比设置值大 1，小于 0 时取 255
                speed = speed >= 0 ? speed : speed < 0 ? 255 : 0;
                labelControl.setPrintSpeed(speed);

                refreshPrintMenu();
            }
        });


        builder.endGroup();
        builder.beginGroup();
        // The orientation row maps through orientationToDegrees and ignores taps on the row that
        // is already selected; it does not rebuild the menu.
        builder.add(new SeparateValueItem(StringIds.wdvc_print_orientation, directionToIndex(labelControl.getOrientation()), StringIds.wdvc_print_directions) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                if (oldValue == newValue) {
                    return;
                }
                labelControl.setOrientationIndex(orientationToDegrees(newValue));
                setValue(newValue);
            }
        });

        // The name order must match toGapType and gapTypeToIndex: receipt is 0 (None), label 1
        // (Gap), cardstock 2 (Black) and transparent 3 (Transparent).
        List<String> gapTypeNames = new ArrayList<>();
        gapTypeNames.add( ResourceUtils.getString(StringIds.wdvc_label_receipt));
        gapTypeNames.add( ResourceUtils.getString(StringIds.wdvc_label_label));
        gapTypeNames.add( ResourceUtils.getString(StringIds.wdvc_label_cardstock));
        gapTypeNames.add( ResourceUtils.getString(StringIds.wdvc_label_transparent));


        // Changing the gap type rebuilds the menu so it switches between the separator switch and
        // the gap length stepper.
        builder.add(new SeparateValueItem(StringIds.wdvc_label_gaptype, gapTypeToIndex(labelControl.getGapType()), gapTypeNames) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                labelControl.setGapType(toGapType(newValue));
                setValue(newValue);
                refreshPrintMenu();
            }
        });

        // With no gap there is no gap length to set, so a global switch for a separator line is
        // offered instead; printLabel sends that setting as PRINT_SEPARATE_LINE.
        if (labelControl.getGapType() == LabelControl.GapType.None) {

            boolean isPrintSeparateLine = LabelViewSettings.defaultInstance.isPrintSeparateLine();

            builder.add(new SwitchItem(null, StringIds.wdvc_print_cutting_perforation_line,isPrintSeparateLine) {
                @Override
                protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                    LabelViewSettings.defaultInstance.setPrintSeparateLine(isChecked);
                    setChecked(isChecked);
                }
            });

        } else {
            // The gap length steps from 0 to 30 mm in steps of 0.5.
            builder.add(new app.ui.item.StepperItem(null, StringIds.wdvc_label_gaplength, labelControl.getGapLength(),minGapLength,maxGapLength, 0.5f,false) {
                @Override
                protected Object getValueText() {
                    return new EditorLength(getValue()).toNormalMmString();
                }

                @Override
                protected void onValueChanged(View view, float oldValue, float newValue) {
                    labelControl.setGapLength(newValue);
                    setValue(newValue);
                }
            });
        }

        builder.add(new HorizontalOffsetItem(this,StringIds.wdvc_print_horizontal_offset, labelControl.getHorOffset(),minHorizontalOffset, maxHorizontalOffset));
        builder.add(new VerticalOffsetItem(this,StringIds.wdvc_print_vertical_offset, labelControl.getPrintVerOffset(),minVerticalOffset, maxVerticalOffset));
        builder.add(new SwitchItem(StringIds.wdvc_print_anti_color,labelControl.isAntiColor()) {
            @Override
            protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                labelControl.setAntiColor(isChecked);
                setChecked(isChecked);
            }
        });
        builder.endGroup();

        builder.beginGroup();
        // Footer hint plus a bottom margin of 128, both added in custom item mode.
        builder.addWithMode(new HinterItem(DzConfig.getString(StringIds.wd_antiPrint_footerHint)), ItemMode.Customize);

        builder.addWithMode(new MarginItem(128), ItemMode.Customize);
        builder.endGroup();

        // Records the first visible row and its top pixel offset before the adapter is replaced,
        // then restores them so the list does not jump to the top on each rebuild.
        int top = 0;
        int firstVisible = paramList.getFirstVisiblePosition();
        View firstView = paramList.getChildAt(0);
        if (null != firstView) {top = firstView.getTop();}
        paramList.setAdapter(builder.build());
        paramList.setSelectionFromTop(firstVisible, top);

    }

    private void refreshTitle() {
        printButton.setText(ResourceUtils.getString(StringIds.DzCommon_print));
        setTitle("");
        tipText.setText(ResourceUtils.getString(StringIds.wd_print_preview_tip_content));
    }


    /**
     * Replaces the config file with the given size in the format loadLabelConfig parses; 50 x 30
     * is written as labelWidth=50.0;labelHeight=30.0.
     */
    private void saveLabelSize(float labelWidth, float labelHeight) {
        FileUtils.deleteFile(configPath);
        String textStr =  labelWidthKey + "=" + labelWidth
                + separator
                + labelHeightKey + "=" + labelHeight;
        FileUtils.saveFileText(configPath, textStr);
    }

    /**
     * The path must be stored before launching, because onCreate reads it from the static field.
     */
    public static void start(Context context, String dataFilePath, DzActivity.ActivityCallback activityCallback) {
        PrintPDFActivity.dataFilePath = dataFilePath;
        DzActivity.launchActivity(PrintPDFActivity.class, context, activityCallback);
    }

    /**
     * The call order matters: initViews finds labelView, loadLabelConfig needs that view to get
     * labelControl, and refreshPrintMenu needs labelControl and its image child.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_print_cable);
        initViews();
        loadLabelConfig();

        refreshTitle();

        refreshPrintMenu();
    }

    /**
     * Stepper for the horizontal print offset in millimetres, written straight to the label;
     * printLabel later sends it in hundredths.
     */
    static class HorizontalOffsetItem extends app.ui.item.StepperItem {
        final PrintPDFActivity activity;
        HorizontalOffsetItem(PrintPDFActivity activity, Object title, float value, float min, float max) {
            super(title, value, min, max);
            this.activity = activity;
        }

        @Override
        protected Object getValueText() {
            return new EditorLength(getValue()).toNormalMmString();
        }

        @Override
        protected void onValueChanged(View view, float oldValue, float newValue) {
            activity.labelControl.setHorOffset(newValue);
            setValue(newValue);
        }

        @Override
        protected void onValueClick(View view) {
            String hint =ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n"
                    + EditorLength.rangeHintWithUnit(-30, 30, "")
                    + "\n"
                    + ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset_tip);
            // The dialog starts with the offset truncated to an int, so 2.5 shows as 2.
            new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset),  hint, "" + (int) getValue(), true, (t, i) -> {
                // Blank input keeps 1, a null parse gives 0, and a parse error keeps 1. The result
                // is then held to -30..30, so 45 becomes 30.
                float offset = 1;
                if (!TextUtils.isEmpty(t)) {
                    try {
                        FloatConfigValue parsed = FloatConfigValue.parse(t);
                        offset = parsed == null ? 0 : parsed.value;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                offset = offset < -30 ? -30 : offset > 30 ? 30 : offset;
                setValue(offset);
                activity.labelControl.setHorOffset(offset);
            }).show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Stepper for the vertical print offset, built the same way as the horizontal one but stored
     * through setPrintVerOffset.
     */
    static class VerticalOffsetItem extends app.ui.item.StepperItem {
        final PrintPDFActivity activity;
        VerticalOffsetItem(PrintPDFActivity activity, Object title, float value, float min, float max) {
            super(title, value, min, max);
            this.activity = activity;
        }
        @Override
        protected Object getValueText() {
            return new EditorLength(getValue()).toNormalMmString();
        }

        @Override
        protected void onValueChanged(View view, float oldValue, float newValue) {
            activity.labelControl.setPrintVerOffset(newValue);
            setValue(newValue);
        }

        @Override
        protected void onValueClick(View view) {
            String hint =ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n"
                    + EditorLength.rangeHintWithUnit(-30, 30, "")
                    + "\n"
                    + ResourceUtils.getString(StringIds.wdvc_print_vertical_offset_tip);
            new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_vertical_offset),  hint, "" + (int) getValue(), true, (t, i) -> {
                // As in the horizontal dialog: blank input gives 1, a null parse gives 0, and the
                // result is held to -30..30.
                float offset = 1;
                if (!TextUtils.isEmpty(t)) {
                    try {
                        FloatConfigValue parsed = FloatConfigValue.parse(t);
                        offset = parsed == null ? 0 : parsed.value;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                offset = offset < -30 ? -30 : offset > 30 ? 30 : offset;
                setValue(offset);
                activity.labelControl.setPrintVerOffset(offset);
            }).show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Stepper for copies per page, stored in the activity's printCopies for the page-list
     * expansion.
     */
    static class PrintCopiesItem extends app.ui.item.StepperItem {
        final PrintPDFActivity activity;
        PrintCopiesItem(PrintPDFActivity activity, Object title, float value, float min, float max) {
            super(title, value, min, max);
            this.activity = activity;
        }

        @Override
        protected Object getValueText() {
            return  "" + (int)getValue();
        }

        @Override
        protected void onValueChanged(View view, float oldValue, float newValue) {
            activity.printCopies = (int) newValue;
            setValue(newValue);
        }

        @Override
        public void onValueClick(View view) {
            new InputDialog(ResourceUtils.getString(StringIds.DzDataController_print_printCopies), EditorLength.rangeHintWithUnit(1, 500,""), "" + (int) getValue(), true, (t, i) -> {
                int copyCount;
                try {
                    // Blank or unparsable input gives 1; the result is held to 1..500, matching
                    // maxCopies.
                    IntValue parsed = TextUtils.isEmpty(t) ? null : IntValue.parseValue(t);
                    copyCount = parsed == null ? 1 : parsed.value;
                } catch (Throwable e) {
                    e.printStackTrace();
                    copyCount = 1;
                }
                copyCount = copyCount < 1 ? 1 : copyCount > 500 ? 500 : copyCount;
                setValue(copyCount);
                activity.printCopies = copyCount;
            }).show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }
}
