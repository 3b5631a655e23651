/*
 * Lets the cloud user list switch the remote account to the tapped child user. A tap on a
 * different user ends multi-select, redraws the visible list and shows a short loading dialog. It
 * then logs in to that user by username, and the login callback refreshes the cloud accounts.
 */
package com.syrovia.weidacore.fragment;

import android.content.Context;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.weidacore.adapter.CloudUserAdapter;

import java.util.List;

class CloudUserListAdapter extends CloudUserAdapter {
        final TemplateFragment fragment;

        CloudUserListAdapter(TemplateFragment fragment, Context context, List userList) {
            super(context, userList);
            this.fragment = fragment;
        }

        @Override
        public void onUserClick(WdAccountInfo userInfo) {
            // Runs under the application-wide lock, the same lock getChildAccounts takes while it
            // reads the remote account's child list.
            synchronized (DzApplication.lock) {
                if (null != userInfo) {

                    // A selection belongs to one user's templates, so tapping a different user
                    // ends multi-select. Tapping the user that is already active keeps the current
                    // selection.
                    if (!StringUtils.equalsNullable(WdAccountConfiguration.getWdRemoteAccount().accountInfo.shownAccountId(), userInfo.userID)) {
                        fragment.exitMultiSelect();
                    }

                    fragment.refreshCurrentList();
                    fragment.showLoadingThenDismiss();
                    // The callback ignores the success flag. refreshCloudAccounts(true) also
                    // scrolls the user list to whichever child is now the remote account's user.
                    WdAccountConfiguration.getWdRemoteAccount().loginToUserWithUsername(userInfo.username, (success) -> fragment.refreshCloudAccounts(true));
                }
            }
        }

    }
