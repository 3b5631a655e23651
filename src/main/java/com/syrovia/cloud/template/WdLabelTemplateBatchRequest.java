/*
 * Runs batch operations for one account against the remote template service: uploading templates,
 * removing them, and syncing a directory's template list down. The upload and removal list methods
 * take the first element off the caller's list, process it, and recurse from the callback. This
 * continues until the list is empty or a step reports it did not finish. Downloading fetches the
 * server list and skips the work when the cached version matches and files exist. Otherwise it
 * prunes local files and cache entries, then hands changed or missing templates to a
 * WdLabelTemplateDownloader. downloadDirePath marks which download is current.
 */
package com.syrovia.cloud.template;

import android.text.TextUtils;

import com.syrovia.common.FileUtils;
import com.syrovia.common.PathUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.storage.AppPaths;

public class WdLabelTemplateBatchRequest {

    /**
     * The second flag, when true, tells the list loop to move on to the next template.
     */
    public interface OnRemoveTemplateListWithLoginIdListener {
        void onResult(boolean succ, boolean isFinishRemoveLabelTemplate);
    }

    public interface OnUploadTemplateListWithLoginIdListener {
        void onResult(boolean succ, boolean isFinishUploadLabelTemplate);
    }

    public interface OnDidDownloadedOneTemplateListener {
        /**
         * Both counts are -1 when the sync ended with nothing to download.
         */
        void onResult(boolean succ, int currentDownloadCount, int totalDownloadCount);
    }

    /**
     * Created only once a list needing downloads has been fetched, and cleared when it reports
     * finished.
     */
    private WdLabelTemplateDownloader labelTemplateDownloader;
    /**
     * Path of the sync in progress; repeat calls for the same path are ignored, and clearing it
     * makes pending callbacks for that path drop their results.
     */
    public String downloadDirePath;
    public int totalDownloadCount;
    public int currentDownloadCount;

    /**
     * A null template reports (false, true), so a list upload skips it and continues. Otherwise
     * the template file is loaded, its content packed through the temp directory, and the upload
     * sent only when the label's template ID has the uppercase GUID form.
     */
    public void uploadLabelWithLoginId(String loginId, WdLabelTemplate template, List<String> categoryIDs, final OnUploadTemplateListWithLoginIdListener listener) {
        if (template == null) {
            if (listener != null) listener.onResult(false, true);
            return;
        }

        LabelControl control = LabelControl.loadLabel(template.filePath(), new LabelViewSettings(false));
        String templateContent = uploadTemContent(template.direPath, template.filePath(), control);

        // A label that fails to load yields "", which fails the ID check and reports (false,
        // false).
        String templateId = control == null ? "" : control.getTemplateID();
        // Uppercase hex only, so an ID written in lowercase is not uploaded.
        if (StringUtils.matchesRegex(templateId, "[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}")) {
            // Category IDs are comma-joined, so ["3","7"] is sent as "3,7"; templateContent may be
            // null if temp-directory preparation failed.
            WdLabelTemplateRequest.uploadTemplateWithLoginId(loginId, templateId, template.templateName, templateContent, StringUtils.joinObjects(",", categoryIDs), new WdLabelTemplateRequest.OnUploadTemplateWithLoginIdListener() {
                @Override
                public void onResult(boolean succ, boolean isFinishLabelTemplate) {
                    if (listener != null) listener.onResult(succ, isFinishLabelTemplate);
                }
            });
        } else {
            if (listener != null) listener.onResult(false, false);
        }
    }

    /**
     * Consumes the caller's list in place. The end of the list is reported as (false, true), so
     * completion shows in the second flag, not the first. For three templates that each finish,
     * this makes three uploads and then reports (false, true).
     */
    public void uploadTemplateListWithLoginId(String loginId, List<WdLabelTemplate> templates, List<String> categoryIDs, final OnUploadTemplateListWithLoginIdListener listener) {
        if (templates == null || templates.isEmpty()) {
            if (listener != null) listener.onResult(false, true);
            return;
        }
        final WdLabelTemplate removeItem = templates.get(0);
        templates.remove(0);
        final List<WdLabelTemplate> finalTemplates = templates;
        uploadLabelWithLoginId(loginId, removeItem, categoryIDs, new OnUploadTemplateListWithLoginIdListener() {
            @Override
            public void onResult(boolean succ, boolean isFinishUploadLabelTemplate) {
                // Stops the chain at the first template whose upload did not finish, passing that
                // step's success flag on.
                if (!isFinishUploadLabelTemplate) {
                    if (listener != null) listener.onResult(succ, false);
                    return;
                }
                uploadTemplateListWithLoginId(loginId, finalTemplates, categoryIDs, listener);
            }
        });
    }

    /**
     * An empty login ID reports (false, true), so a list loop treats it as done; an empty template
     * ID reports (false, false), which stops the loop.
     */
    public void removeTemplateWithLoginId(String loginId, String templateId, final OnRemoveTemplateListWithLoginIdListener listener) {
        if (StringUtils.isEmpty(loginId)) {
            if (listener != null) listener.onResult(false, true);
            return;
        } else if (StringUtils.isEmpty(templateId)) {
            if (listener != null) listener.onResult(false, false);
            return;
        }

        WdLabelTemplateRequest.removeTemplateWithLoginId(loginId, templateId, new WdLabelTemplateRequest.OnRemoveTemplateWithLoginIdListener() {
            @Override
            public void onResult(boolean succ, boolean isFinished) {
                if (listener != null) listener.onResult(succ, isFinished);
            }
        });
    }

    /**
     * Each template whose server removal reports finished is then dropped from the local cache and
     * its files deleted, before the next one starts. Because an empty login ID reports finished,
     * every template is then removed locally without a server call.
     */
    public void removeTemplateListWithLoginId(String loginId, List<WdLabelTemplate> templates, final OnRemoveTemplateListWithLoginIdListener listener) {
        if (templates == null || templates.isEmpty()) {
            if (listener != null) listener.onResult(false, true);
            return;
        }
        final WdLabelTemplate finalTemplate = templates.get(0);
        templates.remove(0);
        final List<WdLabelTemplate> finalTemplates = templates;
        removeTemplateWithLoginId(loginId, finalTemplate.templateID, new OnRemoveTemplateListWithLoginIdListener() {
            @Override
            public void onResult(boolean succ, boolean isFinishRemoveLabelTemplate) {
                if (isFinishRemoveLabelTemplate) {
                    finalTemplate.removeFromTemplateList();
                    removeTemplateListWithLoginId(loginId, finalTemplates, listener);
                } else if (listener != null) listener.onResult(succ, false);
            }
        });
    }

    public boolean isDownloadingTemplateList() {
        return labelTemplateDownloader != null && labelTemplateDownloader.isDownloadingTemplateList();
    }

    public void stopDownloadTemplateList() {
        // Cleared first so any in-flight list callback for the old path fails its guard and
        // returns.
        downloadDirePath = null;
        if (labelTemplateDownloader != null) labelTemplateDownloader.stopDownloadTemplateList();
    }

    public void downloadTemplateListWithLoginId(String loginId, final String direPath, final OnDidDownloadedOneTemplateListener listener) {
        // A second request for the directory already being synced is ignored rather than
        // restarted.
        if (StringUtils.equalsNullable(direPath, downloadDirePath)) return;
        downloadDirePath = direPath;
        totalDownloadCount = 0;
        currentDownloadCount = 0;

        WdLabelTemplateRequest.downloadTemplateListWithLoginId(loginId, new WdLabelTemplateRequest.OnDownloadTemplateListWithLoginIdListener() {
            @Override
            public void onResult(boolean succ, WdLabelTemplates value) {
                // Drops a late result if the sync was stopped or switched to another directory
                // meanwhile.
                if (!StringUtils.equalsNullable(downloadDirePath, direPath)) return;

                if (value == null) {
                    // -1 counts signal that the sync ended without downloading anything.
                    if (listener != null) listener.onResult(succ, -1, -1);
                    stopDownloadTemplateList();
                    return;
                }

                String oldVersion = WdLabelTemplateCache.templateListVersionForDirePath(direPath);
                List<String> fileNames = FileUtils.listFileNames(direPath);
                // Skips the sync when the cached version matches the server's and the directory
                // already has files; an empty directory forces a resync even at the same version.
                if (StringUtils.equalsLoose(oldVersion, value.version) && fileNames != null && !fileNames.isEmpty()) {
                    if (listener != null) listener.onResult(succ, -1, -1);
                    stopDownloadTemplateList();
                    return;
                }

                List<WdLabelTemplate> needDownloadList = getNeedDownloadTemplateList(direPath, value);

                if (needDownloadList == null || needDownloadList.isEmpty()) {
                    if (listener != null) listener.onResult(succ, -1, -1);
                    stopDownloadTemplateList();
                    return;
                }

                totalDownloadCount = needDownloadList.size();
                // The new list version is handed to the downloader along with only the templates
                // that need fetching.
                labelTemplateDownloader = new WdLabelTemplateDownloader(direPath, value.version, needDownloadList, new WdLabelTemplateDownloader.OnLabelTemplateDownloadResultListener() {
                    @Override
                    public void onResult(boolean isFinished, boolean succ) {
                        // Every downloader callback counts as one step, whether it succeeded or
                        // not.
                        currentDownloadCount++;

                        if (isFinished) {
                            stopDownloadTemplateList();
                            labelTemplateDownloader = null;
                        }

                        // Progress goes out every third step and on the last one, so for 7
                        // templates it is reported at 3, 6 and the finishing call; the success
                        // flag passed is always false.
                        if (currentDownloadCount % 3 == 0 || isFinished) {
                            if (listener != null)
                                listener.onResult(false, currentDownloadCount, totalDownloadCount);
                        }
                    }
                });
                labelTemplateDownloader.startDownloadTemplateList();
            }
        });
    }

    /**
     * Works in three passes. First it deletes .wdfx and _dtmp files in direPath that belong to no
     * cached template. Then it drops cached templates the server no longer lists, together with
     * their files. Finally it returns the server templates that are new, have a different version
     * or userTemplateFlag, or lack a .wdfx file.
     */
    private List<WdLabelTemplate> getNeedDownloadTemplateList(String direPath, WdLabelTemplates value) {
        if (value == null || value.items == null) return null;

        final Map<String, WdLabelTemplate> serverByID = new HashMap<>();
        for (WdLabelTemplate item : value.items) {
            // If the server repeats an ID, the last entry wins.
            serverByID.put(item.templateID, item);
        }

        List<WdLabelTemplate> oldValues = WdLabelTemplateCache.templateListForDirePath(direPath);
        final Map<String, WdLabelTemplate> cachedByID = new HashMap<>();
        if (oldValues != null && !oldValues.isEmpty()) {
            for (WdLabelTemplate item : new ArrayList<>(oldValues)) {
                cachedByID.put(item.templateID, item);
            }
        }

        // Delete template files whose ID is not in the cached template list
        List<String> names = FileUtils.listFilesFiltered(direPath, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String fileName) {
                return StringUtils.endsWith(fileName, "wdfx") || StringUtils.endsWith(fileName, "_dtmp");
            }
        });
        if (names != null) for (String name : names) {
            // The first 36 characters match the length of the 8-4-4-4-12 GUID with its hyphens, so
            // "<ID>.wdfx" and "<ID>_dtmp" both map to that ID.
            String key = StringUtils.substringRange(name, 0, 36);
            if (cachedByID.containsKey(key)) continue;
            FileUtils.deleteFile(direPath + name);
        }

        // Delete files of cached templates that are no longer in the downloaded list
        List<WdLabelTemplate> removeItems = new ArrayList<>();
        Set<Map.Entry<String, WdLabelTemplate>> set = cachedByID.entrySet();
        for (Map.Entry<String, WdLabelTemplate> entry : set) {
            final String key = entry.getKey();
            if (serverByID.containsKey(key)) continue;
            List<String> validFileNames = FileUtils.listFilesFiltered(direPath, new StringUtils.StringFilter() {
                @Override
                public boolean isNeeded(String fileName) {
                    return fileName.startsWith(direPath + key);
                }
            });
            // A cached template is removed from the cache only when the file listing is non-null.
            if (validFileNames != null) {
                for (String name : validFileNames) {
                    FileUtils.deleteFile(direPath + name);
                }
                removeItems.add(entry.getValue());
            }
        }
        if (!removeItems.isEmpty()) {
            WdLabelTemplateCache.removeTemplateList(removeItems, direPath);
        }

        // Re-read after pruning, so templates just removed count as absent and are downloaded if
        // the server still lists them.
        List<WdLabelTemplate> prunedValues = WdLabelTemplateCache.templateListForDirePath(direPath);
        final Map<String, WdLabelTemplate> prunedByID = new HashMap<>();
        if (prunedValues != null && !prunedValues.isEmpty()) {
            for (WdLabelTemplate item : new ArrayList<>(prunedValues)) {
                prunedByID.put(item.templateID, item);
            }
        }

        List<WdLabelTemplate> needDownload = new ArrayList<>();
        for (Map.Entry<String, WdLabelTemplate> entry : serverByID.entrySet()) {
            String key = entry.getKey();
            final WdLabelTemplate item = entry.getValue();
            if (!prunedByID.containsKey(key)) {
                needDownload.add(entry.getValue());
            } else {
                WdLabelTemplate cachedItem = prunedByID.get(key);
                // Compares the raw userTemplateFlag fields, not the defaulted userTemplateFlag()
                // values. For example, a cached version "3" against a server version "4" queues
                // the template.
                if (cachedItem == null ||
                        !StringUtils.equalsNullable(cachedItem.templateVersion, item.templateVersion) ||
                        !FileUtils.isExistingFile(direPath + item.templateID + ".wdfx") ||
                        cachedItem.userTemplateFlag != item.userTemplateFlag) {
                    needDownload.add(item);
                }
            }
        }

        return needDownload;
    }

    /**
     * Returns bare file names, not paths, of regular files whose name, trimmed of surrounding
     * spaces, starts with baseName and that end in "_dtmp"; empty arguments give an empty list.
     */
    private ArrayList<String> getFilesName(String downloadDire, String baseName) {
        ArrayList<String> files = new ArrayList<>();
        if (!TextUtils.isEmpty(downloadDire) && !TextUtils.isEmpty(baseName)) {
            File dire = new File(downloadDire);
            File[] dires = dire.listFiles();
            if (dires != null) for (File file : dires) {
                if (!file.isDirectory()) {
                    String name = file.getName();
                    if (name.trim().startsWith(baseName) && name.endsWith("_dtmp")) {
                        files.add(name);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Stages a template for upload in the temp directory, saving the label as
     * TEMP_DIR/<templateID>.wdfx and copying its companion files next to it. An empty shareDire
     * returns null without saving.
     */
    private File uploadShareFile(String shareDire, String fileName, LabelControl label) {
        if (label == null)
            return null;
        if (StringUtils.isEmpty(fileName)) return null;

        String oldName = fileName;
        String newName = AppPaths.TEMP_DIR + label.getTemplateID() + ".wdfx";
        String baseName = FileUtils.getBaseName(oldName);
        if (!StringUtils.isEmpty(shareDire)) {
            ArrayList<String> fileNames = getFilesName(shareDire, baseName);
            for (String name : fileNames) {
                if (!StringUtils.endsWith(name, ".wdfx")) {
                    FileUtils.copyFile(shareDire + name, AppPaths.TEMP_DIR + name);
                }
            }

            // With a data source, the images folder named after the data file is copied in first.
            // If that copy or the save fails, it falls back to the plain save below.
            if (label.hasDataSource(true)) {
                String path = label.getDataInfo().mFileName;
                String newFolder = AppPaths.IMAGE_DIR + FileUtils.getBaseName(path) + ".images";
                if (PathUtils.copyDirectory(newFolder, AppPaths.TEMP_DIR)) {
                    if (label.saveToFile(newName, true)) {
                        return new File(newName);
                    }
                }
            }

            if (label.saveToFile(newName, true)) {
                return new File(newName);
            } else {
                return null;
            }

        }
        return null;
    }

    /**
     * The temp directory is emptied before staging and again after reading, so nothing from one
     * upload reaches the next. Any failure, including an empty staged file or text, returns null.
     */
    private String uploadTemContent(String shareDire, String fileName, LabelControl label) {
        String dire = AppPaths.TEMP_DIR;
        boolean temDireReady = PathUtils.ensureEmpty(dire);
        if (!temDireReady) {
            return null;
        }

        File shareFile = uploadShareFile(shareDire, fileName, label);
        if (shareFile != null && shareFile.length() > 0) {
            String templateContent = FileUtils.readFileText(shareFile);

            if (StringUtils.isEmpty(templateContent)) {
                return null;
            }

            // The text is already in memory, so clearing the directory does not affect it; if the
            // clear fails, the content is discarded and null is returned.
            boolean isDeletedDireOk = PathUtils.ensureEmpty(dire);
            if (!isDeletedDireOk) {
                return null;
            }

            return templateContent;
        } else {
            return null;
        }
    }
}
