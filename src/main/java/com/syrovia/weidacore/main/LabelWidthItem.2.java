package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

import java.text.DecimalFormat;

import app.resources2.StringIds;

/**
 * Label width entry. Typed input is clamped to minValue..maxValue (20 to 200 as used here) and
 * rounded to 0.01 mm.
 */
class LabelWidthItem extends ValueItem {
    final PrintAssetActivity activity;
    final DecimalFormat format;
    final float minValue;
    final float maxValue;
    final float[] widthRef;

    LabelWidthItem(PrintAssetActivity context, Object title, Object text, DecimalFormat format, float minValue, float maxValue, float[] widthRef) {
        super(title, text);
        activity = context;
        this.format = format;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.widthRef = widthRef;
    }

    @Override
    protected Object getValue() {
        return String.format("%s %s", FloatConfigValue.valueOf(value).formatDecimals(2), ResourceUtils.getString(StringIds.str_mm));
    }

    @Override
    public void onClick(View view) {
        String rangeHint = EditorLength.rangeHintTextWithUnit(format.format(this.minValue), this.format.format(this.maxValue), "");
        String currentValue = this.format.format(this.widthRef[0]);

        InputDialog dialog = new InputDialog(
                ResourceUtils.getString(StringIds.DzLabelEditor_label_width),
                rangeHint,
                currentValue,
                true,
                (inputText, extraData) -> {
                    // Empty or unreadable input becomes minValue, so cancelling with empty text
                    // sets the smallest width.
                    float resultValue = this.minValue;

                    if (!TextUtils.isEmpty(inputText)) {
                        try {
                            FloatConfigValue floatConfigValue2 = FloatConfigValue.valueOf(inputText);
                            if (floatConfigValue2 != null) {
                                resultValue = floatConfigValue2.value;
                            }
                        } catch (Throwable error) {
                            Log.e(
                                    "BasePrintActivity",
                                    "Print copies error = " + error
                            );
                        }
                    }

                    resultValue = Math.min(
                            Math.max(resultValue, this.minValue),
                            this.maxValue
                    );

                    // Rounds to two decimals; for example, 50.456 becomes 50.46, matching the
                    // "#.##" format used to show it.
                    resultValue = Math.round(resultValue * 100F) / 100F;
                    // The shared array is updated so the next dialog opens with this value instead
                    // of the one the item was built with.
                    this.widthRef[0] = resultValue;
                    this.setValue(resultValue + "");
                    this.activity.assetSettings.setWidth(resultValue);
                    this.activity.refreshItemList();
                }
        );
        dialog.show(this.activity.getSupportFragmentManager(), "InputDialog");
    }
}
