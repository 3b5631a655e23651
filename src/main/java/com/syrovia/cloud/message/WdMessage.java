/*
 * JSON-mapped data classes for the server's message list and its entries. The list type adds a
 * version field to ApiResult.VersionItems. Each entry can test field-by-field equality and report
 * a change through the Base.CBase comparison contract.
 */
package com.syrovia.cloud.message;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

public class WdMessage {

    /**
     * 消息信息管理对象
     */
    public static class MessageInfos extends ApiResult.VersionItems<MessageInfo> {
        /** 消息版本号 */
        @JSONField public String version;
    }

    /**
     * 消息内容
     */
    public static class MessageInfo extends Base.CBase {
        /** 消息语言 */
        @JSONField public String language;
        /** 消息ID */
        @JSONField public String id;
        /** 消息标题 */
        @JSONField public String title;
        /** 消息具体的内容 */
        @JSONField public String text;
        /** 相关的链接地址 */
        @JSONField public String link;
        /** 消息发布日期 */
        @JSONField public String releaseTime;
        /** 消息作废日期 */
        @JSONField public String untilTime;
        /** 消息类型：0:更新公告 */
        @JSONField public String type;
        /** 星级 */
        @JSONField public String stars;
        /** 是否为已读消息 */
        @JSONField public boolean isRead;

        /**
         * This overloads rather than overrides Object.equals. MessageManager calls it with a
         * MessageInfo argument, so this version is chosen there.
         */
        public boolean equals(MessageInfo item) {
            if (item == null)
                return false;
            // isRead is part of the match, so a read and an unread copy of the same message are
            // not equal.
            return TextUtils.equals(language, item.language) &&
                    TextUtils.equals(id, item.id) &&
                    TextUtils.equals(title, item.title) &&
                    TextUtils.equals(text, item.text) &&
                    TextUtils.equals(link, item.link) &&
                    TextUtils.equals(releaseTime, item.releaseTime) &&
                    TextUtils.equals(untilTime, item.untilTime) &&
                    TextUtils.equals(type, item.type) &&
                    TextUtils.equals(stars, item.stars) &&
                    isRead == item.isRead;
        }

        /**
         * 对象比较
         */
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof MessageInfo) {
                MessageInfo b = (MessageInfo) other;
                // Passes true as the first argument of union when any field differs, isRead
                // included, and false as the second.
                return union(
                        !TextUtils.equals(language, b.language) ||
                                !TextUtils.equals(id, b.id) ||
                                !TextUtils.equals(title, b.title) ||
                                !TextUtils.equals(text, b.text) ||
                                !TextUtils.equals(link, b.link) ||
                                !TextUtils.equals(releaseTime, b.releaseTime) ||
                                !TextUtils.equals(untilTime, b.untilTime) ||
                                !TextUtils.equals(type, b.type) ||
                                !TextUtils.equals(stars, b.stars) ||
                                isRead != b.isRead,
                        false
                );
            }
            // Any other type is treated as changed on both sides.
            return Base.CResult.BothChanged;
        }
    }

}
