/*
 * Builds a list screen for editing the default parameters that the shared
 * EnvironmentManager.sGlobalEnvironmentManager holds for labels, fonts, text, date and time,
 * barcodes, QR codes and images. show opens it through MyListViewActivity, and onPostCreate sets
 * the title and then builds the rows with refreshItemView. Each row reads its starting value from
 * the manager. Its handler passes the edit to the matching setter and then calls save to persist
 * it. Some handlers rebuild the whole list so that dependent rows appear or disappear. The
 * gap-type row shares the gapMaps table with its two helpers, and the stepper rows scale their
 * values by 1000, stepping through getRealValue.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.cloud.font.Font;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontPoundList;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.pickerView.builder.OptionsPickerBuilder;
import com.syrovia.view.pickerView.view.OptionsPickerView;
import com.syrovia.weidabase.main.FontListActivity;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 默认参数设置界面。
 */
public class DefaultParamSettingActivity extends MyListViewClient {

    /**
     * 显示默认参数设置界面。
     */
    public static void show(Context sContext, DzActivity.ActivityCallback mListener) {
        // The client instance is handed to MyListViewActivity, which hosts it and later calls
        // onPostCreate on it.
        MyListViewActivity.show(sContext, new DefaultParamSettingActivity(mListener));
    }

    /**
     * Private, so show is the only way to create the screen; the callback goes to the base client.
     */
    private DefaultParamSettingActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle inState) {
        // The base class must run first, because the early return below relies on mActivity, which
        // the rest of the code uses.
        super.onPostCreate(activity, inState);
        if (mActivity == null) return;

        // Sets the title and clears the bottom area before the rows are built.
        refreshShownContent();
        refreshItemView();
    }

    /**
     * 刷新控制项外的界面。
     */
    private void refreshShownContent() {
        mActivity.setTitleText(ResourceUtils.getString(R.string.wd_advantced_label_default_param_setting));
        mActivity.setBottomContent(null);
    }

    /**
     * 刷新控件界面。
     */
    private void refreshItemView() {
        // Each call starts a fresh builder and ends with setAdapter, so calling this method again
        // replaces every row with values read anew from the manager.
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.DzLabelEditor_label_label));
        // The width is captured once per build, so the dialog is pre-filled with this value until
        // the list is rebuilt.
        final float labelWidth = EnvironmentManager.sGlobalEnvironmentManager.getLabelWidth();
        String valueShownLabelWidth = new EditorLength(labelWidth).toNormalMmString();
        builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.DzLabelEditor_label_width), valueShownLabelWidth, true) {
            @Override
            protected Object getShownValue() {
                return new EditorLength(itemValue).toNormalMmString();
            }

            @Override
            public void onClick(View view) {
                // Parses the text, clamps it to 1..300 and passes it to the manager. For example,
                // "350" becomes 300 and "0.5" becomes 1.
                new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_label_width),
                        EditorLength.rangeHint(1, 300), labelWidth + "", true,
                        (InputDialog.OnDialogStringListener) text -> {
                            // Stays 1.0 when the text is empty, when parse returns null, or when
                            // parsing throws, so the setter is still called with 1.0 in those
                            // cases.
                            float width = 1.0F;
                            try {
                                FloatConfigValue value;
                                if (!TextUtils.isEmpty(text)
                                        && (value = FloatConfigValue.parse(text)) != null) {
                                    width = value.value;
                                    if (value.value < 1.0F) {
                                        width = 1.0F;
                                    }
                                    if (value.value > 300.0F) {
                                        width = 300.0F;
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // save runs and the row shows the new value only when the manager
                            // reports success.
                            boolean success = EnvironmentManager.sGlobalEnvironmentManager.setLabelWidth(width);
                            if (success) {
                                save();
                                setValue(width);
                            }
                        }).show(mActivity.getSupportFragmentManager(), "InputDialog");
            }
        });
        // The height row works exactly like the width row above, with the same 1..300 clamp and
        // the same 1.0 fallback.
        final float labelHeight = EnvironmentManager.sGlobalEnvironmentManager.getLabelHeight();
        String valueShownLabelHeight = new EditorLength(labelHeight).toNormalMmString();
        builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.DzLabelEditor_label_height), valueShownLabelHeight, true) {
            @Override
            protected Object getShownValue() {
                return new EditorLength(itemValue).toNormalMmString();
            }

            @Override
            public void onClick(View view) {
                new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_label_height),
                        EditorLength.rangeHint(1, 300), labelHeight + "", true,
                        (InputDialog.OnDialogStringListener) text -> {
                            float height = 1.0F;
                            try {
                                FloatConfigValue value;
                                if (!TextUtils.isEmpty(text)
                                        && (value = FloatConfigValue.parse(text)) != null) {
                                    height = value.value;
                                    if (value.value < 1.0F) {
                                        height = 1.0F;
                                    }
                                    if (value.value > 300.0F) {
                                        height = 300.0F;
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            boolean success = EnvironmentManager.sGlobalEnvironmentManager.setLabelHeight(height);
                            if (success) {
                                save();
                                setValue(height);
                            }
                        }).show(mActivity.getSupportFragmentManager(), "InputDialog");
            }
        });

        // Position n of the split string stands for DzBitmap.Direction ordinal n, because the
        // handler indexes values() with the selected position. A null split gives an empty list.
        String[] orientationsArray = DzString.split(ResourceUtils.getString(R.string.dzp_print_directions));
        List<String> orientations = Arrays.asList(orientationsArray != null ? orientationsArray : new String[0]);
        final int orientation = EnvironmentManager.sGlobalEnvironmentManager.getLabelOrientation().ordinal();
        builder.addNoDivider(new ItemSeparateSValue(ResourceUtils.getString(R.string.dzp_print_orientation), orientation, orientations) {
            @Override
            protected void onChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) return;
                // The selected index is used directly as the Direction ordinal.
                boolean success = EnvironmentManager.sGlobalEnvironmentManager.setLabelOrientation(DzBitmap.Direction.values()[newValue]);
                if (success) {
                    save();
                    setSelectedIndex(newValue);
                }
            }
        });

        // The order matters here: getGapTypeShownTypes fills gapMaps, and getGapTypeShownIndex
        // reads it to find the starting selection.
        List<String> gapTypes = getGapTypeShownTypes();
        final int gapType = getGapTypeShownIndex();
        builder.addNoDivider(new ItemSeparateSValue(R.string.dzp_label_gaptype, gapType, gapTypes) {
            @Override
            protected void onChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) return;
                // gapMaps maps the shown index to the GapType ordinal. When it is empty, the full
                // list is shown and the index is the ordinal.
                int gapIndex = gapMaps.containsKey(newValue) ? gapMaps.get(newValue) : newValue;
                boolean success = EnvironmentManager.sGlobalEnvironmentManager.setGapType(LabelControl.GapType.values()[gapIndex]);
                if (success) {
                    save();
                    setSelectedIndex(newValue);
                }
            }
        });

        builder.endNoDividerGroup();

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.DzLabelEditor_font));

        // When auto font name is on, the specify-font row below is left out.
        final boolean fontAuto = EnvironmentManager.sGlobalEnvironmentManager.getAutoFontName();
        builder.addNoDivider(new ItemIosSwitcherValue(null, ResourceUtils.getString(R.string.wd_advantced_auto_fit_font), fontAuto) {
            @Override
            protected void onChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                // The setter's result is ignored, so save always runs. Rebuilding the list adds or
                // removes the specify-font row to match the new switch state.
                EnvironmentManager.sGlobalEnvironmentManager.setAutoFontName(newValue);
                save();
                refreshItemView();
            }
        });

        if (!fontAuto) {
            builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.wd_advantced_specify_font), EnvironmentManager.sGlobalEnvironmentManager.getFontName(), true) {
                @Override
                public void onClick(View view) {
                    // Opens the font list with the current name pre-selected. Only a Font.FontInfo
                    // result is applied; any other object is ignored.
                    FontListActivity.start(mActivity, EnvironmentManager.sGlobalEnvironmentManager.getFontName(), true, new DzActivity.ActivityCallback() {
                        @Override
                        public void onOk(Activity activity, Object obj) {
                            if (obj instanceof Font.FontInfo) {
                                String fontName = ((Font.FontInfo) obj).fontName;
                                boolean success = EnvironmentManager.sGlobalEnvironmentManager.setFontName(fontName);
                                if (success) {
                                    save();
                                    setValue(fontName);
                                }
                            }
                        }
                    });
                }
            });
        }

        // When auto font size is on, the size stepper below is left out.
        final boolean autoFontSize = EnvironmentManager.sGlobalEnvironmentManager.getAutoFontHeight();
        builder.addNoDivider(new ItemIosSwitcherValue(null, ResourceUtils.getString(R.string.wd_advantced_auto_fit_size), autoFontSize) {
            @Override
            protected void onChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                EnvironmentManager.sGlobalEnvironmentManager.setAutoFontHeight(newValue);
                save();
                refreshItemView();
            }
        });

        if (!autoFontSize) {
            // Converts the stored height from mm to pounds and looks up the matching index in
            // FontPoundList. The stepper holds index × 1000 within 0..maxIndex × 1000.
            final int fontIndex = FontPoundList.getMatchedIndex(FontPoundList.MM2Pound(EnvironmentManager.sGlobalEnvironmentManager.getFontHeight()));
            final int maxIndex = FontPoundList.sFontPoundDescs.length - 1;
            // A one-element array lets the anonymous stepper update the index it shows between
            // presses.
            final int[] mActualIndex = {fontIndex};
            builder.addNoDivider(new ItemIosStepperValue(null, ResourceUtils.getString(R.string.wd_advantced_specify_size),
                    Math.round(fontIndex * 1000), Math.round(0 * 1000), Math.round(maxIndex * 1000), false) {

                @Override
                protected Object getShownValue() {
                    int index = mActualIndex[0];
                    //小于0说明没有准确数据
                    return index >= 0 ? FontPoundList.sFontPoundDescs[mActualIndex[0]].toString() : FloatConfigValue.doubleToString(index, 1);
                }

                @Override
                protected void onChanged(View view, int oldVal, int newVal) {
                    // Steps by one whole entry. For example, oldVal 3000 going up gives 4000, so i
                    // is 4.
                    final int oval = getRealValue(oldVal, newVal, 0, maxIndex * 1000, 1000);
                    int i = oval / 1000;
                    // A negative fontIndex appears to encode the gap between two list entries.
                    // Stepping up gives -idx-1 and stepping down gives -idx-2, floored at 0. The
                    // branch tests the current value, so it applies only while the index is
                    // negative.
                    if (mActualIndex[0] < 0) {
                        if (oldVal < newVal) {
                            // For example, -3 stepped up becomes 2. Later presses step from 2 as
                            // a normal list index.
                            mActualIndex[0] = -mActualIndex[0] - 1;
                        } else {
                            mActualIndex[0] = -mActualIndex[0] - 2;
                        }

                        if (mActualIndex[0] < 0) {
                            mActualIndex[0] = 0;
                        }
                    } else {
                        // Normal case: the stepped index is used as it is.
                        mActualIndex[0] = i;
                    }
                    // Reads the pound size at the resolved index, stores index × 1000 back in the
                    // stepper, and writes the converted mm height. save runs whatever
                    // setFontHeight returns.
                    float fontPound = FontPoundList.sFontPoundDescs[mActualIndex[0]].mPound;
                    //需要乘以1000
                    setValue(mActualIndex[0] * 1000);
                    // 将字号的数据库换算成公制
                    fontPound = FontPoundList.Pound2MM(fontPound);
                    EnvironmentManager.sGlobalEnvironmentManager.setFontHeight(fontPound);
                    save();
                }
            });
        }
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.DzLabelEditor_str_text));

        // The selected position is used directly as the AutoReturnMode ordinal, both here and in
        // the handler.
        final FontControl.AutoReturnMode autoReturnMode = EnvironmentManager.sGlobalEnvironmentManager.getAutoReturn();
        builder.addNoDivider(new ItemSeparateSValue(R.string.DzLabelEditor_autoReturn_prop_name, autoReturnMode.ordinal(),
                R.string.DzLabelEditor_autoReturnMode_values) {
            @Override
            protected void onChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) return;

                FontControl.AutoReturnMode newMode = FontControl.AutoReturnMode.values()[newValue];
                // Here the selection moves before save, but both run only on success.
                boolean ret = EnvironmentManager.sGlobalEnvironmentManager.setAutoReturn(newMode);
                if (ret) {
                    setSelectedIndex(newValue);
                    save();
                }
            }
        });

        // Unlike the font switches, this switch does not rebuild the list, because no other row
        // depends on it.
        final boolean autoHeight = EnvironmentManager.sGlobalEnvironmentManager.getAutoHeight();
        builder.addNoDivider(new ItemIosSwitcherValue(null, ResourceUtils.getString(R.string.DzLabelEditor_autoHeight_prop_name), autoHeight) {
            @Override
            protected void onChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                EnvironmentManager.sGlobalEnvironmentManager.setAutoHeight(newValue);
                save();
            }
        });
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.DzLabelEditor_time));
        // Both rows show the current time rendered with the stored pattern. Both rows open the
        // same two-column picker, using the formats read at build time.
        String dateFormat = EnvironmentManager.sGlobalEnvironmentManager.getDateFormat();
        String dateDisplay = DzTime.getCurrentTimeWithPattern(dateFormat);
        String timeFormat = EnvironmentManager.sGlobalEnvironmentManager.getTimeFormat();
        String timeDisplay = DzTime.getCurrentTimeWithPattern(timeFormat);
        builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.DzLabelEditor_label_date_display),
                dateDisplay, true) {
            @Override
            public void onClick(View view) {
                onTimeDateClick(dateFormat, timeFormat);
            }
        });
        builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.DzLabelEditor_label_time_display),
                timeDisplay, true) {
            @Override
            public void onClick(View view) {
                onTimeDateClick(dateFormat, timeFormat);
            }
        });

        builder.endNoDividerGroup();

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.DzLabelEditor_propHeaderHint_barcode));
        // The picker lists every BarcodeType by its toString and starts on the current type. On
        // submit, options1 indexes that same list.
        final BarcodeControl.BarcodeType barcodeType = EnvironmentManager.sGlobalEnvironmentManager.getBarcodeType();
        builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.DzLabelEditor_barcodeType_prop_name), barcodeType.toString(), true) {
            @Override
            public void onClick(View view) {
                List<BarcodeControl.BarcodeType> list = DzArrayList.toList(BarcodeControl.BarcodeType.values());
                List<String> barcodeStringList = new ArrayList<>();
                for (BarcodeControl.BarcodeType barcodeType : list) {
                    barcodeStringList.add(barcodeType.toString());
                }
                int selIndex = list.indexOf(barcodeType);
                OptionsPickerView pickView = new OptionsPickerBuilder(mActivity, (options1, option2, options3, v) -> {
                    //返回的分别是三个级别的选中位置
                    BarcodeControl.BarcodeType type = list.get(options1);
                    boolean changed = EnvironmentManager.sGlobalEnvironmentManager.setBarcodeType(type);
                    if (changed) {
                        save();
                        // Rebuilds the list only when the setter reports a change, so the row's
                        // text shows the new type.
                        refreshItemView();
                    }
                }).setSubmitColor(Color.RED).setSelectOptions(selIndex)
                        .setDecorView((ViewGroup) DzView.getContentView(mActivity)).build();
                pickView.setNPicker(barcodeStringList, null, null);
                pickView.show();
            }
        });
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.DzLabelEditor_propHeaderHint_qrcode));
        // The four labels are joined with semicolons. Position n must stand for EccLevel ordinal
        // n, because the handler indexes values() with the selected position.
        String level = ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_low) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_common) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_high) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_higher);
        QRCodeControl.EccLevel eccLevel = EnvironmentManager.sGlobalEnvironmentManager.getEccLevel();
        builder.addNoDivider(new ItemSeparateSValue(R.string.DzLabelEditor_eccLevel_prop_name, eccLevel.ordinal(), level) {
            @Override
            protected void onChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) return;

                QRCodeControl.EccLevel newEccLevel = QRCodeControl.EccLevel.values()[newValue];
                boolean ret = EnvironmentManager.sGlobalEnvironmentManager.setEccLevel(newEccLevel);
                if (ret) {
                    save();
                    setSelectedIndex(newValue);
                }
            }
        });

        // Works like the ECC row: the selected position is the ZoneSize ordinal.
        QRCodeControl.ZoneSize zoneSize = EnvironmentManager.sGlobalEnvironmentManager.getZoneSize();
        builder.addNoDivider(new ItemSeparateSValue(R.string.DzLabelEditor_zoneSize_prop_name, zoneSize.ordinal(),
                R.string.DzLabelEditor_zoneSize_values) {
            @Override
            protected void onChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) return;

                QRCodeControl.ZoneSize zoneSize = QRCodeControl.ZoneSize.values()[newValue];
                boolean ret = EnvironmentManager.sGlobalEnvironmentManager.setZoneSize(zoneSize);
                if (ret) {
                    save();
                    setSelectedIndex(newValue);
                }
            }
        });
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.DzLabelEditor_propHeaderHint_image));
        // Tile is a plain switch; the setter's result is ignored and save always runs.
        final boolean tile = EnvironmentManager.sGlobalEnvironmentManager.getImageTile();
        builder.addNoDivider(new ItemIosSwitcherValue(null, ResourceUtils.getString(R.string.DzLabelEditor_isTile_prop_name), tile) {
            @Override
            protected void onChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                EnvironmentManager.sGlobalEnvironmentManager.setImageTile(newValue);
                save();
            }
        });

        // Only three labels are shown for the ColorMode ordinals. Ordinals 0 and 1 both show as
        // position 0, and ordinal n ≥ 2 shows as position n − 1. For example, ordinal 2 starts at
        // position 1.
        String colorMode = ResourceUtils.getString(R.string.DzLabelEditor_label_original) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_colorMode_values_bw) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_colorMode_values_half);
        ImageControl.ColorMode imageColorMode = EnvironmentManager.sGlobalEnvironmentManager.getColorMode();
        builder.addNoDivider(new ItemSeparateSValue(R.string.DzLabelEditor_colorMode_prop_name,
                imageColorMode.ordinal() > 0 ? imageColorMode.ordinal() - 1 : 0, colorMode) {

            @Override
            protected void onChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                if (oldValue == newValue) return;

                // Maps the shown position back to an ordinal by skipping ordinal 1: 0→0, 1→2, 2→3.
                int modeIndex = newValue;
                if (newValue > 0) {
                    modeIndex += 1;
                }
                ImageControl.ColorMode newColorMode = ImageControl.ColorMode.values()[modeIndex];
                boolean ret = EnvironmentManager.sGlobalEnvironmentManager.setColorMode(newColorMode);
                if (ret) {
                    save();
                    setSelectedIndex(newValue);
                }
            }

            @Override
            protected Object getShownValue() {
                return null;
            }
        });

        // The threshold is scaled by 1000 and rounded, so the stepper works in whole units within
        // 0..255 000. For example, a threshold of 128 is held as 128000.
        final int threshold = Math.round(EnvironmentManager.sGlobalEnvironmentManager.getThreshold() * 1000);
        builder.addNoDivider(new ItemIosStepperValue(R.string.DzLabelEditor_threshold_prop_name, threshold, 0, Math.round(255.0f * 1000)) {
            @Override
            protected Object getShownValue() {
                return itemValue / 1000 + "";
            }

            @Override
            protected void onChanged(View view, int oldVal, int newVal) {
                // For example, 128000 going down gives 127999, which truncates to 127000. From 0
                // going down gives −1000, which is clamped to 0.
                final int oval = getRealValue(oldVal, newVal, 0, 255 * 1000, 1000);
                setValue(oval);
                // The stepper value is set before the manager is asked, and save runs only when
                // the setter reports success.
                boolean ret = EnvironmentManager.sGlobalEnvironmentManager.setThreshold(oval / 1000);
                if (ret) {
                    save();
                }
            }

            @Override
            public void onValueClick(View v) {
                // Pre-fills the dialog with the current whole-unit value. Typed values are clamped
                // to 0..255; for example, 300 becomes 255 and −4 becomes 0.
                new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_threshold_prop_name),
                        EditorLength.rangeHintWithUnit(0, 255, ""), getValue() / 1000 + "", true,
                        (InputDialog.OnDialogStringListener) text -> {
                            int value = 0;
                            try {
                                DzInteger dint = DzInteger.parse(text);
                                int clamped = dint.value < 0 ? 0 : (Math.min(dint.value, 255));
                                if (EnvironmentManager.sGlobalEnvironmentManager.setThreshold(clamped)) {
                                    save();
                                }
                                value = clamped;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // If parsing throws, value stays 0, so the stepper is set to 0 without
                            // calling setThreshold.
                            setValue(value * 1000);
                        }).show(mActivity.getSupportFragmentManager(), "InputDialog");
            }
        });
        builder.endNoDividerGroup();

        // Hands the built rows to the list; this is the final step of every rebuild.
        setAdapter(builder);
    }

    /**
     * Called after each accepted change, so every edit is persisted at once through
     * saveDefaultParam.
     */
    private void save() {
        EnvironmentManager.sGlobalEnvironmentManager.saveDefaultParam();
    }

    /**
     * Maps a shown gap-type position to a LabelControl.GapType ordinal. It is filled by
     * getGapTypeShownTypes and read by getGapTypeShownIndex and the gap-type row.
     */
    private final Map<Integer, Integer> gapMaps = new HashMap<>();

    //获取间隙显示类型的数据
    private List<String> getGapTypeShownTypes() {
        // The resource array is indexed by GapType ordinal when the configured names are resolved
        // below.
        List<String> gapTypes = ResourceUtils.getStringArray(R.array.GapType, 1);
        String gapString = ResourceUtils.getString(R.string.DzCommon_shown_label_gap_type);
        // The configured string, split into GapType names, selects which types are shown and in
        // what order.
        String[] gap = DzString.split(gapString);
        List<String> gapList = new ArrayList<>();
        int size = 0;
        if (gap != null && (size = gap.length) > 0) {
            for (int i = 0; i < size; i++) {
                String gapType = gap[i];
                // Empty names are skipped without taking a position, so shown positions stay
                // dense.
                if (DzString.isEmpty(gapType)) continue;
                // valueOf throws IllegalArgumentException for a name that is not a GapType
                // constant.
                int gapIndex = LabelControl.GapType.valueOf(gapType).ordinal();
                String gapTitle = gapTypes.get(gapIndex);
                gapList.add(gapTitle);
                int index = gapList.size() - 1;
                // For example, names whose ordinals are 3 and then 1 give titles for 3 and 1, with
                // gapMaps {0→3, 1→1}.
                gapMaps.put(index, gapIndex);
            }
            // When the configured string yields no entries, the full resource array is returned
            // below, and each position maps to itself.
            gapTypes = gapList;
        } else {
            // No configured names: every resource entry is shown, and each position maps to
            // itself.
            for (int i = 0; i < gapTypes.size(); i++) {
                gapMaps.put(i, i);
            }
        }
        return gapTypes;
    }

    /**
     * Finds the shown position of the current gap type, or 0 when it is not shown. If one ordinal
     * sits under several keys, the first key the iteration reaches wins.
     */
    private int getGapTypeShownIndex() {
        int gap = EnvironmentManager.sGlobalEnvironmentManager.getGapType().ordinal();
        int defaultIndex = 0;
        if (gapMaps.containsValue(gap)) {
            Iterator<Map.Entry<Integer, Integer>> iterator = gapMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> next = iterator.next();
                int key = next.getKey();
                if (next.getValue() == gap) {
                    defaultIndex = key;
                    break;
                }
            }
        }
        return defaultIndex;
    }

    /**
     * 根据步进按钮的变化计算实际的设置值：按步进值取整，并限制在最小值与最大值之间。
     */
    private int getRealValue(int oldVal, int newVal, int min, int max, int step) {
        // Returns the next value for a stepper press, a multiple of step clamped to min..max.
        // Equal old and new values give 0 before clamping.
        int real;
        if (oldVal < newVal) {
            real = oldVal + step;
        } else if (oldVal > newVal) {
            // Above zero, subtracting 1 and then truncating drops one whole step. For example,
            // 5000 gives 4999, which truncates to 4000. At zero or below, a full step is
            // subtracted.
            real = oldVal > 0 ? oldVal - 1 : oldVal - step;
        } else { // oldVal == newVal
            real = 0;
        }

        // Integer division truncates toward zero, which rounds positive values down to a multiple
        // of step.
        real = real / step * step;

        if (real < min) {
            real = min;
        }

        if (real > max) {
            real = max;
        }

        return real;
    }

    /**
     * Changes the given list in place: a leading empty format is replaced by the "hide" label. The
     * size stays the same, so picker positions still line up with the raw format arrays.
     */
    private List<String> getValidFormatList(List<String> formatList) {
        if (formatList != null && formatList.size() > 0 && DzString.isEmpty(formatList.get(0))) {
            formatList.remove(0);
            formatList.add(0, ResourceUtils.getString(R.string.DzLabelEditor_label_hide));
        }
        return formatList;
    }

    /**
     * Renders each format with the current time for display. A null or empty input gives an empty
     * list.
     */
    private List<String> getShownTimeList(List<String> formatList) {
        List<String> shownList = new ArrayList<>();
        if (formatList != null && formatList.size() != 0) {
            for (String format : formatList) {
                String shown = DzTime.getCurrentTimeWithPattern(format);
                shownList.add(shown);
            }
        }
        return shownList;
    }

    /**
     * Opens a two-column picker of date formats and time formats, each shown as the current time
     * in that format. Both columns start on the stored formats.
     */
    private void onTimeDateClick(String dateFormat, String timeFormat) {
        List<String> dateStringList = DzArrayList.toList(DateTimeControl.dateFormats);
        dateStringList = getValidFormatList(dateStringList);
        final List<String> dateList = dateStringList;

        // indexOf returns −1 when the stored format is not in the list.
        int dateIndex = dateList.indexOf(dateFormat);
        final List<String> timeList = getValidFormatList(DzArrayList.toList(DateTimeControl.timeFormats));
        int timeIndex = timeList.indexOf(timeFormat);

        OptionsPickerView build = new OptionsPickerBuilder(mActivity, (options1, option2, options3, v) -> {
            // 返回的分别是三个级别的选中位置
            String dateString = DateTimeControl.dateFormats[options1];
            String timeString = DateTimeControl.timeFormats[option2];
            EnvironmentManager.sGlobalEnvironmentManager.setDateFormat(dateString);
            EnvironmentManager.sGlobalEnvironmentManager.setTimeFormat(timeString);
            // Saves both formats together, then rebuilds so that both rows show the new patterns.
            save();
            refreshItemView();
        }).setSubmitColor(Color.RED).setSelectOptions(dateIndex, timeIndex)
                .setDecorView((ViewGroup) DzView.getContentView(mActivity)).build();
        List<String> shownDateList = getShownTimeList(dateList);
        List<String> shownTimeList = getShownTimeList(timeList);
        build.setNPicker(shownDateList, shownTimeList, null); // 二级选择器
        build.show();
    }
}
