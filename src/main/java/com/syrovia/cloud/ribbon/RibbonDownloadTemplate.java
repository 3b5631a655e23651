/*
 * Holds the pairs of global ID and template ID that arrive in an ApiResult.VersionItems list,
 * together with how two such pairs compare.
 */
package com.syrovia.cloud.ribbon;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

public class RibbonDownloadTemplate {

    public static class RibbonDownloadTemplateInfos extends ApiResult.VersionItems<RibbonDownloadTemplateInfo>{

    }

    public static class RibbonDownloadTemplateInfo extends Base.CBase {
        @JSONField
        public String globalID;
        @JSONField
        public String templateID;

        @Override
        public Base.CResult compareTo(Base.CBase another) {
            if (another instanceof RibbonDownloadTemplateInfo) {
                RibbonDownloadTemplateInfo other = (RibbonDownloadTemplateInfo) another;
                // A difference in either ID passes true as union's first argument, while an object
                // of another type always compares as BothChanged.
                return Base.CBase.union(!TextUtils.equals(globalID, other.globalID)
                                || !TextUtils.equals(templateID, other.templateID),
                        false
                );
            }
            return Base.CResult.BothChanged;
        }

    }
}
