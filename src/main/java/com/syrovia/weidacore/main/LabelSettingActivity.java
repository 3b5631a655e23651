/*
 * Label settings screen: it takes the LabelView handed to open, copies mirror state out of its
 * control, and builds a grouped list of setting rows. The rows cover name, size, data file,
 * background, border, mirror, tail, print direction, gap, darkness, speed, offsets, flip,
 * anti-color and colors. Rows write changes into the shared LabelControl, and rows whose change
 * alters other rows call buildSettings, which rebuilds the whole adapter and restores the scroll
 * position. Row classes in the same package reach back through package-visible fields such as
 * labelControl, tailLength and the mirror spacings.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidacore.base.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.syrovia.excelview.SheetSelection;

import app.ui.item.TextButtonItem;
import app.ui.item.DataStatusItem;

import com.syrovia.editor.label.data.ImportResult;

import app.storage.AppPaths;

import editor.base.PropertyContext;

import app.resources2.ArrayRes;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.resources2.ColorResources;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
/**
 * 标签设置
 */
public class LabelSettingActivity extends MyActivity {
    /**
     * Set by open before the activity is launched and read in loadFromControl; it is static so the
     * newly launched instance can reach it.
     */
    private static LabelView labelView;
    /**
     * Shared with the row classes, which read and write label settings through it.
     */
    LabelControl labelControl;
    /**
     * Label type names indexed by LabelType ordinal, used by the debug label type row.
     */
    List labelTypeNames;
    private final int minWidth = 5;
    private final int maxWidth = 1000;
    private final int minHeight = 5;
    private final int maxHeight = 1000;

    private TextView titleView;
    private DzListView settingList;
    /**
     * Maps a shown gap type position to a GapType ordinal; gapTypeNames fills it and the gap type
     * row reads it.
     */
    private final Map gapTypeIndexMap = new HashMap<>();
    /**
     * Mirror values cached from the control; mirrorMode 0, 1 and 2 follow the order of the modes
     * array built in buildSettings.
     */
    private int mirrorNumberPerRow;
    /**
     * Column gap in mm, package-visible so MirrorSpacingItem can update it before a rebuild.
     */
    float mirrorSpacing;
    private int mirrorMode;
    private int rowNumber;
    /**
     * Row gap in mm, updated the same way by MirrorSpacing2Item.
     */
    float mirrorSpacing2;
    /**
     * Registered in onCreate and launched by the background image row.
     */
    private ActivityResultLauncher imageLauncher;
    /**
     * Tail length in mm, refreshed on each build and edited by TailLengthItem.
     */
    float tailLength;

    @Override
    public void onBackPressed() {
        // confirm runs before the default back handling.
        confirm(null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_label_setting);
        // Order matters: loadFromControl sets labelControl, bindViews finds settingList, and only
        // after both can buildSettings read the control and fill the list.
        loadFromControl();
        bindViews();
        showTitle();
        buildSettings();

        // Registered during onCreate because activity result launchers must be registered before
        // the activity is started.
        imageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    // 选择图片路径
                    ImportResult importResult = labelControl.loadImage(uri);
                    // loadImage returning null leaves the label and the list unchanged.
                    if (importResult != null) {
                        // The imported image's suffix is joined to the label file name before
                        // loading it back into the control.
                        String fileName = FileUtils.joinFileName(labelControl.getFileName(), importResult.suffix);
                        labelControl.loadFromPath(fileName);
                        buildSettings();
                    }
                }
            }
        });
    }

    private void bindViews() {
        titleView = findViewById(ViewIds.title_mainname);
        settingList = findViewById(ViewIds.label_setting_list);
    }

    private int currentGapTypeIndex() {
        // Reverse lookup from the control's GapType ordinal to its shown position; for example, if
        // ordinals 2 and 0 are shown in that order, ordinal 0 gives position 1. A type that is not
        // shown falls back to position 0.
        int gapType = labelControl.getGapType().ordinal();
        if (gapTypeIndexMap.containsValue(gapType)) {
            for (Map.Entry entry : ((Set<Map.Entry>)gapTypeIndexMap.entrySet())) {
                int gapTypeIndex = (int)entry.getKey();
                int gapTypeValue = (int)entry.getValue();
                if (gapTypeValue == gapType) {
                    return gapTypeIndex;
                }
            }
        }
        return 0;
    }

    /**
     * Builds the shown gap type names and fills gapTypeIndexMap from shown position to enum
     * ordinal. With no custom list, the full array is returned and each position maps to itself.
     */
    private List gapTypeNames() {
        List names = ResourceUtils.getStringList(ArrayRes.GapType, 1);
        String custom = ResourceUtils.getString(StringIds.DzCommon_shown_label_gap_type);
        String[] typeNames = StringUtils.splitByDelimiters(custom);
        List result = new ArrayList<>();
        if (typeNames == null || typeNames.length <= 0) {
            for (int i = 0; i < names.size(); i++) {
                gapTypeIndexMap.put(i, i);
            }
            return names;
        }
        for (String type : typeNames) {
            if (StringUtils.isEmpty(type)) continue;
            // Empty entries are skipped; an entry that is not a GapType constant name makes
            // valueOf throw, and each kept name is taken from the full array by ordinal.
            LabelControl.GapType gapType = LabelControl.GapType.valueOf(type);
            int index = gapType.ordinal();
            result.add(names.get(index));
            gapTypeIndexMap.put(result.size() - 1, index);
        }
        return result;
    }

    // 按步长从旧值增减，再限制在 [min, max] 内
    final int clampSteps(int oldVal,int newValue, int min, int max, int steps) {
        // Only the direction of the change matters, not its size. Going up adds one step, so 1500
        // with step 500 gives 2000. Going down from a positive value subtracts 1 and then
        // truncates, so 1500 gives 1000. From 0 or below it subtracts a full step, so 0 gives
        // -500. Equal values leave val at 0 before the bounds are applied.
        int val = 0;
        if (oldVal < newValue) {
            val = oldVal + steps;
        } else if (oldVal > newValue) {
            val = oldVal > 0 ? oldVal - 1 : oldVal - steps;
        }
        // Division truncates toward zero, so negative results move up to a multiple of the step:
        // -2500 with step 1000 becomes -2000.
        val = val / steps * steps;
        if (val < min) {
            val = min;
        }
        if (val > max) {
            val = max;
        }
        return val;
    }

    private void loadFromControl() {
        // Needs open to have set labelView first.
        labelControl = labelView.getLabelControl();
        labelTypeNames = ResourceUtils.getStringList(ArrayRes.LabelType, 0);
        // mode
        mirrorMode = labelControl.getMirrorMode().ordinal();
        mirrorNumberPerRow =labelControl.getMirrorCols();
        // Counts below 1 read from the control are replaced with 2 columns and 1 row, the same
        // values that modes other than 2 reset to.
        if (mirrorNumberPerRow < 1) {
            mirrorNumberPerRow = 2;
        }
        mirrorSpacing = labelControl.getMirrorColGap();
        rowNumber = labelControl.getMirrorRows();
        if (rowNumber < 1) {
            rowNumber = 1;
        }
        mirrorSpacing2 = labelControl.getMirrorRowGap();
    }

    private void showTitle() {
        titleView.setText(StringIds.wd_tip_label_settings);
    }

    final void buildSettings() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        PropertyContext pcDataFile = new PropertyContext(labelControl);
        // 标签名称
        builder.beginGroup();
        builder.add(new LabelNameItem(this, null, StringIds.DzLabelEditor_label_name, labelControl.getLabelName(), true));
        builder.endGroup();
        // 标签宽度 标签高度
        builder.beginGroup();
        builder.add(new LabelWidthItem(this, null, StringIds.DzLabelEditor_label_width, labelControl.getWidth(), true));
        builder.add(new LabelHeightItem(this, null, StringIds.DzLabelEditor_label_height, labelControl.getHeight(), true));
        builder.endGroup();
        // 数据文件
        {
            builder.beginGroup();
            LabelControl control = labelControl;
            boolean hasDataFile = control.hasDataSource(false);
            String noDataFileTip = null;
            boolean useDataFile = false;
            String sheetTip;
            // A data source whose file is absent from the data directory gets a no-data tip and no
            // sheet picker, though the clear button is still added.
            if (hasDataFile) {
                sheetTip = labelControl.getDataFileName();
                if (FileUtils.isExistingFile(AppPaths.DATA_DIR + sheetTip)) {
                    useDataFile = true;
                } else {
                    noDataFileTip = ResourceUtils.getString(StringIds.msg_data_file_no_data);
                }
            } else {
                sheetTip = ResourceUtils.getString(StringIds.wd_tip_not_set);
            }
            builder.add(new DataStatusItem(null, StringIds.DzLabelEditor_dataFile_prop_name, noDataFileTip, sheetTip, true) {
                @Override
                public void onClick(View view) {
                    DataListActivity.launch(LabelSettingActivity.this, 0, labelControl, false, new DzActivity.ActivityCallback() {
                        @Override
                        public void onOk(Activity activity, Object data) {
                            // The data file is set first, then the chosen sheet replaces the sheet
                            // in a new DataInfo; the list is rebuilt only when both the info and
                            // the sheet are found.
                            if (data instanceof SheetSelection) {
                                SheetSelection ss = (SheetSelection) data;
                                String dataFileName = ss.getFileName();
                                labelControl.setDataFile(dataFileName);

                                DataInfo oldInfo = labelControl.getDataInfo();
                                if (oldInfo == null)
                                    return;
                                DzExcel.DzSheet sheet = oldInfo.mExcel.getSheet(ss.getSheetKey());
                                if (sheet == null) return;
                                labelControl.setDataInfo(new DataInfo(oldInfo, sheet));
                                buildSettings();
                            }
                        }
                    });
                }
            });
            if (hasDataFile) {
                if (useDataFile) {
                    DataInfo dataInfo = control.getDataInfo();
                    DzExcel dataFile = dataInfo.mExcel;
                    String sheetName = dataInfo.mSheet.sheetName;
                    // sheetNames keeps every sheet in order for the picker, while sheetMap keeps
                    // only the first sheet for each name.
                    List sheetNames = new ArrayList<>();
                    List<DzExcel.DzSheet> sheets = dataFile.listSheets;
                    Map sheetMap = new HashMap<>();
                    if (sheets != null) {
                        for (DzExcel.DzSheet sheet : sheets) {
                            String name = sheet.sheetName;
                            sheetNames.add(name);
                            if (!sheetMap.containsKey(name)) {
                                sheetMap.put(name, sheet);
                            }
                        }
                    }
                    int selectedIndex = 0;
                    if (StringUtils.isEmpty(sheetName)) {
                        // 未设置
                        sheetName = ResourceUtils.getString(StringIds.wd_tip_not_set);
                    } else {
                        // indexOf gives -1 when the current sheet name is not among the listed
                        // sheets.
                        selectedIndex = sheetNames.indexOf(sheetName);
                    }
                    builder.add(new SheetItem(this, null, "Sheet",
                            sheetName, true, sheetNames, sheetMap, dataInfo, selectedIndex));
                }
                builder.add(new TextButtonItem(StringIds.wd_dataFile_clear, ColorResources.DZ_RED_COLOR) {
                    @Override
                    public void onClick(View view) {
                        // Clearing sets the data file to null and rebuilds, which drops the sheet
                        // row and this button.
                        labelControl.setDataFile(null);
                        // 刷新
                        buildSettings();
                    }
                });
            }
            builder.endGroup();
        }
        // 背景图片
        builder.beginGroup();
        boolean hasBackground;
        int bgTips; // 未设置 / 已设置 的提示文字
        // Background and border rows show a set or not-set hint and add a red clear button only
        // when an image name exists.
        if (StringUtils.isEmpty(labelControl.getBackgroundImageName())) {
            bgTips = StringIds.wd_tip_not_set;
            hasBackground = false;
        } else {
            bgTips = StringIds.wd_tip_has_been_set;
            hasBackground = true;
        }
        ValueItem bgItem = new ValueItem(null,
                StringIds.DzLabelEditor_propHeaderHint_background, bgTips, true) {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the system image picker; the result is handled by the launcher
                    // registered in onCreate.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    imageLauncher.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        builder.add(bgItem);
        if (hasBackground) {
            builder.add(new TextButtonItem(StringIds.wd_background_clear, ColorResources.DZ_RED_COLOR) {
                @Override
                public void onClick(View view) {
                    labelControl.setBackgroundFile(null);
                    buildSettings();
                }
            });
        }
        builder.endGroupWithFooter(ResourceUtils.getString(StringIds.wd_perview_background_tip_content_1));

        // 外框图
        builder.beginGroup();
        boolean hasBorder;
        int borderTips; // 未设置 / 已设置 的提示文字
        if (StringUtils.isEmpty(labelControl.getBorderImageName())) {
            borderTips = StringIds.wd_tip_not_set;
            hasBorder = false;
        } else {
            borderTips = StringIds.wd_tip_has_been_set;
            hasBorder = true;
        }
        ValueItem borderItem = new ValueItem(null,
                StringIds.DzLabelEditor_propHeaderHint_border, borderTips, true) {
            @Override
            public void onClick(View view) {
                BorderListActivity.start(LabelSettingActivity.this, true, new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        super.onOk(activity, data);
                        // The border list returns the chosen border name as a String; other
                        // results are ignored.
                        if (data instanceof String) {
                            String borderName = (String) data;
                            labelControl.setBorderImage(borderName);
                            buildSettings();
                        }
                    }
                });
            }
        };
        builder.add(borderItem);
        if (hasBorder) {
            builder.add(new TextButtonItem(StringIds.wd_propHeaderHint_border_cancel, ColorResources.DZ_RED_COLOR) {
                @Override
                public void onClick(View view) {
                    labelControl.setBorderImage(null);
                    buildSettings();
                }
            });
        }
        builder.endGroup();
        // mode
        builder.beginGroup();
        String close = ResourceUtils.getString(StringIds.str_close); // 关闭
        String reverse = ResourceUtils.getString(StringIds.DzLabelEditor_mirror_mode_values_reverse); // 反向镜像
        String syntropy = ResourceUtils.getString(StringIds.DzLabelEditor_mirror_mode_values_syntropy); // 正向镜像
        // Order must match MirrorMode ordinals, because the picked position indexes
        // MirrorMode.values().
        final String[] modes = {close, reverse, syntropy};
        builder.add(new SeparateValueItem(
                StringIds.DzLabelEditor_mirrorMode_prop_name, mirrorMode, modes) {
            @Override
            protected void onItemChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                super.onItemChanged(view, oldValue, newValue, type);
                // Tapping the already selected mode does nothing.
                if (mirrorMode == newValue) {
                    return;
                }
                mirrorMode = newValue;
                labelControl.setMirrorMode(LabelControl.MirrorMode.values()[mirrorMode]);
                // Mode 2 turns the flag label off and pushes the cached column and row counts to
                // the control; any other mode resets to 2 columns and 1 row.
                if (mirrorMode == 2) {
                    labelControl.setFlagLabel(false);
                    if (labelControl.getMirrorCols() != mirrorNumberPerRow) {
                        labelControl.setMirrorColCount(mirrorNumberPerRow);
                    }
                    if (labelControl.getMirrorRows() != rowNumber) {
                        labelControl.setMirrorRowCount(rowNumber);
                    }
                } else {
                    mirrorNumberPerRow = 2;
                    labelControl.setMirrorColCount(mirrorNumberPerRow);
                    rowNumber = 1;
                    labelControl.setMirrorRowCount(rowNumber);
                }
                // A new layout can lower the page count, so the current page is pulled back to the
                // last page.
                int pageNo = labelControl.getCurrentPageNo();
                int maxCount = labelControl.getPageCount();
                if (pageNo > maxCount) {
                    labelControl.setCurrentPageNo(maxCount);
                }
                // 刷新
                buildSettings();
            }
        });

        // Count and gap rows appear only in mode 2, and each gap row appears only when there is
        // more than one column or row.
        if (mirrorMode == 2) {
            // 每行个数
            builder.add(new StepperItem(StringIds.wd_label_setting_mirror_number_each_row,
                    mirrorNumberPerRow, 1, 20) {
                @Override
                protected void onValueChanged(View view, int oldValue, int newValue) {
                    super.onValueChanged(view, oldValue, newValue);
                    // The stepper range is 1 to 20, but the value is clamped again before it
                    // reaches the control.
                    if (newValue <= 1) {
                        mirrorNumberPerRow = 1;
                    } else {
                        mirrorNumberPerRow = Math.min(newValue, 20);
                    }
                    labelControl.setMirrorColCount(mirrorNumberPerRow);
                    // A count change remaps the current page through updateRowCount before the
                    // list is rebuilt.
                    updateRowCount();
                    // 刷新
                    buildSettings();
                }
            });
            // 间距
            if (mirrorNumberPerRow > 1) {
                // Gaps go to the stepper in thousandths of a mm, so 1.5 mm becomes 1500, within 0
                // to 10000.
                builder.add(new MirrorSpacingItem(this,StringIds.wd_label_setting_mirror_spacing, (int) (mirrorSpacing * 1000), 0, 10000));
            }
            // 行数
            builder.add(new StepperItem(StringIds.wd_label_setting_row_number,
                    rowNumber, 1, 20) {
                @Override
                protected void onValueChanged(View view, int oldValue, int newValue) {
                    super.onValueChanged(view, oldValue, newValue);
                    if (newValue <= 1) {
                        rowNumber = 1;
                    } else {
                        rowNumber = Math.min(newValue, 20);
                    }
                    labelControl.setMirrorRowCount(rowNumber);
                    updateRowCount();
                    // 刷新
                    buildSettings();
                }
            });
            // 间距
            if (rowNumber > 1) {
                builder.add(new MirrorSpacing2Item(this, StringIds.wd_label_setting_mirror_spacing2, (int) (mirrorSpacing2 * 1000), 0, 10000));
            }
        }
        builder.endGroup();

        // 飞标
        builder.beginGroup();
        // Flag label rows are hidden in mode 2, which also turns the flag label off when selected.
        if (mirrorMode != 2) {
            boolean hasTail = labelControl.hasTail();
            // 飞标
            builder.add(new SwitchItem(null, StringIds.DzLabelEditor_flag_label, hasTail) {
                @Override
                protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
                    labelControl.setFlagLabel(isChecked);
                    // Each toggle, on or off, resets the tail length to half the label width; for
                    // example, 40 mm wide gives 20.
                    labelControl.setTailLength(labelControl.getWidth() / 2);
                    // 刷新
                    buildSettings();
                }
            });

            if (hasTail) {
                String top = ResourceUtils.getString(StringIds.DzLabelEditor_tailDirection_values_top); // 上
                String bottom = ResourceUtils.getString(StringIds.DzLabelEditor_tailDirection_values_bottom); // 下
                String left = ResourceUtils.getString(StringIds.DzLabelEditor_tailDirection_values_left); // 左
                String right = ResourceUtils.getString(StringIds.DzLabelEditor_tailDirection_values_right); // 右
                // Order must match TailDirection ordinals, since the picked position indexes
                // TailDirection.values().
                final String[] directions = {top, bottom, left, right};
                // 飞标方向
                {
                    int tailDirection = labelControl.getTailDirection().ordinal();
                    builder.add(new SeparateValueItem(
                            StringIds.DzLabelEditor_tailDirection_prop_name, tailDirection, directions) {
                        @Override
                        protected void onItemChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                            super.onItemChanged(view, oldValue, newValue, type);
                            // Compares against the direction captured when the list was built,
                            // which a rebuild refreshes.
                            if (tailDirection == newValue) {
                                return;
                            }
                            labelControl.setTailDirection(LabelControl.TailDirection.values()[newValue]);
                            // 刷新
                            buildSettings();
                        }
                    });
                }
                // 飞标长度
                {
                    float width = labelControl.getWidth();
                    float length = labelControl.getTailLength();
                    // Copied to the activity so the TailLengthItem dialog opens with the current
                    // length.
                    tailLength = length;
                    builder.add(new TailLengthItem(this, null, StringIds.DzLabelEditor_tailLength_prop_name, length,
                            true, 0, width));
                }
            }
        }
        builder.endGroup();

        // 打印方向
        builder.beginGroup();
        String[] shownDirections = StringUtils.splitByDelimiters(ResourceUtils.getString(StringIds.wdvc_print_directions));
        // A missing directions string gives an empty list rather than null.
        List directionList = Arrays.asList(shownDirections == null ? new String[0] : shownDirections);
        int shownDirection = labelControl.getOrientation().ordinal();
        builder.add(new SeparateValueItem(StringIds.wdvc_print_orientation, shownDirection, directionList) {
            @Override
            protected void onItemChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) {
                    return;
                }
                // The orientation is set by index and the selection is updated in place, without
                // rebuilding the list.
                labelControl.setOrientationIndex(newValue);
                updateSelection(newValue);
            }
        });
        // 标签类型
        List gapTypeNames = gapTypeNames();
        // Must follow gapTypeNames, which fills gapTypeIndexMap for this lookup.
        int shownGapType = currentGapTypeIndex();
        builder.add(new SeparateValueItem(StringIds.wdvc_label_gaptype, shownGapType, gapTypeNames) {
            @Override
            protected void onItemChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) {
                    return;
                }
                // The shown position is translated back to a GapType ordinal; an unmapped position
                // is ignored.
                Integer gapType = (Integer) gapTypeIndexMap.get(newValue);
                if (gapType == null) {
                    return;
                }
                labelControl.setGapType(LabelControl.GapType.values()[gapType]);
                updateSelection(newValue);

                // 刷新
                buildSettings();
            }
        });
        // The gap length row appears only for a gap type other than None, with 0 to 30 mm held as
        // 0 to 30000 thousandths.
        if (labelControl.getGapType() != LabelControl.GapType.None) {
            float gapLength = labelControl.getGapLength();
            builder.add(new GapLengthItem(this,StringIds.wdvc_label_gaplength, Math.round(gapLength * 1000), Math.round(0), Math.round(30000), 30f, 0f));
        }
        builder.endGroup();
        // 打印浓度
        {
            builder.beginGroup();
            List values = DzPrinterManager.getShownDarknessList();
            int count = values.size();
            int printVal = labelControl.getPrintDarkness();
            int maxIndex = count - 1;
            // List entries are the stored setting plus one, so a stored 2 is searched as 3; a
            // value not in the list selects position 0.
            int selectIdx = Math.max(0, values.indexOf(printVal + 1));
            builder.add(new StepperItem(null, StringIds.wdvc_print_printDarkness, selectIdx, 0, maxIndex, false) {
                @Override
                protected Object getValueText() {
                    String[] items = ResourceUtils.getResources().getStringArray(ArrayRes.PrintDarkness);
                    // The entry at the stepper position indexes the PrintDarkness strings; an
                    // index out of range falls back to the first string.
                    int idx = (int) values.get(value);
                    if (idx >= 0 && idx < items.length) {
                        return items[idx];
                    }
                    return items[0];
                }

                @Override
                protected void onValueChanged(View view, int oldValue, int newValue) {
                    // 修改printValue
                    int selectIdx = Math.max(Math.min(newValue, maxIndex), 0);
                    // Reverses the plus-one mapping; an entry of 0 yields -1, which is stored as
                    // 255.
                    int printVal = (int) values.get(selectIdx) - 1;
                    if (printVal < 0) {
                        printVal = 255;
                    }
                    labelControl.setPrintDarkness(printVal);
                    // 刷新
                    buildSettings();
                }
            });
        }
        // 打印速度
        {
            // Speed uses the same plus-one mapping as darkness and shares its group, which ends
            // after this block.
            List values = DzPrinterManager.getShownSpeedList();
            int count = values.size();
            int printVal = labelControl.getPrintSpeed();
            int maxIndex = count - 1;
            int selectIdx = Math.max(0, values.indexOf(printVal + 1));
            builder.add(new StepperItem(null, StringIds.wdvc_print_print_speed, selectIdx, 0, maxIndex, false) {
                @Override
                protected Object getValueText() {
                    String[] items = ResourceUtils.getResources().getStringArray(ArrayRes.PrintSpeed);
                    int idx = (int) values.get(value);
                    if (idx >= 0 && idx < items.length) {
                        return items[idx];
                    }
                    return items[0];
                }

                @Override
                protected void onValueChanged(View view, int oldValue, int newValue) {
                    // 修改printValue
                    int selectIdx = Math.max(Math.min(newValue, maxIndex), 0);
                    int printVal = (int) values.get(selectIdx) - 1;
                    if (printVal < 0) {
                        printVal = 255;
                    }
                    labelControl.setPrintSpeed(printVal);
                    // 刷新
                    buildSettings();
                }
            });
        }
        builder.endGroup();
        // 水平偏移
        {
            builder.beginGroup();
            float offset = labelControl.getHorOffset();
            // Offsets are kept in thousandths from -30000 to 30000, that is -30 to 30 mm; this
            // group also holds vertical offset, flip and anti-color, and ends with a footer.
            builder.add(new HorizontalOffsetItem(this,StringIds.wdvc_print_horizontal_offset, Math.round(offset * 1000), Math.round(-30000), Math.round(30000), -30f, 30f));
        }
        // 垂直偏移
        {
            float verticalOffset = labelControl.getPrintVerOffset();
            builder.add(new VerticalOffsetItem(this,StringIds.wdvc_print_vertical_offset, Math.round(verticalOffset * 1000), Math.round(-30000), Math.round(30000), -30f, 30f));
        }
        // 水平翻转
        boolean printHorizontalFlip = labelControl.isHorFlip();
        builder.add(new SwitchItem(StringIds.wdvc_print_flip_horizontally,
                printHorizontalFlip) {
            @Override
            protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
                // Flip and anti-color switches write straight to the control without a rebuild.
                labelControl.setHorFlip(isChecked);
            }
        });
        // 反色打印
        boolean printAntiColor = labelControl.isAntiColor();
        builder.add(new SwitchItem(null, StringIds.wdvc_print_anti_color, printAntiColor) {
            @Override
            protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
                labelControl.setAntiColor(isChecked);
            }
        });
        builder.endGroupWithFooter(ResourceUtils.getString(StringIds.wd_antiPrint_footerHint));

        // 打印颜色
        {
            builder.beginGroup();
            // Colors are shown as hex strings joined by commas; null colors show an empty string.
            int[] colors = labelControl.getDrawColors(); // 打印颜色
            String colorStr = "";
            if (colors != null) {
                List list = new ArrayList<>();
                for (int color : colors) {
                    list.add(IntValue.intToHex(color));
                }
                colorStr = TextUtils.join(",", list);
            }
            builder.add(new PaintColorItem(this, StringIds.DzLabelEditor_paint_color, colorStr));
            builder.endGroup();
        }
        // 标签类型 debug
        if (DzApplication.isDebuggable()) {
            builder.beginGroup();
            int labelType = labelControl.getLabelType().ordinal();
            builder.add(new LabelTypeItem(this, null, "标签类型（1级作弊）", labelTypeNames.get(labelType), true, labelType));
            builder.endGroup();
        }
        pcDataFile.refresh(2);
        // 获取滚动位置
        int index = settingList.getFirstVisiblePosition();
        View _v = settingList.getChildAt(0);
        int top = (_v == null) ? 0 : _v.getTop();
        // 设置adapter
        settingList.setAdapter(builder.build());
        // 设置到当前位置
        settingList.setSelectionFromTop(index, top);
    }

    public static void open(Context activity, LabelView control) {
        // Stored statically so the new instance picks the view up in loadFromControl.
        labelView = control;
        DzActivity.launchActivity(LabelSettingActivity.class, activity, null);
    }

    private void updateRowCount() {
        if (labelControl == null) {
            return;
        }
        int page = labelControl.getCurrentPageNo();
        // Uses the cached counts; with forward mirroring the page is divided by labels per page
        // and rounded up, so page 5 with 2 columns and 1 row becomes 3.
        int count = mirrorNumberPerRow * rowNumber;
        if (count > 0 && labelControl.isSyntropyMirror()) {
            page = (int) Math.ceil((double) page / count);
            labelControl.setCurrentPageNo(page);
        }
    }

    /**
     * Horizontal offset stepper in thousandths of a mm; stepping moves 1000 at a time through
     * clampSteps, and the dialog takes mm clamped to minLimit and maxLimit.
     */
    static class HorizontalOffsetItem extends StepperItem {
        final LabelSettingActivity activity;
         final float minLimit;
         final float maxLimit;

        HorizontalOffsetItem(LabelSettingActivity activity, Object title, int value, int min, int max, float minLimit, float maxLimit) {
            super(title, value, min, max);
            this.activity = activity;
            this.minLimit = minLimit;
            this.maxLimit = maxLimit;
        }

        @Override
        protected Object getValueText() {
            // Shows the exact value, so -2500 appears as -2.5 followed by the mm unit.
            return (value / 1000f) + " " + ResourceUtils.getString(StringIds.DzLabelEditor_str_mm);
        }

        @Override
        protected void onValueChanged(View view, int oldValue, int newValue) {
            newValue = activity.clampSteps(oldValue, newValue, minValue, maxValue, 1000);
            setValue(newValue);
            activity.labelControl.setHorOffset(newValue / 1000f);
        }

        @Override
        protected void onValueClick(View view) {
            String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm)
                    + "\n" + EditorLength.rangeHintWithUnit((int) minLimit, (int) maxLimit, "")
                    + "\n" + ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset_tip);

            InputDialog dialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset), hint,
                    activity.labelControl.getHorOffset() + "", true, (content, viewContent) -> {
                // Stays 0 when parsing throws, so unreadable input resets the offset to zero.
                float val = 0;
                try {
                    FloatConfigValue configValue = FloatConfigValue.parse(content);
                    val = configValue.value;
                    if (val < minLimit) {
                        val = minLimit;
                    } else {
                        val = Math.min(val, maxLimit);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Converts mm to thousandths, so 1.25 becomes 1250, truncating further digits.
                this.setValue((int) (val * 1000));
                activity.labelControl.setHorOffset(val);
            });
            dialog.show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Same handling as HorizontalOffsetItem, but the value goes to the print vertical offset.
     */
    static class VerticalOffsetItem extends StepperItem {
        final LabelSettingActivity activity;
        final float minLimit;
        final float maxLimit;

        VerticalOffsetItem(LabelSettingActivity activity, Object title, int value, int min, int max, float minLimit, float maxLimit) {
            super(title, value, min, max);
            this.activity = activity;
            this.minLimit = minLimit;
            this.maxLimit = maxLimit;
        }

        @Override
        protected Object getValueText() {
            return (value / 1000f) + " " + ResourceUtils.getString(StringIds.DzLabelEditor_str_mm);
        }

        @Override
        protected void onValueChanged(View view, int oldValue, int newValue) {
            // For example, stepping down from 2000 gives 1999, truncated to 1000.
            newValue = activity.clampSteps(oldValue, newValue, minValue, maxValue, 1000);
            setValue(newValue);
            activity.labelControl.setPrintVerOffset(newValue / 1000f);
        }

        @Override
        protected void onValueClick(View view) {
            String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm)
                    + "\n" + EditorLength.rangeHintWithUnit((int) minLimit, (int) maxLimit, "")
                    + "\n" + ResourceUtils.getString(StringIds.wdvc_print_vertical_offset_tip);

            InputDialog dialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_vertical_offset), hint,
                    activity.labelControl.getPrintVerOffset() + "", true, (content, viewContent) -> {
                float val = 0;
                try {
                    FloatConfigValue configValue = FloatConfigValue.parse(content);
                    val = configValue.value;
                    if (val < minLimit) {
                        val = minLimit;
                    } else {
                        val = Math.min(val, maxLimit);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                this.setValue((int) (val * 1000));
                activity.labelControl.setPrintVerOffset(val);
            });
            dialog.show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }
}
