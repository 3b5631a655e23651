/*
 * Fastjson-mapped message records. MessageInfo holds one message's text, timing, type and read
 * flag. MessageInfos groups such records in a VersionItems list together with a version string.
 * MessageInfo feeds Base's change check by reporting whether any of its ten fields differs from
 * another MessageInfo.
 */
package com.syrovia.cloud.msg;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

public class OldMessage {

    public static class MessageInfo extends Base.CBase {

        @JSONField
        public String language;
        @JSONField
        public String id;
        @JSONField
        public String title;
        @JSONField
        public String text;
        @JSONField
        public String link;
        @JSONField
        public String releaseTime;
        @JSONField
        public String untilTime;
        @JSONField
        public String type;
        @JSONField
        public String stars;
        @JSONField
        public boolean isRead;

        @Override
        public Base.CResult compareTo(Base.CBase value) {
            if ( value instanceof MessageInfo ) {
                MessageInfo that = (MessageInfo)value;
                // The first argument to union is true when any one of the ten fields differs.
                // TextUtils.equals counts two nulls as equal, so null against null is no change,
                // while null against "" is a change.
                return union(
                    !TextUtils.equals(language, that.language) ||
                    !TextUtils.equals(id, that.id) ||
                    !TextUtils.equals(title, that.title) ||
                    !TextUtils.equals(text, that.text) ||
                    !TextUtils.equals(link, that.link) ||
                    !TextUtils.equals(releaseTime, that.releaseTime) ||
                    !TextUtils.equals(untilTime, that.untilTime) ||
                    !TextUtils.equals(type, that.type) ||
                    !TextUtils.equals(stars, that.stars) ||
                    isRead != that.isRead,
                    false
                );
            }
            // Any other type gives BothChanged, and so does null, because instanceof is false for
            // null.
            return Base.CResult.BothChanged;
        }

        /**
         * This overloads Object.equals rather than overriding it, so collections and calls through
         * an Object reference don't use it. A null argument gives false.
         */
        public boolean equals(MessageInfo that) {
            if ( that == null ) {
                return false;
            }

            return
                    TextUtils.equals(language, that.language) &&
                    TextUtils.equals(id, that.id) &&
                    TextUtils.equals(title, that.title) &&
                    TextUtils.equals(text, that.text) &&
                    TextUtils.equals(link, that.link) &&
                    TextUtils.equals(releaseTime, that.releaseTime) &&
                    TextUtils.equals(untilTime, that.untilTime) &&
                    TextUtils.equals(type, that.type) &&
                    TextUtils.equals(stars, that.stars) &&
                    isRead == that.isRead;
        }

    }

    public static class MessageInfos extends ApiResult.VersionItems<MessageInfo> {

        @JSONField
        public String version;

    }

}
