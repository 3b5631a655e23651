/*
 * Presents the label editor's default parameters as a grouped settings list and writes each edit
 * straight to LabelViewSettings.defaultInstance. rebuildMenu reads the current settings and builds
 * the rows in groups: label, font, text, time, barcode, QR code and image. It runs when the
 * activity is created and again after edits that change which rows exist or what other rows show,
 * such as the auto-font switches, the date/time formats and the barcode type. Edit handlers call
 * refreshLabel, which saves the defaults. The row classes in this package reach back through their
 * page field for refreshLabel, rebuildMenu, clampToStep and listActivity.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.resources2.ArrayRes;
import app.resources2.StringIds;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.ListViewDelegate;

import app.view.builder.ColorPickerBuilder;
import com.syrovia.view.pickerView.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelParamListPage extends ListViewDelegate {

    /**
     * 打开标签默认参数设置页面。
     */
    public static void launch(Context context, DzActivity.ActivityCallback callback) {
        // The page acts as the list delegate. MyListViewActivity.start opens the activity that
        // hosts it, and the callback goes to the superclass constructor.
        LabelParamListPage page = new LabelParamListPage(callback);
        MyListViewActivity.start(context, page);
    }

    /**
     * Private, so pages are created only through launch.
     */
    private LabelParamListPage(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    // 保存默认参数
    final void refreshLabel() {
        // Called after edits on this page, so changes are saved as they are made; no other method
        // here saves.
        LabelViewSettings.defaultInstance.saveDefaultParams();
    }
    // 按步长调整数值，并限制在最小值和最大值之间
    final int clampToStep(int nValue, int nRawValue, int nMinValue, int nMaxValue, int nStep) {
        // An increase adds a whole step to the old value; a decrease takes 1 off it, so truncating
        // toward zero below lands on the step below. Example: old 5000, raw 4999 ends at 4000.
        if (nValue < nRawValue) {
            nValue += nStep;
        } else if (nValue > nRawValue) {
            // Decreasing from 0 or below subtracts a full step instead. For example, 0 gives
            // -1000, which the clamp below raises to nMinValue.
            nValue = nValue > 0 ? --nValue : nValue - nStep;
        } else {
            // Equal old and raw values give 0, which the clamp turns into nMinValue when that is
            // above 0.
            nValue = 0;
        }
        // Integer division snaps to a multiple of nStep: an increase from 5000 (raw 5001) gives
        // 6000 here. Truncation goes toward zero, so a negative sum such as -1500 becomes -1000.
        nValue = (nValue / nStep) * nStep;
        // Limits are applied after snapping, so nMaxValue is returned as is even when it is not a
        // multiple of nStep.
        nValue = Math.max(nValue, nMinValue);
        nValue = Math.min(nValue, nMaxValue);
        return nValue;
    }

    // 计算标签间隙类型的显示内容和间隙类型对应的索引
    private final Map<Integer, Integer> gapIndexMap = new HashMap<>();
    /**
     * Returns the list position of the current gap type. Falls back to 0 when the map does not
     * hold that type.
     */
    private int currentGapIndex() {
        int gapTypeId = LabelViewSettings.defaultInstance.getGapType().ordinal();
        // gapIndexMap is filled by buildGapTypeNames, so that must run first; rebuildMenu calls
        // them in that order. The loop is a reverse lookup from ordinal to list position.
        if (gapIndexMap.containsValue(gapTypeId)) {
            for (Map.Entry<Integer, Integer> entry : gapIndexMap.entrySet()) {
                int index = entry.getKey();
                int id = entry.getValue();
                if (id == gapTypeId) {
                    return index;
                }
            }
        }
        return 0;
    }
    private List<String> buildGapTypeNames() {
        // names is indexed by GapType ordinal below, so the array resource must list the gap names
        // in enum order.
        List<String> names = ResourceUtils.getStringList(ArrayRes.GapType, 1);
        String[] gaps = DzString.split(ResourceUtils.getString(StringIds.DzCommon_shown_label_gap_type));
        // With no configured subset, every gap type is shown and each list position maps to the
        // same ordinal.
        if (gaps == null || gaps.length <= 0) {
            for (int i = 0; i < names.size(); i++) {
                gapIndexMap.put(i, i);
            }
            return names;
        }
        List<String> list = new ArrayList<>();
        for (String gap : gaps) {
            if (!DzString.isEmpty(gap)) {
                // Each token must be an exact GapType constant name, or valueOf throws
                // IllegalArgumentException. Example: tokens naming ordinals 2 and 0 give a list of
                // names[2], names[0] and a map of {0→2, 1→0}.
                int id = LabelControl.GapType.valueOf(gap).ordinal();
                list.add(names.get(id));
                gapIndexMap.put(list.size() - 1, id);
            }
        }
        return list;
    }

    // 设置自定义日期、时间显示格式
    private String displayText(String text) {
        // If formatting the current time with the pattern yields null or an empty string, the
        // localized hide label is shown instead.
        text = DzTime.getCurrentTimeWithPattern(text);
        return TextUtils.isEmpty(text) ? ResourceUtils.getString(StringIds.DzLabelEditor_label_hide) : text;
    }
    private List<String> toDisplayList(List<String> formats) {
        List<String> list = new ArrayList<>();
        // Null or empty input gives an empty list; otherwise each format becomes a sample of the
        // current time, in the same order.
        if (formats != null && formats.size() != 0) {
            for (String format : formats) {
                String text = displayText(format);
                list.add(text);
            }
        }
        return list;
    }
    private void showDateFormatDialog(String oldDateFormat, String oldTimeFormat) {
        List<String> dateFormats = DzArrayList.toList(DateTimeControl.dateFormats);
        // indexOf gives -1 when the saved format is not in DateTimeControl's list, and that value
        // is passed to setSelection as is.
        int nDateIndex = dateFormats.indexOf(oldDateFormat);
        List<String> timeFormats = DzArrayList.toList(DateTimeControl.timeFormats);
        int nTimeIndex = timeFormats.indexOf(oldTimeFormat);

        // The first two callback arguments index dateFormats and timeFormats directly, because the
        // two picker columns are built from those lists in the same order.
        final ColorPickerBuilder cpb = new ColorPickerBuilder(listActivity, (dateIndex, timeIndex, option3, v) -> {
            String dateFormat = dateFormats.get(dateIndex);
            String timeFormat = timeFormats.get(timeIndex);
            // Both formats are written every time, even if only one column moved. The menu is then
            // rebuilt so both display rows show the new samples.
            LabelViewSettings.defaultInstance.setDateFormat(dateFormat);
            LabelViewSettings.defaultInstance.setTimeFormat(timeFormat);
            refreshLabel();
            rebuildMenu();
        });
        final OptionsPickerView dlg = cpb.setHighlightColor(Color.RED).setSelection(nDateIndex, nTimeIndex).
                setParent((ViewGroup) ViewUtils.getActivityContentRoot(listActivity)).
                build();
        dlg.setNPicker(toDisplayList(dateFormats), toDisplayList(timeFormats), null);
        dlg.show();
    }

    // 菜单
    final void rebuildMenu() {
        // Every row is created anew from the current settings and handed to setListItems at the
        // end.
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        // 标签属性
        builder.beginGroup(ResourceUtils.getString(StringIds.DzLabelEditor_label_label));

        // 标签宽度
        float labelWidth = LabelViewSettings.defaultInstance.getLabelWidth();
        // The row shows text rounded to two decimals, while the raw float goes to the row to
        // prefill its dialog.
        String shortwidthString = EditorLength.formatTwoDecimals(labelWidth);
        builder.add(new WidthItem(this, null, ResourceUtils.getString(StringIds.DzLabelEditor_label_width), shortwidthString, true, labelWidth));

        // 标签高度
        float labelHeight = LabelViewSettings.defaultInstance.getLabelHeight();
        String shortHeightString = EditorLength.formatTwoDecimals(labelHeight);
        builder.add(new HeightItem(this, null, ResourceUtils.getString(StringIds.DzLabelEditor_label_height), shortHeightString, true, labelHeight));

        // 打印方向
        String[] dirs = DzString.split(ResourceUtils.getString(StringIds.wdvc_print_directions));
        // If split returns null, the option list is empty.
        List<String> list = Arrays.asList(dirs == null ? new String[0] : dirs);
        DzBitmap.Direction direction = LabelViewSettings.defaultInstance.getPrintOrientation();
        builder.add(new SeparateValueItem(ResourceUtils.getString(StringIds.wdvc_print_orientation), direction.ordinal(), list) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                // Selecting the position that is already chosen does nothing.
                if (oldValue != newValue) {
                    // Positions map straight to Direction ordinals, so the resource must list the
                    // directions in enum order.
                    DzBitmap.Direction direction = DzBitmap.Direction.values()[newValue];
                    if (LabelViewSettings.defaultInstance.setPrintOrientation(direction)) {
                        refreshLabel();
                        setValue(newValue);
                    }
                }
            }
        });

        // 标签间隙
        List<String> gaps = buildGapTypeNames();
        int gap = currentGapIndex();
        // gap is a list position, not an ordinal; with a filtered list the two differ.
        builder.add(new SeparateValueItem(StringIds.wdvc_label_gaptype, gap, gaps) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                if (oldValue != newValue) {
                    // A filtered list maps positions to ordinals through gapIndexMap; the full
                    // list is indexed by ordinal directly.
                    int mode = newValue;
                    if (gapIndexMap.containsKey(newValue)) {
                        mode = gapIndexMap.get(newValue);
                    }
                    LabelControl.GapType gapType = LabelControl.GapType.values()[mode];
                    if (LabelViewSettings.defaultInstance.setGapType(gapType)) {
                        refreshLabel();
                        setValue(newValue);
                    }
                }
            }
        });
        builder.endGroup();

        // 字体
        builder.beginGroup(ResourceUtils.getString(StringIds.DzLabelEditor_font));

        // While automatic font name is on, the specify-font row is left out. The switch below
        // rebuilds the menu so that row appears or disappears at once.
        boolean specifyAutoFontName = LabelViewSettings.defaultInstance.isAutoFontName();
        builder.add(new SwitchItem(null, ResourceUtils.getString(StringIds.wd_advantced_auto_fit_font), specifyAutoFontName) {
            @Override
            protected void onCheckedChanged(View v, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                LabelViewSettings.defaultInstance.setAutoFontName(isChecked);
                refreshLabel();
                rebuildMenu();
            }
        });

        if (!specifyAutoFontName) {
            builder.add(new SpecifyFontItem(
                    this,
                    null,
                    ResourceUtils.getString(StringIds.wd_advantced_specify_font),
                    LabelViewSettings.defaultInstance.getFontName(),
                    true));
        }

        // Font height follows the same pattern: the fixed-size stepper exists only while the
        // automatic size switch is off.
        boolean specifyAutoFontHeight = LabelViewSettings.defaultInstance.isAutoFontHeight();
        builder.add(new SwitchItem(null, ResourceUtils.getString(StringIds.wd_advantced_auto_fit_size), specifyAutoFontHeight) {
            @Override
            protected void onCheckedChanged(View v, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                LabelViewSettings.defaultInstance.setAutoFontHeight(isChecked);
                refreshLabel();
                rebuildMenu();
            }
        });

        if (!specifyAutoFontHeight) {
            // Index into FontSizes.fontSizes of the stored height, after converting it from mm to
            // pt.
            int fontHeight = FontSizes.findIndex(FontSizes.mmToPt(LabelViewSettings.defaultInstance.getFontHeight()));
            // A one-element array, so the anonymous stepper can update the index it shows and
            // steps from.
            final int[] current = {fontHeight};
            final int maxValue = FontSizes.fontSizes.length - 1;
            builder.add(new StepperItem(null, ResourceUtils.getString(StringIds.wd_advantced_specify_size),
                    Math.round(fontHeight * 1000), 0, Math.round(maxValue * 1000), false) {
                @Override
                protected void onValueChanged(View v, int preValue, int value) {
                    // 判断上下箭头
                    int nValue = clampToStep(preValue, value, 0, maxValue * 1000, 1000);
                    nValue /= 1000;
                    // Only the first step after opening a non-standard size takes this branch.
                    // Afterwards current[0] is a real index, and later steps use nValue.
                    if (current[0] < 0) {
                        // fontHeight 小于零，表示原来的字体大小是非标准的，步进时对 fontHeight 做特殊处理
                        if (preValue < value) {
                            // For a non-standard size, a negative index is mapped to the standard
                            // size next to it. An increase maps -n to n-1, and a decrease maps -n
                            // to n-2; anything below 0 is then raised to 0.
                            current[0] = -current[0] - 1;
                        } else {
                            current[0] = -current[0] - 2;
                        }
                        if (current[0] < 0) {
                            current[0] = 0;
                        }
                    } else {
                        // 标准字体大小
                        current[0] = nValue;
                    }

                    FontSizes.FontSize font = FontSizes.fontSizes[current[0]];
                    float heightInPt = font.size;
                    // Puts the index back into thousandths so the stepper sits exactly on the
                    // chosen step. The size in points is then converted to millimetres for
                    // storage.
                    setValue(current[0] * 1000);

                    // 点数转成毫米
                    float fontHeightInMM = FontSizes.ptToMm(heightInPt);
                    LabelViewSettings.defaultInstance.setFontHeight(fontHeightInMM);

                    refreshLabel();
                }

                @Override
                protected Object getValueText() {
                    if (current[0] >= 0) {
                        return FontSizes.fontSizes[current[0]].toString();
                    }
                    // 如果是非标准大小
                    return FloatConfigValue.doubleToString(current[0], 1);
                }
            });
        }
        builder.endGroup();
        
        // 文本
        builder.beginGroup(ResourceUtils.getString(StringIds.DzLabelEditor_str_text));

        // 自动换行
        FontControl.AutoReturnMode autoReturnMode = LabelViewSettings.defaultInstance.getAutoReturnMode();
        builder.add(new SeparateValueItem(
                StringIds.DzLabelEditor_autoReturn_prop_name,
                autoReturnMode.ordinal(),
                StringIds.DzLabelEditor_autoReturnMode_values) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                if (oldValue != newValue) {
                    // Positions of the auto-return choices index AutoReturnMode.values() directly.
                    FontControl.AutoReturnMode mode = FontControl.AutoReturnMode.values()[newValue];
                    if (LabelViewSettings.defaultInstance.setAutoReturnMode(mode)) {
                        setValue(newValue);
                        refreshLabel();
                    }
                }
            }
        });
        // 自动高度
        boolean isAutoHeight = LabelViewSettings.defaultInstance.isAutoHeight();
        // No rebuild is needed, because rebuildMenu reads isAutoHeight only for this switch.
        builder.add(new SwitchItem(null, ResourceUtils.getString(StringIds.DzLabelEditor_autoHeight_prop_name), isAutoHeight) {
            @Override
            protected void onCheckedChanged(View v, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                LabelViewSettings.defaultInstance.setAutoHeight(isChecked);
                refreshLabel();
            }
        });

        builder.endGroup();

        // 时间
        builder.beginGroup(ResourceUtils.getString(StringIds.DzLabelEditor_time));
        // 日期显示
        String dateFormat = LabelViewSettings.defaultInstance.getDateFormat();
        // Rows show a sample of the current time in the saved format, not the pattern itself.
        String dateDisplay = displayText(dateFormat);
        // 时间显示
        String timeFormat = LabelViewSettings.defaultInstance.getTimeFormat();
        String timeDisplay = displayText(timeFormat);
        // Both rows open the same two-column dialog with the formats captured at build time. After
        // a change, rebuildMenu creates new rows that carry the new formats.
        builder.add(new ValueItem(null, ResourceUtils.getString(StringIds.DzLabelEditor_label_date_display), dateDisplay, true) {
            @Override
            public void onClick(View v) {
                showDateFormatDialog(dateFormat, timeFormat);
            }
        });
        builder.add(new ValueItem(null, ResourceUtils.getString(StringIds.DzLabelEditor_label_time_display), timeDisplay, true) {
            @Override
            public void onClick(View v) {
                showDateFormatDialog(dateFormat, timeFormat);
            }
        });

        builder.endGroup();

        // 条形码
        builder.beginGroup(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_barcode));
        
        // barcodeType
        BarcodeControl.BarcodeType barcodeType = LabelViewSettings.defaultInstance.getBarcodeType();
        // The row gets both the display text and the enum, so its picker can preselect the current
        // type.
        builder.add(new BarcodeTypeItem(this, null, ResourceUtils.getString(StringIds.DzLabelEditor_barcodeType_prop_name),
                barcodeType.toString(), true, barcodeType));
        builder.endGroup();

        // 二维码
        builder.beginGroup(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode));
        
        // eccLevel
        String eccLevelNames = ResourceUtils.getString(StringIds.DzLabelEditor_eccLevel_values_low) + ";" +
                ResourceUtils.getString(StringIds.DzLabelEditor_eccLevel_values_common) + ";" +
                ResourceUtils.getString(StringIds.DzLabelEditor_eccLevel_values_high) + ";" +
                ResourceUtils.getString(StringIds.DzLabelEditor_eccLevel_values_higher);
        QRCodeControl.EccLevel eccLevel = LabelViewSettings.defaultInstance.getEccLevel();
        builder.add(new SeparateValueItem(StringIds.DzLabelEditor_eccLevel_prop_name, eccLevel.ordinal(), eccLevelNames) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                if (oldValue != newValue) {
                    QRCodeControl.EccLevel el = QRCodeControl.EccLevel.values()[newValue];
                    if (LabelViewSettings.defaultInstance.setEccLevel(el)) {
                        refreshLabel();
                        setValue(newValue);
                    }
                }
            }
        });
        
        // zoneSize
        QRCodeControl.ZoneSize zoneSize = LabelViewSettings.defaultInstance.getZoneSize();
        // ZoneSize positions map to ordinals in the same direct way.
        builder.add(new SeparateValueItem(StringIds.DzLabelEditor_zoneSize_prop_name, zoneSize.ordinal(), StringIds.DzLabelEditor_zoneSize_values) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                if (oldValue != newValue) {
                    QRCodeControl.ZoneSize zs = QRCodeControl.ZoneSize.values()[newValue];
                    if (LabelViewSettings.defaultInstance.setZoneSize(zs)) {
                        refreshLabel();
                        setValue(newValue);
                    }
                }
            }
        });

        builder.endGroup();

        // 图像
        builder.beginGroup(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_image));
        boolean isTile = LabelViewSettings.defaultInstance.isImageTile();
        builder.add(new SwitchItem(null, ResourceUtils.getString(StringIds.DzLabelEditor_isTile_prop_name), isTile) {
            @Override
            protected void onCheckedChanged(View v, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                LabelViewSettings.defaultInstance.setImageTile(isChecked);
                refreshLabel();
            }
        });
        String colorModeString = ResourceUtils.getString(StringIds.DzLabelEditor_label_original) + ";" +
                ResourceUtils.getString(StringIds.DzLabelEditor_colorMode_values_bw) + ";" +
                ResourceUtils.getString(StringIds.DzLabelEditor_colorMode_values_half);
        ImageControl.ColorMode colorMode = LabelViewSettings.defaultInstance.getColorMode();
        // The ColorMode constant at ordinal 1 has no choice in this list. Ordinal 0 shows as
        // position 0 and ordinal k above 0 as k - 1; the reverse adds 1 to positions above 0.
        // Example: position 2 stores ordinal 3, and a stored ordinal 1 is shown as position 0.
        builder.add(new SeparateValueItem(StringIds.DzLabelEditor_colorMode_prop_name, colorMode.ordinal() > 0 ? colorMode.ordinal() - 1 : 0, colorModeString) {
            @Override
            protected Object getValue() {
                return null;
            }

            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                if (oldValue != newValue) {
                    int mode = newValue;
                    if (newValue > 0) {
                        ++mode;
                    }
                    ImageControl.ColorMode colorMode = ImageControl.ColorMode.values()[mode];
                    if (LabelViewSettings.defaultInstance.setColorMode(colorMode)) {
                        refreshLabel();
                        setValue(newValue);
                    }
                }
            }
        });
        // The threshold is held in thousandths like the font stepper, covering 0 to 255 in whole
        // steps.
        builder.add(new ThresholdItem(this, StringIds.DzLabelEditor_threshold_prop_name, Math.round(LabelViewSettings.defaultInstance.getThreshold() * 1000), 0, Math.round(255 * 1000)));
        builder.endGroup();

        setListItems(builder);
    }

    // 初始化标题栏
    private void setupTitle() {
        listActivity.setTitleText(ResourceUtils.getString(StringIds.wd_advantced_label_default_param_setting));
        listActivity.showSearchText(null);
    }

    @Override
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        // Without an attached list activity there is nowhere to show the title or rows, so nothing
        // is built.
        if (listActivity == null) {
            return;
        }
        setupTitle();
        rebuildMenu();
    }
}
