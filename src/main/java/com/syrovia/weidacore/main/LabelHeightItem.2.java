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
 * Label height entry. It works the same way as LabelWidthItem: input is clamped to
 * minValue..maxValue, rounded to 0.01 mm and written to assetSettings.setHeight.
 */
class LabelHeightItem extends ValueItem {
    final PrintAssetActivity activity;
    final DecimalFormat format;
    final float minValue;
    final float maxValue;
    final float[] heightRef;

    LabelHeightItem(PrintAssetActivity context, Object title, Object text, DecimalFormat format, float minValue, float maxValue, float[] heightRef) {
        super(title, text);
        this.activity = context;
        this.format = format;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.heightRef = heightRef;
    }

    @Override
    protected Object getValue() {
        return String.format("%s %s", FloatConfigValue.valueOf(value).formatDecimals(2), ResourceUtils.getString(StringIds.str_mm));
    }

    @Override
    public void onClick(View view) {
        String rangeHint = EditorLength.rangeHintTextWithUnit(format.format(this.minValue), this.format.format(this.maxValue), "");
        String currentValue = this.format.format(this.heightRef[0]);

        InputDialog dialog = new InputDialog(
                ResourceUtils.getString(StringIds.DzLabelEditor_label_height),
                rangeHint,
                currentValue,
                true,
                (inputText, extraData) -> {
                    // Empty or unreadable input becomes minValue, the smallest allowed height.
                    float resultValue = this.minValue;

                    if (!TextUtils.isEmpty(inputText)) {
                        try {
                            FloatConfigValue floatConfigValue2 = FloatConfigValue.valueOf(inputText);
                            if (floatConfigValue2 != null) {
                                resultValue = floatConfigValue2.value;
                            }
                        } catch (Throwable error) {
                            Log.e("BasePrintActivity",
                                    "Print copies error = " + error);
                        }
                    }

                    resultValue = Math.min(
                            Math.max(resultValue, this.minValue),
                            this.maxValue
                    );

                    // Rounds to two decimals; for example, 30.005 becomes about 30.01, though
                    // float rounding may differ.
                    resultValue = Math.round(resultValue * 100F) / 100F;
                    this.heightRef[0] = resultValue;
                    this.setValue(resultValue + "");
                    this.activity.assetSettings.setHeight(resultValue);
                    this.activity.refreshItemList();
                }
        );

        dialog.show(this.activity.getSupportFragmentManager(), "InputDialog");
    }
}
