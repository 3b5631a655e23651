/*
 * Gives label objects JSON round-tripping through fastjson, a shallow clone, and a reflective copy
 * of annotated fields into a string map. parse(text, class) deserializes the text, then runs the
 * instance parse() hook, which subclasses override to tidy up or reject the object; a failure at
 * either step yields null. CBase adds a contract for comparing version and content, plus helpers
 * that merge CResult values.
 */
package com.syrovia.editor.label;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 基础对象，重载了原 `Object` 类的常用方法
 */
public abstract class Base implements Cloneable  {

    @Override
    public Base clone() {
        try {
            // Object.clone copies fields shallowly, so referenced objects are shared with the
            // copy; any failure prints and returns null.
            return (Base) super.clone();
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, true);
    }

    public String toString(boolean formatted) {
        return JSON.toJSONString(this, formatted);
    }

    public void fieldsToMap(Map<String, String> values) {
        Base.fieldsToMap(this, values);
    }

    public static Map<String, String> fieldsToMap(Object object, Map<String, String> out) {
        if (null == object) {
            return out;
        }
        if (null == out) {
            out = new HashMap<>();
        }
        Class clazz = object.getClass();
        Class with = Base.class;
        // Walks from the runtime class upward and stops before Base or Object, so their fields are
        // never read. A subclass is visited before its superclass, so when both declare a field of
        // the same name, the superclass value is written last and is the one kept.
        while (null != clazz && Object.class != clazz && with != clazz) {
            for (Field f : clazz.getDeclaredFields()) {
                if (null != f) {
                    JSONField a = f.getAnnotation(JSONField.class);
                    // Only fields carrying JSONField with serialize left true are copied;
                    // unannotated fields are ignored.
                    if (null != a && a.serialize()) {
                        try {
                            // An access failure is printed and only that field is skipped; the
                            // loop carries on.
                            Object o = f.get(object);
                            // Null values get no entry, so the map never holds a key for a null
                            // field.
                            if (null != o) {
                                out.put(f.getName(), o.toString());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        return out;
    }

    /**
     *
     * 基于字符串解析创建对象
     * @param text          解析字符串
     * @param _class        对象的类型
     * @param <T>           对象的类型
     * @return              创建成功的对象，创建不成功返回 null
     */
    public static <T extends Base> T parse(String text, Class<T> _class) {
        try {
            Base base = JSON.parseObject(text, _class);
            if (null == base) {
                return null;
            }
            // A hook that returns false makes the whole parse return null, just as a
            // deserialization error does.
            if (base.parse()) {
                return (T) base;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static JSONObject parse(String text) {
        try {
            return JSON.parseObject(text);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 反序列化之后的解析整理工作，子类应该重载此方法
     */
    protected boolean parse() {
        return true;
    }

    /**
     * 比较结果
     */
    public enum CResult {
        Equal,
        VersionChanged,             // 版本号不同，但其他没有差异
        ContentChanged,             // 内容不同，但版本号相同
        BothChanged,                // 版本号和内容都不同
    }

    public static abstract class CBase extends Base {

        /**
         *
         * 比较版本和内容是否发生改变
         * @param other             另外一个控件，当前比较对象
         * @return                  返回比较结果
         */
        public abstract CResult compareTo(CBase other);

        public static CResult union(CResult a, CResult b) {
            // BothChanged absorbs everything, VersionChanged with ContentChanged gives
            // BothChanged, and Equal acts as identity, e.g. union(Equal, ContentChanged) falls
            // through to return b.
            switch (a) {
                case VersionChanged:
                    switch (b) {
                        case ContentChanged:
                        case BothChanged:
                            return CResult.BothChanged;
                        default:
                            return a;
                    }
                case ContentChanged:
                    switch (b) {
                        case VersionChanged:
                        case BothChanged:
                            return CResult.BothChanged;
                        default:
                            return a;
                    }
                case BothChanged:
                    return CResult.BothChanged;
            }
            return b;
        }

        public static CResult union(boolean contentChanged, boolean versionChanged) {
            if (contentChanged) {
                // Content flag comes first, e.g. union(true, false) gives ContentChanged,
                // union(false, true) gives VersionChanged.
                return versionChanged ? CResult.BothChanged : CResult.ContentChanged;
            }
            return versionChanged ? CResult.VersionChanged : CResult.Equal;
        }

    }
}
