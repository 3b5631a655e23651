/*
 * Drives one row of the local group filter list. Tapping the row makes its index the fragment's
 * groupFilterIndex and redraws both the group rows and the local templates. The row's more button
 * opens a popup: its first choice renames the group and its other choice deletes the group after a
 * confirmation sheet. Both edits go through WdLabelTemplateManager. In the completion callback,
 * they rewrite the group names stored on templates before redrawing the group list and the local
 * list.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;
import android.view.View;

import com.syrovia.cloud.template.WdLabelTemplateManager;
import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidacore.data.LocalUserInfo;

import app.resources2.StringIds;

import app.group.ui.GroupMorePopup;
import app.group.ui.LocalUserListItem;

class LocalGroupListItem extends LocalUserListItem {
        final TemplateFragment fragment;
        LocalGroupListItem(TemplateFragment fragment, Activity activity, LocalUserInfo user) {
            super(activity, user);
            this.fragment = fragment;
        }

        @Override
        public void onMoreClicked(View view,  final LocalUserInfo share) {
            new GroupMorePopup(fragment.activity, selectedText -> {
                // Popup index 0 takes the rename path, and any other index takes the delete path.
                if (selectedText == 0) {
                    // The input dialog starts with the current shown name. That same name is
                    // passed as the old name to renameGroupInTemplates once the manager reports
                    // the change.
                    new InputDialog(ResourceUtils.getString(StringIds.wd_local_group_edit), null, share.getShownGroupName(), false, (edit, code) -> {
                        WdLabelTemplateManager.modifyGroup(share.content, edit, () -> {
                            // 刷新名称
                            fragment.renameGroupInTemplates(share.getShownGroupName(), edit);
                            // false keeps the group list's current scroll position.
                            fragment.refreshGroupList(false);
                            // 模板
                            fragment.refreshLocalList();
                        });
                    }).show(fragment.getChildFragmentManager(), "InputDialog");
                } else {
                    new AlertView(ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed), null,
                            ResourceUtils.getString(StringIds.DzCommon_cancel), new String[]{ResourceUtils.getString(StringIds.wd_local_user_delete_group)},
                            null, fragment.activity, AlertView.Style.ActionSheet, (alertView, o) -> {
                        // Index 0 is the single delete button; other indexes do nothing.
                        if (o == 0) {
                            WdLabelTemplateManager.removeGroup(share.content, () -> {
                                // The deleted group may be the active filter, so the filter falls
                                // back to index 0, which shows all templates. Passing null as the
                                // new name then drops the group from every template's group
                                // string. true scrolls the group rows back to the top.
                                fragment.groupFilterIndex = 0;
                                // 重置分组
                                fragment.renameGroupInTemplates(share.getShownGroupName(), null);
                                // 删除和刷新名称
                                fragment.refreshGroupList(true);
                                // 模板
                                fragment.refreshLocalList();
                            });
                        }
                    }).setOnDismissListener(v -> {
                    }).show();
                }
            }).showBeside(view);
        }

        @Override
        public void onUserClicked(LocalUserInfo share) {
            // Takes the application-wide lock while changing the filter, as CloudUserListAdapter
            // does when it switches accounts.
            synchronized (DzApplication.lock) {
                if (null != share) {
                    // share.index is 0 for all templates, 1 for ungrouped templates and 2 or more
                    // for a named group. These match the indexes refreshGroupList assigns and
                    // refreshLocalList reads.
                    fragment.groupFilterIndex = share.index;
                    // Redraws the group rows so the selected mark moves to the tapped row, keeping
                    // the scroll position.
                    fragment.refreshLocalUsers();
                    fragment.refreshLocalList();
                }
            }
        }

    }
