/*
 * Keeps a version number per data ID in memory, loaded once from a text file of id=version;
 * entries and written back after changes. checkVersion compares an incoming version with the
 * stored one, tells the callback whether to update, and records newer versions. Each change
 * schedules a save 100 ms later on the view handler. Changes made before that save runs share it,
 * because sAutoSaveRunnable, guarded by DzApplication.lock, marks a pending save. fini runs a
 * pending save at once.
 */
package com.syrovia.cloud.operational;

import app.ids.StringIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.IntValue;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.storage.AppPaths;

/**
 * 运营数据版本控制<br>
 */
public class OperationalControl {
    public static String dataPath = ResourceUtils.getString(StringIds.DzCommon_app_path);
    public static String basePath = AppPaths.ROOT_DIR;

    /** 单例 OperationalControl */
    public static OperationalControl sOpControl = new OperationalControl();

    /**
     * The singleton starts with an empty map; call this before checkVersion, or every stored
     * version reads as 0.
     */
    public static void init() {
        sOpControl.loadCache();
    }

    public static void fini() {
        // Runs a pending save synchronously on the caller's thread instead of waiting for the
        // delayed post.
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /** 数据版本文件名 */
    private final String versionControl = "Version.bin";
    /** 数据分割符 */
    private final String operationalSeparator = ";";
    /** 数据版本分割符 */
    private final String versionSeparator = "=";

    /** 数据版本，Key 为 ID，值为版本号 */
    private final Map<String, Integer> versionMap = new HashMap<>();

    /** 延时保存语句 */
    protected static Runnable sAutoSaveRunnable = null;

    public abstract static class OnOperationalNeedUpdateCallback {
        /**
         * Both hooks are no-ops, so a subclass overrides only the one it needs.
         */
        public void onNoUpdate() {}

        public void onUpdate() {}
    }

    /**
     * 检查数据的版本信息
     * 
     * @param keyId 数据ID
     * @param version 数据版本
     * @param callback 回调是否更新 keyId 的数据
     */
    public void checkVersion(String keyId, int version, OnOperationalNeedUpdateCallback callback) {
        // A missing ID counts as version 0, so a new ID triggers an update only when version is
        // above 0.
        int valueVersion = 0;
        if (!DzArrays.isEmptyMap(versionMap)) {
            Integer value = versionMap.get(keyId);
            if (value != null) {
                valueVersion = value.intValue();
            }
        }

        // If 3 is stored, version 5 calls onUpdate, stores 5 and schedules a save, while version 3
        // or lower calls onNoUpdate and changes nothing. The callback runs before the map is
        // updated.
        if (valueVersion < version) {
            if (callback != null) {
                callback.onUpdate();
            }
            versionMap.put(keyId, version);
            onVersionChange();
        } else {
            if (callback != null) {
                callback.onNoUpdate();
            }
        }
    }

    /**
     * 清空数据的版本信息
     * 
     * @param keyId 数据ID
     */
    public void removeVersion(String keyId) {
        // Schedules a save only when the ID was present.
        if (!DzArrays.isEmptyMap(versionMap) && versionMap.containsKey(keyId)) {
            versionMap.remove(keyId);
            onVersionChange();
        }
    }

    /** 加载缓存 */
    private void loadCache() {
        // Loading reads from AppPaths.ROOT_DIR while saving writes under basePath. These match
        // only while basePath still holds its initial value.
        String versionPath = FileUtils.appendSeparator(AppPaths.ROOT_DIR) + versionControl;
        if (FileUtils.isExistingFile(versionPath)) {
            String contextText = FileUtils.readFileText(versionPath);
            if (!StringUtils.isEmpty(contextText)) {
                String[] stringArray = new String[0];
                if (contextText != null) {
                    // String.split drops trailing empty strings, so the final ";" adds no entry.
                    stringArray = contextText.split(operationalSeparator);
                }
                if (DzArrays.lengthOf(stringArray) > 0) {
                    int size = stringArray.length;
                    for (int i = 0; i < size; i++) {
                        String[] keyArray = stringArray[i].split(versionSeparator);
                        String id = keyArray[0];
                        // Entries without "=" are skipped and a non-numeric version loads as 0, so
                        // "a=2;b=x;c" yields a to 2 and b to 0. A repeated ID keeps its last
                        // value.
                        if (keyArray.length > 1) {
                            int version = IntValue.parseIntOrDefault(keyArray[1], 0);
                            versionMap.put(id, version);
                        }
                    }
                }
            }
        }
    }

    /** 版本数据变化时候，自动保存 */
    private void onVersionChange() {
        synchronized (DzApplication.lock) {
            // A save that is already pending covers this change too, since the runnable reads the
            // map when it runs.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = () -> {
                    String context = "";

                    if (!DzArrays.isEmptyMap(versionMap)) {
                        synchronized (DzApplication.lock) {
                            // Cleared before the map is read, so a change made after this point
                            // schedules its own save.
                            sAutoSaveRunnable = null;
                            // 生成数据
                            Set<String> keyIdSet = versionMap.keySet();
                            StringBuilder builder = new StringBuilder("");
                            // HashMap order is unspecified, so entry order in the file can differ
                            // between saves.
                            for (String id : keyIdSet) {
                                builder.append(id);
                                builder.append(versionSeparator);
                                builder.append(versionMap.get(id));
                                builder.append(operationalSeparator);
                            }
                            context = builder.toString();
                        }
                    } else {
                        // 无数据时也要清除，否则以后的变化不会再保存
                        synchronized (DzApplication.lock) {
                            sAutoSaveRunnable = null;
                        }
                    }
                    // An empty map deletes the file, so removed entries do not come back on the
                    // next load.
                    if (!StringUtils.isEmpty(context)) {
                        FileUtils.saveFileText(FileUtils.appendSeparator(basePath) + versionControl, context);
                    } else {
                        FileUtils.deleteFile(FileUtils.appendSeparator(basePath) + versionControl);
                    }
                };
                // 延时 100 毫秒后保存
                ViewHandlers.getHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    public final HandlerRegistry piLabelChanged = new HandlerRegistry();

}
