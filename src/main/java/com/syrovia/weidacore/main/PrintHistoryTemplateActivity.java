/*
 * Shows a saved print-history record as a preview with an editable list of print settings, then
 * prints the record's stored bitmap with those settings. launch hands over the record in a static
 * field and puts its file name in the intent. onCreate then finds the views, copies the record's
 * values into fields, builds the setting items from those fields and fills the list; each step
 * depends on the one before. Item callbacks write back into the same fields, and startPrint reads
 * them into a Bundle for PrintStateMonitor. Lengths and copies are held in the items scaled by
 * 1000, so 1000 stands for one unit or one copy.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import app.ui.item.ImageListItem;
import app.ui.item.StepSliderItem;

import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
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
import com.syrovia.weidacore.base.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintHistoryTemplateActivity extends MyActivity {
    //region 字段区
    private static HistoryManager.HistoryInfo pendingHistoryInfo;
    /**
     * Page index from the record; startPrint queues it once per copy.
     */
    private int printPages;
    private EditorLength labelWidth;
    private EditorLength labelHeight;
    /**
     * Drives both the preview's rotation and the PRINT_DIRECTION value sent to the printer.
     */
    private DzBitmap.Direction direction;
    private LabelControl.GapType gapType;
    private float gapLength;
    /**
     * Bitmap handed to the printer for every queued entry; the preview view shows a separate
     * bitmap from the record.
     */
    private Bitmap previewBitmap;
    private LinearLayout layoutContainer;
    private TextView tipView;
    private IOSImageView previewView;

    private DzListView paramList;
    private TextView printButton;
    private final int maxCopies = 500;
    private final int minCopies = 1;
    /**
     * Package-private so CopiesItem can write it; a plain count from 1 to 500, while the item
     * holds it times 1000.
     */
    int copies = 1;
    
    /**
     * Zero-based; the shown darkness list holds values one higher, see refreshParamList.
     */
    private int printDarkness;
    private int printSpeed;
    private float horizontalOffset;
    private float verticalOffset;

    private boolean flipHorizontally;
    private boolean antiColor;

    private ImageListItem headerItem;
    private StepperItem copiesItem;
    private SeparateValueItem orientationItem;
    private SeparateValueItem gapTypeItem;
    private StepSliderItem gapLengthItem;
    private StepSliderItem horizontalOffsetItem;
    private StepSliderItem verticalOffsetItem;
    private SwitchItem flipItem;
    private SwitchItem antiColorItem;
    
    /**
     * Offsets are limited to -minOffsetMm..maxOffsetMm, that is -30 to 30.
     */
    private final int minOffsetMm = 30;
    private final int maxOffsetMm = 30;

    /**
     * Maps a position in the gap-type selector to a GapType ordinal. buildGapTypeNames fills it
     * for the configured subset of gap types, or position to itself when none is configured.
     */
    private final Map<Integer, Integer> gapTypeIndexMap = new HashMap<>();
    //endregion

    //region 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_print_history_label);

        // Views come first because loadHistoryParams sets the preview bitmap and sizes
        // layoutContainer.
        initViews();
        loadHistoryParams();
        // Items are built from the fields just loaded, and refreshParamList adds them to the list,
        // so this order must hold.
        initParamItems();
        updateTexts();
        refreshParamList();
    }
    //endregion

    //region 类成员工具函数
    private int findGapTypeIndex() {
        // Reverse lookup in gapTypeIndexMap, so buildGapTypeNames must have filled it first. If
        // the current gap type is not in the configured subset, position 0 is selected while
        // gapType keeps its value.
        int gapTypeOrdinal = gapType.ordinal();
        if (gapTypeIndexMap.containsValue(gapTypeOrdinal)) {
            for (Map.Entry<Integer, Integer> entry : gapTypeIndexMap.entrySet()) {
                int  key = entry.getKey();
                int value = entry.getValue();
                if (value == gapTypeOrdinal) {
                    return key;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the configured subset of gap-type names, filling gapTypeIndexMap as it goes. A name
     * in the config that is not a GapType constant makes valueOf throw. If nothing is configured,
     * the full array is returned and each position maps to itself.
     */
    private List<String> buildGapTypeNames() {
        List<String> allGapTypeNames = ResourceUtils.getStringList(ArrayRes.GapType, 1);
        String[] shownGapTypes =
                StringUtils.splitByDelimiters(ResourceUtils.getString(StringIds.DzCommon_shown_label_gap_type));
        List<String> resultGapTypeNames = new ArrayList<>();
        if (shownGapTypes != null && shownGapTypes.length > 0) {
            for (String shownGapTypeName : shownGapTypes) {
                if (!StringUtils.isEmpty(shownGapTypeName)) {
                    // valueOf needs the exact constant name, and the label is taken from the full
                    // array at that ordinal, so the array has to be in GapType order.
                    int gapTypeOrdinal = LabelControl.GapType.valueOf(shownGapTypeName).ordinal();
                    String label = allGapTypeNames.get(gapTypeOrdinal);
                    resultGapTypeNames.add(label);
                    int index = resultGapTypeNames.size() - 1;
                    // Example: a config naming two types with ordinals 3 and 1 gives their labels
                    // in that order and maps 0 to 3 and 1 to 1.
                    gapTypeIndexMap.put(index, gapTypeOrdinal);
                }
            }

            return resultGapTypeNames;
        }

        // With nothing configured, every position is its own ordinal.
        for (int i = 0; i < allGapTypeNames.size(); i++) {
            gapTypeIndexMap.put(i, i);
        }
        return allGapTypeNames;
    }

    /**
     * Moves oldValue one step in the direction of value; only the comparison with value counts,
     * not its size. Trace with step 1000, min 1000, max 500000: 3000 rising gives 4000; 3000
     * falling gives 2999, aligned down to 2000; 1000 falling gives 999, aligned to 0 and raised to
     * 1000; 500000 rising gives 501000, capped at 500000.
     */
    final int snapToStep(int oldValue, int value, int min, int max, int step) {
        int result;
        if (oldValue < value) {
            result = oldValue + step;
        } else if (oldValue > value) {
            if (oldValue > 0) {
                result = oldValue - 1;
            } else {
                result = oldValue - step;
            }
        } else {
            result = 0;
        }

        // With a step of 0 the result is returned unaligned and unclamped.
        if (step == 0) {
            return result;
        } else {
            // Integer division truncates toward zero, aligning the result to a multiple of step.
            int aligned = result / step * step;
            if (aligned < min) {
                aligned = min;
            }
            if (aligned > max) {
                return max;
            }
            return aligned;
        }
    }

    /**
     * Opened both from the title's printer state and when print is tapped without a connected
     * printer.
     */
    private void showPrinterList() {
        PrinterListDialog dialog = new PrinterListDialog(this, true, DzApplication.isDebuggable());
        dialog.show(getSupportFragmentManager(), "PrintHistoryTemplateDialog");
    }

    private void loadHistoryParams() {
        // Recreated after the process was killed, the static is gone: the record is read again
        // from its file name, which launch() also puts in the intent.
        if (pendingHistoryInfo == null) {
            pendingHistoryInfo = HistoryManager.HistoryInfo.valueOf(getIntent().getStringExtra("historyFile"));
        }
        HistoryManager.HistoryInfo info = pendingHistoryInfo;
        printPages = info.printPages;
        labelWidth = info.labelWidth;
        labelHeight = info.labelHeight;
        direction = info.orientation;
        gapType = info.gapType;
        gapLength = info.gapLength;
        printDarkness = info.printDarkness;
        printSpeed = info.printSpeed;
        horizontalOffset = info.horizontalOffset;
        verticalOffset = info.verticalOffset;
        flipHorizontally = info.horFlip;
        antiColor = info.antiColor;
        // The bitmap from getBitmap(true) is the one printed; the one from getBitmap(false) is
        // only displayed.
        previewBitmap = pendingHistoryInfo.getBitmap(true);
        Bitmap viewBitmap = pendingHistoryInfo.getBitmap(false);
        previewView.setImageBitmap(viewBitmap);
        // Needs direction and the label size, so it runs after they are loaded.
        updatePreviewSize();
    }

    private void initParamItems() {
        headerItem = new ImageListItem();
        // Copies run from 1000 to 500000 in the item, that is 1 to 500 copies; CopiesItem moves
        // them by whole steps.
        copiesItem = new CopiesItem(
                this,
                StringIds.DzDataController_print_printCopies,
                Math.round(copies * 1000f),
                Math.round(1000f),
                Math.round(500000f)
        );
        orientationItem = new SeparateValueItem(StringIds.wdvc_print_orientation, direction.ordinal(), StringIds.wdvc_print_directions) {
            @Override
            protected void onSelectionChanged(View view, int oldSelection, int selection, IOSStyleView.OnChangeType changeType) {
                // An unchanged selection needs no store and no resize.
                if (oldSelection == selection) {
                    return;
                }
                // The selection is passed to fromDegrees as it stands; updatePreviewSize then
                // rotates and resizes the preview box.
                PrintHistoryTemplateActivity.this.direction = DzBitmap.Direction.fromDegrees(selection);
                setValue(selection);
                updatePreviewSize();
            }
        };
        // Must run before findGapTypeIndex, which reads the map filled here.
        List<String> gapTypeNames = buildGapTypeNames();
        int gapTypeSelection = findGapTypeIndex();
        gapTypeItem = new SeparateValueItem(StringIds.wdvc_label_gaptype, gapTypeSelection, gapTypeNames) {
            @Override
            protected void onSelectionChanged(View view, int oldSelection, int selection, IOSStyleView.OnChangeType changeType) {
                // Converts the selector position back to an ordinal; a position missing from the
                // map is ignored.
                Integer gap = gapTypeIndexMap.get(selection);
                if (gap == null) {
                    return;
                }
                gapType = LabelControl.GapType.values()[gap];
                setValue(selection);
                // Rebuilt so the gap length row appears or disappears as the type becomes or stops
                // being None.
                refreshParamList();
            }
        };
        // Gap length runs from 0 to 30 in steps of 0.5, held times 1000 in the item.
        gapLengthItem = new StepSliderItem(null, StringIds.wdvc_label_gaplength,
                Math.round(gapLength * 1000f),
                Math.round(500f),
                Math.round(0f),
                Math.round(30000f),
                false
        ) {
            @Override
            protected void onValueChanged(View v, int oldValue, int value) {
                super.onValueChanged(v, oldValue, value);
                // Reads the length after the base class has applied the change.
                PrintHistoryTemplateActivity.this.gapLength = getEditorLength().value;
            }
        };
        // Steps of 1 from -30 to 30, held times 1000.
        horizontalOffsetItem = new StepSliderItem(StringIds.wdvc_print_horizontal_offset,
                Math.round(horizontalOffset * 1000f),
                1000,
                -30000,
                30000
        ) {
            @Override
            protected void onValueChanged(View v, int oldValue, int value) {
                super.onValueChanged(v, oldValue, value);
                // The stepper has just snapped the value to whole millimetres, so the cast drops
                // nothing; a fraction typed in the dialog below is stored as it is.
                PrintHistoryTemplateActivity.this.horizontalOffset = (int) getEditorLength().value;
            }

            @Override
            public void onValueClick(View view) {
                // A value of 0 opens the dialog with an empty field instead of "0".
                String value = getEditorLength().toSimpleString();
                String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n"
                        + EditorLength.rangeHintWithUnit(-minOffsetMm, maxOffsetMm, "") + "\n"
                        + ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset_tip);
                new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset), hint, "0".equals(value) ? "" : value,
                        true,
                        (input, ignored) -> {
                            // Empty, unparsable or rejected input leaves 0; other values are
                            // clamped to the range, so 45 becomes 30 and -31.5 becomes -30.
                            float offset = 0f;
                            try {
                                if (!TextUtils.isEmpty(input)) {
                                    FloatConfigValue parsed = FloatConfigValue.parse(input);
                                    if (parsed != null) {
                                        offset = parsed.value;
                                        if (offset < -minOffsetMm) {
                                            offset = -minOffsetMm;
                                        } else if (offset > maxOffsetMm) {
                                            offset = maxOffsetMm;
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // onLengthChanged updates the item, and the field then takes the
                            // item's value rather than the raw input.
                            onLengthChanged(offset);
                            PrintHistoryTemplateActivity.this.horizontalOffset = getEditorLength().value;
                        }
                ).show(getSupportFragmentManager(), "InputDialog");
            }
        };
        // Uses the same range, step and input dialog as the horizontal offset.
        verticalOffsetItem = new StepSliderItem(StringIds.wdvc_print_vertical_offset,
                Math.round(verticalOffset * 1000f),
                1000,
                -30000,
                30000
        ) {
            @Override
            protected void onValueChanged(View v, int oldValue, int value) {
                super.onValueChanged(v, oldValue, value);
                PrintHistoryTemplateActivity.this.verticalOffset = (int) getEditorLength().value;
            }

            @Override
            public void onValueClick(View view) {
                String value = getEditorLength().toSimpleString();
                String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n"
                        + EditorLength.rangeHintWithUnit(-minOffsetMm, maxOffsetMm, "") + "\n"
                        + ResourceUtils.getString(StringIds.wdvc_print_vertical_offset_tip);
                new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_vertical_offset), hint, "0".equals(value) ? "" : value,
                        true,
                        (input, ignored) -> {
                            float offset = 0f;
                            try {
                                if (!TextUtils.isEmpty(input)) {
                                    FloatConfigValue parsed = FloatConfigValue.parse(input);
                                    if (parsed != null) {
                                        offset = parsed.value;
                                        if (offset < -minOffsetMm) {
                                            offset = -minOffsetMm;
                                        } else if (offset > maxOffsetMm) {
                                            offset = maxOffsetMm;
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            onLengthChanged(offset);
                            PrintHistoryTemplateActivity.this.verticalOffset = getEditorLength().value;
                        }
                ).show(getSupportFragmentManager(), "InputDialog");
            }
        };
        flipItem = new SwitchItem(StringIds.wdvc_print_flip_horizontally, flipHorizontally) {
            @Override
            protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                // Switch states go straight to the fields that startPrint sends.
                PrintHistoryTemplateActivity.this.flipHorizontally = checked;
            }
        };
        antiColorItem = new SwitchItem(StringIds.wdvc_print_anti_color, antiColor) {
            @Override
            protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                PrintHistoryTemplateActivity.this.antiColor = checked;
            }
        };
    }

    private void initViews() {
        layoutContainer = findViewById(ViewIds.layout_history_print);
        tipView = findViewById(ViewIds.tv_history_print_tip);
        previewView = findViewById(ViewIds.labelview_history_print);
        paramList = findViewById(ViewIds.history_param_list);
        IOSImageView settingView = findViewById(ViewIds.iv_list_bottom_setting);
        settingView.setOnClickListener(v -> openSettings());
        // Rounded background with a 20 dp radius, converted to pixels by the screen density.
        settingView.setBackground(ShapeDrawables.createPartialRoundedDrawable(
                ResourceUtils.getColor(ColorResources.DZ_GREEN_COLOR),
                true,
                true,
                20 * ScreenUtils.getDensity(PrintHistoryTemplateActivity.this))
        );
        printButton = findViewById(ViewIds.btn_history_print);
        printButton.setOnClickListener(v -> onPrintClick());
        PrinterStateView printerState = findViewById(ViewIds.title_opttext_5);
        printerState.setVisibility(View.VISIBLE);
        printerState.setOnClickListener(v -> showPrinterList());
    }

    private void onPrintClick() {
        // Without a connected printer the list opens instead and nothing prints; print has to be
        // tapped again afterwards.
        if (DzPrinterManager.isCurrPrinterDisconnected()) {
            showPrinterList();
            return;
        }
        startPrint();
    }

    private void openSettings() {
        PrintSettingActivity.show(this, null);
    }

    private void startPrint() {
        Bundle param = new Bundle();
        PrinterInfoProvider.PrinterParam printerParam = BluetoothPrinter.getInstance().getParam();
        // Darkness and speed are sent only when the printer reports such levels; otherwise their
        // keys are left out.
        if (printerParam.darknessCount > 0) {
            param.putInt("PRINT_DENSITY", printDarkness);
        }
        if (printerParam.speedCount > 0) {
            param.putInt("PRINT_SPEED", printSpeed);
        }
        param.putBoolean("ANTI_COLOR", antiColor);
        param.putBoolean("HOR_FLIP", flipHorizontally);
        param.putInt("PRINT_DIRECTION", direction.value());
        param.putInt("GAP_TYPE", gapType.value());
        // Offsets and gap length are sent as ints scaled by 100, so an offset of 2.5 becomes 250
        // and -30 becomes -3000.
        param.putInt("HORIZONTAL_OFFSET_01MM", Math.round(horizontalOffset * 100f));
        param.putInt("VERTICAL_OFFSET_01MM", Math.round(verticalOffset * 100f));
        param.putInt("GAP_LENGTH_01MM", Math.round(gapLength * 100f));
        param.putInt("PRINT_COPIES", copies);
        int pages = printPages;
        // One entry per copy, each holding the record's page index: 3 copies of page 2 give [2, 2,
        // 2].
        DzArrayList<Integer> indexes = new DzArrayList<>();
        for (int i = 0; i < copies; i++) {
            indexes.add(pages);
        }
        printHistory(param, indexes);
    }

    private void printHistory(Bundle param, DzArrayList<Integer> indexes) {
        if (param == null || indexes == null) {
            return;
        }
        new PrintStateMonitor(this) {
            @Override
            protected Bitmap loadBitmap(int index) {
                // The index is ignored, so each queued entry prints the same bitmap.
                return PrintHistoryTemplateActivity.this.previewBitmap;
            }

            @Override
            protected void onProgress(IDzPrinter.PrintProgress progress, int currItem, int itemCount) {
                super.onProgress(progress, currItem, itemCount);
                // Once data transfer ends, the monitor's currentBitmap reference is dropped;
                // previewBitmap is kept for another print.
                if (progress == IDzPrinter.PrintProgress.DataEnded) {
                    currentBitmap = null;
                }
            }
        }.startPrintList(indexes, param);
    }

    private void refreshParamList() {
        // Builds a fresh adapter on every call from the long-lived items plus new darkness and
        // speed steppers, so it can run after any change.
        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);
        items.setStyle(ItemsBuilder.DEFAULT_STYLE);
        items.addItem(headerItem);
        items.endGroup();
        
        items.beginGroup();
        items.addItem(copiesItem);
        items.endGroup();

        items.beginGroup();
        items.addItem(orientationItem);
        items.addItem(gapTypeItem);
        // The gap length row is hidden when there is no gap.
        if (gapType != LabelControl.GapType.None) {
            items.addItem(gapLengthItem);
        }
        items.endGroup();

        items.beginGroup();
        final List<Integer> shownDarknessList = DzPrinterManager.getShownDarknessList();
        final int maxDarknessIndex = shownDarknessList.size() - 1;
        // Stored darkness is zero-based and the shown list one-based: darkness 2 looks for 3,
        // which in a list of [1, 3, 5] is position 1; a value not in the list falls back to
        // position 0.
        int darkness = printDarkness + 1;
        int darknessPos = shownDarknessList.indexOf(darkness);
        darknessPos = Math.max(0, darknessPos);
        items.addItem(new StepperItem(
                null,
                StringIds.wdvc_print_printDarkness,
                darknessPos,
                0,
                maxDarknessIndex,
                false
        ) {
            @Override
            protected Object getValueText() {
                String[] display = ResourceUtils.getResources().getStringArray(ArrayRes.PrintDarkness);
                final Integer darkness = shownDarknessList.get(value);
                // The display array is indexed by the list's value, with its first entry as
                // fallback.
                if (darkness >= 0 && darkness < display.length) {
                    return display[darkness];
                }
                return display[0];
            }

            @Override
            protected void onValueChanged(View v, int oldValue, int value) {
                // Clamped before indexing, so a value outside the list cannot throw.
                int index = Math.max(Math.min(value, maxDarknessIndex), 0);
                final int realDarkness = shownDarknessList.get(index);
                // Back to zero-based, so a list value of 3 stores darkness 2.
                int newDarkness = realDarkness - 1;
                if (newDarkness < 0) {
                    newDarkness = 255; // 负值按 255 处理
                }
                PrintHistoryTemplateActivity.this.printDarkness = newDarkness;
                // Rebuilt so the stepper's position is recomputed from the new field.
                refreshParamList();
            }
        });

        // Speed uses the same mapping as darkness: the field is one lower than the list value.
        final List<Integer> shownSpeedList = DzPrinterManager.getShownSpeedList();
        final int maxSpeedIndex = shownSpeedList.size() - 1;
        int speed = printSpeed + 1;
        int speedPos = shownSpeedList.indexOf(speed);
        speedPos = Math.max(0, speedPos);
        items.addItem(new StepperItem(
                null,
                StringIds.wdvc_print_print_speed,
                speedPos,
                0,
                maxSpeedIndex,
                false
        ) {
            @Override
            protected Object getValueText() {
                String[] display = ResourceUtils.getResources().getStringArray(ArrayRes.PrintSpeed);
                final Integer speed = shownSpeedList.get(value);
                if (speed >= 0 && speed < display.length) {
                    return display[speed];
                }
                return display[0];
            }

            @Override
            protected void onValueChanged(View v, int oldValue, int value) {
                int index = Math.max(Math.min(value, maxSpeedIndex), 0);
                final int realSpeed = shownSpeedList.get(index);
                int newSpeed = realSpeed - 1;
                if (newSpeed < 0) {
                    newSpeed = 255; // 负值按 255 处理
                }
                PrintHistoryTemplateActivity.this.printSpeed = newSpeed;
                refreshParamList();
            }
        });
        items.endGroup();

        items.beginGroup();
        items.addItem(horizontalOffsetItem);
        items.addItem(verticalOffsetItem);
        items.addItem(flipItem);
        items.addItem(antiColorItem);
        items.endGroup();

        items.beginGroup();
        items.addItemWithMode(
                new HinterItem(DzConfig.getString(StringIds.wd_antiPrint_footerHint)),
                ItemMode.Customize);
        items.addItem(new MarginItem(128));
        items.endGroup();

        // The scroll position and the first row's offset are taken before the adapter is replaced
        // and restored afterwards, so the list does not jump to the top on each rebuild.
        int pos = paramList.getFirstVisiblePosition();
        View itemView = paramList.getChildAt(0);
        int top = itemView != null ? itemView.getTop() : 0;
        paramList.setAdapter(items.build());
        paramList.setSelectionFromTop(pos, top);
    }

    private void updatePreviewSize() {
        // direction.value() is used as the rotation in degrees.
        previewView.setRotation(direction.value());
        float width = labelWidth.value;
        float height = labelHeight.value;
        // Normal and Rotate180 swap width and height before the ratio is taken.
        if (direction == DzBitmap.Direction.Normal || direction == DzBitmap.Direction.Rotate180) {
            width = height;
            height = labelWidth.value;
        }
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        float margin = 32f * ScreenUtils.getDensity(this);
        int maxWidth = (int) (screenWidth - margin);
        // Example: a 1080 by 2000 screen at density 3 gives a 96 px margin and a width of 984; a
        // 40 by 30 label in Normal swaps to 30 by 40, so the height is 984 × 30 / 40 = 738, under
        // the limit of 2000 × 0.4 + 96 = 896.
        int maxHeight = (int) (maxWidth * width / height);
        double heightLimit = screenHeight * 0.4 + margin;
        // Only the height is capped; the width is not narrowed to keep the ratio.
        if (maxHeight > heightLimit) {
            maxHeight = (int) heightLimit;
        }
        ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
        layoutParams.width = maxWidth;
        layoutParams.height = maxHeight;
        layoutContainer.setLayoutParams(layoutParams);
    }

    private void updateTexts() {
        printButton.setText(ResourceUtils.getString(StringIds.DzCommon_print));
        setTitle("");
        tipView.setText(ResourceUtils.getString(StringIds.wd_print_preview_tip_content));
    }
    //endregion

    //region 启动函数
    public static void launch(Context context, HistoryManager.HistoryInfo historyInfo, DzActivity.ActivityCallback callback) {
        // Passed through a static field, read in onCreate; its file name also goes in the intent,
        // from which onCreate reads the record again when the activity is recreated without it.
        PrintHistoryTemplateActivity.pendingHistoryInfo = historyInfo;
        DzActivity.launchIntent(new Intent(context, PrintHistoryTemplateActivity.class).putExtra("historyFile", historyInfo.historyFile), context, callback);
    }
    //endregion

    static class CopiesItem extends StepperItem {
        /**
         * Activity whose copies field and snapToStep this item uses.
         */
        final PrintHistoryTemplateActivity activity;

        CopiesItem(PrintHistoryTemplateActivity activity, Object label, int currentValue, int min, int max) {
            super(label, currentValue, min, max);
            this.activity = activity;
        }

        @Override
        protected Object getValueText() {
            // Held times 1000, so 3000 shows as 3.
            return "" + (value / 1000);
        }

        @Override
        protected void onValueChanged(View v, int oldValue, int value) {
            // Every change moves exactly one copy up or down, whatever the raw value; see
            // snapToStep.
            int newCopies = activity.snapToStep(
                    oldValue, value,
                    1000,
                    500000,
                    1000);
            setValue(newCopies);
            // The item keeps the scaled value and the activity keeps the count.
            activity.copies = newCopies / 1000;
        }

        @Override
        public void onValueClick(View view) {
            String value = "" + getCurrentValue() / 1000 ;
            String hint = ResourceUtils.getString(StringIds.DzDataController_print_printCopies)
                    + "\n" + EditorLength.rangeHintWithUnit(1, 500, "");
            InputDialog dialog = new InputDialog(
                    ResourceUtils.getString(StringIds.DzDataController_print_printCopies),
                    hint,
                    value,
                    true,
                    (input, ignored) -> {
                        // Empty, unparsable or below-1 input gives 1 copy, above 500 gives 500,
                        // and fractions are cut, so 2.7 gives 2.
                        int printCopies = 1;
                        try {
                            if (!TextUtils.isEmpty(input)) {
                                FloatConfigValue parsed = FloatConfigValue.parse(input);
                                if (parsed != null) {
                                    float number = parsed.value;
                                    if (!(number < 1f)) {
                                        printCopies = number > 500f ? 500 : (int) number;
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Sets the item directly, without going through snapToStep.
                        setValue(printCopies * 1000);
                        activity.copies = printCopies;
                    }
            );
            dialog.show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }
}
