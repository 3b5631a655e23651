/*
 * Shows the templates found by a scan and lets the user pick which to keep, using one of two
 * pickers. When the locale is Simplified Chinese and every template carries a material name, a
 * TemplateDialog returns one template. Otherwise DzChooseTemplateUtil returns a list, and this
 * code copies the matching files from the temporary folder into AppPaths.TEMPLATE_DIR, adds the
 * template records to WdLabelTemplateCache and refreshes the local account's template list. In
 * both cases the caller's listener gets the outcome, and null means nothing was chosen.
 */
package com.syrovia.cloud.view;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.scan.DzChooseTemplateUtil;
import com.syrovia.cloud.scan.TemplateDialog;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.storage.AppPaths;

public class ScanTemplateView {

    /**
     * Receives the picked templates; null means the user cancelled or the dialog returned no
     * template.
     */
    public interface OnScanTemplateDownloadListener {
        void onDownload(List<WdLabelTemplate> templates);
    }

    /**
     * 展示扫描到的标签模板数据
     *
     * @param activity : 调用当前方法的页面
     * @param linShiFilePath : 模板临时文件所在路径
     * @param templates : 模板数据列表
     * @param callback : 模板回调
     */
    public static void showScanTemplateView(final CmActivity activity, final String linShiFilePath,
                                            final List<WdLabelTemplate> templates, final OnScanTemplateDownloadListener callback) {

        // A null list shows nothing and never invokes the callback.
        if (templates == null) {
            return;
        }
        // 简体中文下所有模板都带有材质信息时,使用模板选择器
        boolean hasBiaoQianCaiZhi = false;

        // The flag ends true only if the list is non-empty and no template has an empty material
        // name. One empty name resets it and stops the loop, so three templates with the second
        // unnamed give false.
        if (DzApplication.isSimplifiedChineseLocale()) {
            for (WdLabelTemplate template : templates) {
                if (StringUtils.isEmpty(template.BiaoQianCaiZhiName)) {
                    hasBiaoQianCaiZhi = false;
                    break;
                }
                hasBiaoQianCaiZhi = true;
            }
        }

        if (hasBiaoQianCaiZhi) {
            // The dialog reports a single template, which is wrapped here into a one-item list so
            // the listener sees the same shape as with the other picker.
            final DzDialogFragment dialog = new TemplateDialog(linShiFilePath, templates, template -> {
                List<WdLabelTemplate> list = null;
                if (template != null) {
                    list = new ArrayList<>();
                    list.add(template);
                }
                if (callback != null) {
                    callback.onDownload(list);
                }
            });

            // If the activity is not ready, the dialog is not shown and the callback never fires.
            if (activity.isActivityReady()) {
                dialog.show(activity.getSupportFragmentManager(), "templateDialog");
            }
        } else {
            new DzChooseTemplateUtil(activity, templates, linShiFilePath, new DzChooseTemplateUtil.OnClickListener() {

                @Override
                public void onDownload(List<WdLabelTemplate> items) {
                    // An empty or null selection does nothing here, not even the callback.
                    if (items != null && !items.isEmpty()) {
                        // File names from the temporary folder are joined directly to
                        // linShiFilePath, so that path needs a trailing separator. Matching is by
                        // prefix of the template's base name, so every file that starts with it is
                        // copied, whatever its extension.
                        ArrayList<String> files = FileUtils.listFilesMatching(linShiFilePath, "");

                        for (WdLabelTemplate template : items) {
                            String fileName = FileUtils.getBaseName(template.fileName());
                            for (String file : files) {
                                if (StringUtils.startsWith(file, fileName)) {
                                    String src = linShiFilePath + file;
                                    String dest = AppPaths.TEMPLATE_DIR + file;
                                    FileUtils.copyFile(src, dest); // 复制模板到模板文件夹
                                    // 模板文件加入已打开标签列表
                                    if (StringUtils.endsWith(file, ".wdfx")) {
                                        OpenedLabels.onLabelOpened(dest);
                                    }
                                }
                            }
                        }

                        // 复制WdLabelTemplate到模板分组列表
                        List<WdLabelTemplate> destList = new ArrayList<WdLabelTemplate>();
                        // Copies, not the picked objects, go into the cache, each pointed at
                        // TEMPLATE_DIR where its files now live; the listener still receives the
                        // original items.
                        for (WdLabelTemplate template : items) {
                            WdLabelTemplate destTemplate = new WdLabelTemplate();
                            template.copy(destTemplate);
                            destTemplate.direPath = AppPaths.TEMPLATE_DIR;
                            destList.add(destTemplate);
                        }

                        WdLabelTemplateCache.addTemplateList(destList, AppPaths.TEMPLATE_DIR);
                        WdAccountConfiguration.getWdLocalAccount().refreshLabelTemplateList(); // 刷新本地标签模板列表

                        if (callback != null) {
                            callback.onDownload(items);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onDownload(null);
                    }
                }
            }).show();
        }
    }
}
