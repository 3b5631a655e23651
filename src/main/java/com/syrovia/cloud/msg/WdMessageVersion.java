/*
 * Holds the version string the server reports for a message list. compareTo flags a change when
 * the strings differ, with two nulls counted equal, and gives BothChanged for any other type.
 */
package com.syrovia.cloud.msg;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

public class WdMessageVersion extends Base.CBase {

    @JSONField
    public String version;

    @Override
    public Base.CResult compareTo(Base.CBase value) {
        if ( value instanceof WdMessageVersion ) {
            WdMessageVersion that = (WdMessageVersion)value;
            return union(
                    !TextUtils.equals(version, that.version),
                    false
            );
        }
        return Base.CResult.BothChanged;
    }

}
