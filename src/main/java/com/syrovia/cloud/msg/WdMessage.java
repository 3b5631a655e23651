/*
 * One cloud message as stored in a per-account cache file, with helpers that edit that cache
 * through WdMessageManager. Removal reads the account's WdMessageInfo from disk, drops the entry
 * with this message's id and writes the cache back. Update does the same and then re-adds this
 * object. Both need wdAccount set, and afterwards they ask the account to refresh its list and
 * call the listener. isExpired and shownReleaseTime parse the stored time strings with DzTime
 * patterns.
 */
package com.syrovia.cloud.msg;

import android.text.TextUtils;

import app.ids.StringIds;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.common.DzTime;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.storage.AppPaths;

public class WdMessage extends Base.CBase {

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
    /**
     * Unlike MessageInfo's boolean, this is an int. isRead() counts only the value 1 as read, so
     * 0, 2 or a negative value all read as unread.
     */
    @JSONField
    public int isRead;

    /**
     * This is left out of the serialized JSON. The account chooses which cache file removeFromList
     * and update touch.
     */
    @JSONField(serialize = false)
    public WdAccount wdAccount;

    /**
     * Same field-by-field test as compareTo but inverted, with isRead compared as the raw int, and
     * a null argument gives false. It overloads Object.equals, so only calls with a WdMessage
     * static type reach it.
     */
    @JSONField(serialize = false)
    public boolean equals(WdMessage that) {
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

    @JSONField(serialize = false)
    public String getId() {
        return id;
    }

    @JSONField(serialize = false)
    public void setId(String id) {
        this.id = id;
    }

    @JSONField(serialize = false)
    public String getLanguage() {
        return language;
    }

    @JSONField(serialize = false)
    public void setLanguage(String language) {
        this.language = language;
    }

    @JSONField(serialize = false)
    public String getLink() {
        return link;
    }

    @JSONField(serialize = false)
    public void setLink(String link) {
        this.link = link;
    }

    @JSONField(serialize = false)
    public String getReleaseTime() {
        return releaseTime;
    }

    @JSONField(serialize = false)
    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    @JSONField(serialize = false)
    public String getStars() {
        return stars;
    }

    @JSONField(serialize = false)
    public void setStars(String stars) {
        this.stars = stars;
    }

    @JSONField(serialize = false)
    public String getText() {
        return text;
    }

    @JSONField(serialize = false)
    public void setText(String text) {
        this.text = text;
    }

    @JSONField(serialize = false)
    public String getTitle() {
        return title;
    }

    @JSONField(serialize = false)
    public void setTitle(String title) {
        this.title = title;
    }

    @JSONField(serialize = false)
    public String getType() {
        return type;
    }

    @JSONField(serialize = false)
    public void setType(String type) {
        this.type = type;
    }

    @JSONField(serialize = false)
    public String getUntilTime() {
        return untilTime;
    }

    @JSONField(serialize = false)
    public void setUntilTime(String untilTime) {
        this.untilTime = untilTime;
    }

    @JSONField(serialize = false)
    public WdAccount getWdAccount() {
        return wdAccount;
    }

    @JSONField(serialize = false)
    public void setWdAccount(WdAccount wdAccount) {
        this.wdAccount = wdAccount;
    }

    @JSONField(serialize = false)
    public boolean isRead() {
        return isRead == 1;
    }

    @JSONField(serialize = false)
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Passes this message to the account's cache through addMessageList.
     */
    @JSONField(serialize = false)
    public void addToListForAccount(WdAccount account, String language) {
        ArrayList<WdMessage> items = new ArrayList<>();
        items.add(this);
        // The three-argument overload looks up the version already stored for this language and
        // records it again, so only the message list changes.
        WdMessageManager.addMessageList(items, account, language);
    }

    public interface OnMessageUpdateListener {
        void completion();
    }

    @JSONField(serialize = false)
    public void update(final OnMessageUpdateListener listener) {
        // With no account attached nothing happens, and the listener is never called.
        WdAccount account = wdAccount;
        if ( account != null ) {

            // Removing first keeps the cache from holding two entries with this id, because
            // addMessageList appends without checking ids.
            removeFromList();
            addToListForAccount(account, null);
            account.refreshMessageList();
            if ( listener != null ) {
                listener.completion();
            }

        }
    }

    @JSONField(serialize = false)
    public void removeFromList() {
        // This takes the same lock as WdMessageManager, so reading, editing and writing the file
        // happen as one step. The nested locks in getCacheMessageInfo and saveCache reenter the
        // same monitor.
        synchronized (WdMessage.class) {

            WdMessageInfo cache = WdMessageManager.getCacheMessageInfo(wdAccount);
            if ( cache == null ) return;

            ApiResult.VersionItems<WdMessage> messages = cache.messages;
            if ( messages == null || messages.items == null ) return;

            // Iterating a copy lets the real list be edited inside the loop without a
            // ConcurrentModificationException. The break limits removal to the first entry with a
            // matching id.
            List<WdMessage> messageList = new ArrayList<>(messages.items);
            for ( WdMessage info : messageList ) {

                if ( StringUtils.equalsNullable(info.id, id) ) {
                    messages.items.remove(info);
                    break;
                }

            }

            // getCacheMessageInfo returns null for a null account, so reaching this line means
            // wdAccount is set. The path must match the one the manager reads: prefix, then shown
            // account id, then suffix.
            String filePath = AppPaths.ROOT_DIR + WdMessageManager.MessageListPrefix +
                    wdAccount.accountInfo.shownAccountId() + WdMessageManager.MessageListSuffix;
            WdMessageManager.saveCache(filePath, cache);

        }
    }

    public interface OnMessageRemoveListener {
        void completion();
    }

    /**
     * Removes the message with the same id from each account of the list, one account after the other.
     */
    @JSONField(serialize = false)
    public void removeForAccountList(final List<WdAccount> list, final OnMessageRemoveListener listener) {
        // A null or empty list ends the chain, and this is the only place the caller's listener
        // fires.
        if ( list == null || list.isEmpty() ) {
            if ( listener != null ) {
                listener.completion();
            }
            return;
        }

        // Each step handles the head account. It looks for a message with this id in that
        // account's shown list and calls remove on the found instance, so that instance's own
        // account link picks the file.
        WdAccount account = list.get(0);
        List<WdMessage> messages = account.shownMessageList();
        WdMessage message = null;
        if ( messages != null ) {
            for ( WdMessage info : messages ) {
                if ( StringUtils.equalsNullable(info.id, id) ) {
                    message = info;
                    break;
                }
            }
        }

        // The remainder is copied, so the caller's list is never shortened. For accounts A, B and
        // C, A is handled first, then the recursion continues with B and C, then with C, then with
        // an empty list. The next step runs from the found message's callback, which remove calls
        // only when that message has an account; otherwise the chain stops.
        final List<WdAccount> newList = new ArrayList<>(list);
        newList.remove(0);
        if ( message != null ) {

            message.remove(new OnMessageRemoveListener() {
                @Override
                public void completion() {
                    removeForAccountList(newList, listener);
                }
            });

        } else {

            removeForAccountList(newList, listener);

        }
    }

    @JSONField(serialize = false)
    public void remove(final OnMessageRemoveListener listener) {
        WdAccount account = wdAccount;
        if ( account != null ) {
            removeFromList();
            account.refreshMessageList();
            if ( listener != null ) {
                listener.completion();
            }

        }
    }

    @JSONField(serialize = false)
    public boolean isExpired() {
        // An empty or null untilTime means the message never expires.
        if ( TextUtils.isEmpty(untilTime) ) {
            return false;
        }

        Date now = new Date();
        Date schedule = null;
        DzTime.TimeFormat tm = DzTime.TimeFormat.Second;
        DateFormat format = new SimpleDateFormat(tm.toString());
        // A string that fails to parse with the Second pattern counts as not expired.
        try {
            schedule = format.parse(untilTime);
        } catch ( Throwable e ) {
            e.printStackTrace();
            return false;
        }
        // The end time itself counts as expired. When schedule equals now, after() is false, so
        // the result is true.
        return schedule != null && !schedule.after(now);
    }

    @Override
    public Base.CResult compareTo(Base.CBase value) {
        if ( value instanceof WdMessage ) {
            WdMessage that = (WdMessage)value;
            // Reports a change to Base when any of the ten fields differs, with two nulls counted
            // equal. Other types, null included, give BothChanged.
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
        return Base.CResult.BothChanged;
    }

    @JSONField(serialize = false)
    public String shownReleaseTime() {
        // A releaseTime that begins with today's date in the Day pattern is shown as the localized
        // "today" text, before any parsing.
        DzTime.TimeFormat tm = DzTime.TimeFormat.Day;
        DateFormat format = new SimpleDateFormat(tm.toString());
        String now = format.format(new Date());
        if ( StringUtils.startsWith(releaseTime, now) ) {
            return ResourceUtils.getString(StringIds.DzCommon_today);
        }

        Date schedule = null;
        tm = DzTime.TimeFormat.Second;
        format = new SimpleDateFormat(tm.toString());
        // Parsing tries the Second pattern first, then the MilliSecond pattern. If both throw, the
        // raw releaseTime is returned unchanged.
        try {

            schedule = format.parse(releaseTime);

        } catch ( Throwable e ) {
            tm = DzTime.TimeFormat.MilliSecond;
            format = new SimpleDateFormat(tm.toString());
            try {

                schedule = format.parse(releaseTime);

            } catch ( Throwable ee ) {
                return releaseTime;
            }
        }
        // A parsed date is rendered again with the Day pattern, the same one used for the "today"
        // check.
        tm = DzTime.TimeFormat.Day;
        format = new SimpleDateFormat(tm.toString());
        return format.format(schedule);
    }

}
