/*
 * Groups the JSON data classes used for scan login info and template results. Their fields are
 * bound by fastjson through @JSONField. TemplateResult compares two results by globalID and infos,
 * matching nulls through StringUtils.equalsNullable().
 */
package com.syrovia.cloud.scan;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.common.StringUtils;

public interface Scan {

    class ScanLoginInfo extends Base{
        @JSONField
        public String app;
        @JSONField
        public String slID;
        @JSONField
        public String reqApp;
        @JSONField
        public String apvApp;
        @JSONField
        public String loginID;
        @JSONField
        public String timeout;
        @JSONField
        public String scanURL;
    }


    class TemplateResultInfo extends Base {
        @JSONField
        public String name;
        @JSONField
        public String baseID;
        @JSONField
        public String flag;
        @JSONField
        public String series;
        @JSONField
        public String globalID;
        @JSONField
        public String templateID;
        @JSONField
        public String version;
    }

    class TemplateResult extends Base.CBase {
        @JSONField
        public String globalID;
        @JSONField
        public String infos;

        @Override
        public Base.CResult compareTo(Base.CBase o) {
            if (o instanceof TemplateResult) {
                if (StringUtils.equalsNullable(globalID, ((TemplateResult) o).globalID)
                        && StringUtils.equalsNullable(infos, ((TemplateResult) o).infos)) {
                    return Base.CResult.Equal;
                }
            }
            return Base.CResult.ContentChanged;
        }
    }

}
