/*
 * Turns a consumable's globalID into a label template file on disk and reports the result to a
 * listener as a success flag and a full path. requestTemplate first asks the template API which
 * templateID belongs to the globalID. If a matching .wdfx file already exists under the given
 * directory it is reported at once; otherwise downloadTemplate fetches the template by ID. The
 * downloaded content is written to disk on a worker thread and loaded back as a LabelControl. Its
 * size, name, material and type are copied into the template object, fonts are requested, and the
 * file is saved again. Only after that is the template added to the template list. One shared
 * instance is kept, created from the first Activity passed in.
 */
package com.syrovia.cloud.consumable;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.scan.Scan;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.observe.ItemCollection;

public class ConsumableTemplateDownloader {
    /**
     * Set once from the first getInstance call; activities passed on later calls are ignored.
     */
    public Activity mActivity;

    private static ConsumableTemplateDownloader sDownloader = null;

    /**
     * Creates the instance on the first call under the class lock; every later call returns that
     * same instance whatever activity it passes.
     */
    public static ConsumableTemplateDownloader getInstance(Activity activity) {
        if(sDownloader == null) {
            synchronized (ConsumableTemplateDownloader.class) {
                if(sDownloader == null) {
                    sDownloader = new ConsumableTemplateDownloader(activity);
                }
            }
        }

        return sDownloader;
    }

    public interface OnConsumableDownloadTemplateListener {
        void onResult(boolean success, String templateFullPath);
    }

    /**
     * filePath is joined to the ID with no separator added, so it must end with one: "/tpl/" and
     * ID "T1" give "/tpl/T1.wdfx". An empty globalId returns without ever calling the listener, so
     * a caller waiting on it gets no result at all.
     */
    public void requestTemplate(final String globalId, final String filePath, final OnConsumableDownloadTemplateListener listener) {
        if (StringUtils.isEmpty(globalId)) {
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("globalID", globalId);
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/template", data, RequestMethod.GET, Scan.TemplateResult.class,
                new ApiResult.Listener<Scan.TemplateResult>() {
                    @Override
                    public void onFailed(ApiResult apiResult) {
                        super.onFailed(apiResult);
                        if(listener != null) {
                            listener.onResult(false, null);
                        }
                    }
                    @Override
                    public void onSucceed(Scan.TemplateResult temporaryItem) {
                        super.onSucceed(temporaryItem);

                        if(temporaryItem == null) {
                            if(listener != null) {
                                listener.onResult(false, null);
                            }
                            return;
                        }

                        // infos holds a JSON array as text and is parsed with fastjson; a missing,
                        // empty or unparsable array ends in onResult(false, null).
                        if(StringUtils.isEmpty(temporaryItem.infos)) {
                            if(listener != null) {
                                listener.onResult(false, null);
                            }
                            return;
                        }

                        List<Scan.TemplateResultInfo> templateResultInfos = JSON.parseArray(temporaryItem.infos, Scan.TemplateResultInfo.class);
                        if(templateResultInfos == null || templateResultInfos.isEmpty()) {
                            if(listener != null) {
                                listener.onResult(false, null);
                            }
                            return;
                        }

                        // Only the first entry is used, even when the server returns several.
                        Scan.TemplateResultInfo info = templateResultInfos.get(0);
                        if(info == null) {
                            if(listener != null) {
                                listener.onResult(false, null);
                            }
                            return;
                        }

                        String templateID = info.templateID;
                        // Rejecting IDs with path separators keeps the ID from forming a path
                        // outside filePath when it is joined below.
                        if(StringUtils.isEmpty(templateID) || !isPlainFileName(templateID)) {
                            if(listener != null) {
                                listener.onResult(false, null);
                            }
                            return;
                        }

                        String filePathThis = filePath + templateID + ".wdfx";
                        // An existing file is reported as success without any network call, so a
                        // newer template on the server is not fetched while the old file remains.
                        if(!FileUtils.isExistingFile(filePathThis)) {
                            downloadTemplate(templateID, filePath, listener);
                        } else {
                            if(listener != null) {
                                listener.onResult(true, filePathThis);
                            }
                        }
                    }
                });
    }

    private ConsumableTemplateDownloader(Activity activity) {
        mActivity = activity;
    }

    /**
     * File.getName returns only the part after the last separator, so "a/b" gives "a/b.wdfx",
     * whose name is "b.wdfx", and fails; an ID with no separator passes unchanged.
     */
    private static boolean isPlainFileName(String templateID) {
        String fileName = templateID + ".wdfx";
        return new File(fileName).getName().equals(fileName);
    }

    /**
     * Unlike requestTemplate, a failure here does not call super.onFailed, and super.onSucceed
     * runs only after the response has passed validation.
     */
    private void downloadTemplate(String templateID, String templatePath, OnConsumableDownloadTemplateListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("templateID", templateID);
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/template", data, RequestMethod.GET, WdLabelTemplate.class,
                new ApiResult.Listener<WdLabelTemplate>() {
                    @Override
                    public void onFailed(ApiResult apiResult) {
                        if(listener != null) {
                            listener.onResult(false, null);
                        }
                    }

                    @Override
                    public void onSucceed(WdLabelTemplate labelTemplate) {
                        // The response must name the requested ID, by a loose comparison, and must
                        // itself be a non-empty plain file name, because that ID, not the
                        // requested one, is used to build the file path.
                        if(labelTemplate == null
                                || !StringUtils.equalsLoose(templateID, labelTemplate.templateID)
                                || StringUtils.isEmpty(labelTemplate.templateID)
                                || !isPlainFileName(labelTemplate.templateID)) {
                            if(listener != null) {
                                listener.onResult(false, null);
                            }
                            return;
                        }
                        super.onSucceed(labelTemplate);

                        // Disk writes and label parsing run on a WorkThread, and the listener is
                        // called from inside its loop, not from the request callback.
                        new WorkThread() {
                            @Override
                            public void loop() {
                                FileUtils.ensureDirExists(templatePath);
                                // Built from the response's templateID, which only loosely equals
                                // the requested ID, so this path can differ in spelling from the
                                // one checked in requestTemplate.
                                String fullPath = templatePath + labelTemplate.templateID + ".wdfx";
                                boolean isOK = onNewCloudLabel(fullPath, labelTemplate);
                                // The template is registered only when loading succeeded, with the
                                // directory set and the content cleared after it was written to
                                // disk.
                                labelTemplate.direPath = templatePath;
                                labelTemplate.templateContent = null;
                                if (isOK) {
                                    labelTemplate.addToTemplateList();
                                    if(listener != null) {
                                        listener.onResult(true, fullPath);
                                    }
                                } else {
                                    if(listener != null) {
                                        listener.onResult(false, null);
                                    }
                                }
                            }
                        }.start(4);
                    }
                });
    }

    /**
     * Looks at top-level children and at one level of cells inside tables; fonts nested any deeper
     * are not reached. downloadFont is called once per font control, so a font used several times
     * is requested several times.
     */
    private void checkFontsFromLabelControl(LabelControl control) {
        if (control == null) {
            return;
        }

        ItemCollection items = control.getChildren2();
        for (Object item : items.getItems()) {
            if (item instanceof FontControl) {
                FontControl fontControl = (FontControl)item;
                FontManager.downloadFont(fontControl.getFontName());
            } else if (item instanceof TableControl) {
                ItemCollection cells = ((TableControl)item).getChildren2();
                if (cells != null) {
                    for (Object cell : cells.getItems()) {
                        if (cell instanceof FontControl) {
                            FontControl fontControl = (FontControl)cell;
                            FontManager.downloadFont(fontControl.getFontName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the raw content first because loadLabel reads from the file, not from memory. When
     * loading fails the file is deleted, so a later requestTemplate will not mistake a broken file
     * for a cached one. On success the result is whatever control.save() returns.
     */
    private boolean onNewCloudLabel(String fileName, WdLabelTemplate labelTemplate) {
        FileUtils.saveFileText(fileName, labelTemplate.templateContent);

        LabelControl control = LabelControl.loadLabel(fileName, new LabelViewSettings(false));
        if (control != null) {
            labelTemplate.templateWidth = control.getWidth();
            labelTemplate.templateHeight = control.getHeight();
            labelTemplate.templateName = control.getLabelName();
            labelTemplate.BiaoQianCaiZhiName = control.getMaterialName();
            labelTemplate.internationalName = control.getInternationalName();
            LabelControl.LabelType labelType = control.getLabelType();
            // Without a label type, templateType keeps whatever value the server response gave it.
            if (labelType != null) {
                labelTemplate.templateType = labelType.value();
            }

            checkFontsFromLabelControl(control);
            return control.save();
        } else {
            FileUtils.deleteFile(fileName);
            return false;
        }
    }
}
