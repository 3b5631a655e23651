/*
 * Stores each account's WdMessageInfo as a text file, reading the file afresh on each lookup and
 * writing it back after each edit. addMessageList appends messages and records which server
 * version was last stored for a language. Its three-argument form reuses the version already on
 * file. addLocalMessage builds one message locally for the local account. piMessageChanged lets
 * registered handlers hear of list changes.
 */
package com.syrovia.cloud.msg;

import android.text.TextUtils;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.storage.AppPaths;

/**
 * Per-account message cache kept in files named prefix + shown account id + suffix under
 * AppPaths.ROOT_DIR; every access locks WdMessage.class.
 */
public class WdMessageManager {

    public static final String MessageListPrefix = "config_message_list_";
    public static final String MessageListSuffix = ".bin";

    /**
     * refreshMessageListForAccount sends the code WhatMessageList, which is 1, through this
     * registry.
     */
    public static final HandlerRegistry piMessageChanged;

    public static final int WhatMessageList = 1;

    static {
        piMessageChanged = new HandlerRegistry();
    }

    public static void init() {

    }

    public static void fini() {

    }

    public static void refreshMessageListForAccount() {
        piMessageChanged.sendCode(WhatMessageList);
    }

    public static void addMessageList(List<WdMessage> list, String version, WdAccount account, String language) {
        // A null account, or a null or empty list, writes nothing, not even the version.
        if ( account == null || list == null || list.isEmpty() ) {
            return;
        }
        synchronized (WdMessage.class) {
            WdMessageInfo wdMessageCache = getCacheMessageInfo(account);
            // When getCacheMessageInfo returns null, the call ends without creating a cache or
            // recording the version.
            if ( wdMessageCache == null ) {
                return;
            }
            ApiResult.VersionItems<WdMessage> messages = wdMessageCache.messages;
            // If the cache has no message list, the new messages are dropped, but the version
            // entry below is still written. Messages already expired are skipped. Ids are not
            // checked, so a repeated id is appended again.
            if ( messages != null && messages.items != null ) {
                for ( WdMessage msg : list ) {
                    if ( msg.isExpired() ) {
                        continue;
                    }
                    msg.setWdAccount(account);
                    // The message's own language is replaced only when a language is given.
                    if ( !StringUtils.isEmpty(language) ) {
                        msg.setLanguage(language);
                    }
                    messages.items.add(msg);
                }
            }

            WdMessageInfo.MessageInternationalVersionInfo wdMessageInternationalCache = new WdMessageInfo.MessageInternationalVersionInfo();
            wdMessageInternationalCache.languageKey = language;
            wdMessageInternationalCache.version = version;

            if ( wdMessageCache.messageInternationalInfos == null ) {
                wdMessageCache.messageInternationalInfos = new WdMessageInfo.MessageInternationalVersionInfos();
                wdMessageCache.messageInternationalInfos.items = new ArrayList<>();
            } else {
                // Every existing entry for this language key is removed, iterating a copy so the
                // real list can be edited, and one new entry is appended. For example, entries
                // (en,3) and (fr,2) plus a call with en and version 5 leave (fr,2) and (en,5).
                List<WdMessageInfo.MessageInternationalVersionInfo> messageInternationalInfos = new ArrayList<>(wdMessageCache.messageInternationalInfos.items);
                for ( WdMessageInfo.MessageInternationalVersionInfo messageInternationalInfo : messageInternationalInfos ) {
                    if ( StringUtils.equalsNullable(messageInternationalInfo.languageKey, language) ) {
                        wdMessageCache.messageInternationalInfos.items.remove(messageInternationalInfo);
                    }
                }
            }

            wdMessageCache.messageInternationalInfos.items.add(wdMessageInternationalCache);

            String filePath = AppPaths.ROOT_DIR + MessageListPrefix + account.accountInfo.shownAccountId() + MessageListSuffix;
            saveCache(filePath, wdMessageCache);
        }
    }

    public static void addMessageList(List<WdMessage> list, WdAccount account, String language) {
        // This reads the stored version so the rewrite keeps it. With (en,5) on file, adding under
        // en records 5 again; with no matching entry, the version becomes null.
        String version = messageListVersionForAccount(account, language);
        addMessageList(list, version, account, language);
    }

    public static void addLocalMessage(String text) {
        if ( TextUtils.isEmpty(text) ) {
            return;
        }

        WdMessage wdMessage = new WdMessage();
        {
            // The app's version name serves as the id and also goes into the title. The type "0"
            // matches the number of WdMessageTypeSystem.
            String id = DzApplication.getVersionName(false);
            wdMessage.setIsRead(0);
            wdMessage.setId(id);
            wdMessage.setReleaseTime(DzTime.formatTime(new Date(), DzTime.TimeFormat.Day));
            Calendar calendar = Calendar.getInstance();
            // With an end date a century ahead, isExpired gives false for this message, whether or
            // not the Second pattern parses it.
            calendar.add(Calendar.YEAR, 100);
            wdMessage.setUntilTime(DzTime.formatTime(calendar.getTime(), DzTime.TimeFormat.Day));
            wdMessage.setText(text);
            wdMessage.setTitle(String.format(ResourceUtils.getString(StringIds.DzDataController_update_message), id));
            wdMessage.setType("0");
        }

        List<WdMessage> wdMessages = new ArrayList<>();
        wdMessages.add(wdMessage);
        // The message is stored on the local account under the Simplified Chinese language code.
        addMessageList(wdMessages, WdAccountConfiguration.getWdLocalAccount(), DzApplication.Language.SIMPLIFIED_CHINESE.code);
    }

    public static String messageListVersionForAccount(WdAccount account, String languageKey) {
        synchronized (WdMessage.class) {
            WdMessageInfo wdMessageCache = getCacheMessageInfo(account);
            if ( wdMessageCache == null ) {
                return null;
            }

            ApiResult.VersionItems<WdMessageInfo.MessageInternationalVersionInfo> messageInternationalInfos = wdMessageCache.messageInternationalInfos;
            if ( messageInternationalInfos == null || messageInternationalInfos.items == null ) {
                return null;
            }

            // The first entry whose key matches wins. Null comes back when there is no cache, no
            // version list or no match.
            for ( WdMessageInfo.MessageInternationalVersionInfo messageInternationalInfo : messageInternationalInfos.items ) {
                if ( StringUtils.equalsNullable(messageInternationalInfo.languageKey, languageKey) ) {
                    return messageInternationalInfo.version;
                }
            }
        }
        return null;
    }

    public static WdMessageInfo getCacheMessageInfo(WdAccount account) {
        if ( account == null ) {
            return null;
        }
        synchronized (WdMessage.class) {
            // Each call reads and parses the file again. Callers here edit the returned object and
            // then pass it to saveCache with the same path to keep the change.
            String filePath = AppPaths.ROOT_DIR + MessageListPrefix + account.accountInfo.shownAccountId() + MessageListSuffix;
            String value = FileUtils.readFileText(filePath);
            return Base.parse(value, WdMessageInfo.class);
        }
    }

    public static WdMessageInfo.WdMessages getMessagesForAccount(WdAccount account) {
        if ( account == null ) {
            return null;
        }
        WdMessageInfo wdMessageCache = getCacheMessageInfo(account);
        if ( wdMessageCache != null ) {
            return wdMessageCache.messages;
        }
        return null;
    }

    public static void saveCache(String filePath, WdMessageInfo result) {
        // A null object writes nothing. Otherwise the file gets result.toString(), the text that
        // getCacheMessageInfo later reads back with Base.parse.
        if ( result == null ) {
            return;
        }
        synchronized (WdMessage.class) {
            FileUtils.saveFileText(filePath, result.toString());
        }
    }

}
