/*
 * Groups the JSON data classes used to exchange label templates with the cloud service. These
 * cover template metadata with change detection, list and single-template results, upload and
 * delete requests, and favourite-template settings for a printer model. The nested classes of an
 * interface are implicitly public and static, so they are created as Template.TemplateInfo and so
 * on without an outer instance.
 */
package com.syrovia.cloud.label;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

import java.util.List;

public interface Template {

    /*---------------------------------打标签模板相关---------------------------------*/

    class TemplateInfo extends Base.CBase {
        @JSONField
        public String templateID;
        @JSONField
        public int templateState;
        @JSONField
        public String templateName;
        @JSONField
        public String templateNameF;
        @JSONField
        public String internationalName;

        @JSONField
        public String templateVersion;

        @JSONField
        public String templateVersionL;

        @JSONField
        public int templateFlag;

        @JSONField
        public int userTemplateFlag;

        /**
         * This reports changes as two separate flags for Base.CBase.union: the first is true when
         * any flag, the state, the id or any of the three names differs, and the second is true
         * when templateVersion differs. templateVersionL takes no part in the comparison.
         * TextUtils.equals treats two nulls as equal, so two templates that both lack a name count
         * as unchanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase r) {
            // Any object that is not a TemplateInfo, including null, is reported as changed in
            // both respects.
            if (!(r instanceof TemplateInfo))
                return Base.CResult.BothChanged;

            TemplateInfo rr = (TemplateInfo) r;
            return Base.CBase.union(
                    !(templateFlag == rr.templateFlag
                            && templateState == rr.templateState
                            && userTemplateFlag == rr.userTemplateFlag
                            && TextUtils.equals(templateID, rr.templateID)
                            && TextUtils.equals(templateName, rr.templateName)
                            && TextUtils.equals(templateNameF, rr.templateNameF)
                            && TextUtils.equals(internationalName, rr.internationalName)),
                    !(TextUtils.equals(templateVersion, rr.templateVersion))
            );
        }
    }

    /*---------------------------------云模板列表相关---------------------------------*/

    /**
     * 模板列表返回结果。
     */
    class TemplateInfos extends ApiResult.VersionItems<TemplateInfo> {
    }

    /*---------------------------------获取单个模板的相关信息---------------------------------*/

    /**
     * 模板返回结果。
     */
    class TemplateResult extends TemplateInfo {
        /**
         * This field is declared on the subclass, so the inherited compareTo ignores the template
         * content.
         */
        @JSONField
        public String templateContent;// 模板文件
    }

    /*---------------------------------上传模板相关信息---------------------------------*/

    /**
     * 上传模板请求。
     */
    class TemplateRequest extends TemplateInfo {
        @JSONField
        public String templateContent;// 模板文件
        @JSONField
        public String userIDs;
    }

    /*---------------------------------上传模板相关信息---------------------------------*/

    /**
     * 上传模板 云GMS
     */
    class UploadTemplateInfo extends TemplateInfo {
        @JSONField
        public String templateContent;
        @JSONField
        public String userIDs;
    }

    /*---------------------------------删除模板相关信息---------------------------------*/

    /**
     * 删除模板 云GMS
     */
    class DeleteTemplateInfo extends TemplateInfo {
        @JSONField
        public String loginID;
        @JSONField
        public String printerSeries;
    }

    /*-----------------------------机型收藏模板，搜索权限收藏机型，及默认模板---------------------------*/

    /**
     * 提交收藏机型模板信息对象
     *
     */
    class FavorTemplateRequest extends Base {
        /**
         * This is the request body sent to the service, while FavorTemplateResult below is what
         * the service sends back for a printer model.
         */
        @JSONField
        public String defaultTmplID;//默认模板id
        @JSONField
        public String modelName;//打印机机型
        @JSONField
        public String addFavorTemplates;// 添加收藏模板列表，多个模板id逗号隔开
        @JSONField
        public String delFavorTemplates;//删除收藏模板列表，多个模板id逗号隔开
        @JSONField
        public String setFavorTemplates;//重新设置收藏模板列表，多个模板id逗号隔开
    }

    /**
     * 收藏模板信息对象
     * （服务器返回）
     *
     */
    class FavorTemplateResult extends Base {
        @JSONField
        public String printerModel;// 打印机类型（带前缀的机型名）
        @JSONField
        public String factoryName;// 工厂名称
        @JSONField
        public String defaultTmplID;// 默认模板ID（没有默认模板时为空）
        @JSONField
        public String defaultTmplVersion;// 默认模板版本号（没有默认模板时为空）
        @JSONField
        public String infoVersion;// 收藏模板列表使用的版本号
        /**
         * The entries are full TemplateInfo objects, so each can be compared with compareTo
         * against a cached copy.
         */
        @JSONField
        public List<TemplateInfo> favorTemplates;// 收藏模板列表
    }
}
