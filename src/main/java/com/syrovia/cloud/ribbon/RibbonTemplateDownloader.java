/*
 * Resolves a ribbon template from its global ID and makes sure a local .wdfx copy exists.
 * requestTemplate asks /api/template for the template ID behind the global ID, and if a file for
 * it already exists under filePath it is reported at once. Otherwise downloadTemplate fetches the
 * content by template ID, writes it on a work thread, loads it as a label, checks its fonts and
 * saves it. Each failure on the way ends in onResult(false, null), and success reports the file
 * path.
 */
package com.syrovia.cloud.ribbon;

import com.syrovia.editor.label.manager.LabelViewSettings;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.scan.Scan;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RibbonTemplateDownloader {

    public interface OnRibbonDownloadTemplateListener {
        void onResult(boolean success, String path);
    }

    private static RibbonTemplateDownloader sDownloader;

    /**
     * The first caller's activity is kept for the life of the singleton, and later calls get the
     * same instance whatever activity they pass; the outer check avoids locking once the instance
     * exists.
     */
    public static RibbonTemplateDownloader getInstance(Activity activity) {
        if (sDownloader == null) {
            synchronized (RibbonTemplateDownloader.class) {
                if (sDownloader == null) {
                    sDownloader = new RibbonTemplateDownloader(activity);
                }
            }
        }
        return sDownloader;
    }

    public Activity mActivity;

    private RibbonTemplateDownloader(Activity activity) {
        mActivity = activity;
    }

    public void requestTemplate(final String globalID, final String filePath, final OnRibbonDownloadTemplateListener listener) {
        // An empty global ID returns without calling the listener.
        if (DzString.isEmpty(globalID)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("globalID", globalID);
        ApiResult.request(LoginManager.sCloudURL + "/api/template", map, RequestMethod.GET, Scan.TemplateResult.class, new ApiResult.Listener<Scan.TemplateResult>() {
            @Override
            public void onSucceed(Scan.TemplateResult result) {
                super.onSucceed(result);
                if (result == null) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                if (DzString.isEmpty(result.infos)) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                // infos arrives as a JSON string and is parsed a second time, and only its first
                // element is used.
                List<Scan.TemplateResultInfo> infos = JSON.parseArray(result.infos, Scan.TemplateResultInfo.class);
                if (infos == null || infos.isEmpty()) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                Scan.TemplateResultInfo info = infos.get(0);
                if (info == null) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                String templateID = info.templateID;
                if (DzString.isEmpty(templateID)) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                // filePath is a plain prefix, so it needs its trailing separator: "dir/" and "T1"
                // give "dir/T1.wdfx".
                final String path = filePath + templateID + ".wdfx";
                if (!isTemplateFileName(path, templateID)) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                // An existing file is reused without comparing it to the cloud copy.
                if (DzFile.exists(path)) {
                    if (listener != null) {
                        listener.onResult(true, path);
                    }
                    return;
                } else {
                    downloadTemplate(templateID, filePath, listener);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (listener != null) {
                    listener.onResult(false, null);
                }
            }
        });

    }

    private void downloadTemplate(final String templateID, final String filePath, final OnRibbonDownloadTemplateListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("templateID", templateID);
        ApiResult.request(LoginManager.sCloudURL + "/api/template", map, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
            @Override
            public void onSucceed(final Template.TemplateResult result) {
                // The answer must be for the requested ID, compared ignoring case.
                if (!DzString.equalsIgnoreCase(templateID, result.templateID)) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                if (!isTemplateFileName(filePath + result.templateID + ".wdfx", result.templateID)) {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                    return;
                }
                // super.onSucceed runs only after both checks have passed.
                super.onSucceed(result);
                new WorkThread() {
                    @Override
                    public void loop() {
                        // From here the listener is called on this work thread, while the earlier
                        // results come from the request callbacks.
                        DzFile.ensureDirExist(filePath);
                        String path = filePath + result.templateID + ".wdfx";
                        DzFile.saveString(path, result.templateContent);
                        LabelControl labelControl = LabelControl.loadLabel(path, new LabelViewSettings(false));
                        LabelsManager.checkFontsFromLabelControl(labelControl);
                        // Success needs the written content to load as a label and to be saved
                        // again through LabelControl.save.
                        if (labelControl == null || !labelControl.save()) {
                            if (listener != null) {
                                listener.onResult(false, null);
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(true, path);
                            }
                        }
                    }
                }.start(4);
            }

            @Override
            public void onFailed(ApiResult result) {
                if (listener != null) {
                    listener.onResult(false, null);
                }
            }
        });
    }

    private static boolean isTemplateFileName(String path, String templateID) {
        // Only the last path component is compared, so an ID that contains a separator fails: ID
        // "a/b" gives the name "b.wdfx", not "a/b.wdfx".
        return new File(path).getName().equals(templateID + ".wdfx");
    }
}
