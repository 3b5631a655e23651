/*
 * Shows the editable properties of the label held by a LabelView as a grouped settings list. start
 * stores the LabelView and callback in static fields before launching. onCreate then reads the
 * label control, binds the list and calls rebuildSettings. rebuildSettings creates every row from
 * the label's current state, so after a change, such as a file import in onActivityResult, the
 * whole list is rebuilt and scrolled to scrollPosition.
 */
package com.syrovia.weida.main;

import app.base.label.config.AppConfig;
import app.base.label.property.PropertyHelper;
import app.base.label.property.item.ContrastItem;
import app.base.label.property.item.DensityItem;
import app.base.label.property.item.MirrorItem;
import app.base.label.property.item.OffsetItem;
import app.base.label.property.item.ReverseItem;
import app.base.label.property.item.RotationItem;
import app.base.label.property.item.ShadowItem;
import app.base.label.property.item.SpeedItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.data.file.FileInfo;
import com.syrovia.editor.event.EditorListener;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelEditorConfig;
import app.storage.AppPaths;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelDataSource;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性设置
 */
public class LabelSettingActivity extends BaseActivity {
    private TextView titleText;
    private DzListView settingList;
    protected final EditorListener labelListener = new LabelSettingListener(this);
    List<String> labelTypes;
    /**
     * colorValues and colorDrawables are parallel lists of four entries: index i in one matches
     * index i in the other, and indexOfColor returns indexes that fit both.
     */
    List<Integer> colorValues;
    /**
     * Number of paint colors the label declares, or 1 when it declares none.
     */
    private int paintColorCount;
    PropertyHelper attrHelper;
    /**
     * Passed to setSelection at the end of every rebuild; rebuildSettings itself never changes it.
     */
    int scrollPosition;
    LabelControl labelControl;
    private List<Integer> colorDrawables;

    /**
     * Static so that start can pass the label view into the instance DzActivity.launch creates;
     * loadLabelData reads it, so start must run before this activity is created.
     */
    private static LabelView labelView;
    private static DzActivity.ResultCallback callback;

    public static void start(Context context, LabelView labelView, DzActivity.ResultCallback callback) {
        LabelSettingActivity.labelView = labelView;
        LabelSettingActivity.callback = callback;
        DzActivity.launch(LabelSettingActivity.class, context, callback);
    }

    private void initViews() {
        titleText = findViewById(R.id.title_mainname);
        settingList = findViewById(R.id.label_setting_list);

        settingList.setOnScrollListener(new ScrollListener(this));
    }

    /**
     * Must run before rebuildSettings, which reads labelControl and both color lists.
     */
    private void loadLabelData() {
        labelControl = labelView.getLabelControl();
        colorValues = new ArrayList<>();
        colorValues.add(ResourceUtils.getColor(R.color.efitor_param_color_black));
        colorValues.add(ResourceUtils.getColor(R.color.efitor_param_color_white));
        colorValues.add(ResourceUtils.getColor(R.color.efitor_param_color_red));
        colorValues.add(ResourceUtils.getColor(R.color.efitor_param_color_green));
        colorDrawables = new ArrayList<>();
        colorDrawables.add(R.drawable.color_000000);
        colorDrawables.add(R.drawable.color_ffffff);
        colorDrawables.add(R.drawable.color_ed1c24);
        colorDrawables.add(R.drawable.color_22b14c);
        labelTypes = ResourceUtils.getStringList(R.array.LabelType, 0);

        // A null color array counts as one color rather than zero.
        int[] paintColors = labelControl.getPaintColors();
        if (paintColors != null) {
            paintColorCount = paintColors.length;
        } else {
            paintColorCount = 1;
        }
    }

    private void applyTitle() {
        titleText.setText(R.string.tip_label_settings);
    }

    /**
     * 查找颜色对应的索引值
     */
    private List<Integer> indexOfColor(int color) {
        // Returns at most one index, the first match, wrapped in a list; a color outside the four
        // entries gives an empty list. For example, the red value gives [2].
        List<Integer> result = new ArrayList<>();
        if (colorValues.contains(color)) {
            for (int i = 0; i < colorValues.size(); i++) {
                int value = colorValues.get(i);
                if (value == color) {
                    result.add(i);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 加载列表配置
     */
    final void rebuildSettings() {

        // The list is rebuilt from scratch each time; the adapter built at the end replaces the
        // previous one.
        ItemsBuilder builder = new ItemsBuilder();

        // A new PropertyHelper is made on every rebuild; all property items below share this one
        // helper, and its display mode is set after they are added.
        attrHelper = new PropertyHelper(labelControl);

        builder.beginGroup();
        builder.add(new LabelNameItem(this, null, R.string.dzp_label_name, labelControl.getLabelName(), true));
        builder.endGroup();

        builder.beginGroup();
        builder.add(new LabelWidthItem(this, null, R.string.dzp_label_width, labelControl.getWidth(), true));
        builder.add(new LabelHeightItem(this, null, R.string.dzp_label_height, labelControl.getHeight(), true));
        builder.endGroup();

        builder.beginGroup();
        String dataSourceText;
        String dataSourceWarning = null;
        boolean hasDataFile = false;
        // Data source rows: the file row always, then a sheet chooser only if the data file exists
        // under AppPaths.DATA_DIR, then a cancel row whenever a source is set, even if its file is
        // missing.
        boolean hasDataSource = labelControl.hasDataSource(false);
        if (hasDataSource) {
            dataSourceText = labelControl.getDataFileName();
            String filePath = AppPaths.DATA_DIR + dataSourceText;
            if (!FileUtils.fileExists(filePath)) {
                dataSourceWarning = ResourceUtils.getString(R.string.msg_data_file_no);
                hasDataFile = false;
            } else {
                hasDataFile = true;
            }
        } else {
            dataSourceText = ResourceUtils.getString(R.string.tip_not_set);
        }
        DataFileItem dataFileItem = new DataFileItem(this, null, R.string.DzLabelEditor_dataFile_prop_name, dataSourceWarning, dataSourceText, true);
        builder.add(dataFileItem);

        if (hasDataSource) {
            if (hasDataFile) {
                ExcelDataSource dataSourceInfo = labelControl.getDataSource();
                DzExcel dataExcel = dataSourceInfo.excel;
                String selectedSheetName = dataSourceInfo.sheet.name;
                List<String> sheetNames = new ArrayList<>();
                List<DzExcel.DzSheet> sheets = dataExcel.listSheets;
                // sheetNames keeps every sheet in order, duplicates included, while sheetMapper
                // keeps only the first sheet for each name.
                Map<String, DzExcel.DzSheet> sheetMapper = new HashMap<>();
                if (sheets != null) {
                    for (DzExcel.DzSheet sheet : sheets) {
                        String sheetName = sheet.name;
                        sheetNames.add(sheetName);
                        if (!sheetMapper.containsKey(sheetName)) {
                            sheetMapper.put(sheetName, sheet);
                        }
                    }
                }
                int selectedIndex;
                // A source with no sheet name shows the not-set text with index 0; a name not
                // found in sheetNames gives indexOf's -1.
                if (StringUtils.isEmpty(selectedSheetName)) {
                    selectedSheetName = ResourceUtils.getString(R.string.tip_not_set);
                    selectedIndex = 0;
                } else {
                    selectedIndex = sheetNames.indexOf(selectedSheetName);
                }
                builder.add(new SheetItem(this, null, "Sheet", selectedSheetName, true, sheetNames, sheetMapper, dataSourceInfo, selectedIndex));
            }

            builder.add(new CancelDataSourceItem(this, R.string.tip_cancel_data_source, R.color.MY_RED_COLOR, true));
        }
        builder.endGroup();

        builder.beginGroup();
        boolean hasBackground;
        int backgroundResId;
        if (StringUtils.isEmpty(labelControl.getBackgroundImage())) {
            backgroundResId = R.string.tip_not_set;
            hasBackground = false;
        } else {
            backgroundResId = R.string.tip_has_been_set;
            hasBackground = true;
        }
        builder.add(new BackgroundItem(this, null, R.string.DzLabelEditor_propHeaderHint_background, backgroundResId, true));
        if (hasBackground) {
            builder.add(new CancelBackgroundItem(this, R.string.tip_cancel_background, R.color.MY_RED_COLOR, true));
        }
        builder.endGroup();

        builder.beginGroup();
        // The selected row is the orientation's enum ordinal, so the entries split from this
        // string must be in the same order as that enum.
        List<String> printDirections = Arrays.asList(StringUtils.splitByDelimiters(ResourceUtils.getString(R.string.dzp_print_directions)));
        int pageDirectionIndex = labelControl.getOrientation().ordinal();
        builder.add(new PrintOrientationItem(this, R.string.dzp_print_orientation, pageDirectionIndex, printDirections, null, true));
        List<String> gapTypes = ResourceUtils.getStringList(R.array.GapType, 1);
        // The gap row's selection comes from the gap type's value(), not from its ordinal.
        int selectedGap = labelControl.getGapType().value();
        builder.add(new GapTypeItem(this, R.string.dzp_label_gaptype, selectedGap, gapTypes, null, true));
        builder.add(new OffsetItem(attrHelper, true).createItem());
        builder.endGroup();

        builder.beginGroup();
        builder.add(new DensityItem(attrHelper, true).createItem());
        builder.add(new SpeedItem(attrHelper, true).createItem());
        builder.endGroup();

        // Without the advanced flag only a link row is added; the contrast, shadow, flip,
        // anti-print, flag, color and label type rows appear only in advanced mode.
        if (!AppConfig.advanced) {
            builder.beginGroup();
            builder.add(new MoreAttributesItem(this, R.string.str_more_attributes, R.color.iOS_darkGary_color, true));
            builder.endGroup();
        } else {

            builder.beginGroup();
            builder.add(new ContrastItem(attrHelper, true).createItem());
            builder.add(new ShadowItem(attrHelper, true).createItem());
            boolean flipHorizontal = labelControl.isFlipHorizontal();
            builder.add(new FlipHorizontalItem(this, R.string.printer_flip_horizontal, flipHorizontal));
            builder.add(new AntiPrintItem(this, null, R.string.DzLabelEditor_antiPrint_prop_name, labelControl.isAntiPrint(), true, true));
            builder.endGroupWithFooter(ResourceUtils.getString(R.string.DzLabelEditor_antiPrint_footerHint));
            builder.beginGroup();
            boolean labelFlag = labelControl.isFlagLabel();
            builder.add(new LabelFlagItem(this, null, R.string.str_label_flag_label, labelFlag, true, true));
            // Mirror, reverse and rotation rows are added only for a flag label; the rotation row
            // is told whether any mirror mode is set.
            if (labelFlag) {
                int labelOrientation = labelControl.getFlagDirection().ordinal();
                builder.add(new MirrorItem(attrHelper, labelOrientation, null, true).createItem());
                builder.add(new ReverseItem(attrHelper).createItem());
                builder.add(new RotationItem(attrHelper, labelControl.getMirrorMode() != LabelControl.MirrorMode.None, true).createItem());
            }
            builder.endGroup();

            builder.beginGroup();
            int defaultColorResId;
            int[] paintColors = labelControl.getPaintColors();
            // The shown color is the label's first paint color, or colorValues[0] when it has
            // none; a color not among the four leaves the color row with no selection.
            if (paintColors != null && paintColors.length > 0) {
                defaultColorResId = paintColors[0];
            } else {
                defaultColorResId = colorValues.get(0);
            }
            List<Integer> selectedPaintColors = indexOfColor(defaultColorResId);
            builder.add(new PaintColorItem(this, R.string.editor_paint_color, selectedPaintColors, colorDrawables, colorDrawables, true));
            builder.endGroup();

            if (LabelEditorConfig.cheatMode) {
                builder.beginGroup();
                // labelTypes is indexed by the label type's ordinal, so the LabelType array must
                // list the types in enum order.
                int selectedType = labelControl.getLabelType().ordinal();
                builder.add(new LabelTypeItem(this, null, "标签类型（1级作弊）", labelTypes.get(selectedType), true, selectedType));
                builder.endGroup();
            }
        }

        attrHelper.setDisplayMode(2);

        settingList.setAdapter(builder.build());
        settingList.setSelection(scrollPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with an OK result is handled. The picked URI is imported into the
        // label under the label's file name combined with the imported file name, and the list is
        // rebuilt. A null FileInfo leaves everything unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            FileInfo fileInfo = labelControl.importFile(uri);
            if (fileInfo != null) {
                String fileName = FileUtils.combinePath(labelControl.getFileName(), fileInfo.fileName);
                labelControl.setImportedFileName(fileName);
                rebuildSettings();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A null result is set before the default back handling closes the activity.
        setActivityResult(null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLabelData comes first because rebuildSettings reads labelControl and the color
        // lists; the views are bound before the title and list are filled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_setting);
        loadLabelData();
        initViews();
        applyTitle();
        rebuildSettings();
    }

}
