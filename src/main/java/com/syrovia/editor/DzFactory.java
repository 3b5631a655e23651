/*
 * Keeps process-wide tables that map serializable classes and their tag names to creators, cache
 * one default instance per class, and hold each class's property list. Building a ClassCreator
 * registers it under its class and under every tag name it declares. Lookups by class and property
 * lookups walk up the superclass chain, while tag lookups go through a normalized key. The
 * creator, tag and default tables share the lock on sClassCreator, and property lists use the lock
 * on sClassProperties.
 */
package com.syrovia.editor;

import android.text.TextUtils;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class DzFactory {
    public static final DzLogger Log = DzLogger.getLogger("DzEditor");

    /**
     * 类创建器。
     */
    public static class ClassCreator {
        /**
         * 所属类。
         */
        public final Class<?> Owner;

        /**
         * 标签名称。
         */
        public final String TagName;

        /**
         * 序列化类创建函数。
         */
        public final DzSerializer.DzSerializeClass Creator;

        /**
         * Registration is a side effect of construction: a later creator for the same class or the
         * same normalized tag replaces the earlier entry. TagName is the first of the unique names
         * split from the creator's tag string, or empty when there are none.
         */
        public ClassCreator(Class<?> cls, DzSerializer.DzSerializeClass creator) {
            Owner = cls;
            Creator = creator;
            ArrayList<String> tagNames = DzString.splitUnique(Creator.getTagName());
            TagName = tagNames.size() > 0 ? tagNames.get(0) : "";

            synchronized (sClassCreator) {
                sClassCreator.put(cls, this);
                for (String tagName : tagNames) {
                    sTagNameCreator.put(DzString.toKey(tagName), this);
                }
            }
        }

        public Object createInstance(DzSerializer.DzEnvironment env) {
            return Creator.createInstance(env);
        }
    }

    /**
     * 所有序列化类创建器的表。
     */
    private static final HashMap<Class<?>, ClassCreator> sClassCreator = new HashMap<>(29);
    private static final HashMap<String, ClassCreator> sTagNameCreator = new HashMap<>(53);

    private static final HashMap<Class<?>, DzObject> sClassDefault = new HashMap<>(29);

    /**
     * Tries cls first, then each superclass in turn, so a subclass without its own creator gets
     * its nearest registered ancestor's creator. If none is found up to the root, it logs an error
     * and returns null.
     */
    public static ClassCreator getClassCreator(Class<?> cls) {
        synchronized (sClassCreator) {
            for (Class<?> owner = cls; owner != null; owner = owner.getSuperclass()) {
                if (sClassCreator.containsKey(owner)) {
                    return sClassCreator.get(owner);
                }
            }
            Log.error("getClassCreator() failed! " + cls.toString());
            return null;
        }
    }

    /**
     * Tags were stored under DzString.toKey, so the lookup normalizes the same way; an unknown tag
     * gives null rather than an error.
     */
    public static ClassCreator getClassCreator(String tagName) {
        String key = DzString.toKey(tagName);
        synchronized (sClassCreator) {
            return sTagNameCreator.containsKey(key) ? sTagNameCreator.get(key) : null;
        }
    }

    /**
     * Returns null when no creator is registered for cls or any of its superclasses.
     */
    public static Object createInstance(DzSerializer.DzEnvironment env, Class<?> cls) {
        ClassCreator creator = getClassCreator(cls);
        return creator == null ? null : creator.createInstance(env);
    }

    public static Object createInstance(DzSerializer.DzEnvironment env, String tagName) {
        ClassCreator creator = getClassCreator(tagName);
        return creator == null ? null : creator.createInstance(env);
    }

    /**
     * 对所有类创建器进行排序，并输出到日志中。
     */
    public static void logClassCreators() {
        // Skips the sorting and lookups entirely unless verbose logging is on.
        if (!Log.isVerboseEnabled())
            return;

        synchronized (sClassCreator) {
            // 获取所有类创建器的标签名称，并对所有标签名称排序。
            DzArrayList<String> tagNames = new DzArrayList<>();
            // Builds a case-insensitively sorted list of each creator's primary tag name; creators
            // with no tag all contribute an empty entry.
            for (ClassCreator c : sClassCreator.values()) {
                tagNames.addSorted(c.TagName, DzString.sComparatorIgnoreCase);
            }

            int idx = 0;
            for (String tagName : tagNames) {
                // TagName is registered as a key whenever it is non-empty, so this lookup finds
                // the creator it came from; an empty TagName finds none.
                ClassCreator creator = getClassCreator(tagName);
                // A null name filter keeps every data-affecting property, whether or not it is
                // force-saved.
                List<DzProperty> props = creator == null ? null : getProperties(creator.Owner, null);
                if (props == null || props.isEmpty()) {
                    Log.verbose("Class " + DzInteger.toString(++idx, 2) + " " + tagName + " (0)");
                    Log.verbose("    (none)");
                } else {
                    Log.verbose("Class " + DzInteger.toString(++idx, 2) + " " + tagName + " (" + props.size() + ")");
                    for (DzProperty p : props) {
                        Log.verbose("    " + p.Name + ", " + DzInteger.toHexString(p.Flags) + ", " + p.DefValue);
                    }
                }
            }

            Log.verbose("************************");
            tagNames.clear();
            // The second listing covers every class that owns its own property list, sorted by
            // class name. ownerClasses maps each sorted name back to its Class for the lookup.
            HashMap<String, Class<?>> ownerClasses = new HashMap<>();
            for (Class<?> cls : sClassProperties.keySet()) {
                tagNames.addSorted(cls.getName(), DzString.sComparator);
                ownerClasses.put(cls.getName(), cls);
            }

            idx = 0;
            for (String className : tagNames) {
                DzPropList propList = sClassProperties.get(ownerClasses.get(className));
                // The count is of registered names, so alias names for one property are each
                // counted.
                Log.verbose("Class " + DzInteger.toString(++idx, 2) + " " + className + ", " + propList.mNames.size());
            }
        }
    }

    /**
     * Without an environment nothing can be created, so this only returns an already cached
     * default or null.
     */
    public static DzObject getClassDefault(Class<?> cls) {
        return getClassDefault(cls, null);
    }

    /**
     * The cache is keyed by the exact class, with no superclass walk, though the creator lookup
     * does walk. A null env returns null without caching anything. If no creator exists, creation
     * throws, or the result is not a DzObject, a plain DzObject is cached instead, and later calls
     * return that same object.
     */
    public static DzObject getClassDefault(Class<?> cls, DzSerializer.DzEnvironment env) {
        synchronized (sClassCreator) {
            if (sClassDefault.containsKey(cls)) {
                return sClassDefault.get(cls);
            }

            if (env == null) {
                return null;
            }

            DzObject obj = null;
            try {
                ClassCreator creator = getClassCreator(cls);
                if (creator != null) {
                    Object o = creator.createInstance(env);
                    if (o instanceof DzObject) {
                        obj = (DzObject) o;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (obj == null) {
                obj = new DzObject();
            }

            sClassDefault.put(cls, obj);
            return obj;
        }
    }

    /**
     * 获取指定对象的属性列表。
     *
     * @return 属性列表。
     */
    public static Collection<DzProperty> getProperties(Class<?> cls) {
        // Returns the map's values, so a property registered under several keys appears once per
        // key.
        DzPropList propList = getPropList(cls);
        return propList == null ? sEmptyProperties : propList.mProps.values();
    }

    public static final List<DzProperty> sEmptyProperties = new ArrayList<>();

    /**
     * 获取指定对象中影响数据的属性列表（可按属性键名称过滤）。
     *
     * @return 属性列表。
     */
    public static List<DzProperty> getProperties(Class<?> cls, Collection<String> includeNames) {
        DzPropList propList = getPropList(cls);
        if (propList == null) {
            return sEmptyProperties;
        }

        // Walks names in registration order and keeps only entries registered under the property's
        // own Name (case-insensitive), which drops aliases. For example, a property Name "Width"
        // also added as "W" is listed once. A force-saved property is kept even when the filter
        // omits its Key.
        List<DzProperty> props = new ArrayList<>(15);
        for (String name : propList.mNames) {
            DzProperty p = propList.mProps.get(DzString.toKey(name));
            if (p.isAffectData() && DzString.equalsIgnoreCase(name, p.Name) && (p.isForceSave() || includeNames == null || includeNames.contains(p.Key))) {
                props.add(p);
            }
        }
        return props;
    }

    /**
     * 获取指定对象的共享属性列表（即不重复的属性列表）。
     *
     * @return 属性列表。
     */
    public static List<DzProperty> getShareProperties(Class<?> cls, Collection<String> includeNames) {
        DzPropList propList = getPropList(cls);
        if (propList == null) {
            return sEmptyProperties;
        }

        // Deduplicates by equals while keeping first-seen order, so an aliased property appears
        // only once.
        List<DzProperty> props = new ArrayList<>(15);
        for (String name : propList.mNames) {
            DzProperty p = propList.mProps.get(DzString.toKey(name));
            if (!props.contains(p)) {
                props.add(p);
            }
        }
        return props;
    }

    /**
     * 获取指定对象的属性信息。
     *
     * @return 属性信息。
     */
    public static DzProperty getProperty(Class<?> cls, String name) {
        DzPropList propList = getPropList(cls);
        return propList == null ? null : propList.get(name);
    }

    /**
     * 添加一个属性。
     *
     * @param key  属性的键名称。
     * @param prop 属性的信息。
     */
    static void addProperty(String key, DzProperty prop) {
        // The first property added for a class starts from a copy of its nearest ancestor's list,
        // so inherited properties carry over. Properties added to an ancestor afterwards do not
        // reach subclass lists that already exist, so ancestors should be filled first. Re-adding
        // a key replaces the property for this class only.
        synchronized (sClassProperties) {
            if (!sClassProperties.containsKey(prop.Owner)) {
                DzPropList propList = getPropList(prop.Owner);
                propList = propList == null ? new DzPropList() : propList.clone();
                sClassProperties.put(prop.Owner, propList);
            }

            sClassProperties.get(prop.Owner).add(key, prop);
        }
    }

    /**
     * 获取指定类对应的属性列表表述。
     *
     * @return 属性列表表述。
     */
    static DzPropList getPropList(Class<?> cls) {
        // The lock is taken for each class checked, not across the whole walk, and null means no
        // class in the chain has a list.
        for (Class<?> objCls = cls; objCls != null; objCls = objCls.getSuperclass()) {
            synchronized (sClassProperties) {
                if (sClassProperties.containsKey(objCls)) {
                    return sClassProperties.get(objCls);
                }
            }
        }

        return null;
    }

    // 对象类型与属性列表的对应表。
    private static final HashMap<Class<?>, DzPropList> sClassProperties = new HashMap<>(29);

    /**
     * 属性列表数据结构。
     */
    static class DzPropList {
        /**
         * Holds the first name seen for each key, in insertion order. Property lookups are not
         * done through this list.
         */
        final List<String> mNames;
        /**
         * Maps the normalized key to the property; several keys may share one property.
         */
        final HashMap<String, DzProperty> mProps;

        public DzPropList() {
            mNames = new ArrayList<>(15);
            mProps = new HashMap<>(15);
        }

        public void add(String name, final DzProperty prop) {
            // A null or empty name is ignored, so no entry is made.
            if (TextUtils.isEmpty(name))
                return;
            String key = DzString.toKey(name);
            if (prop.Key.equals(key)) {
                key = prop.Key;
            }
            // Adding an existing key replaces the property but keeps the original name and its
            // position in mNames.
            if (!mProps.containsKey(key)) {
                mNames.add(name);
            }

            mProps.put(key, prop);
        }

        public DzProperty get(String name) {
            String key = DzString.toKey(name);
            return mProps.containsKey(key) ? mProps.get(key) : null;
        }

        @Override
        public DzPropList clone() {
            DzPropList propList = new DzPropList();
            propList.mNames.addAll(mNames);
            propList.mProps.putAll(mProps);
            return propList;
        }
    }
}
