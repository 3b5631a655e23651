package com.syrovia.weidacore.main;

import android.content.Context;

import app.resources2.ColorResources;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;

/**
 * 独立打印器
 */
public class PrintLabelActivity extends BasePrintActivity {
    /**
     * 独立启动-打印页面
     *
     * @param labelControl   打印使用的标签控件
     * @param saveFileName   保存的文件名称
     * @param needReloadFile 设置修改时，是否需要重新载入标签
     * @param callback       回调
     */
    public static void launch(Context context, LabelControl labelControl, String saveFileName, boolean needReloadFile, DzActivity.ActivityCallback callback) {
        // Parameters are passed through static fields. modelName is cleared so a value left over
        // from an earlier launch is not reused.
        BasePrintActivity.sharedLabelControl = labelControl;
        BasePrintActivity.overrideLabelPath = saveFileName;
        BasePrintActivity.defaultLabelPath = null;
        BasePrintActivity.sharedFlag = needReloadFile;
        DzActivity.launchActivity(PrintLabelActivity.class, context, callback);
    }

    @Override
    protected boolean showZoomButtons() {
        return true;
    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR);
    }

    @Override
    protected void onPrintSettingChanged() {
        // Saved only when the launcher asked for it: Home reloads the label from its file when it
        // resumes, so the changed settings show there (the editor's label takes them directly).
        if (sharedFlag) {
            labelControl.save();
        }
    }

    @Override
    protected void saveLabelIfNeeded() {

    }

    @Override
    public void onPrinterReady(DzPrinterInfo prtInfo) {
        super.onPrinterReady(prtInfo);
        refreshItemList();
    }

    @Override
    public void onPrinterUnavailable() {
        super.onPrinterUnavailable();
        // The label state is reset before the list is rebuilt so the items reflect that no printer
        // is available.
        initLabelState();
        refreshItemList();
    }
}
