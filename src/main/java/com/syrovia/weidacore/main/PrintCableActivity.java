/*
 * Cable-label print screen that builds its settings menu from the label's content controls.
 * initLabelState gathers the label's ContentControl children into contentControls and rebuilds the
 * font-size list. addExtraItems then adds a data-source section and a font section. The
 * data-source section has either one text row per control or a data-file row with sheet, column
 * and line-order rows. Row handlers write changes into labelControl or into every matching
 * control, and some rebuild state with initLabelState and the rows with refreshItemList. Stepper
 * rows hold values scaled by 1000, and clampStep turns a raw stepper change into one whole step.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DzActivity;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.SeparateImageItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.weidabase.main.DataListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.item.DataStatusItem;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.StringIds;

import app.storage.AppPaths;

import com.syrovia.excelview.SheetSelection;

import app.view.builder.ColorPickerBuilder;

import com.syrovia.view.pickerView.view.OptionsPickerView;

/**
 * The nested rows share contentControls, fontSizeIndex, fontSize and fontSizes. fontSizeIndex is
 * negative while the current height is not one of the listed sizes.
 */
public class PrintCableActivity extends BasePrintActivity {
    /** 内容控件*/
    protected List contentControls;

    /** 当前字号索引*/
    protected int fontSizeIndex = 0;
    /** 当前字号*/
    private float fontSize;
    /** 字号列表*/
    private FontSizes.FontSize[] fontSizes;

    /**
     * 启动线缆打印界面。
     */
    public static void launch(Context parent, String labelKey, String dataKey, DzActivity.ActivityCallback callback) {
        // Both keys go into BasePrintActivity's static fields before the launch call, so they are
        // already set when the new screen is started.
        BasePrintActivity.defaultLabelPath = labelKey;
        BasePrintActivity.overrideLabelPath = dataKey;
        DzActivity.launchActivity(PrintCableActivity.class, parent, callback);
    }

    @Override
    protected boolean showZoomButtons() {
        return true;
    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR);
    }

    protected void addContentItems(ItemsBuilder itemsBuilder) {
        // 数据源分类（手动输入、Excel数据等）
        itemsBuilder.beginGroup();

        List<Object> dataTypes = new ArrayList<Object>();
        dataTypes.add(ResourceUtils.getString(StringIds.DzLabelEditor_contentType_values_manual));
        dataTypes.add(ResourceUtils.getString(StringIds.DzLabelEditor_dataFile_prop_name));

        // This one value sets the selector's starting option and also picks which branch below
        // builds the rows: 1 when the label has a data source, otherwise 0.
        int dataTypeIndex = labelControl.hasDataSource(true) ? 1 : 0;

        // 数据源
        itemsBuilder.add(new SeparateValueItem(StringIds.DzLabelEditor_contentType_prop_name, dataTypeIndex, dataTypes) {

            @Override
            protected void onValueChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // Index 0 means manual input. It clears the data file, turns off multirow print
                // and sets every control back to Input. initLabelState then rebuilds
                // contentControls, and refreshItemList rebuilds the rows for the manual branch.
                if (newIndex == 0) {
                    // 手动输入
                    labelControl.setDataFile(null);
                    labelControl.setMultirowPrint(false);
                    if (contentControls != null) {
                        for (Object c : contentControls) {
                            ((ContentControl) c).setContentType(ContentControl.ContentType.Input);
                        }
                    }
                    setSelectedIndex(newIndex);

                    initLabelState();

                    refreshItemList();
                    return;
                }

                // Any other index opens DataListActivity. Label state changes only when the result
                // is a SheetSelection, and the selector index is not set here.
                DataListActivity.launch(PrintCableActivity.this, 0, labelControl, false, new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        if (data instanceof SheetSelection) {
                            SheetSelection sheetSelection = (SheetSelection) data;
                            String dataFile = sheetSelection.getFileName();

                            // 设置数据文件
                            labelControl.setDataFile(dataFile);

                            // 多行打印
                            labelControl.setMultirowPrint(true);

                            // DataInfo is read after setDataFile. If it or its workbook is null,
                            // the handler returns with the file and the multirow flag already set
                            // and the rows not rebuilt.
                            DataInfo dataInfo = labelControl.getDataInfo();
                            if (dataInfo == null) {
                                return;
                            }
                            DzExcel excel = dataInfo.mExcel;
                            if (excel == null) {
                                return;
                            }
                            // The selection's sheet key picks the sheet. A missing sheet also ends
                            // the handler without a rebuild.
                            DzExcel.DzSheet sheet = excel.getSheet(sheetSelection.getSheetKey());
                            if (sheet != null) {
                                labelControl.setDataInfo(new DataInfo(dataInfo, sheet));

                                // 默认选中的数据列为第一列
                                List<String> headers = sheet.headers;
                                // Every control is bound to column 0 and that header's text. For
                                // example, headers [Name, Code] bind all controls to Name. With no
                                // headers, the columns stay as they were.
                                if (headers != null && !headers.isEmpty()) {
                                    if (contentControls != null && !contentControls.isEmpty()) {
                                        for (Object o : contentControls) {
                                            ContentControl control = (ContentControl) o;
                                            control.setContentType(ContentControl.ContentType.Excel);
                                            control.setDataColumn(0);
                                            control.setDataColumnName(headers.get(0));
                                        }
                                    }
                                }

                                // initLabelState runs before the rebuild, so contentControls
                                // matches the label's current children.
                                initLabelState();

                                // 更新界面
                                refreshItemList();
                            }
                        }
                    }
                });
            }
        });

        if (dataTypeIndex == 0) {
            // 手动输入
            if (contentControls != null && !contentControls.isEmpty()) {
                for (Object o : contentControls) {
                    final ContentControl contentControl = (ContentControl) o;
                    final String contentId = contentControl.getContentId();
                    // Each control gets one row titled with its content id. The tap re-reads
                    // getDisplayContent, so the dialog opens with the latest text rather than the
                    // value captured when the row was built.
                    final String displayContent = contentControl.getDisplayContent();
                    itemsBuilder.add(
                            new ValueItem(null, contentId, displayContent, true) {
                                @Override
                                public void onClick(View view) {
                                    ValueItem item = this;
                                    new InputDialog(contentId, null, contentControl.getDisplayContent(), false, (s, d) -> {
                                        // Confirming writes the text into the control and into
                                        // this row only, without rebuilding the list.
                                        contentControl.setContent(s);
                                        item.setValue(s);
                                    }).show(getSupportFragmentManager(), "InputDialog");
                                }
                            }
                    );
                }
            }
        } else {
            // 数据文件

            String filename = labelControl.getDataFileName();
            // message stays null while the file exists. exists also decides whether the Sheet row
            // is added.
            String message = null;
            boolean exists = true;

            // The file is checked at DATA_DIR joined with the stored file name. When it is
            // missing, the status row carries the no-data message.
            if (!FileUtils.isExistingFile(AppPaths.DATA_DIR + filename)) {
                // 数据文件不存在
                exists = false;
                message = ResourceUtils.getString(StringIds.msg_data_file_no_data);
            }

            itemsBuilder.add(
                new DataStatusItem(null, StringIds.DzLabelEditor_dataFile_prop_name, message, filename, true) {
                    @Override
                    public void onClick(View view) {
                        // Re-choosing a file repeats the selector's steps: set the file, turn on
                        // multirow, bind the chosen sheet and point all controls at column 0.
                        DataListActivity.launch(PrintCableActivity.this, 0, labelControl, false, new DzActivity.ActivityCallback() {
                            @Override
                            public void onOk(Activity activity, Object data) {
                                if (data instanceof SheetSelection) {
                                    // 选中的表格文件
                                    SheetSelection sheetSelection = (SheetSelection) data;
                                    String dataFile = sheetSelection.getFileName();
                                    // Unlike the selector above, this handler does not call
                                    // initLabelState before refreshing.
                                    labelControl.setDataFile(dataFile);

                                    // 多行打印
                                    labelControl.setMultirowPrint(true);

                                    DataInfo dataInfo = labelControl.getDataInfo();
                                    if (dataInfo == null) {
                                        return;
                                    }

                                    // 表格文件
                                    DzExcel excel = dataInfo.mExcel;
                                    if (excel == null) {
                                        return;
                                    }

                                    // 选中的表格
                                    DzExcel.DzSheet sheet = excel.getSheet(sheetSelection.getSheetKey());
                                    if (sheet != null) {
                                        labelControl.setDataInfo(new DataInfo(dataInfo, sheet));

                                        // 默认选中的数据列为第一列
                                        List<String> headers = sheet.headers;
                                        if (headers != null && !headers.isEmpty()) {
                                            if (contentControls != null) {
                                                for (Object o : contentControls) {
                                                    ContentControl control = (ContentControl) o;
                                                    control.setContentType(ContentControl.ContentType.Excel);
                                                    control.setDataColumn(0);
                                                    control.setDataColumnName(headers.get(0));
                                                }
                                            }
                                        }

                                        // 更新界面
                                        refreshItemList();
                                    }
                                }
                            }
                        });
                    }
                }
            );

            if (exists) {
                // The Sheet row reads the label's current DataInfo. Its workbook supplies the list
                // of sheets and its bound sheet supplies the shown name.
                DataInfo dataInfo = labelControl.getDataInfo();

                // 数据内容
                DzExcel excel = dataInfo.mExcel;

                // 选中Sheet名称
                String sheetName = dataInfo.mSheet.sheetName;

                // Sheet列表
                List<CharSequence> sheetNames = new ArrayList<CharSequence>();

                // 存放Sheet的Map
                List<DzExcel.DzSheet> allSheets = excel.listSheets;
                Map<CharSequence, DzExcel.DzSheet> sheetMap = new HashMap<CharSequence, DzExcel.DzSheet>();

                // 选中的Sheet
                int index;

                // Names keep workbook order for the picker. The map keeps the first sheet for a
                // repeated name, so later sheets with the same name cannot be reached by name.
                if (allSheets != null) {
                    for (DzExcel.DzSheet item : allSheets) {
                        String name = item.sheetName;
                        sheetNames.add(name);

                        if (!sheetMap.containsKey(name)) {
                            sheetMap.put(name, item);
                        }
                    }
                }
                // When no sheet name is bound, the row shows the not-set text at index 0.
                // Otherwise indexOf gives the picker position, or -1 when the name is not in the
                // list.
                if (StringUtils.isEmpty(sheetName)) {
                    sheetName = ResourceUtils.getString(StringIds.wd_tip_not_set);
                    index = 0;
                } else {
                    index = sheetNames.indexOf(sheetName);
                }

                itemsBuilder.add
                    (
                        new SheetMenuItem
                            (
                                PrintCableActivity.this,
                                null,
                                "Sheet",
                                sheetName,
                                true,
                                sheetNames,
                                sheetMap,
                                dataInfo,
                                index
                            )
                    );
            }

            itemsBuilder.endGroup();

            // Each control then gets its own group with a column row and a line-order row. All of
            // them use the header list of the bound sheet.
            if (contentControls != null && !contentControls.isEmpty() && labelControl.getDataInfo() != null) {
                DataInfo dataInfo = labelControl.getDataInfo();
                final List<String> headerList = dataInfo.mSheet.headers;

                for (Object o : contentControls) {
                    itemsBuilder.beginGroup();

                    final ContentControl contentControl = (ContentControl) o;

                    // 第一项为标签内容名称
                    String contentId = contentControl.getContentId();

                    // 第二项为数据项，可设置
                    int dataIndex = contentControl.getDataColumn();
                    // A control whose column index is at or past the header count gets no rows
                    // here. For example, column 3 with 3 headers is skipped.
                    if (dataIndex >= headerList.size()) {
                        continue;
                    }

                    String headName = headerList.get(dataIndex);

                    itemsBuilder.add
                        (
                            new ValueItem(null, contentId, headName, true) {
                                @Override
                                public void onClick(View view) {
                                    ValueItem item = this;

                                    // ColorPickerBuilder serves as a one-column option picker over
                                    // the header names. The callback's first argument is the
                                    // chosen position, and it is applied only when it falls inside
                                    // the header list. The picker opens on the control's current
                                    // column.
                                    OptionsPickerView colorPickerDialog =
                                            new ColorPickerBuilder(PrintCableActivity.this, (selectedColor, r, g, v) -> {
                                                if (selectedColor < headerList.size()) {
                                                    contentControl.setContentType(ContentControl.ContentType.Excel);
                                                    contentControl.setDataColumn(selectedColor);
                                                    contentControl.setDataColumnName(headerList.get(selectedColor));
                                                    item.setValue(headerList.get(selectedColor));
                                                }
                                            }).setHighlightColor(0xffff0000).setSelectedIndex(dataIndex)
                                                    .setParent((ViewGroup) ViewUtils.getActivityContentRoot(PrintCableActivity.this)).build();
                                    colorPickerDialog.setNPicker(headerList, null, null);
                                    colorPickerDialog.show();
                                }
                            }
                        );

                    // 第三项为镜像索引，可设置
                    int maxMirrorIndex = contentControls.size() - 1;
                    int index = contentControl.getMirrorIndex();

                    itemsBuilder.add
                        (
                            new StepperItem(StringIds.wd_label_setting_print_line_order, Math.round((1f * index * 1000)), Math.round((0f * 1000)), Math.round((1f * maxMirrorIndex * 1000))) {
                                @Override
                                protected Object getValueText() {
                                    // Integer division drops any remainder, so for example 2000
                                    // shows 3.
                                    return "" + (value / 1000 + 1);
                                }

                                @Override
                                protected void onValueChanged(View view, int oldValue, int newValue) {
                                    // clampStep turns any raw change into one step from oldValue,
                                    // capped at maxMirrorIndex*1000. For example, 1000 moving to
                                    // any larger value gives 2000. The control stores that value
                                    // divided by 1000.
                                    final int newMirrorIndex = clampStep(oldValue, newValue, maxMirrorIndex * 1000);
                                    setValue(newMirrorIndex);
                                    contentControl.setMirrorIndex(newMirrorIndex / 1000);

                                    // 更新界面
                                    labelControl.fireChanged();
                                    labelView.refreshView(false);
                                    refreshItemList();
                                }
                            }
                        );

                    itemsBuilder.endGroup();
                }
            }
        }

        itemsBuilder.endGroup();
    }

    /**
     * 这是字号项，它是一种 StepperItem，用来设置字号大小<BR>
     */
    class FontSizeItem extends StepperItem {
        /**
         * 当前字号
         */
        protected final EditorLength editorLength = new EditorLength();

        /**
         * The initial value is scaled from fontSizeIndex. Note that the range
         * is measured in index steps of 1000.
         */
        public FontSizeItem() {
            // This constructor needs fontSizes to have been filled by initLabelState. A negative
            // fontSizeIndex starts the stepper at 0. For example, 12 sizes give a range of 0 to
            // 11000.
            super(null, StringIds.DzLabelEditor_fontSize_prop_name, Math.max(fontSizeIndex, 0) * 1000, 0, Math.round((fontSizes.length - 1) * 1000), false);
        }

        @Override
        protected Object getValueText() {
            // A listed size shows its own text, with a pt suffix for every language except zh and
            // tc. An unlisted size shows editorLength.value with one decimal.
            if (fontSizeIndex >= 0) {
                String sizeStr = fontSizes[fontSizeIndex].toString();
                if (!StringUtils.equalsNullable(DzApplication.getLanguage().code, "zh") && !StringUtils.equalsNullable(DzApplication.getLanguage().code, "tc")) {
                    sizeStr = sizeStr + " pt";
                }

                return sizeStr;
            } else {
                return FloatConfigValue.doubleToString(editorLength.value, 1);
            }
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        protected void onValueChanged(View view, int oldValue, int newValue) {
            // index is the clamped one-step result. It is used only when the current size is in
            // the list.
            int index = clampStep(oldValue, newValue, (fontSizes.length - 1) * 1000) / 1000;

            // For an unlisted size, the step lands on a neighbouring listed size. For example, -3
            // becomes 2 when stepping up and 1 when stepping down. -1 stepping down gives -1,
            // which is then raised to 0.
            if (fontSizeIndex < 0) {
                if (oldValue < newValue) {
                    fontSizeIndex = -fontSizeIndex - 1;
                } else {
                    fontSizeIndex = -fontSizeIndex - 2;
                }
                if (fontSizeIndex < 0) {
                    fontSizeIndex = 0;
                }
            } else {
                fontSizeIndex = index;
            }

            // The chosen point size is pushed into this stepper through applyFontSize. It is then
            // converted to millimetres for every FontControl.
            fontSize = fontSizes[fontSizeIndex].size;
            applyFontSize(fontSize);

            float heightMm = FontSizes.ptToMm(fontSize);

            if (contentControls != null && !contentControls.isEmpty()) {
                for (Object o : contentControls) {
                    if (o instanceof FontControl) {
                        FontControl control = (FontControl) o;
                        control.setFontHeight(heightMm);
                    }
                }
            }
        }

        public void applyFontSize(float fontSize) {
            // The method does nothing when the size matches the held value at precision 2.
            // Otherwise it records the size and moves the stepper: a found index i gives i*1000,
            // -1 gives 1000, and for example -4 gives 3000.
            if (!FloatConfigValue.isEqual(editorLength.value, fontSize, 2)) {
                editorLength.value = fontSize;

                fontSizeIndex = FontSizes.findIndex(fontSize);
                if (fontSizeIndex >= 0) {
                    super.setValue(fontSizeIndex * 1000);
                } else if (fontSizeIndex == -1) {
                    super.setValue(1000);
                } else {
                    super.setValue((-fontSizeIndex - 1) * 1000);
                }

                refreshView();
            }
        }
    }

    /**
     * Reduces a stepper change to one step of 1000 from oldValue, kept within 0..maxValue.
     * Stepping up goes from 2000 to 3000. Stepping down from a positive value subtracts 1 and
     * floors, so 2000 gives 1999 then 1000, and 2500 gives 2000. Stepping down from 0 gives -1000,
     * which is then raised to 0. Equal values give 0.
     */
    protected int clampStep(int oldValue, int newValue, int maxValue) {
        int value = oldValue;

        if (oldValue < newValue) {
            value += 1000;
        } else if (oldValue > newValue) {
            if (oldValue > 0) {
                value -= 1;
            } else {
                value -= 1000;
            }
        } else {
            value = 0;
        }

        value = value / 1000 * 1000;
        if (value < 0) {
            value = 0;
        }

        if (value > maxValue) {
            value = maxValue;
        }

        return value;
    }

    /**
     * The content section is added first, then the font section.
     */
    @Override
    protected void addExtraItems(ItemsBuilder itemsBuilder) {
        addContentItems(itemsBuilder);
        addFontItems(itemsBuilder);
    }

    /**
     * Starting values come from the first FontControl in contentControls. With none, the defaults
     * are an empty font name, not bold, top-left alignment and auto-return option 0. Each row's
     * handler then writes its change into every matching control.
     */
    private void addFontItems(ItemsBuilder itemsBuilder) {
        String fontName = "";
        boolean bold = false;
        BaseControl.VerticalAlignment verAlignment = BaseControl.VerticalAlignment.Top;
        BaseControl.HorizontalAlignment horAlignment = BaseControl.HorizontalAlignment.Left;

        int autoReturnCheckedIndex = 0;

        if (contentControls != null && !contentControls.isEmpty()) {
            FontControl fontControl = null;
            for (int i = 0; i < contentControls.size(); i++) {
                ContentControl control = (ContentControl) contentControls.get(i);
                if (control instanceof FontControl) {
                    fontControl = (FontControl) control;
                    break;
                }
            }
            if (fontControl != null) {
                autoReturnCheckedIndex = fontControl.getAutoReturnMode().ordinal();
                fontName = fontControl.getFontName();
                // fontSize starts as the control's height in points. It is replaced by the listed
                // value when findIndex finds it, which reads fontSizes from initLabelState.
                fontSize = fontControl.getFontHeightPoints();
                // A negative result from findIndex means the height is not in the list, so the
                // control's own height is kept.
                fontSizeIndex = FontSizes.findIndex(fontSize);
                if (fontSizeIndex >= 0) {
                    fontSize = fontSizes[fontSizeIndex].size;
                }
                bold = fontControl.isBold();
                horAlignment = fontControl.getHorAlignment();
                verAlignment = fontControl.getVerAlignment();
            }
        }

        itemsBuilder.beginGroup();

        // 自动换行
        itemsBuilder.add
            (
                new SeparateValueItem(StringIds.DzLabelEditor_autoReturn_prop_name, autoReturnCheckedIndex, StringIds.DzLabelEditor_autoReturnMode_values) {
                    @Override
                    protected void onValueChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                        // Picking the option that is already selected is ignored.
                        if (oldIndex == newIndex) {
                            return;
                        }
                        // newIndex is used as the enum ordinal, so the option list has to follow
                        // the order of AutoReturnMode.
                        FontControl.AutoReturnMode autoReturnMode = FontControl.AutoReturnMode.values()[newIndex];
                        if (contentControls != null && !contentControls.isEmpty()) {
                            for (Object o : contentControls) {
                                if (o instanceof FontControl) {
                                    FontControl control = (FontControl) o;
                                    control.setAutoReturnMode(autoReturnMode);
                                }
                            }
                        }
                        setSelectedIndex(newIndex);
                    }
                }
            );

        // 字体
        fontName = resolveFontName(fontName);
        itemsBuilder.add
            (
                new FontMenuItem(PrintCableActivity.this, null, StringIds.DzLabelEditor_fontName_prop_name, fontName, true, fontName)
            );


        // 字号
        itemsBuilder.add(new FontSizeItem());

        // 加粗
        itemsBuilder.add
            (
                new SwitchItem(StringIds.DzLabelEditor_label_font_style_bold, bold) {
                    @Override
                    protected void onCheckedChanged(View view, boolean checked, IOSStyleView.OnChangeType type) {
                        // Bold goes to every FontControl, and then the switch is set to match.
                        if (contentControls != null && !contentControls.isEmpty()) {
                            for (Object o : contentControls) {
                                if (o instanceof FontControl) {
                                    FontControl control = (FontControl) o;
                                    control.setBold(checked);
                                }
                            }
                        }

                        // 更新选中状态
                        setChecked(checked);
                    }
                }
            );

        // 水平对齐
        List<Object> horImages = new ArrayList<Object>();
        horImages.add(DrawableIds.property_font_hor_left);
        horImages.add(DrawableIds.property_font_hor_center);
        horImages.add(DrawableIds.property_font_hor_right);

        List<Object> horSelectedIndexes = new ArrayList<Object>();
        // The selection holds the current alignment's ordinal. The handler maps the checked
        // position back through HorizontalAlignment.values(), so the image order has to follow the
        // enum order.
        horSelectedIndexes.add(horAlignment.ordinal());

        itemsBuilder.add
            (
                new SeparateImageItem(StringIds.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, horImages, horSelectedIndexes) {
                    @Override
                    public void onSelectionChanged(List checkedIndexesList) {
                        if (checkedIndexesList != null && !checkedIndexesList.isEmpty()) {
                            // Only the first checked position is used. A null or empty selection
                            // changes nothing.
                            int checkedIndex = (Integer) checkedIndexesList.get(0);
                            if (contentControls != null && !contentControls.isEmpty()) {
                                for (Object o : contentControls) {
                                    ContentControl control = (ContentControl) o;
                                    control.setHorAlignment(BaseControl.HorizontalAlignment.values()[checkedIndex]);
                                }
                            }
                            setSelectedIndexes(checkedIndexesList);
                        }
                    }
                }
            );

        // 垂直对齐
        List<Object> verImages = new ArrayList<Object>();
        verImages.add(DrawableIds.property_font_ver_top);
        verImages.add(DrawableIds.property_font_ver_center);
        verImages.add(DrawableIds.property_font_ver_bottom);

        List<Object> verSelectedIndexes = new ArrayList<Object>();
        // As with horizontal alignment, the position maps through VerticalAlignment.values(), so
        // the order top, center, bottom has to match the enum.
        verSelectedIndexes.add(verAlignment.ordinal());

        itemsBuilder.add
            (
                new SeparateImageItem(StringIds.DzLabelEditor_verAlignment_prop_name, verImages, verSelectedIndexes) {
                    @Override
                    public void onSelectionChanged(List checkedIndexesList) {
                        if (checkedIndexesList != null && !checkedIndexesList.isEmpty()) {
                            int checkedIndex = (Integer) checkedIndexesList.get(0);
                            if (contentControls != null && !contentControls.isEmpty()) {
                                for (Object o : contentControls) {
                                    ContentControl control = (ContentControl) o;
                                    control.setVerAlignment(BaseControl.VerticalAlignment.values()[checkedIndex]);
                                }
                            }
                            setSelectedIndexes(checkedIndexesList);
                        }
                    }
                }
            );

        itemsBuilder.endGroup();
    }

    /**
     * Maps a stored font name to its localized name using FontManager's list, taking the first
     * entry whose fontName matches. An empty name, a null list or no match returns the input
     * unchanged.
     */
    private String resolveFontName(String value) {
        String fontName = value;

        if (!StringUtils.isEmpty(fontName)) {
            ApiResult.VersionItems fontList = FontManager.getFontInfos();
            if (fontList != null) {
                for (Object o : fontList.items) {
                    Font.FontInfo info = (Font.FontInfo) o;
                    if (StringUtils.equalsNullable(info.fontName, fontName)) {
                        fontName = info.fontNameL;
                        break;
                    }
                }
            }
        }
        return fontName;
    }

    @Override
    protected boolean isDifferentCopiesEnabled() {
        return false;
    }

    @Override
    protected LabelControl.LabelType getLabelType() {
        return LabelControl.LabelType.Line;
    }

    @Override
    protected void initLabelState() {
        super.initLabelState();
        // Only ContentControl children are collected. When the label has no children,
        // contentControls keeps its previous list, or stays null if it was never filled.
        List fixedControls = labelControl.getChildren2().getItems();
        if (fixedControls != null && !fixedControls.isEmpty()) {
            contentControls = new ArrayList<Object>();
            for (Object o : fixedControls) {
                if (o instanceof ContentControl) {
                    contentControls.add((ContentControl) o);
                }
            }
        }

        // fontSizes is rebuilt on every call. FontSizeItem and addFontItems index into it, so this
        // method has to run before the menu is built.
        fontSizes = FontSizes.createFontSizes();
    }
}
