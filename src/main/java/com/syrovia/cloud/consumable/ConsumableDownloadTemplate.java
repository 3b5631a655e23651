/*
 * Holds the server's record of which template belongs to a consumable, as a globalID and
 * templateID pair, plus a versioned list type for those records. compareTo reports a change when
 * either ID differs from another record of the same type, and reports both sides changed against
 * any other type.
 */
package com.syrovia.cloud.consumable;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

public class ConsumableDownloadTemplate {
    public static class ConsumableDownloadTemplateInfo extends Base.CBase {
        @JSONField
        public String globalID;
        @JSONField
        public String templateID;

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if(!(other instanceof  ConsumableDownloadTemplateInfo)) {
                return Base.CResult.BothChanged;
            } else {
                ConsumableDownloadTemplateInfo downloadTemplateInfo = (ConsumableDownloadTemplateInfo)other;
                // TextUtils.equals counts two nulls as equal, so records that both lack a
                // templateID still match on that field; the second argument passed to union is
                // always false here.
                return union(!TextUtils.equals(globalID, downloadTemplateInfo.globalID) || !TextUtils.equals(templateID, downloadTemplateInfo.templateID), false);
            }
        }
    }

    public static class ConsumableDownloadTemplateInfos extends ApiResult.VersionItems<ConsumableDownloadTemplateInfo> {
    }
}
