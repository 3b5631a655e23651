/*
 * Holds the app-wide singleton that starts and stops the shared managers and keeps a settings
 * object in a text file under the history directory. init loads the settings first, then starts
 * the managers and restores recently opened labels, and calls the superclass last. fini stops most
 * managers in roughly reverse order. selectFont opens the font list screen for an editor control
 * and reports the choice through a listener.
 */
package app.global;

import android.app.Activity;
import android.content.Context;

import app.print.PrintManager;
import app.storage.AppPaths;
import app.storage.GlobalManager2;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.border.BorderManager;
import com.syrovia.cloud.consumable.ConsumableManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.productInfo.ProductInfoManager;
import com.syrovia.cloud.scan.ScanManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzContext;
import com.syrovia.view.DzActivity;
import com.syrovia.weidabase.main.FontListActivity;

/**
 * App全局设置数据
 */
public class AppGlobalManager extends GlobalManager
{
    /**
     * Single shared instance; settings and its load and save methods are static, so all instances
     * share them.
     */
    public static final AppGlobalManager INSTANCE = new AppGlobalManager();

    /**
     * The settings file name is appended to this path with no separator added.
     */
    public static final String settingsDir = AppPaths.HISTORY_DIR;// 设置文件夹

    public static class AppSettings extends Base
    {

    }

    /**
     * loadSettings replaces this object only with a non-null parsed result, so it keeps this empty
     * default until a parse succeeds.
     */
    public static AppSettings settings = new AppSettings();

    // 加载设置
    public static void loadSettings()
    {
        AppSettings s = Base.parse(FileUtils.readFileText(settingsDir + "GlobalSetting.bin"), AppSettings.class);
        // A null parse result leaves the current settings object in place instead of clearing it.
        if(s == null)
            return;
        settings = s;
    }

    // 保存设置
    public static void saveSettings(boolean flush)
    {
        // The file is written only when flush is true; false returns without touching the file.
        if(!flush)
            return;

        String s = settings.toString(false);
        FileUtils.saveFileText(settingsDir + "GlobalSetting.bin", s);
    }

    // 初始化
    @Override
    public void init(CmActivity activity) {
        // Settings are read before any manager starts; the printer manager is the only one here
        // given settingsDir.
        loadSettings();

        DzPrinterManager.init(activity, settingsDir);// 打印机管理器
        ScanManager.init(activity);// 扫描管理器
        FontManager.init(activity);// 字体管理器
        BorderManager.init();// 边框管理器
        LogoManager.init();// Logo管理器
        WdMessageManager.init();// 消息管理器
        HistoryManager.init(activity);// 历史数据管理器
        ModelManager.init(activity);// 模板数据管理器
        PrintManager.init(activity);// 打印管理器
        ConsumableManager.init();// 耗材管理器
        ProductInfoManager.init(activity);// 产品信息管理器
        OpenedLabels.loadOpenedLabels();// 加载最近修改打开的标签
        // The superclass init runs only after every manager above has been started.
        super.init(activity);
    }

    // 反初始化
    @Override
    public void fini() {
        ProductInfoManager.fini();// 产品信息管理器
        // Pending print data is saved before the model and history managers shut down.
        PrintManager.runPendingSave();
        ModelManager.fini();// 模板数据管理器
        HistoryManager.fini();// 历史数据管理器
        WdMessageManager.fini();// 消息管理器
        LogoManager.fini();// Logo管理器
        BorderManager.fini();// 边框管理器
        FontManager.fini();// 字体管理器
        ScanManager.fini();// 扫描管理器
        DzPrinterManager.fini();// 打印机管理器
        // With false, saveSettings returns before writing anything.
        saveSettings(false);
        super.fini();
    }

    /**
     * Starts only the font, logo, message, product-info and history managers, without loading
     * settings or starting the printer, scan or model managers.
     */
    public void initManagers(CmActivity activity) {
        FontManager.init(activity);// 字体管理器
        LogoManager.init();// Logo管理器
        WdMessageManager.init();// 消息管理器
        ProductInfoManager.init(activity);// 产品信息管理器
        HistoryManager.init(activity);// 历史数据管理器
    }

    // 选择字体
    @Override
    public boolean selectFont(BaseControl control, String fontName, GlobalManager2.SelectListener listener) {

        // Without an active context no screen can be opened, so the method returns false and the
        // listener is never called.
        Context context = DzContext.getActiveContext();// 获取上下文
        if(context == null)
            return false;

        // 启动字体选择界面
        FontListActivity.start(context, fontName, true, new DzActivity.ActivityCallback()
        {
            @Override
            public void onCancel(Activity activity) {
                super.onCancel(activity);
                listener.onCancel(activity);// 未选择字体
            }

            @Override
            public void onOk(Activity activity, Object data)
            {
                super.onOk(activity, data);
                // The result data is cast to Font.FontInfo, and only its fontName is passed to the
                // listener.
                listener.onSelected(activity, ((Font.FontInfo) data).fontName);// 提交选中的字体名称
            }
        });
        // Returns true as soon as the screen is launched; the chosen font arrives later through
        // the listener.
        return true;
    }
}
