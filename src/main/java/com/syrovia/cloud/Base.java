/*
 * Common base for JSON-mapped API objects, built on fastjson. It parses text into a JSONObject, or
 * into a typed subclass that can reject itself by overriding parse(). It writes objects back to
 * JSON, and flattens their @JSONField fields into a string map used as request parameters. CBase
 * and CResult add a four-state change comparison whose results merge through union.
 */
package com.syrovia.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

public abstract class Base implements Cloneable {

    /**
     * Hook run after typed parsing; a subclass that returns false makes parse(String, Class)
     * return null.
     */
    protected boolean parse() {
        return true;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, true);
    }

    /**
     * Malformed text gives null instead of an exception.
     */
    public static JSONObject parse(String json) {
        try {
            return JSON.parseObject(json);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T extends Base> T parse(String json, Class<T> clazz) {
        try {
            T ret = JSON.parseObject(json, clazz);
            if (ret == null)
                return null;
            else if (ret.parse())
                return ret;
            else
                return null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public void fieldsToMap(Map<String, String> fieldMap) {
        fieldsToMap(this, fieldMap);
    }

    public static Map<String, String> fieldsToMap(Object obj, Map<String, String> fieldMap) {
        if (obj == null)
            return fieldMap;

        if (fieldMap == null)
            fieldMap = new HashMap<>();

        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class && clazz != Base.class; clazz = clazz.getSuperclass()) {
            java.lang.reflect.Field[] fields = clazz.getDeclaredFields();

            for (java.lang.reflect.Field field : fields) {
                if (field == null)
                    continue;

                JSONField jsonField = field.getAnnotation(JSONField.class);
                if (jsonField == null || !jsonField.serialize())
                    continue;


                try {
                    Object fieldObj = field.get(obj);
                    if (fieldObj != null)
                        fieldMap.put(field.getName(), fieldObj.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return fieldMap;
    }

    @Override
    public Base clone() {
        try {
            return (Base) super.clone();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toString(boolean format) {
        return JSON.toJSONString(this, format);
    }

    public abstract static class CBase extends Base {
        public abstract CResult compareTo(CBase other);

        /**
         * Maps the two flags to a state; e.g. (true, false) gives ContentChanged and (true, true)
         * gives BothChanged.
         */
        public static CResult union(boolean contentChanged, boolean versionChanged) {
            if (contentChanged)
                return versionChanged ? CResult.BothChanged : CResult.ContentChanged;
            else
                return versionChanged ? CResult.VersionChanged : CResult.Equal;
        }

        /**
         * Joins two results into the smallest state that covers both. Equal adds nothing,
         * BothChanged absorbs anything, and ContentChanged with VersionChanged gives BothChanged.
         * E.g. union(VersionChanged, Equal) = VersionChanged.
         */
        public static CResult union(CResult a, CResult b) {
            switch (a) {
                case BothChanged:
                    return CResult.BothChanged;
                case ContentChanged:
                    switch (b) {
                        case VersionChanged:
                        case BothChanged:
                            return CResult.BothChanged;
                        default:
                            return CResult.ContentChanged;
                    }
                case VersionChanged:
                    switch (b) {
                        case ContentChanged:
                        case BothChanged:
                            return CResult.BothChanged;
                        default:
                            return CResult.VersionChanged;
                    }
                case Equal:
                default:
                    return b;
            }
        }
    }

    public enum CResult {
        Equal,
        VersionChanged,
        ContentChanged,
        BothChanged
    }
}
