/*
 * The whole per-account message cache as one JSON object: a list of language-key and version
 * pairs, plus the message list itself. compareTo merges the results of comparing both lists. It
 * uses a helper that copes with a null list on the passed object.
 */
package com.syrovia.cloud.msg;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

public class WdMessageInfo extends Base.CBase {

    public static class MessageInternationalVersionInfo extends Base.CBase {

        @JSONField
        public String languageKey;
        @JSONField
        public String version;

        @Override
        public Base.CResult compareTo(Base.CBase value) {
            if ( value instanceof MessageInternationalVersionInfo ) {
                MessageInternationalVersionInfo that = (MessageInternationalVersionInfo)value;
                // A pair counts as changed when its language key or its version differs, with two
                // nulls counted equal.
                return union(
                        !TextUtils.equals(languageKey, that.languageKey) ||
                        !TextUtils.equals(version, that.version),
                        false
                );
            }
            return Base.CResult.BothChanged;
        }

    }

    public static class MessageInternationalVersionInfos extends ApiResult.VersionItems<MessageInternationalVersionInfo> {
    }

    public static class WdMessages extends ApiResult.VersionItems<WdMessage> {

        @JSONField
        public String version;

    }

    @JSONField
    public MessageInternationalVersionInfos messageInternationalInfos;
    @JSONField
    public WdMessages messages;

    @Override
    public Base.CResult compareTo(Base.CBase value) {
        // Either list field may be null on the passed object.
        if ( value instanceof WdMessageInfo ) {
            WdMessageInfo that = (WdMessageInfo)value;
            return union(
                    compareField(that.messageInternationalInfos, messageInternationalInfos),
                    compareField(that.messages, messages)
            );
        }
        return Base.CResult.BothChanged;
    }

    /**
     * A null on the passed side gives Equal only if this side is null too, and BothChanged
     * otherwise. When the passed side is set, the comparison goes to its own compareTo, with this
     * side as the argument.
     */
    private static <T extends Base.CBase> Base.CResult compareField(ApiResult.VersionItems<T> theirs, ApiResult.VersionItems<T> mine) {
        if ( theirs == null ) {
            return mine == null ? Base.CResult.Equal : Base.CResult.BothChanged;
        }
        return theirs.compareTo(mine);
    }

}
