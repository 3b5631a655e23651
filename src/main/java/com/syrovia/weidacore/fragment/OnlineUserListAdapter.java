/*
 * Handles taps in the online user list. A tap on a different user ends multi-select, and the
 * current list is redrawn. The online account then logs in to the tapped user only when that
 * user's group name is a key in the fragment's groupInfoMap. After the login, the online user list
 * is rebuilt on the main thread.
 */
package com.syrovia.weidacore.fragment;

import android.content.Context;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.adapter.OnlineUserAdapter;

import java.util.List;

class OnlineUserListAdapter extends OnlineUserAdapter {
        final TemplateFragment fragment;

        OnlineUserListAdapter(TemplateFragment fragment, Context context, List userList) {
            super(context, userList);
            this.fragment = fragment;
        }

        @Override
        public void onUserClick(WdAccountInfo userInfo) {
            if (userInfo == null) {
                return;
            }
            // Tapping the user that is already stored on the online account keeps the current
            // selection.
            if (!StringUtils.equalsLoose(WdAccountConfiguration.getWdOnlineAccount().accountInfo.userID, userInfo.userID)) {
                fragment.exitMultiSelect();
            }
            fragment.refreshCurrentList();
            if (fragment.groupInfoMap != null) {
                // The key is the fourth '/' segment of the user's localized group path. It is
                // trimmed below to match the trimmed segment buildGroupMap stores as a
                // groupInfoMap key. A user whose group is missing from the last map build is not
                // logged in.
                String key = fragment.getGroupNameFromInfo(userInfo);
                if (!StringUtils.isEmpty(key)) {
                    key = key.trim();
                    if (fragment.groupInfoMap.containsKey(key)) {
                        WdAccountInfo info = (WdAccountInfo) fragment.groupInfoMap.get(key);
                        if (info != null) {
                            // Logs in by user ID and ignores the success flag. The user list is
                            // rebuilt without auto-selecting or scrolling.
                            WdAccountConfiguration.getWdOnlineAccount().loginToUserWithUserId(userInfo.userID, (success) -> ViewHandlers.mainHandler().post(() -> fragment.refreshOnlineUserList(false)));
                        }
                    }
                }
            }
        }
    }
