/*
 * JSON-mapped holder for the message list version. compareTo flags a change when the version
 * strings differ and returns BothChanged for any other type.
 */
package com.syrovia.cloud.message;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

public class WdMessageVersion extends Base.CBase {
    @JSONField public String version;

    public Base.CResult compareTo(Base.CBase other) {
        if (other instanceof WdMessageVersion) {
            WdMessageVersion b = (WdMessageVersion) other;
            return union(!TextUtils.equals(version, b.version), false);
        }
        return Base.CResult.BothChanged;
    }
}
