/*
 * Holds the JSON-mapped description of a downloadable font (FontInfo) and a versioned list of such
 * entries (FontInfos). compareTo tells callers whether another entry differs in content, in
 * version, or in both, by passing two booleans to Base.CBase.union.
 */
package com.syrovia.cloud.font;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

public interface Font {
    class FontInfo extends Base.CBase {

        @JSONField
        public String downloadURL;
        @JSONField
        public String groupName;
        @JSONField
        public String fontName;
        @JSONField
        public String fontNameL;
        @JSONField
        public String fontNameF;
        @JSONField
        public String fontVersion;
        @JSONField
        public String fontVersionL;
        @JSONField
        public String imageVersion;
        @JSONField
        public String fontFlag;

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof FontInfo) {
                FontInfo that = (FontInfo) other;
                // The group and the three name fields decide the content flag, and fontVersion
                // alone decides the version flag; downloadURL, fontVersionL, imageVersion and
                // fontFlag never affect the result.
                return Base.CBase.union(
                            (!TextUtils.equals(this.groupName, that.groupName)
                                    || !TextUtils.equals(this.fontName, that.fontName)
                                    || !TextUtils.equals(this.fontNameL, that.fontNameL)
                                    || !TextUtils.equals(this.fontNameF, that.fontNameF))
                        , (!TextUtils.equals(this.fontVersion, that.fontVersion))
                );
            }
            // Any other type, or null, counts as changed in both.
            return Base.CResult.BothChanged;
        }
    }

    class FontInfos extends ApiResult.VersionItems<FontInfo> {

    }
}
