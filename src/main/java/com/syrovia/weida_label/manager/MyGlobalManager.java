/*
 * Application-wide manager. init loads the global settings from GlobalSetting.bin under the
 * private path, starts the printer, scan, login, font, logo, label, user, history, model and print
 * managers, and then calls the base init. fini shuts those managers down in exactly the reverse
 * order before the base fini. selectFont opens the font list over the top activity and forwards
 * either the chosen font's name or a cancel to the editor's listener.
 */
package com.syrovia.weida_label.manager;

import android.app.Activity;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import app.storage.AppPaths;
import com.syrovia.editor.label.manager.GlobalManager.OnSelectionListener;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.weida.main.FontListActivity;

public class MyGlobalManager extends GlobalManager {

    public static class GlobalSetting extends Base {

    }
    public static final String fnGlobalSetting = "GlobalSetting.bin";

    public static final String sPrivatePath = AppPaths.privatePath;

    /**
     * Single shared instance, created when the class loads.
     */
    public static final MyGlobalManager sGlobalManager = new MyGlobalManager();

    /**
     * Read once when the class loads.
     */
    public static final boolean sWebApiLanguage = DzConfig.getBooleanOr(R.string.webapi_language, true);

    /**
     * Replaced by load only when the file parses. Otherwise it keeps the default-constructed
     * setting.
     */
    public static GlobalSetting sGlobalSetting = new GlobalSetting();

    public static boolean load() {
        // 加载全局配置信息
        GlobalSetting globalSetting = Base.parse(FileUtils.readFileText(sPrivatePath + fnGlobalSetting), GlobalSetting.class);
        // On a missing or unparsable file, the current setting stays and false is returned.
        if (globalSetting == null)
            return false;
        
        sGlobalSetting = globalSetting;
        return true;
    }

    public static boolean save(boolean bFlush) {
        // Passing false skips the write and still reports true, so only save(true) touches the
        // file.
        if (bFlush == false)
            return true;

        String globalSetting = sGlobalSetting.toString(false);

        return FileUtils.saveFileText(sPrivatePath + fnGlobalSetting, globalSetting);
    }

    @Override
    public void init(CmActivity activity) {
        // 加载全局配置信息
        load();

        // The printer manager is the only one given the private path.
        DzPrinterManager.init(activity, MyGlobalManager.sPrivatePath);

        ScanManger.init(activity);
        LoginManager.init(activity);
        FontManager.init(activity);
        LogoManager.init();
        LabelsManager.init(activity);
        UserManager.init(activity);
        HistoryManager.init(activity);
        ModelManager.init(activity);
        PrintManager.init(activity);

        // The base init runs last, after every manager here has been initialised.
        super.init(activity);
    }

    @Override
    public void fini() {
        PrintManager.fini();
        ModelManager.fini();
        HistoryManager.fini();
        UserManager.fini();
        LabelsManager.fini();
        LogoManager.fini();
        FontManager.fini();
        LoginManager.fini();
        ScanManger.fini();
        DzPrinterManager.fini();

        // 保存全局配置信息
        save(false);

        super.fini();
    }

    @Override
    public boolean selectFont(final BaseControl baseControl, String fontName, final OnSelectionListener listener) {
        // Returns true at once; the selection arrives later through the listener.
        FontListActivity.start(DzApplication.getTopActivity(), new DzActivity.ResultCallback() {
            @Override
            public void onOk(Activity aActivity, Object aObject) {
                super.onOk(aActivity, aObject);
                // The result object is cast to FontInfo, and only its fontName is forwarded.
                Font.FontInfo fontInfo = (Font.FontInfo) aObject;
                listener.onOk(aActivity, fontInfo.fontName);
            }

            @Override
            public void onCancel(Activity aActivity) {
                super.onCancel(aActivity);
                listener.onCancel(aActivity);
            }
        });
        return true;
    }
}
