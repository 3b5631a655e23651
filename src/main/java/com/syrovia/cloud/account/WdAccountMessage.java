/*
 * Collects cloud messages for accounts and filters them by language. shownMessageDict hands one
 * account to WdMessageManager. shownMessageListForAccountList merges each account's shown messages
 * and keeps only those with no language or the app's current language, and
 * unreadMessageCountForAccountList counts the unread ones in that merged list.
 */
package com.syrovia.cloud.account;

import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.cloud.msg.WdMessageInfo;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WdAccountMessage {
    public static WdMessageInfo.WdMessages shownMessageDict(WdAccount account) {
        return WdMessageManager.getMessagesForAccount(account);
    }

    public static List<WdMessage> shownMessageListForAccountList(List<WdAccount> accountList) {
        // A null or empty account list yields null, while accounts that have no messages yield an
        // empty list.
        if (accountList == null || accountList.isEmpty()) {
            return null;
        }
        List<WdMessage> wdMessages = new ArrayList<>();
        for (WdAccount account : accountList) {
            List<WdMessage> messageList = account.shownMessageList();
            if (messageList != null) {
                // Loops over a copy of each account's list and adds the same message objects to
                // the result.
                List<WdMessage> tempList = new ArrayList<>(messageList);
                for (WdMessage item : tempList) {
                    // 只保留未指定语言或与当前语言一致的消息
                    if (!StringUtils.isEmpty(item.language) && !StringUtils.equalsLoose(item.language, DzApplication.getLanguageCode())) {
                        continue;
                    }
                    wdMessages.add(item);
                }
            }
        }
        return wdMessages;
    }

    public static int unreadMessageCountForAccountList(List<WdAccount> accountList) {
        int unreadMessageCount = 0;
        List<WdMessage> wdMessages = shownMessageListForAccountList(accountList);
        // A null list, from a null or empty account list, counts as 0.
        if (wdMessages == null) {
            return unreadMessageCount;
        }
        for (WdMessage item : wdMessages) {
            if (!item.isRead()) {
                unreadMessageCount += 1;
            }
        }
        return unreadMessageCount;
    }


}
