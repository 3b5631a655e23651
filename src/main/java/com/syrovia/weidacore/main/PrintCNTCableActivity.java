/*
 * Shows a label loaded from a static path in a preview. It builds a scrollable settings list that
 * edits the label's text controls and print parameters, then sends the label to the printer.
 * onCreate wires the views, collects the label's ContentControl children into contentControls, and
 * calls refreshMenu, which rebuilds the whole list from the current LabelControl state. Most item
 * handlers write to labelControl or to activity fields and then call refreshMenu again. doPrint
 * reads the copies and pageNumber fields and packs the label settings into a Bundle; after each
 * print, prepareLabelFile copies the label's files into the template directory and reloads it, and
 * the controls and menu are rebuilt.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.pickerView.builder.OptionsPickerBuilder;
import com.syrovia.view.pickerView.view.OptionsPickerView;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.BaseControl.HorizontalAlignment;
import com.syrovia.editor.label.control.BaseControl.VerticalAlignment;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelControl.GapType;
import com.syrovia.editor.label.manager.EditorManager;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizeUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.mvcontroller.view.PrinterListDialog;
import com.syrovia.mvcontroller.view.PrinterStateView;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterHelper;
import com.syrovia.printer.PrinterTypes;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.menu.ChoiceItem;
import com.syrovia.view.menu.IconSelectItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SliderItem;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.TextItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidacore.base.MyActivity;

import app.storage.AppPaths;

import datafile.DataFileSelection;

import items.DataFileItem;
import items.NumberItem;
import items.PageNumberItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syrovia.editor.label.data.PageInfo;

import print.PrintData;
import print.PrintHelper;

import res.R;

import settings.PrinterSettings;

public class PrintCNTCableActivity extends MyActivity {

    private TextView tipView;
    private LabelView labelView;
    private DzListView listView;
    private TextView printButton;
    private LabelControl labelControl;
    /**
     * Set by start before the activity is launched and read in initViews; being static, it holds
     * the last path passed to start and is shared by every instance.
     */
    private static String labelPath;
    /**
     * The label's ContentControl children, filled by loadContentControls; it stays null when the
     * label has no controls, which every loop over it checks first.
     */
    List<ContentControl> contentControls;
    // 字号列表
    private FontSizeUtils.FontSize[] fontSizes;
    // 打印份数
    private int copies = 1;
    // 打印页数
    private int pageNumber = 1;

    /**
     * Reads the LabelControl from the preview and keeps its ContentControl children. It must run
     * after labelView has loaded a label, and it runs again after printing because
     * prepareLabelFile reloads the label and replaces labelControl.
     */
    private void loadContentControls() {
        labelControl = labelView.getLabelControl();
        // Without a loaded label this returns before fontSizes is loaded, and refreshMenu reads
        // both labelControl and fontSizes.
        if (labelControl == null) {
            return;
        }

        List<BaseControl> controls = labelControl.getControlGroup().getControls();
        // When the control group is null or empty, the previous list is kept rather than cleared.
        if (controls != null && controls.size() > 0) {
            contentControls = new ArrayList<>();
            for (BaseControl control : controls) {
                //初始化ContentControl
                if (control instanceof ContentControl) {
                    contentControls.add((ContentControl) control);
                }
            }
        }

        //初始化字号
        fontSizes = FontSizeUtils.getFontSizes();
    }

    /**
     * Looks up the views of activity_print_cable and loads the label named by labelPath into the
     * preview; the click listeners only forward to the settings, print and printer dialog
     * handlers.
     */
    private void initViews() {
        LinearLayout llLabelView = (LinearLayout) findViewById(R.id.ll_labelView);
        labelView = (LabelView) findViewById(R.id.labelview_cable_print);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        // labelPath comes from the static field set by start; loading here is what gives
        // loadContentControls a LabelControl to read.
        labelView.loadLabelFromName(labelPath);

        tipView = (TextView) findViewById(R.id.tv_cable_print_tip);

        listView = (DzListView) findViewById(R.id.cable_param_list);

        IOSImageView ivSettings = (IOSImageView) findViewById(R.id.iv_list_bottom_setting);
        ivSettings.setOnClickListener((v) -> {
            onSettingsClick(v);
        });
        // Green rounded background whose corner radius is 20 scaled by screen density, e.g. 40 px
        // at density 2.0.
        ivSettings.setBackground(DrawableUtils.createRoundRect(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR), true, true, ScreenUtils.getDensity(this) * 20));

        printButton = (TextView) findViewById(R.id.btn_cable_print);
        printButton.setOnClickListener((v) -> {
            onPrintButtonClick(v);
        });

        // The printer state view in the title bar is made visible and opens the printer list when
        // tapped.
        PrinterStateView vPrinterState = (PrinterStateView) findViewById(R.id.title_opttext_5);
        vPrinterState.setGravity(Gravity.CENTER_VERTICAL);
        vPrinterState.setVisibility(View.VISIBLE);
        vPrinterState.setOnClickListener((v) -> {
            onPrinterStateClick(v);
        });
    }

    //点击打印机设置按钮事件
    private void onSettingsClick(View v) {
        openPrinterSettings();
    }

    //点击打印按钮
    private void onPrintButtonClick(View v) {
        printOrConnect();
    }

    //点击打印机图标
    private void onPrinterStateClick(View v) {
        //连接打印机按钮弹窗
        PrinterListDialog dailog = new PrinterListDialog(this, true,  DzApplication.isDebuggable());
        dailog.show(getSupportFragmentManager(), "PrinterCableListDialog");
    }

    /**
     * Prints only when the current printer is connected; otherwise the printer list opens and
     * printing does not start from this tap.
     */
    private void printOrConnect() {
        if (DzPrinterManager.isCurrPrinterDisconnected()) {
            showPrinterDialog();
        } else {
            doPrint();
        }
    }

    /**
     * Same dialog as the printer icon opens, registered under a different fragment tag.
     */
    private void showPrinterDialog() {
        //打印按钮弹窗
        PrinterListDialog dailog = new PrinterListDialog(this, true,  DzApplication.isDebuggable());
        dailog.show(getSupportFragmentManager(), "PrintCNTCableDialog");
    }

    private void openPrinterSettings() {
        //进入打印机设置界面
        PrinterSettings.open(this, null);
    }

    /**
     * Packs the label's print settings into a Bundle, builds the page list from the page range and
     * the pageNumber and copies fields, and hands both to PrintHelper together with the preview
     * view.
     */
    private void doPrint() {
        Bundle printParams = new Bundle();
        PrinterTypes.PrinterInfo printerInfo = PrinterHelper.getInstance().getPrinterInfo();
        // Density and speed are sent only when the current printer reports adjustable levels;
        // otherwise those keys are left out of the Bundle.
        if (printerInfo.densityLevels > 0) {
            printParams.putInt("PRINT_DENSITY", labelControl.getPrintDarkness());
        }

        if (printerInfo.speedLevels > 0) {
            printParams.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        }

        printParams.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        printParams.putBoolean("HOR_FLIP", labelControl.isHorFlip());
        printParams.putInt("PRINT_DIRECTION", labelControl.getOrientation().value());
        printParams.putInt("GAP_TYPE", labelControl.getGapType().value());
        printParams.putBoolean("PRINT_SEPARATE_LINE", LabelViewSettings.defaultInstance.isPrintSeparateLine());
        // Offsets and gap length are float values multiplied by 100 and rounded, e.g. a horizontal
        // offset of 1.25 becomes 125 and -0.004 becomes 0.
        printParams.putInt("HORIZONTAL_OFFSET_01MM", Math.round(labelControl.getHorOffset() * 100.0f));
        printParams.putInt("VERTICAL_OFFSET_01MM", Math.round(labelControl.getPrintVerOffset() * 100.0f));
        printParams.putInt("GAP_LENGTH_01MM", Math.round(labelControl.getGapLength() * 100.0f));

        // The start page is the range's first page, or 1 without a range; pageNumber and copies
        // are passed to PrintData.build as they were last set in the menu.
        PageInfo pageRange = this.labelControl.getPageRange();
        DzArrayList labelInfoList = PrintData.build(null, pageRange != null ? pageRange.mPageNo : 1, pageNumber, copies, false);
        PrintHelper.print(PrintCNTCableActivity.this, labelView, null, printParams, labelInfoList, true, new PrintHelper.PrintCallback() {
            @Override
            public void onPrintProgress(int printType) {
                // The menu is rebuilt on each progress report so it reflects the label state while
                // printing.
                refreshMenu();
            }

            @Override
            public void onPrintFinished(IDzPrinter.PrintFailReason reason) {
                // prepareLabelFile moves and reloads the label, replacing labelControl, so the
                // content controls are collected again before the menu is rebuilt from them.
                prepareLabelFile();
                loadContentControls();
                refreshMenu();
                // A null reason is taken as success; only then, and only when the editor setting
                // asks for it, does the activity close.
                if (EditorManager.settings.isFinishAfterPrint() && reason == null) {
                    finish();
                }
            }
        });
    }

    /**
     * Copy bounds used by the copies item for its range, hint and clamping, e.g. typing 800 stores
     * 500.
     */
    private final int minCopies = 1;
    private final int maxCopies = 500;

    private final int minIndex = 0;

    /**
     * Offset bounds shared by the offset items' slider range, input hint and clamping of typed
     * values.
     */
    private final int horizontalOffsetMax = 30;
    private final int horizontalOffsetMin = -30;
    private final int verticalOffsetMax = 30;
    private final int verticalOffsetMin = -30;

    /**
     * Upper bound of the gap length item, which steps by 0.5 from 0.
     */
    private final int gapLengthMax = 30;
    private final int minPageCount = 1;

    /**
     * Rebuilds the entire settings list from labelControl, contentControls and the copies and
     * pageNumber fields, then installs a new adapter. Handlers call it after a change so dependent
     * rows, such as the data file section or the gap length, appear or vanish. It needs
     * labelControl non-null and fontSizes loaded.
     */
    private void refreshMenu() {
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        ib.beginGroup();

        List<Object> dataTypeList = new ArrayList<>();
        dataTypeList.add(ResourceUtils.getString(R.string.DzLabelEditor_contentType_values_manual));
        dataTypeList.add(ResourceUtils.getString(R.string.DzLabelEditor_dataFile_prop_name));

        // Index 0 is manual entry and 1 is data file; a data source on the label selects 1, and
        // this value also decides which of the two sections below is built.
        int contentType = labelControl.hasDataSource(true) ? 1 : 0;
        ib.add(new ChoiceItem(R.string.DzLabelEditor_contentType_prop_name, contentType , dataTypeList) {
            protected void onChoiceChanged(View v, int index, int newIndex, OnChangeType type) {
                // Switching to manual drops the data file and sets every content control back to
                // typed input, then rebuilds the menu without the data section.
                if (newIndex == 0) {
                    labelControl.setDataFile(null);
                    labelControl.setDataFileEnabled(false);
                    //更新ContentControl
                    if (contentControls != null) {
                        for (ContentControl contentControl : contentControls) {
                            contentControl.setContentType(ContentControl.ContentType.Input);
                        }
                    }

                    setChoice(newIndex);
                    refreshMenu();

                } else {
                    // Choosing a data file opens the data list; the label changes only in the
                    // result callback, and only for a DataFileSelection result.
                    DataListActivity.launch(PrintCNTCableActivity.this, 0, labelControl, false, new DzActivity.ResultCallback() {
                        @Override
                        public void onResult(Activity activity, Object data) {
                            if (data instanceof DataFileSelection) {
                                DataFileSelection dataFileItem = (DataFileSelection) data;
                                String dataName = dataFileItem.getFileName();
                                labelControl.setDataFile(dataName);
                                labelControl.setDataFileEnabled(true);

                                // Each early return leaves the data file set but keeps the old
                                // DataInfo and skips the menu rebuild.
                                DataInfo dataInfo = labelControl.getDataInfo();
                                if (dataInfo == null) {
                                    return;
                                }

                                DzExcel excelFile = dataInfo.mExcel;
                                if (excelFile == null) {
                                    return;
                                }

                                DzExcel.DzSheet sheet = excelFile.getSheet(dataFileItem.getSheetName());
                                if (sheet == null) {
                                    return;
                                }

                                // The new DataInfo is built from the existing one and the chosen
                                // sheet, then replaces it on the label.
                                DataInfo newDataInfo = new DataInfo(dataInfo, sheet);
                                labelControl.setDataInfo(newDataInfo);

                                List<String> headers = sheet.headers;
                                // Every content control is bound to the sheet's first column, e.g.
                                // headers [Name, Length] bind all of them to Name at index 0; each
                                // can then be rebound in its own column row below.
                                if (headers != null && headers.size() > 0
                                        && contentControls != null && contentControls.size() > 0) {
                                    for (ContentControl contentControl : contentControls) {
                                        contentControl.setContentType(ContentControl.ContentType.Excel);
                                        contentControl.setDataColumnIndex(0);
                                        contentControl.setDataColumnName(headers.get(0));
                                    }
                                }
                                refreshMenu();
                            }
                        }
                    });
                }
            }
        });

        // Manual mode adds one row per content control showing its name and text, edited through
        // an input dialog.
        if (contentType == 0) {
            if (contentControls != null && contentControls.size() > 0) {
                for (ContentControl contentControl : contentControls) {
                    // Captured by the row and by its dialog callback, so each row edits its own
                    // control.
                    final ContentControl e= contentControl;

                    String contentName = e.getContentName();
                    String contentValue = e.getContentText();

                    ib.add(new ValueItem(null, contentName, contentValue, true) {
                        // Writes the typed text to the control and updates only this row; the menu
                        // is not rebuilt.
                        private void applyContent(ContentControl e, String s) {
                            e.setContentText(s);
                            setValueText(s);
                        }

                        public void onClick(View v) {
                            InputDialog inputDialog = new InputDialog(contentName,
                                    null, e.getContentText(), false,s -> {
                                applyContent(e, s);
                            });
                            inputDialog.show(PrintCNTCableActivity.this.getSupportFragmentManager(),
                                    "InputDialog");
                        }
                    });
                }
            }
        } else {
            // Data mode adds a group with the file and sheet rows, then one group per content
            // control with its column and print order.
            ib.beginGroup();
            //数据列表
            String fileName = labelControl.getDataFileName();
            String description = null;
            // The file is looked up by name inside the data directory; when it is missing, the row
            // shows the no-data message and the sheet picker is left out.
            boolean fileExists = FileUtils.isExistingFile(AppPaths.DATA_DIR + fileName);
            if (!fileExists) {
                description = ResourceUtils.getString(R.string.msg_data_file_no_data);
            }
            ib.add(new DataFileItem(null, R.string.DzLabelEditor_dataFile_prop_name, description, fileName, true) {
                @Override
                public void onClick(View v) {
                    // Same flow as choosing a data file from the content type item, except that
                    // the file is set through setDataFileName.
                    DataListActivity.launch(PrintCNTCableActivity.this, 0, labelControl, false, new DzActivity.ResultCallback() {
                        @Override
                        public void onResult(Activity activity, Object data) {
                            if (data instanceof DataFileSelection) {
                                DataFileSelection dataFileItem = (DataFileSelection) data;
                                String dataName = dataFileItem.getFileName();
                                labelControl.setDataFileName(dataName);
                                labelControl.setDataFileEnabled(true);

                                DataInfo dataInfo = labelControl.getDataInfo();
                                if (dataInfo == null) {
                                    return;
                                }

                                if (dataInfo.mExcel == null) {
                                    return;
                                }
                                DzExcel.DzSheet sheet = dataInfo.mExcel.getSheet(dataFileItem.getSheetName());
                                if (sheet == null) {
                                    return;
                                }

                                DataInfo newDataInfo = new DataInfo(dataInfo, sheet);
                                labelControl.setDataInfo(newDataInfo);

                                List<String> headers = sheet.headers;
                                if (headers != null && headers.size() > 0
                                        && contentControls != null) {
                                    for (ContentControl contentControl : contentControls) {
                                        contentControl.setContentType(ContentControl.ContentType.Excel);
                                        contentControl.setDataColumnIndex(0);
                                        contentControl.setDataColumnName(headers.get(0));
                                    }
                                }
                                refreshMenu();
                            }
                        }
                    });
                }
            });

            // The sheet picker reads labelControl's current DataInfo, its Excel and its current
            // sheet for this existing file.
            if (fileExists) {
                //sheet选择器
                DataInfo dataInfo = labelControl.getDataInfo();

                DzExcel excelFile = dataInfo.mExcel;
                String sheetName = dataInfo.mSheet.sheetName;

                // sheet名称列表及名称对应的sheet
                final List<String> sheetNames = new ArrayList<>();
                // Names keep the workbook order including duplicates, while the map keeps the
                // first sheet seen for each name, so picking a duplicated name selects that first
                // sheet.
                List<DzExcel.DzSheet> sheetList = excelFile.listSheets;
                Map<String, DzExcel.DzSheet> iSheetItemHashMap = new HashMap<>();
                if (sheetList != null) {
                    for (DzExcel.DzSheet sheet : sheetList) {
                        String listSheetName = sheet.sheetName;
                        sheetNames.add(listSheetName);

                        if (!iSheetItemHashMap.containsKey(listSheetName)) {
                            iSheetItemHashMap.put(listSheetName, sheet);
                        }
                    }
                }

                // 显示的Sheet名称
                int sheetIndex;
                // Without a current sheet name the row shows the not-set text and the picker opens
                // on the first entry; a name that is not in the list gives index -1.
                if (StringUtils.isEmpty(sheetName)) {
                    sheetName = ResourceUtils.getString(R.string.wd_tip_not_set);
                    sheetIndex = 0;
                } else {
                    sheetIndex = sheetNames.indexOf(sheetName);
                }
                final int selectedSheet = sheetIndex;

                ib.add(new ValueItem(null, "Sheet", sheetName, true) {
                    // Rebinds the label to the picked sheet and resets every content control to
                    // that sheet's first column; a name missing from the map changes nothing.
                    private void selectSheet(List<String> sheetNames, Map<String, DzExcel.DzSheet> iSheetItemHashMap, DataInfo dataInfo, int id, int pvId, int which, View view) {
                        // 选择Sheet
                        String sheetName = sheetNames.get(id);
                        DzExcel.DzSheet curItem = iSheetItemHashMap.get(sheetName);
                        if (curItem != null) {
                            labelControl.setDataInfo(new DataInfo(dataInfo, curItem));
                            setValueText(sheetName);
                            List<String> headers = curItem.headers;
                            if (headers != null && headers.size() > 0 && contentControls != null) {
                                for (ContentControl contentControl : contentControls) {
                                    contentControl.setDataColumnIndex(0);
                                    contentControl.setDataColumnName(headers.get(0));
                                }
                            }
                            refreshMenu();
                        }

                    }

                    public void onClick(View v) {
                        // The picker opens on the current sheet and reports the chosen index in
                        // id; the other two picker levels are not set.
                        OptionsPickerView spinnerBuilder = new OptionsPickerBuilder(PrintCNTCableActivity.this, (id, pvId, which, view) -> {
                            selectSheet(sheetNames, iSheetItemHashMap, dataInfo, id, pvId, which, view);
                        })
                                .setSubmitColor(0xFFFF0000)
                                .setSelectOptions(selectedSheet)
                                .setDecorView((ViewGroup) ViewUtils.getContentView(PrintCNTCableActivity.this))
                                .build();

                        spinnerBuilder.setPicker(sheetNames, null, null);
                        spinnerBuilder.show();
                    }
                });
            }
            ib.endGroup();

            // Column rows need content controls and a current sheet; headers is that sheet's
            // header list, shared by every row.
            if (contentControls != null && contentControls.size() > 0
                    && labelControl.getDataInfo() != null && labelControl.getDataInfo().mSheet != null) {
                // 文本框列表
                List<String> headers = labelControl.getDataInfo().mSheet.headers;
                for (ContentControl cc : contentControls) {
                    ib.beginGroup();
                    // 文本列
                    String contentName = cc.getContentName();
                    // 选中的数据列
                    int selected = cc.getDataColumnIndex();
                    // The stored column index is used directly on headers, so it has to lie within
                    // the current sheet's header count.
                    final String contentString = headers.get(selected);
                    ValueItem menuItem = new ValueItem(null, contentName, contentString, true) {
                        private void selectColumn(List<String> headers, ContentControl cc, int id, int pvId, int which, View view) {
                            // 选择内容所对应的数据域
                            if (id < headers.size()) {
                                cc.setContentType(ContentControl.ContentType.Excel);
                                cc.setDataColumnIndex(id);
                                cc.setDataColumnName(headers.get(id));
                                setValueText(headers.get(id));
                            }
                        }

                        public void onClick(View v) {
                            OptionsPickerView spinnerBuilder = new OptionsPickerBuilder(PrintCNTCableActivity.this, (id, pvId, which, view) -> {
                                selectColumn(headers, cc, id, pvId, which, view);
                            })
                                    .setSubmitColor(0xFFFF0000)
                                    .setSelectOptions(selected)
                                    .setDecorView((ViewGroup) ViewUtils.getContentView(PrintCNTCableActivity.this))
                                    .build();

                            spinnerBuilder.setPicker(headers, null, null);
                            spinnerBuilder.show();
                        }
                    };
                    ib.add(menuItem);

                    // 打印顺序
                    int order = cc.getPrintOrder();
                    // Print order runs from 0 to one less than the number of content controls,
                    // scaled by 1000 on the slider. For example, three controls give positions 0
                    // to 2000, and order 1 sits at 1000 and shows as 2.
                    int max = contentControls.size() - 1;
                    SliderItem orderItem = new SliderItem(R.string.wd_label_setting_print_line_order,
                            Math.round(order * 1000), Math.round(0 * 1000), Math.round(max * 1000)) {
                        protected Object getDisplayValue() {
                            return "" + (position / 1000 + 1);
                        }

                        protected void onPositionChanged(View v, int oldSegment, int newSegment) {
                            // clampToStep moves one 1000 step in the drag direction, so the order
                            // changes by one per callback; the label then reorders its controls
                            // and the preview is redrawn.
                            newSegment = clampToStep(oldSegment, newSegment, max * 1000);
                            setPosition(newSegment);
                            // 设置打印顺序
                            cc.setPrintOrder(newSegment / 1000);
                            labelControl.updateControlOrder();
                            labelView.refreshView(false);
                            refreshMenu();
                        }
                    };
                    ib.add(orderItem);
                    ib.endGroup();
                }
            }
        }
        ib.endGroup();

        // Defaults when there are no content controls: left and top alignment, auto-return mode 0,
        // not bold and an empty font name.
        HorizontalAlignment horAlign = HorizontalAlignment.Left;
        VerticalAlignment verAlign = VerticalAlignment.Top;
        int autoReturnMode = 0;
        boolean bold = false;
        String fontName = "";
        if (this.contentControls != null && this.contentControls.size() > 0) {
            // Font settings are read from the first content control only, and the cast needs it to
            // be a FontControl; the items below write their changes to all content controls.
            FontControl fc = (FontControl) this.contentControls.get(0);
            autoReturnMode = fc.getAutoReturnMode().ordinal();
            fontName = fc.getFontName();
            fontSize = fc.getFontHeight();
            fontIndex = FontSizeUtils.indexOf(fontSize);
            // A negative result is treated as minus the insertion point minus one, clamped to the
            // last entry, and the closer neighbour wins, ties going to the later entry. Example:
            // -3 gives insertion point 2; with sizes 10 and 12 at indexes 1 and 2 and a height of
            // 10.5, 0.5 < 1.5, so index 1 is used.
            if (fontIndex < 0) {
                fontIndex = Math.min(-fontIndex - 1, fontSizes.length - 1);
                if (fontIndex > 0 && fontSize - fontSizes[fontIndex - 1].size < fontSizes[fontIndex].size - fontSize) {
                    fontIndex--;
                }
            }
            // fontSize now holds the snapped list size that FontSizeItem starts from.
            fontSize = fontSizes[fontIndex].size;
            bold = fc.isBold();

            horAlign = fc.getHorAlignment();
            verAlign = fc.getVerAlignment();
        }
        ib.beginGroup();
        // The choice index is the ordinal of AutoReturnMode, and values()[newIndex] maps it back,
        // so the string array order has to follow the enum order.
        ib.add(new ChoiceItem(R.string.DzLabelEditor_autoReturn_prop_name, autoReturnMode,
                R.string.DzLabelEditor_autoReturnMode_values) {
            protected void onChoiceChanged(View v, int index, int newIndex, OnChangeType type) {
                if (index == newIndex) {
                    return;
                }

                com.syrovia.editor.label.control.FontControl.AutoReturnMode mode = com.syrovia.editor.label.control.FontControl.AutoReturnMode
                        .values()[newIndex];
                // Only content controls that are FontControl instances receive the mode; the menu
                // is not rebuilt.
                if (contentControls != null && contentControls.size() > 0) {
                    for (ContentControl cc : contentControls) {
                        if (cc instanceof FontControl) {
                            ((FontControl) cc).setAutoReturnMode(mode);
                        }
                    }
                }
                setChoice(newIndex);
            }
        });

        // The stored font name is shown as its fontNameL from the font list when a match exists.
        fontName = this.resolveFontName(fontName);
        ib.add(new FontNameItem(this, null, R.string.DzLabelEditor_fontName_prop_name, fontName, true, fontName));
        // Reads fontIndex and fontSize set above, so it has to be created after that block.
        ib.add(new FontSizeItem());
        // Applied to every content control that is a FontControl; the list is not rebuilt.
        ib.add(new SwitchItem(R.string.DzLabelEditor_label_font_style_bold, bold) {
            protected void onCheckedChanged(View v, boolean on, OnChangeType type) {

                if (contentControls != null && contentControls.size() > 0) {
                    for (ContentControl contentControl : contentControls) {
                        if (contentControl instanceof FontControl) {
                            ((FontControl) contentControl).setBold(on);
                        }
                    }
                }
                setChecked(on);
            }
        });

        List<Object> textLabels = new ArrayList<>();
        textLabels.add(R.drawable.property_font_hor_left_gary);
        textLabels.add(R.drawable.property_font_hor_center_gary);
        textLabels.add(R.drawable.property_font_hor_right_gary);

        List<Object> textIcons = new ArrayList<>();
        // The selected icon is the alignment's ordinal, so the drawable order relies on
        // HorizontalAlignment declaring its values in the same order.
        textIcons.add(horAlign.ordinal());

        ib.add(new IconSelectItem(R.string.DzLabelEditor_horAlignment_prop_nameditor_label_font_style,
                textLabels, textIcons) {
            public void onSelectionChanged(List values) {
                if (values == null || values.size() == 0) {
                    return;
                }

                // Only the first selected value is used; it is an icon index turned back into an
                // alignment through values().
                int index = (Integer) values.get(0);
                if (contentControls != null && contentControls.size() > 0) {
                    for (ContentControl contentControl : contentControls) {
                        contentControl.setHorAlignment(HorizontalAlignment.values()[index]);
                    }
                }
                setSelection(values);
            }
        });

        textLabels = new ArrayList<>();
        textLabels.add(R.drawable.property_font_ver_top_gary);
        textLabels.add(R.drawable.property_font_ver_center_gary);
        textLabels.add(R.drawable.property_font_ver_bottom_gary);

        textIcons = new ArrayList<>();
        // Same ordinal mapping as horizontal alignment, using VerticalAlignment and the top,
        // center and bottom icons.
        textIcons.add(verAlign.ordinal());

        ib.add(new IconSelectItem(R.string.DzLabelEditor_verAlignment_prop_name, textLabels, textIcons) {
            public void onSelectionChanged(List values) {
                if (values == null || values.size() == 0) {
                    return;
                }

                int index = (Integer) values.get(0);
                if (contentControls != null && contentControls.size() > 0) {
                    for (ContentControl contentControl : contentControls) {
                        contentControl.setVerAlignment(VerticalAlignment.values()[index]);
                    }
                }
                setSelection(values);
            }
        });

        ib.endGroup();
        ib.beginGroup();
        // Page items appear only in data file mode.
        if (contentType != 0) {
            // 页码范围
            PageInfo pageRange = labelControl.getPageRange();
            // minPage is the smaller of the range's start and end, or 1 without a range; maxPage
            // is the label's page count.
            int minPage = pageRange != null ? Math.min(pageRange.mPageNo, pageRange.mPageMax) : 1;
            int maxPage = labelControl.getPageCount();

            final class pageNumberItem extends PageNumberItem {
                public pageNumberItem() {
                    super(null, R.string.wd_current_page_number, minPage, 1, maxPage,
                            1, false);
                }

                protected Object getPageText() {
                    return "" + (int) getPage();
                }

                @Override
                protected void onPageChanged(View v, float oldSegment, float newSegment) {
                    // Moves the label to the chosen page and rebuilds the menu so the other rows
                    // pick up the new page.
                    labelControl.setCurrentPageNo((int) newSegment);
                    refreshMenu();
                }

                @Override
                protected void onPageEditClick(View v) {
                    String message = EditorLength.rangeHintWithUnit(1, maxPage, "");
                    InputDialog inputDialog = new InputDialog(
                            ResourceUtils.getString(R.string.wd_number_of_page),
                            message, "" + (int) getPage(), true, s -> applyPageInput(maxPage, s));
                    inputDialog.show(PrintCNTCableActivity.this.getSupportFragmentManager(),
                            "InputDialog");
                }

                /**
                 * Empty or unparsable text falls back to page 1, and the result is clamped to
                 * 1..maxPage, e.g. "0" gives 1 and "50" with 20 pages gives 20.
                 */
                private void applyPageInput(int maxPage, String strValue) {
                    int pageNumber = 1;
                    if (!TextUtils.isEmpty(strValue)) {
                        try {
                            IntValue pnValue = IntValue.parse(strValue);
                            if (pnValue != null) {
                                pageNumber = pnValue.value;
                            }
                        } catch (Throwable evt) {
                            evt.printStackTrace();
                        }
                    }

                    if (pageNumber < 1) {
                        pageNumber = 1;
                    } else if (pageNumber > maxPage) {
                        pageNumber = maxPage;
                    }

                    setPage(pageNumber);

                    labelControl.setCurrentPageNo(pageNumber);
                    refreshMenu();
                }
            }

            ib.add(new pageNumberItem());
            // A one-element array lets the input callback change the limit after the item is
            // built. The limit counts pages from minPage through maxPage, e.g. pages 3 to 10 allow
            // 8, and the stored pageNumber is clamped into 1..8.
            final int[] jumpPageMaxNum = new int[]{maxPage - minPage + 1};
            this.pageNumber = Math.max(Math.min(this.pageNumber, jumpPageMaxNum[0]), 1);
            ib.add(new NumberItem(R.string.wd_number_of_page, this.pageNumber, 1, jumpPageMaxNum[0]) {
                protected Object getValueText() {
                    return "" + (int) getNumber();
                }

                @Override
                protected void onNumberChanged(View v, float oldSegment, float newSegment) {
                    // Only the field and this row change; doPrint reads the field as the page
                    // count.
                    PrintCNTCableActivity.this.pageNumber = (int) newSegment;
                    setNumber(PrintCNTCableActivity.this.pageNumber);
                }

                @Override
                protected void onEditClick(View v) {
                    String message = EditorLength.rangeHintWithUnit(1, jumpPageMaxNum[0], "");
                    InputDialog inputDialog = new InputDialog(
                            ResourceUtils.getString(R.string.wd_number_of_page),
                            message, "" + (int) getNumber(), true, s -> applyInput(jumpPageMaxNum, maxPage, s));
                    inputDialog.show(PrintCNTCableActivity.this.getSupportFragmentManager(),
                            "InputDialog");
                }

                // Unparsable text leaves 1. With a page range the limit is recomputed from the
                // range start, e.g. start 4 and 10 pages give 7, and the typed value is clamped
                // into 1..limit before it becomes pageNumber.
                private void applyInput(int[] jumpPageMaxNum, int maxPage, String strValue) {
                    int pageNumber = 1;
                    try {
                        pageNumber = IntValue.parse(strValue).value;
                    } catch (Throwable evt) {
                        evt.printStackTrace();
                    }

                    PageInfo pageRange = labelControl.getPageRange();
                    if (pageRange != null) {
                        PrintCNTCableActivity.this.pageNumber = pageRange.mPageMax - pageRange.mPageNo + 1;
                        jumpPageMaxNum[0] = maxPage - pageRange.mPageNo + 1;
                        PrintCNTCableActivity.this.pageNumber = Math.min(PrintCNTCableActivity.this.pageNumber, jumpPageMaxNum[0]);
                    }

                    pageNumber = Math.min(Math.max(pageNumber, 1), jumpPageMaxNum[0]);
                    setNumber(pageNumber);

                    PrintCNTCableActivity.this.pageNumber = pageNumber;
                }
            });
        }

        // Copies item bounded by 1 and maxCopies; slider moves and typed input both write the
        // copies field that doPrint reads.
        ib.add(new NumberItem(R.string.DzDataController_print_printCopies, copies, 1, maxCopies) {
            protected Object getValueText() {
                return "" + (int) getNumber();
            }

            @Override
            protected void onNumberChanged(View v, float oldSegment, float newSegment) {
                PrintCNTCableActivity.this.copies = (int) newSegment;
                setNumber(newSegment);
            }

            public void onEditClick(View v) {
                String message = EditorLength.formatRange(minCopies, maxCopies, "");
                InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.DzDataController_print_printCopies), message, "" + (int) getNumber(), true, s -> applyInput(s));
                inputDialog.show(PrintCNTCableActivity.this.getSupportFragmentManager(), "InputDialog");
            }

            // Empty or unparsable text gives 1, and the value is clamped to minCopies..maxCopies,
            // e.g. "0" gives 1 and "900" gives 500.
            private void applyInput(String strValue) {
                int value = 1;
                if (!TextUtils.isEmpty(strValue)) {
                    try {
                        IntValue pnValue = IntValue.parse(strValue);
                        if (pnValue != null) {
                            value = pnValue.value;
                        }
                    } catch (Throwable evt) {
                        evt.printStackTrace();
                    }
                }

                if (value < minCopies) {
                    value = minCopies;
                } else if (value > maxCopies) {
                    value = maxCopies;
                }

                setNumber(value);

                PrintCNTCableActivity.this.copies = value;
            }
        });
        ib.endGroup();

        ib.beginGroup();
        // The slider position indexes the printer's shown darkness list. The label stores the
        // listed entry minus one, so the start position looks up darkness + 1 and falls back to 0
        // when that value is not listed.
        final List<Integer> darknessList = DzPrinterManager.getShownDarknessList();
        final int darknessSize = darknessList.size();
        int darkness = labelControl.getPrintDarkness();
        final int maxDarkness = darknessSize - 1;
        SliderItem darknessItem = new SliderItem(null, R.string.wdvc_print_printDarkness, Math.max(0, darknessList.indexOf(darkness + 1)), 0, maxDarkness, false) {
            protected Object getDisplayValue() {
                String[] darknesNames = ResourceUtils.getResources().getStringArray(R.array.PrintDarkness);
                // The entry at the slider position indexes the PrintDarkness names; entries
                // outside that array show the first name.
                int darkness = darknessList.get(position);
                if (darkness >= 0 && darkness < darknesNames.length) {
                    return darknesNames[darkness];
                }

                return darknesNames[0];
            }

            protected void onPositionChanged(View v, int oldDarkness, int newDarkness) {
                // The position is clamped to the list, and the entry minus one is stored. Example:
                // position 2 in list [0, 1, 3] gives entry 3 and stores 2; entry 0 gives -1, which
                // is stored as 255.
                newDarkness = Math.max(Math.min(newDarkness, maxDarkness), 0);
                newDarkness = darknessList.get(newDarkness) - 1;
                if (newDarkness < 0) {
                    newDarkness = 255;
                }
                labelControl.setPrintDarkness(newDarkness);
                refreshMenu();
            }
        };
        ib.add(darknessItem);

        final List<Integer> speedList = DzPrinterManager.getShownSpeedList();
        final int printSpeedSize = speedList.size();
        int printSpeed = labelControl.getPrintSpeed();
        final int maxPrintSpeed = printSpeedSize - 1;
        // Speed uses the same encoding as darkness: the label value plus one is searched in the
        // shown speed list, falling back to position 0.
        SliderItem printSpeedItem = new SliderItem(null, R.string.wdvc_print_print_speed, Math.max(0, speedList.indexOf(labelControl.getPrintSpeed() + 1)), 0, maxPrintSpeed, false) {
            protected Object getDisplayValue() {
                String[] speedNames = ResourceUtils.getResources().getStringArray(R.array.PrintSpeed);
                int speed = speedList.get(position);
                if (speed >= 0 && speed < speedNames.length) {
                    return speedNames[speed];
                }

                return speedNames[0];
            }

            // The position is clamped to the speed list and its entry minus one is stored, with
            // results below zero stored as 255.
            protected void onPositionChanged(View v, int oldDarkness, int newDarkness) {
                newDarkness = Math.max(Math.min(newDarkness, maxPrintSpeed), 0);
                newDarkness = speedList.get(newDarkness) - 1;
                if (newDarkness < 0) {
                    newDarkness = 255;
                }
                labelControl.setPrintSpeed(newDarkness);
                refreshMenu();
            }
        };
        ib.add(printSpeedItem);
        ib.endGroup();

        ib.beginGroup();

        // Choice indexes 0 to 3 map to rotations 0, 90, 180 and 270 through indexToRotation, and
        // back from the label's direction through directionToIndex.
        final class directionsItem extends ChoiceItem {
            public directionsItem() {
                super(R.string.wdvc_print_orientation, directionToIndex(labelControl.getPrintDirection()),
                        R.string.wdvc_print_directions);
            }

            protected void onChoiceChanged(View v, int index, int newIndex, OnChangeType type) {
                if (index == newIndex) {
                    return;
                }

                labelControl.setOrientationIndex(indexToRotation(newIndex));
                setChoice(newIndex);
                refreshMenu();
            }
        }
        ib.add(new directionsItem());

        // The label order fixes the indexes used by toGapType and gapTypeToIndex.
        final List<Object> gapTypeLabels = new ArrayList<>();
        gapTypeLabels.add(ResourceUtils.getString(R.string.wdvc_label_receipt));
        gapTypeLabels.add(ResourceUtils.getString(R.string.wdvc_label_label));
        gapTypeLabels.add(ResourceUtils.getString(R.string.wdvc_label_cardstock));
        gapTypeLabels.add(ResourceUtils.getString(R.string.wdvc_label_transparent));

        final class GapTypeItem extends ChoiceItem {
            public GapTypeItem() {
                super(R.string.wdvc_label_gaptype, gapTypeToIndex(labelControl.getGapType()), gapTypeLabels);
            }

            /**
             * Rebuilding switches the row below between the separator line switch and the gap
             * length item.
             */
            protected void onChoiceChanged(View v, int index, int newIndex, OnChangeType type) {
                labelControl.setGapType(toGapType(newIndex));
                setChoice(newIndex);
                refreshMenu();
            }
        }
        ib.add(new GapTypeItem());

        // With no gap, the row toggles printing a separator line, a LabelViewSettings value rather
        // than a label property; otherwise the gap length is editable from 0 to gapLengthMax in
        // steps of 0.5.
        if (labelControl.getGapType() == GapType.None) {
            ib.add(new SwitchItem(null, R.string.wdvc_print_cutting_perforation_line, LabelViewSettings.defaultInstance.isPrintSeparateLine()) {
                protected void onCheckedChanged(View v, boolean on, OnChangeType type) {
                    LabelViewSettings.defaultInstance.setPrintSeparateLine(on);
                    setChecked(on);
                }
            });
        } else {
            final class GapLengthEditItem extends NumberItem {
                public GapLengthEditItem() {
                    super(null, R.string.wdvc_label_gaplength, labelControl.getGapLength(), 0, gapLengthMax,
                            0.5f, false);
                }

                protected Object getValueText() {
                    return new EditorLength(getNumber()).getCurrentTimeFormatted();
                }

                @Override
                protected void onNumberChanged(View v, float oldSegment, float newSegment) {
                    labelControl.setGapLength(newSegment);
                    setNumber(newSegment);
                }
            }
            ib.add(new GapLengthEditItem());
        }

        //水平偏移量
        final class HorizontalOffset extends NumberItem {
            /**
             * Horizontal offset item bounded by horizontalOffsetMin and horizontalOffsetMax,
             * edited by slider or typed text and written to the label.
             */
            public HorizontalOffset() {
                super(R.string.wdvc_print_horizontal_offset, labelControl.getHorizontalOffset(), horizontalOffsetMin, horizontalOffsetMax);
            }

            protected Object getValueText() {
                return new EditorLength(getNumber()).getCurrentTimeFormatted();
            }

            @Override
            protected void onNumberChanged(View v, float oldSegment, float newSegment) {
                labelControl.setHorOffset(newSegment);
                setNumber(newSegment);
            }

            @Override
            protected void onEditClick(View v) {
                String suffixMillimeter = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm);
                String rangeTips = EditorLength.rangeHintWithUnit(horizontalOffsetMin, horizontalOffsetMax,"");
                String desciption = ResourceUtils.getString(R.string.wdvc_print_horizontal_offset_tip);
                String message = suffixMillimeter + "\n" + rangeTips + "\n" +  desciption;
                InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wdvc_print_horizontal_offset), message, "" + (int) getNumber(), true, s -> applyInput(s));
                inputDialog.show(PrintCNTCableActivity.this.getSupportFragmentManager(), "InputDialog");
            }

            /**
             * Empty text leaves 1, text that parses to null gives 0, and an exception keeps the
             * previous value; the result is clamped to -30..30, e.g. "45" gives 30.
             */
            private void applyInput(String strValue) {
                float value = 1;
                if (!TextUtils.isEmpty(strValue)) {
                    try {
                        FloatConfigValue pnValue = FloatConfigValue.parse(strValue);
                        value = pnValue == null ? 0 : pnValue.value;
                    } catch (Throwable evt) {
                        evt.printStackTrace();
                    }
                }

                if (value < horizontalOffsetMin) {
                    value = horizontalOffsetMin;
                } else if (value > horizontalOffsetMax) {
                    value = horizontalOffsetMax;
                }

                setNumber(value);

                labelControl.setHorOffset(value);
            }
        }
        ib.add(new HorizontalOffset());

        //垂直偏移量
        final class VerticalOffset extends NumberItem {
            /**
             * Vertical offset item with the same bounds and input rules as the horizontal one,
             * writing the label's print vertical offset.
             */
            public VerticalOffset() {
                super(R.string.wdvc_print_vertical_offset, labelControl.getVerticalOffset(), verticalOffsetMin, verticalOffsetMax);
            }

            protected Object getValueText() {
                return new EditorLength(getNumber()).getCurrentTimeFormatted();
            }

            @Override
            protected void onNumberChanged(View v, float oldSegment, float newSegment) {
                labelControl.setPrintVerOffset(newSegment);
                setNumber(newSegment);
            }

            @Override
            protected void onEditClick(View v) {
                String suffixMillimeter = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm);
                String rangeTips = EditorLength.rangeHintWithUnit(verticalOffsetMin, verticalOffsetMax,"");
                String desciption = ResourceUtils.getString(R.string.wdvc_print_vertical_offset_tip);
                String message = suffixMillimeter + "\n" + rangeTips + "\n" +  desciption;
                InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wdvc_print_vertical_offset), message, "" + (int) getNumber(), true, s -> applyInput(s));
                inputDialog.show(PrintCNTCableActivity.this.getSupportFragmentManager(), "InputDialog");
            }

            /**
             * Same parsing and clamping as the horizontal offset; the value goes to the print
             * vertical offset that doPrint sends.
             */
            private void applyInput(String strValue) {
                float value = 1;
                if (!TextUtils.isEmpty(strValue)) {
                    try {
                        FloatConfigValue pnValue = FloatConfigValue.parse(strValue);
                        value = pnValue == null ? 0 : pnValue.value;
                    } catch (Throwable evt) {
                        evt.printStackTrace();
                    }
                }

                if (value < verticalOffsetMin) {
                    value = verticalOffsetMin;
                } else if (value > verticalOffsetMax) {
                    value = verticalOffsetMax;
                }

                setNumber(value);

                labelControl.setPrintVerOffset(value);
            }
        }
        ib.add(new VerticalOffset());

        // Flip and inverted-colour switches update the label directly without rebuilding, and
        // doPrint sends both.
        ib.add(new SwitchItem(R.string.wdvc_print_flip_horizontally, labelControl.isHorFlip()) {
            protected void onCheckedChanged(View v, boolean on, OnChangeType type) {
                labelControl.setHorFlip(on);
                setChecked(on);
            }
        });
        ib.add(new SwitchItem(R.string.wdvc_print_anti_color, labelControl.isAntiColor()) {
            protected void onCheckedChanged(View v, boolean on, OnChangeType type) {
                labelControl.setAntiColor(on);
                setChecked(on);
            }
        });
        ib.endGroup();

        ib.beginGroup();
        // The footer hint comes from DzConfig and is added in Customize mode, together with a 128
        // margin item.
        String footerText = DzConfig.getString(R.string.wd_antiPrint_footerHint);
        ib.addWithMode(new TextItem(footerText), ItemMode.Customize);
        ib.addWithMode(new MarginItem(128), ItemMode.Customize);
        ib.endGroup();

        // The first visible row and its top offset are saved before the adapter is replaced and
        // restored afterwards, so each rebuild keeps the scroll position.
        int oldPosition = this.listView.getFirstVisiblePosition();
        View itemView = this.listView.getChildAt(0);
        int oldY = itemView == null ? 0 : itemView.getTop();
        this.listView.setAdapter(ib.build());
        this.listView.setSelectionFromTop(oldPosition, oldY);
    }

    /**
     * The title is left blank; the print button and the tip get their fixed texts.
     */
    private void refreshTitle() {
        printButton.setText(ResourceUtils.getString(R.string.DzCommon_print));
        setTitle("");
        tipView.setText(ResourceUtils.getString(R.string.wd_print_preview_tip_content));
    }

    /**
     * Stores the path in the static field before launching, because initViews reads it from there;
     * the callback is handed to DzActivity.launch.
     */
    public static void start(Context context, String path, DzActivity.ResultCallback callback) {
        labelPath = path;
        DzActivity.launch(PrintCNTCableActivity.class, context, callback);
    }

    /**
     * Moves the label into the template directory. It copies each sibling file with the same base
     * name except .wdfx files and points the label and its bitmap at the new location. It then
     * renames and reloads the label as a non-editable Dianli label and registers it with the
     * template cache and the opened-label list.
     */
    public void prepareLabelFile() {
        if (labelControl == null) {
            return;
        }

        String labelFilePath = labelControl.getFileName();
        if (StringUtils.isEmpty(labelFilePath)) {
            return;
        }

        final String srcDire = FileUtils.getParentPath(labelFilePath);
        final String nameWithoutExt = FileUtils.getBaseName(labelFilePath);
        // Matches files in the label's folder named with the base name followed by a dot and any
        // extension.
        List<String> sameNameFileList = FileUtils.listFilesMatching(srcDire, nameWithoutExt + ".*");

        // 复制同名文件到目标目录
        if (sameNameFileList != null && sameNameFileList.size() > 0) {
            final String dstNameWithoutExt = AppPaths.TEMPLATE_DIR + FileUtils.getBaseName(labelFilePath);
            for (String fileName : sameNameFileList) {
                // The part after the base name, dot included, is reused. For example, "cable.png"
                // with base "cable" is copied to TEMPLATE_DIR + "cable.png".
                String ext = fileName.substring(nameWithoutExt.length());
                // Files ending in .wdfx are not copied here; the package path is set below and
                // passed to renameLabel.
                if (StringUtils.endsWith(fileName, ".wdfx")) {
                    continue;
                }

                String src = srcDire + fileName;
                String dst = dstNameWithoutExt + ext;
                FileUtils.copyFile(src, dst);
            }
        }

        String dstDire = AppPaths.TEMPLATE_DIR;
        //重新设置模板文件包路径及名称
        String pakagePath = dstDire + nameWithoutExt + ".wdfx";
        // The package path keeps the base name, e.g. base "cable" gives TEMPLATE_DIR +
        // "cable.wdfx".
        labelControl.setFileName(pakagePath);

        String bitmapPath = labelControl.getBitmapPath();
        if (!StringUtils.isEmpty(bitmapPath)) {
            // The bitmap keeps its own extension but takes the label's base name inside the
            // template directory.
            String fileName = nameWithoutExt + FileUtils.getExtensionPart(bitmapPath, true);
            bitmapPath = dstDire + fileName;
            labelControl.setBitmapPath(bitmapPath);
        }

        // When renaming fails, the label is neither reloaded nor registered, although its file and
        // bitmap paths were already changed above.
        if (!labelView.renameLabel(pakagePath)) {
            return;
        }

        // Reloading replaces labelControl, so the content controls have to be collected again
        // afterwards, as onPrintFinished does.
        if (labelView.loadLabelFromName(pakagePath)) {
            labelControl = labelView.getLabelControl();
            labelControl.setLabelType(LabelControl.LabelType.Dianli);
            labelControl.setEditable(false);
            labelView.commitEdit(false);
        }

        if (labelControl != null) {
            // The template is loaded from the new package path, given the template directory, and
            // registered under that directory.
            WdLabelTemplate labelTemplate = WdLabelTemplateCache.loadTemplateWithFilePath(labelControl.getFileName());
            if (labelTemplate != null) {
                labelTemplate.direPath = dstDire;
                List<WdLabelTemplate> labelTemplateList = new ArrayList<>();
                labelTemplateList.add(labelTemplate);
                WdLabelTemplateCache.addTemplateList(labelTemplateList, dstDire);
                OpenedLabels.onLabelOpened(pakagePath);
            }
        }
    }

    /**
     * Index 0 gives None, 2 Black and 3 Transparent, while 1 or any other index gives Gap; for
     * 0..3 it is the inverse of gapTypeToIndex.
     */
    private LabelControl.GapType toGapType(int index) {
        switch (index) {
            case 0:
                return GapType.None;

            case 2:
                return GapType.Black;

            case 3:
                return GapType.Transparent;

            default:
                return GapType.Gap;
        }
    }

    /**
     * Black gives 2, Transparent 3 and None 0, while any other type gives 1.
     */
    private int gapTypeToIndex(LabelControl.GapType gapTpe) {
        switch (gapTpe) {
            case Black:
                return 2;

            case Transparent:
                return 3;

            case None:
                return 0;

            default:
                return 1;
        }
    }

    /**
     * Indexes 1, 2 and 3 give 90, 180 and 270 degrees; 0 or any other index gives 0.
     */
    private int indexToRotation(int index) {
        switch (index) {
            case 1:
                return 90;

            case 2:
                return 180;

            case 3:
                return 270;

            default:
                return 0;
        }
    }

    /**
     * Right90 gives 1, Rotate180 2 and Left90 3, while anything else gives 0, so through
     * indexToRotation Right90 pairs with 90 and Left90 with 270.
     */
    private int directionToIndex(DzBitmap.Direction direction) {
        switch (direction) {
            case Right90:
                return 1;

            case Left90:
                return 3;

            case Rotate180:
                return 2;

            default:
                return 0;
        }
    }

    // 按 1000 为一档对齐滑块位置，并限制在 0 到 maxSegment 之间
    private int clampToStep(int oldSegment, int newSegment, int maxSegment) {
        // The result depends only on oldSegment and the drag direction, not on the distance moved.
        // Forward adds a full step, backward goes just below the old position, and rounding down
        // to a multiple of 1000 completes the step. Examples: 2000 to 2600 gives 3000; 2000 to
        // 1400 gives 1999, then 1000; 0 to -500 gives -1000, then 0. Equal positions give 0.
        if (oldSegment < newSegment) {
            oldSegment += 1000;
        } else if (oldSegment > newSegment) {
            if (oldSegment > 0) {
                oldSegment -= 1;
            } else {
                oldSegment -= 1000;
            }
        } else {
            oldSegment = 0;
        }
        oldSegment = oldSegment / 1000 * 1000;
        if (oldSegment < 0) {
            oldSegment = 0;
        }
        // Caps at maxSegment, so a move past the last step stays on it.
        if (oldSegment > maxSegment){
            oldSegment = maxSegment;
        }

        return oldSegment;
    }

    /**
     * Returns the fontNameL of the first font whose fontName equals the given name; an empty name,
     * a missing font list or no match return the name unchanged.
     */
    private String resolveFontName(String name) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }

        ApiResult.VersionItems fontInfos = FontManager.getFontInfos();
        if (fontInfos == null) {
            return name;
        }

        for (Object obj : fontInfos.items) {
            Font.FontInfo ff = (Font.FontInfo) obj;
            if (StringUtils.equalsNullable(ff.fontName, name)) {
                return ff.fontNameL;
            }
        }

        return name;
    }


    /**
     * Slider over fontSizes with one 1000 step per entry. It shows the current size and applies
     * the chosen size to every FontControl, sharing fontIndex and fontSize with the activity.
     */
    class FontSizeItem extends SliderItem {
        protected final EditorLength sizeLength = new EditorLength();

        public FontSizeItem() {
            // Starts at fontIndex, set by refreshMenu before this item is built, and ends at the
            // last list entry.
            super(null, R.string.DzLabelEditor_fontSize_prop_name, Math.round(fontIndex * 1000f), 0,
                    Math.round((fontSizes.length - 1) * 1000), false);
        }

        protected Object getDisplayValue() {
            // A listed size shows the entry's text, with " pt" added unless the app language code
            // is zh or tc; a negative fontIndex shows sizeLength with one decimal.
            if (fontIndex >= 0) {
                String sizeString = fontSizes[fontIndex].toString();
                if (!StringUtils.equalsNullable(DzApplication.getActualLanguage().code, "zh")
                        && !StringUtils.equalsNullable(DzApplication.getActualLanguage().code, "tc")) {
                    sizeString += " pt";
                }
                return sizeString;
            } else {
                return FloatConfigValue.doubleToString(sizeLength.value, 1);
            }
        }

        /**
         * A tap on the row runs this empty override and does nothing; only sliding changes the
         * size.
         */
        @Override
        public void onClick(View v) {
        }

        protected void onPositionChanged(View v, int oldSegment, int newSegment) {
            // For a listed size, the new index is the clamped step, e.g. from 3000 dragged down,
            // 2999 rounds to 2000 and gives index 2.
            int clampedSegment = clampToStep(oldSegment, newSegment, (fontSizes.length - 1) * 1000);
            int segment = clampedSegment / 1000;
            // A negative fontIndex marks an unlisted size and is resolved from the drag direction:
            // forward takes the insertion point, backward the entry before it, never below 0.
            if (fontIndex < 0) {
                if (oldSegment < newSegment) {
                    fontIndex = -fontIndex - 1;
                } else {
                    fontIndex = -fontIndex - 2;
                }

                if (fontIndex < 0) {
                    fontIndex = 0;
                }

            } else {
                fontIndex = segment;
            }

            // applyFontSize syncs sizeLength and the slider; the list size is then converted to
            // control units and set on every FontControl.
            fontSize = fontSizes[fontIndex].size;
            applyFontSize(fontSize);
            float controlSize = FontSizeUtils.toControlSize(fontSize);

            if (contentControls != null && contentControls.size() > 0) {
                for (ContentControl contentControl : contentControls) {
                    if (contentControl instanceof FontControl) {
                        ((FontControl) contentControl).setFontHeight(controlSize);
                    }
                }
            }
        }

        /**
         * Does nothing when the size equals the stored one to two decimals. Otherwise it stores
         * the size, looks up its index and moves the slider: -1 places it at step 1 and other
         * negatives at their insertion point, e.g. -4 gives 3000.
         */
        public void applyFontSize(float fontSize) {
            if (!FloatConfigValue.isEqual(sizeLength.value, fontSize, 2)) {
                sizeLength.value = fontSize;
                fontIndex = FontSizeUtils.indexOf(fontSize);
                if (fontIndex >= 0) {
                    super.setPosition(fontIndex * 1000);
                } else {
                    if (fontIndex == -1) {
                        super.setPosition(1 * 1000);
                    } else {
                        super.setPosition((-fontIndex - 1) * 1000);
                    }
                }
                refreshView();
            }
        }
    }

    /**
     * Current font size and its index in fontSizes, set in refreshMenu from the first content
     * control and changed by FontSizeItem; a negative index marks a size that is not in the list.
     */
    private float fontSize;
    protected int fontIndex = 0;

    /**
     * Order matters: initViews loads the label, loadContentControls reads its LabelControl, and
     * refreshMenu builds the list from both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_cable);

        initViews();
        loadContentControls();
        refreshTitle();
        refreshMenu();
    }
}
