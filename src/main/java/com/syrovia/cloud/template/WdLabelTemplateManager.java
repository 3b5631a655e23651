/*
 * Validates and applies changes to the local label-template groups. Adding, renaming and removing
 * a group each show a loading indicator and update WdLabelTemplateGroupCache on a new background
 * thread. Each then posts back to the main handler, which dismisses the indicator and notifies the
 * optional listener. Before that, add and rename reject, with a toast, a name that is empty or
 * already in the shown group list. A shared HandlerRegistry lets callers broadcast that the
 * template list for a directory path needs refreshing.
 */
package com.syrovia.cloud.template;

import app.ids.StringIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.util.List;

public class WdLabelTemplateManager {

    /**
     * Validation runs on the caller's thread before the indicator appears. When validation fails,
     * the listener is not called. Otherwise it is called only after the cache write has finished.
     */
    public static void addGroup(String groupName, final OnAddGroupListener listener) {
        if (StringUtils.isEmpty(groupName)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_local_group_enter_name));
            return;
        }
        List<String> listTemplate = shownGroupList();
        // A null list skips the duplicate check. The match uses List.contains, so it is exact:
        // "Shelf" and "shelf" count as different names.
        if (listTemplate != null && listTemplate.contains(groupName)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_local_group_same_name));
            return;
        }

        LoadingHelper.getInstance().show(DzApplication.getContext(), null, false);

        new Thread(() -> {
            WdLabelTemplateGroupCache.addGroup(groupName);

            // Dismissing the indicator and calling the listener are both done through the main
            // handler, not on the worker thread.
            ViewHandlers.getMainHandler().post(() -> {
                LoadingHelper.getInstance().dismiss();
                if (listener != null) {
                    listener.onResult();
                }
            });
        }).start();
    }

    /**
     * A rename is a remove of the source followed by an add of the target. The source is not
     * checked for existence. Renaming a group to its own name is rejected as a duplicate, because
     * the source is still in the list.
     */
    public static void modifyGroup(final String groupNameSource, final String groupNameTarget, final OnAddGroupListener listener) {
        if (StringUtils.isEmpty(groupNameTarget)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_local_group_enter_name));
            return;
        }
        List<String> listTemplate = shownGroupList();
        if (listTemplate != null && listTemplate.contains(groupNameTarget)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_local_group_same_name));
            return;
        }
        LoadingHelper.getInstance().show(DzApplication.getContext(), null, false);

        new Thread(() -> {
            WdLabelTemplateGroupCache.removeGroup(groupNameSource);
            WdLabelTemplateGroupCache.addGroup(groupNameTarget);

            ViewHandlers.getMainHandler().post(() -> {
                LoadingHelper.getInstance().dismiss();
                if (listener != null) {
                    listener.onResult();
                }
            });
        }).start();
    }

    /**
     * Sends the code WhatRefreshedLabelTemplateList, with the directory path as its payload,
     * through piLabelChanged.
     */
    public static void refreshLabelTemplateListForDirePath(final String direPath) {
        piLabelChanged.sendCodeWithObject(WhatRefreshedLabelTemplateList, direPath);
    }

    public static final HandlerRegistry piLabelChanged = new HandlerRegistry();
    public static final int WhatRefreshedLabelTemplateList = 0;

    public interface OnAddGroupListener {
        void onResult();
    }

    /**
     * Unlike add and modify, this does no name validation, so any name goes straight to the cache.
     */
    public static void removeGroup(final String groupName, final OnAddGroupListener listener) {
        LoadingHelper.getInstance().show(DzApplication.getContext(), null, false);
        new Thread(() -> {
            WdLabelTemplateGroupCache.removeGroup(groupName);
            ViewHandlers.getMainHandler().post(() -> {
                LoadingHelper.getInstance().dismiss();
                if (listener != null) {
                    listener.onResult();
                }
            });
        }).start();
    }

    /**
     * Add and modify both use this list for their duplicate check. It may be null, which they
     * treat as no groups.
     */
    public static List<String> shownGroupList() {
        return WdLabelTemplateGroupCache.groupList();
    }
}
