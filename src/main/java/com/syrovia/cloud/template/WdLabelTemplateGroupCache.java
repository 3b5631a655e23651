/*
 * Keeps the local template group names in localGroups.bin under the current local account's
 * directory, as one string of names joined by ';'. Each groupList call rereads the file and
 * replaces the static groupList, and saveGroup writes that static list back. addGroup and
 * removeGroup therefore change the list from the latest read and then save it, and an empty list
 * deletes the file instead.
 */
package com.syrovia.cloud.template;

import android.text.TextUtils;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.storage.AppPaths;

/**
 * 模板分组缓存器，负责本地模板分组数据的增删改查
 *
 */

public class WdLabelTemplateGroupCache {
    /**
     * 本地预制分组信息文件名
     */
    public static final String LOCAL_GROUPS = "localGroups.bin";
    private static final String GAP = ";";
    public static List<String> groupList;

    /**
     * 分组列表中添加分组
     *
     * @param group 待添加的分组名
     */
    public static void addGroup(String group) {
        if (StringUtils.isEmpty(group)) {
            return;
        }
        synchronized (WdLabelTemplate.class) {
            // groupList is called twice, so the add goes to the list from the second read, which
            // is the one held in the static field that saveGroup writes.
            if (!groupList().contains(group)) {
                groupList().add(group);
                saveGroup();
            }
        }
    }

    /**
     * 从本地缓存中获取分组数组
     * 数据格式每一个以 ';' 间隔
     *
     * @return 返回分组集合数据
     */
    public static List<String> groupCache() {
        List<String> result = new ArrayList<>();
        String groups = FileUtils.readFileText(FileUtils.appendSeparator(AppPaths.ROOT_DIR + WdAccountConfiguration.getWdLocalAccount().accountInfo.direPath) + LOCAL_GROUPS);
        if (groups != null && !TextUtils.isEmpty(groups)) {
            // String.split drops trailing empty strings, so a trailing ';' adds no empty group
            // name.
            result.addAll(Arrays.asList(groups.split(GAP)));
        }
        return result;
    }

    /**
     * 从本地缓存中获取Group
     *
     * @return 返回分组集合数据
     */
    public static List<String> groupList() {
        groupList = groupCache();
        return groupList;
    }

    /**
     * 本地预制的分组信息文件中删除分组
     *
     * @param group 待删除的分组名
     */
    public static void removeGroup(String group) {
        if (StringUtils.isEmpty(group)) {
            return;
        }

        synchronized (WdLabelTemplate.class) {
            if (groupList().contains(group)) {
                groupList().remove(group);
                saveGroup();
            }
        }
    }

    /**
     * 本地保存分组信息
     */
    public static void saveGroup() {
        String localPath = FileUtils.appendSeparator(AppPaths.ROOT_DIR + WdAccountConfiguration.getWdLocalAccount().accountInfo.direPath);
        // A null or empty list deletes the file rather than writing an empty one, so groupCache
        // then returns an empty list.
        if (WdLabelTemplateGroupCache.groupList == null || WdLabelTemplateGroupCache.groupList.isEmpty()) {
            FileUtils.deleteFile(localPath + LOCAL_GROUPS);
            return;
        }
        String groupString = TextUtils.join(GAP, WdLabelTemplateGroupCache.groupList);
        FileUtils.saveFileText(localPath + LOCAL_GROUPS, groupString);
    }
}
