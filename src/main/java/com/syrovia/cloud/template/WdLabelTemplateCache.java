/*
 * Keeps per-directory lists of label templates for offline use, backed by a template_list.bin file
 * in each directory and mirrored in two static maps keyed by the directory path with a trailing
 * separator. Reads go through templateListCacheForDirePath, which checks mTemplateListCacheDict
 * before parsing the file, and templateListForDirePath, which builds per-item copies into
 * mTemplateListDict. The add, remove, revise and version writes edit the cached object and end in
 * saveWdLabelTemplates, which writes the file first and only then refreshes both maps. Access to
 * the maps is serialized on the WdLabelTemplate class lock, which is reentrant, so the nested
 * helper calls do not deadlock.
 */
package com.syrovia.cloud.template;

import com.syrovia.cloud.Base;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地模板缓存器，缓存可以离线操作的模板缓存列表
 *
 */
public class WdLabelTemplateCache {
    /**
     * 模板列表缓存文件名
     */
    public static final String TEMPLATE_LIST_CACHE = "template_list.bin";

    /**
     * 模板列表字典，主键为模板文件目录路径，值为模板列表数组
     */
    public static Map<String, List<WdLabelTemplate>> mTemplateListDict;

    /**
     * 模板列表缓存字典，主键为模板文件目录路径，值为模板列表缓存对象
     */
    public static Map<String, WdLabelTemplates> mTemplateListCacheDict;

    /**
     * 往本地数据中加入或者更新离线模板列表数据
     *
     * @param templateList 待加入的模板列表数据
     * @param direPath     待操作模板数据所在的目录路径，取值为空则不操作
     */
    public static void addTemplateList(List<WdLabelTemplate> templateList, String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return;
        }
        // Keys are normalized with a trailing separator so that a path with or without one hits
        // the same map entry.
        direPath = FileUtils.appendSeparator(direPath);

        synchronized (WdLabelTemplate.class) {
            List<WdLabelTemplate> templates = templateListForDirePath(direPath);
            // Works on a new list, so the list held in mTemplateListDict is not altered in place;
            // it is replaced only when saveWdLabelTemplates succeeds.
            List<WdLabelTemplate> items = (templates != null && !templates.isEmpty()) ? new ArrayList<>(templates) : new ArrayList<>();

            // Indexes the current entries by templateID; if two entries share an ID, the later one
            // is kept in the map.
            Map<String, WdLabelTemplate> mapItems = new HashMap<>();
            for (WdLabelTemplate item : items) {
                mapItems.put(item.templateID, item);
            }

            // A matching ID is replaced by removing the old entry and appending the new one, so
            // updated items move to the end: existing [A, B, C] plus incoming [B'] gives [A, C,
            // B'].
            for (WdLabelTemplate item : templateList) {
                WdLabelTemplate old = mapItems.get(item.templateID);
                if (old != null) {
                    items.remove(old);
                }
                items.add(item);
                // When an older entry exists and the incoming item has an empty group, the
                // incoming item is given the older entry's group.
                if (old != null && StringUtils.isEmpty(item.templateGroup)) {
                    item.templateGroup = old.templateGroup;
                }
            }

            // The cache object keeps its other fields, such as version, and only gets the new
            // items list; a directory without a cache starts from a fresh object.
            WdLabelTemplates templateListCache = templateListCacheForDirePath(direPath);
            if (templateListCache == null) {
                templateListCache = new WdLabelTemplates();
            }

            templateListCache.items = items;
            saveWdLabelTemplates(direPath, templateListCache);
        }
    }

    /**
     * 清除内存中模板列表缓存数据
     *
     * @param direPath 待清除模板数据所在的目录路径
     */
    public static void cleanCacheForDirePath(String direPath) {
        // Only memory is cleared; the next lookup for this directory reads template_list.bin from
        // disk again.
        synchronized (WdLabelTemplate.class) {
            direPath = FileUtils.appendSeparator(direPath);
            templateListCacheMap().remove(direPath);
            templateListDict().remove(direPath);
        }
    }

    /**
     * 从模板文件中读取模板信息
     *
     * @param filePath 待读取模板的模板文件路径
     * @return 读取到则为模板信息，否则为null
     */
    public static WdLabelTemplate loadTemplateWithFilePath(String filePath) {
        if (!FileUtils.isExistingFile(filePath)) {
            return null;
        }

        // Parses the label file and copies only its metadata into a new template; neither cache
        // map is read or changed here.
        LabelControl label = LabelControl.loadLabel(filePath, new LabelViewSettings(false));
        if (label == null) {
            return null;
        }

        WdLabelTemplate template = new WdLabelTemplate();
        template.templateID = label.getTemplateID();
        template.templateName = label.getLabelName();
        template.internationalName = label.getInternationalName();
        template.templateWidth = label.getWidth();
        template.templateHeight = label.getHeight();
        template.templateVersion = label.getVersion();
        template.templateType = label.getLabelType().value();
        template.BiaoQianCaiZhiName = label.getMaterialName();
        template.direPath = FileUtils.getParentPath(filePath);

        return template;
    }

    /**
     * 读取本地模板列表缓存
     *
     * @param filePath 待读取模板的模板文件路径
     * @return 读取到则为模板信息，否则为null
     */
    public static WdLabelTemplate loadWdLabelTemplateByFilePath(String filePath) {
        if (!FileUtils.isExistingFile(filePath)) {
            return null;
        }

        // The directory and ID come from the file path, the ID being the base name as returned by
        // FileUtils.getBaseName.
        String direPath = FileUtils.getParentPath(filePath);
        String templateID = FileUtils.getBaseName(filePath);
        List<WdLabelTemplate> templates = templateListForDirePath(direPath);
        if (templates != null && !templates.isEmpty()) {
            // Iterates over a snapshot of the cached list taken outside the class lock; IDs are
            // matched with StringUtils.equalsLoose.
            for (WdLabelTemplate template : new ArrayList<>(templates)) {
                if (StringUtils.equalsLoose(template.templateID, templateID)) {
                    return template;
                }
            }
        }

        return null;
    }

    /**
     * 往本地数据中删除离线缓存模块信息
     *
     * @param templates 待删除的模板列表数据
     * @param direPath  待操作模板数据所在的目录路径，取值为空则不操作
     */
    public static void removeTemplateList(List<WdLabelTemplate> templates, String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return;
        }
        direPath = FileUtils.appendSeparator(direPath);
        // An empty path or an empty removal list returns before any lock or disk access.
        if (templates == null || templates.isEmpty()) {
            return;
        }

        synchronized (WdLabelTemplate.class) {
            // Removal edits the list held in mTemplateListDict directly, before any save takes
            // place.
            List<WdLabelTemplate> items = templateListForDirePath(direPath);
            Map<String, WdLabelTemplate> mapItems = new HashMap<>();
            if (items != null) {
                for (WdLabelTemplate item : new ArrayList<>(items)) {
                    mapItems.put(item.templateID, item);
                }
                for (WdLabelTemplate item : new ArrayList<>(templates)) {
                    // Lookup is by exact templateID through the HashMap, unlike the loose matching
                    // in loadWdLabelTemplateByFilePath.
                    items.remove(mapItems.get(item.templateID));
                }
            }

            WdLabelTemplates templateListCache = templateListCacheForDirePath(direPath);
            // The file is rewritten only when a cache object exists for the directory.
            if (templateListCache != null) {
                templateListCache.items = items;
                saveWdLabelTemplates(direPath, templateListCache);
            }
        }
    }

    /**
     * 修改本地模板列表缓存
     *
     * @param template 待修改模板的模板信息
     * @param filePath 待修改模板的模板文件路径
     */
    public static void reviseWdLabelTemplateByFilePath(WdLabelTemplate template, String filePath) {
        if (template == null || !FileUtils.isExistingFile(filePath)) {
            return;
        }

        // The entry whose templateID equals the file's base name under StringUtils.equalsNullable
        // is swapped for the given template.
        String direPath = FileUtils.getParentPath(filePath);
        String templateID = FileUtils.getBaseName(filePath);
        synchronized (WdLabelTemplate.class) {
            WdLabelTemplates templates = templateListCacheForDirePath(direPath);
            if (templates != null && templates.items != null && !templates.items.isEmpty()) {
                // Builds a new list in the original order, replacing matches where they stand
                // rather than moving them to the end as addTemplateList does; nothing is written
                // when the cache is missing or empty.
                List<WdLabelTemplate> list = new ArrayList<>();
                for (WdLabelTemplate item : templates.items) {
                    if (StringUtils.equalsNullable(item.templateID, templateID)) {
                        list.add(template);
                    } else {
                        list.add(item);
                    }
                }
                templates.items = list;
                saveWdLabelTemplates(direPath, templates);
            }
        }
    }

    /**
     * 更新本地模板列表版本号
     *
     * @param version 待更新的模板列表版本号
     * @param direPath    待操作模板数据所在的目录路径，取值为空则不操作
     */
    public static void saveTemplateListVersion(String version, String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return;
        }
        direPath = FileUtils.appendSeparator(direPath);
        if (StringUtils.isEmpty(version)) {
            return;
        }

        synchronized (WdLabelTemplate.class) {
            // A directory with no cache yet gets a new object with an empty item list, so a
            // version can be recorded before any templates are saved.
            WdLabelTemplates templateListCache = templateListCacheForDirePath(direPath);
            if (templateListCache == null) {
                templateListCache = new WdLabelTemplates();
                templateListCache.items = new ArrayList<>();
            }

            templateListCache.version = version;
            // Both version fields receive the same value; templateListVersionForDirePath reads
            // version.
            templateListCache.versionL = version;
            saveWdLabelTemplates(direPath, templateListCache);
        }
    }

    /**
     * 保存模板列表缓存对象
     *
     * @param direPath  模板列表缓存对象所在的目录路径
     * @param templates 待保存的模板列表缓存对象
     * @return 保存成功则返回true，否则返回false
     */
    public static boolean saveWdLabelTemplates(String direPath, WdLabelTemplates templates) {
        if (templates == null) {
            return false;
        }

        synchronized (WdLabelTemplate.class) {
            direPath = FileUtils.appendSeparator(direPath);
            // The object's toString text is what gets written, and templateListCacheForDirePath
            // reads it back with Base.parse.
            String cacheJson = templates.toString();
            // The file is written before the maps are touched, so a failed write returns false and
            // leaves both maps as they were.
            if (!FileUtils.saveFileText(direPath + TEMPLATE_LIST_CACHE, cacheJson)) {
                return false;
            }

            String dykey = FileUtils.appendSeparator(direPath);
            // Both maps then point at the saved object and its items list, so later edits to that
            // list are seen through either map.
            templateListDict().put(dykey, templates.items);
            templateListCacheMap().put(dykey, templates);
        }

        return true;
    }

    /**
     * 获取模板列表缓存对象<br />
     * 先从缓存字典中找，找不到再从本地文件中找
     *
     * @param direPath 待操作模板数据所在的目录路径，取值为空则返回null
     * @return 找到则返回模板列表缓存对象，否则返回null
     */
    public static WdLabelTemplates templateListCacheForDirePath(String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return null;
        }
        direPath = FileUtils.appendSeparator(direPath);

        synchronized (WdLabelTemplate.class) {
            // Memory is checked first; the file is read and parsed only on a miss.
            WdLabelTemplates result = templateListCacheMap().get(direPath);
            if (result == null) {
                String cacheJson = FileUtils.readFileText(direPath + TEMPLATE_LIST_CACHE);
                result = Base.parse(cacheJson, WdLabelTemplates.class);
                // A missing or unparsable file yields null and is not cached, so the next call
                // tries the file again.
                if (result == null) {
                    return null;
                }

                String dykey = FileUtils.appendSeparator(direPath);
                templateListCacheMap().put(dykey, result);
            }
            return result;
        }
    }

    /**
     * 模板列表缓存对象字典
     *
     * @return 返回模板列表缓存对象字典
     */
    public static Map<String, WdLabelTemplates> templateListCacheMap() {
        if (mTemplateListCacheDict == null) {
            synchronized (WdLabelTemplate.class) {
                if (mTemplateListCacheDict == null) {
                    mTemplateListCacheDict = new HashMap<>();
                }
            }
        }
        return mTemplateListCacheDict;
    }

    /**
     * 模板列表对象字典
     *
     * @return 返回模板列表对象字典
     */
    public static Map<String, List<WdLabelTemplate>> templateListDict() {
        if (mTemplateListDict == null) {
            synchronized (WdLabelTemplate.class) {
                if (mTemplateListDict == null) {
                    mTemplateListDict = new HashMap<>();
                }
            }
        }
        return mTemplateListDict;
    }

    /**
     * 获取模板列表对象<br />
     * 先从模板列表缓存字典中找，找不到再从本地文件中找
     *
     * @param direPath 待操作模板数据所在的目录路径，取值为空则返回null
     * @return 找到则返回模板列表对象，否则返回空列表
     */
    public static List<WdLabelTemplate> templateListForDirePath(String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return null;
        }
        direPath = FileUtils.appendSeparator(direPath);

        synchronized (WdLabelTemplate.class) {
            List<WdLabelTemplate> result = templateListDict().get(direPath);
            // On a miss the list is rebuilt from the cache object: each item is copied into a new
            // WdLabelTemplate via copy and given the normalized directory as its direPath.
            if (result == null) {
                result = new ArrayList<>();
                WdLabelTemplates templates = templateListCacheForDirePath(direPath);
                if (templates != null) {
                    if (templates.items != null) {
                        for (WdLabelTemplate item : templates.items) {
                            WdLabelTemplate newItem = new WdLabelTemplate();
                            item.copy(newItem);
                            newItem.direPath = direPath;
                            result.add(newItem);
                        }
                        // Only a list built from existing items is stored; with no cache or no
                        // items the empty result is returned unstored, so the next call looks
                        // again.
                        templateListDict().put(FileUtils.appendSeparator(direPath), result);
                    }
                }
            }
            return result;
        }
    }

    /**
     * 查询本地模板列表版本号
     *
     * @param direPath 模板列表数据的目录路径，取值为空则返回null，
     *                 未保存过的话返回空串
     * @return 返回本地保存的版本号
     */
    public static String templateListVersionForDirePath(String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return null;
        }
        direPath = FileUtils.appendSeparator(direPath);

        synchronized (WdLabelTemplate.class) {
            WdLabelTemplates templates = templateListCacheForDirePath(direPath);
            // Returns null for an empty path, an empty string when no cache exists, and otherwise
            // the stored version, which may itself be null.
            if (templates != null) {
                return templates.version;
            }
        }

        return "";
    }
}
