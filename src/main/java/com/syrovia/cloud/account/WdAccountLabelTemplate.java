/*
 * Keeps one process-wide map of label-template batch requests keyed by string, created on first
 * access and shared by every caller.
 */
package com.syrovia.cloud.account;

import com.syrovia.cloud.template.WdLabelTemplateBatchRequest;

import java.util.HashMap;
import java.util.Map;

public class WdAccountLabelTemplate {
    /**
     * 缓存标签模板批量请求。
     */
    private static Map<String, WdLabelTemplateBatchRequest> labelTemplateBatchRequestDict;

    /**
     * 缓存标签模板批量请求，首次访问时创建。
     */
    public static Map<String, WdLabelTemplateBatchRequest> labelTemplateBatchRequestDict() {
        if (labelTemplateBatchRequestDict == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a map.
            synchronized (WdAccount.class) {
                if (labelTemplateBatchRequestDict == null)
                    labelTemplateBatchRequestDict = new HashMap<>();
            }
        }
        return labelTemplateBatchRequestDict;
    }

}
