/*
 * Downloads label templates from the cloud API with at most four requests in flight, saves each as
 * a .wdfx label file in one directory and adds it to the offline template list. Upper-cased IDs
 * sit in an ordered queue of IDs not yet requested and in a map of templates still unresolved,
 * while onGoingRequestMap tracks requests in flight. startDownloadTemplateList fills the free
 * slots, and each success or failure ends in onFinished, which frees the slot and starts the next
 * request. Once nothing is queued or in flight, onFinished saves the list version and reports
 * completion. Shared state is guarded by DzApplication.lock.
 */
package com.syrovia.cloud.template;

import android.text.TextUtils;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccountCache;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.observe.ItemCollection;

/**
 * 模板下载实现类
 *
 */
public class WdLabelTemplateDownloader {
    /**
     * 模板所在目录路径，主要用于识别是否正在下载模板列表
     */
    private String direPath;

    /**
     * 模板列表版本号，用于更新本地的模板列表版本号
     */
    private String templatesVersion;

    /**
     * 模板下载结果的回调接口，每个模板处理完毕后被调用
     */
    private OnLabelTemplateDownloadResultListener listener;

    /**
     * 所有待处理模板信息列表字典，
     * 主键为模板ID，值为对应的模板信息
     */
    private Map<String, WdLabelTemplate> waitingTemplatesMap;

    /**
     * 待下载模板ID列表，
     * 主要用于记录操作下载模板的顺序
     */
    private List<String> waitingTemplateIdList;

    /**
     * 下载模板请求列表字典，
     * 主键为模板ID，值为对应的模板下载请求
     */
    private final Map<String, Request<String>> onGoingRequestMap = new HashMap<>();

    /**
     * 已经显示过的错误，主键为错误状态码，值仅作为标志存在，避免同样的错误在同一次下载更新过程中重复弹出
     */
    private final Map<String, Object> mapShownErrors = new HashMap<>();

    /**
     * 此次下载更新的总模板数
     */
    private int totalTemplateCount;

    /**
     * 此次下载更新成功的模板数
     */
    private int downloadSuccessTemplateCount;

    /**
     * 构造函数
     *
     * @param direPath         待下载模板所在的目录
     * @param templatesVersion 模板列表版本号
     * @param templates        待下载的模板信息列表
     */
    public WdLabelTemplateDownloader(String direPath, String templatesVersion, List<WdLabelTemplate> templates) {
        this(direPath, templatesVersion, templates, null);
    }

    /**
     * 构造函数
     *
     * @param direPath         待下载模板所在的目录
     * @param templatesVersion 模板列表版本号
     */
    public WdLabelTemplateDownloader(String direPath, String templatesVersion, List<WdLabelTemplate> templates, OnLabelTemplateDownloadResultListener listener) {
        this.direPath = direPath;
        this.templatesVersion = templatesVersion;
        this.listener = listener;
        this.waitingTemplatesMap = new HashMap<>();
        this.waitingTemplateIdList = new ArrayList<>();
        // A null or empty list leaves both collections empty and the count at zero, so
        // startDownloadTemplateList returns at once.
        if (templates != null && !templates.isEmpty()) {
            this.totalTemplateCount = templates.size();
            for (WdLabelTemplate template : templates) {
                // Keys are upper-cased so that every later lookup, including those from the
                // request callbacks, matches whatever the case of the incoming ID.
                String upperKey = StringUtils.upperKey(template.templateID);
                this.waitingTemplatesMap.put(upperKey, template);
                this.waitingTemplateIdList.add(upperKey);
            }
        }
    }

    /**
     * 检查标签中使用的字体，并下载之
     *
     * @param label 待查找的标签控件
     */
    static public void checkFontsFromLabelControl(LabelControl label) {
        if (label == null) {
            return;
        }

        // Scans direct children, and one level down inside each table, requesting a download of
        // every font control's font name.
        for (Object childObj : label.getChildren2().getItems()) {
            if (childObj instanceof FontControl) {
                FontControl fontControl = (FontControl) childObj;
                FontManager.downloadFont(fontControl.getFontName());
            } else if (childObj instanceof TableControl) {
                TableControl tableControl = (TableControl) childObj;
                ItemCollection children = tableControl.getChildren2();
                if (children == null) {
                    continue;
                }
                for (Object subChildObj : children.getItems()) {
                    if (subChildObj instanceof FontControl) {
                        FontControl fontControl = (FontControl) subChildObj;
                        FontManager.downloadFont(fontControl.getFontName());
                    }
                }
            }
        }
    }

    /**
     * 清除缓存数据
     */
    private void cleanCache() {
        // Clearing direPath makes isDownloadingTemplateList false, which in turn makes isValid
        // reject any response that arrives afterwards.
        this.direPath = null;
        this.listener = null;
        this.waitingTemplatesMap.clear();
        this.waitingTemplateIdList.clear();
        this.onGoingRequestMap.clear();
        this.mapShownErrors.clear();
        this.totalTemplateCount = 0;
        this.downloadSuccessTemplateCount = 0;
    }

    /**
     * 查询模板ID是否在待下载模板ID列表和下载模板请求列表中
     *
     * @param templateID 待查询的模板ID
     * @return 在模板列表中则返回true，否则返回false
     */
    private boolean contains(final String templateID) {
        final String upperKey = StringUtils.upperKey(templateID);
        synchronized (DzApplication.lock) {
            // An ID counts as pending while in flight or while still in waitingTemplatesMap, which
            // keeps IDs until they succeed or fail even after they leave the queue.
            return onGoingRequestMap.containsKey(upperKey) || waitingTemplatesMap.containsKey(upperKey);
        }
    }

    /**
     * 根据模板ID从下载请求列表中取出对应的请求对象
     *
     * @param templateID 待获取到下载请求的模板ID
     * @return 返回请求对象
     */
    private Request<String> getRequest(String templateID) {
        final String upperKey = StringUtils.upperKey(templateID);
        synchronized (DzApplication.lock) {
            return onGoingRequestMap.get(upperKey);
        }
    }

    /**
     * 判断模板是否在下载队列中
     *
     * @param templateID 当前模板ID
     * @param request    当前模板ID对应的网络请求对象
     * @return 在队列中则返回true，否则返回false
     */
    private boolean isValid(String templateID, Request<String> request) {
        synchronized (DzApplication.lock) {
            if (!isDownloadingTemplateList()) {
                return false;
            }
            // Comparing the stored request by identity rejects a late response whose slot was
            // cleared or reassigned, for example after stopDownloadTemplateList.
            return getRequest(templateID) == request;
        }
    }

    /**
     * 保存模板下载结果
     *
     * @param templateID    当前模板ID
     * @param isDownSuccess 是否下载成功
     * @return true:所有模板数据都下载完毕 false:还有模板数据未下载完
     */
    private boolean onFinished(String templateID, boolean isDownSuccess) {
        synchronized (DzApplication.lock) {
            final String upperKey = StringUtils.upperKey(templateID);
            // Only an ID with a slot in onGoingRequestMap is processed, so a second call for the
            // same ID returns false with no side effects.
            if (onGoingRequestMap.containsKey(upperKey)) {
                // Removing the slot before startDownloadTemplateList lets the loop refill it at
                // once, and the completion check below then sees any newly started request.
                onGoingRequestMap.remove(upperKey);

                // 开始下载下一个标签模板
                startDownloadTemplateList();

                // 所有模板下载完毕
                boolean isAllFinished = false;
                if (onGoingRequestMap.isEmpty() && waitingTemplatesMap.isEmpty()) {
                    isAllFinished = true;
                }

                if (isAllFinished) {
                    // The list version is saved once every template is resolved, whether or not
                    // each one succeeded.
                    WdLabelTemplateCache.saveTemplateListVersion(templatesVersion, direPath);
                }

                // 回调接口，每个模板处理完毕后被调用。
                if (this.listener != null) {
                    this.listener.onResult(isAllFinished, isDownSuccess);
                }

                // State is reset only when every template succeeded: with 5 templates and 1
                // failure, 4 != 5, so direPath and the listener stay set and
                // isDownloadingTemplateList remains true.
                if (isAllFinished && this.downloadSuccessTemplateCount == this.totalTemplateCount) {
                    // 所有模板全部下载处理完毕，没有失败的模板数据。
                    // 清除缓存，避免监听接口被调用两次
                    cleanCache();
                }

                return isAllFinished;
            }
        }

        return false;
    }

    /**
     * 监听器处理添加一个模板到本地
     *
     * @param template 待添加的模板对象
     * @return 返回执行的成功与否结果
     */
    private boolean onNewCloudLabel(WdLabelTemplate template) {
        // 保存标签文件
        String fileName = template.templateID + ".wdfx";
        // Rejects an ID that would put a directory part into the file name; only a bare name of
        // the form ID.wdfx is accepted.
        if (!fileName.equals(new File(fileName).getName())) {
            return false;
        }
        String dire = direPath;
        if (StringUtils.isEmpty(dire)) {
            return false;
        }
        String filePath = dire + fileName;
        FileUtils.saveFileText(filePath, template.templateContent);

        // 加载标签文件
        LabelControl labelControl = LabelControl.loadLabel(filePath, new LabelViewSettings(false));

        // Values read back from the saved label overwrite those sent by the server, and the result
        // of labelControl.save() becomes the result of this method.
        if (labelControl != null) {
            // 取出标签尺寸信息，修正模板信息
            template.templateWidth = labelControl.getWidth();
            template.templateHeight = labelControl.getHeight();
            template.templateName = labelControl.getLabelName();
            template.BiaoQianCaiZhiName = labelControl.getMaterialName();
            template.internationalName = labelControl.getInternationalName();
            LabelControl.LabelType labelType = labelControl.getLabelType();
            if (labelType != null) {
                // templateType keeps the server's value when the label reports no type.
                template.templateType = labelType.value();
            }
            template.direPath = dire;
            // 从标签文件中提取字体下载之
            checkFontsFromLabelControl(labelControl);
            // 根据标签对象更新文件并保存
            return labelControl.save();
        } else {
            // 标签文件有问题，放弃之
            FileUtils.deleteFile(filePath);
            // A file that does not load as a label is deleted, and the template counts as failed.
            return false;
        }
    }

    /**
     * 向下载请求列表中添加请求对象
     *
     * @param templateID 当前模板ID
     * @param request    当前模板ID对应的网络请求对象
     */
    private void putRequest(String templateID, Request<String> request) {
        String upperKey = StringUtils.upperKey(templateID);
        // An empty ID is never stored, so its request gets no slot and onFinished ignores it.
        if (!TextUtils.isEmpty(upperKey)) {
            synchronized (DzApplication.lock) {
                onGoingRequestMap.put(upperKey, request);
            }
        }
    }

    /**
     * 是否正在下载模板列表
     *
     * @return 正在下载则返回true，否则返回false
     */
    public boolean isDownloadingTemplateList() {
        // A non-empty direPath is the only marker of an active run; the constructor sets it and
        // cleanCache clears it.
        return !StringUtils.isEmpty(this.direPath);
    }

    /**
     * 开始模板列表下载
     */
    public void startDownloadTemplateList() {
        if (waitingTemplateIdList == null) {
            return;
        }
        while (true) {
            // 待下载模板列表为空，则直接退出循环
            if (waitingTemplateIdList.isEmpty()) {
                break;
            }
            // 正在下载的模板个数大于3，则退出循环
            if (onGoingRequestMap.size() > 3) {
                // size() > 3 stops the loop at four requests in flight: with 10 templates, four
                // are started here, and each onFinished starts one more until the queue is empty.
                break;
            }

            // 取出待下载的模板ID，发起下载请求
            final String templateID = waitingTemplateIdList.get(0);
            // The ID leaves the ordered queue now but stays in waitingTemplatesMap until its
            // request resolves, so the success path can still read its userTemplateFlag.
            waitingTemplateIdList.remove(templateID);

            Map<String, Object> params = new HashMap<>();
            params.put("templateID", templateID);
            // The one-element array lets the callbacks reach the request object, which exists only
            // after ApiResult.request returns and is stored just after the call.
            final Request<String>[] requestHolder = new Request[1];
            Request<String> request = ApiResult.request(
                    WdAccountCache.sCloudURL + "/api/template",
                    params,
                    RequestMethod.GET,
                    WdLabelTemplate.class,
                    new ApiResult.Listener<WdLabelTemplate>() {
                        @Override
                        public void onFailed(ApiResult apiResult) {
                            synchronized (DzApplication.lock) {
                                if (!isValid(templateID, requestHolder[0])) {
                                    return;
                                }
                                waitingTemplatesMap.remove(templateID);
                                // 记录下载失败的模板
                                onFinished(templateID, false);

                                // Status codes of 90 and above are shown once per code for this
                                // download run; lower codes and a null result always go to the
                                // default handler.
                                if (apiResult != null && apiResult.statusCode >= 90) {
                                    String statusCode = Integer.toString(apiResult.statusCode);
                                    // 已经显示过的错误弹窗不再显示
                                    if (!mapShownErrors.containsKey(statusCode)) {
                                        mapShownErrors.put(statusCode, null);
                                        super.onFailed(apiResult);
                                    }
                                } else {
                                    super.onFailed(apiResult);
                                }
                            }
                        }

                        @Override
                        public void onSucceed(WdLabelTemplate result) {
                            // A response for another template is dropped; IDs are compared with
                            // StringUtils.equalsLoose against the upper-cased queued ID.
                            if (!StringUtils.equalsLoose(templateID, result.templateID)) {
                                return;
                            }
                            if (!isValid(templateID, requestHolder[0])) {
                                return;
                            }

                            // The default success handling runs first; saving and parsing the
                            // label file then run on a separate WorkThread.
                            super.onSucceed(result);

                            // 耗时操作，使用独立线程运行
                            new WorkThread() {
                                @Override
                                public void loop() {
                                    // 保存模板数据到本地
                                    boolean bRet = onNewCloudLabel(result);
                                    // 添加模板到列表
                                    if (bRet) {
                                        // The content is dropped once it is written to disk, so
                                        // the entry added to the template list carries only
                                        // metadata.
                                        result.templateContent = null;
                                        synchronized (DzApplication.lock) {
                                            WdLabelTemplate oldTemplate = waitingTemplatesMap.get(templateID);
                                            if (oldTemplate != null) {
                                                // The user-template flag comes from the entry passed
                                                // to the constructor, not from the server response.
                                                result.userTemplateFlag = oldTemplate.userTemplateFlag;
                                            }
                                            waitingTemplatesMap.remove(templateID);
                                            downloadSuccessTemplateCount++;
                                        }
                                        result.addToTemplateList();
                                    }
                                    // 模板下载处理完毕
                                    onFinished(templateID, bRet);
                                }
                            }.start(4);
                        }
                    });

            requestHolder[0] = request;
            // If no request object was created, this template is finished at once as a failed one.
            if (request != null) {
                // 加入请求列表
                putRequest(templateID, request);
            } else {
                synchronized (DzApplication.lock) {
                    waitingTemplatesMap.remove(templateID);
                }
                // A null placeholder is registered because onFinished acts only on IDs present in
                // onGoingRequestMap; without it the failure would never be counted or reported.
                putRequest(templateID, null);
                onFinished(templateID, false);
            }
        }
    }

    /**
     * 停止模板列表下载
     */
    public void stopDownloadTemplateList() {
        // 清空模板下载列表
        cleanCache();
    }

    /**
     * 标签模板下载结果的回调接口，每个模板处理完毕后被调用
     */
    public interface OnLabelTemplateDownloadResultListener {
        /**
         * 模板下载结果的回调接口
         *
         * @param isEnd     参数为true表示所有模板都下载完成，false表示还有部分模板在下载中
         * @param isSuccess 参数为true表示当前处理的模板下载成功，false表示当前处理的模板下载失败
         */
        public void onResult(boolean isEnd, boolean isSuccess);
    }
}
