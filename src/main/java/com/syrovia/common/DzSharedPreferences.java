/*
 * Wraps one private SharedPreferences file named Config behind a process-wide singleton, storing
 * strings, primitives, and lists and maps serialized as JSON strings by fastjson.
 * SharedPreferencesUtil keeps the preferences, a single shared editor and the instance in static
 * fields. getInstance must therefore run before the list and map readers, which read through that
 * instance. Each write stages changes on the shared editor and then passes it to
 * SharedPreferencesCompat.apply, which calls apply found by reflection and falls back to commit.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * SharedPreferences接口
 */
public interface DzSharedPreferences {

    /**
     * 创建一个解决SharedPreferencesCompat.apply()存在的兼容性问题工具类
     */
    class SharedPreferencesCompat {
        /**
         * Resolved once when the class loads. It is null only if Editor has no apply method, and
         * then every write goes through commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor
         */
        static void apply(SharedPreferences.Editor editor) {
            // Exceptions from invoking apply are swallowed so the commit below still persists the
            // edits. A successful apply returns before commit is reached.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // 如果上面没有执行成功，则使用commit
            editor.commit();
        }
    }

    /**
     * SharedPreferences工具类，实现增、删、改、查
     */
    class SharedPreferencesUtil {

        private static SharedPreferences mPreferences;
        private static SharedPreferences.Editor mEditor;
        private static SharedPreferencesUtil mSharedPreferencesUtil;
        // 后期扩展,只用修改FILENAME就可以了
        final private static String FILE_NAME = "Config";

        // 包内可见的构造函数
        SharedPreferencesUtil(Context context) {
            // The constructor assigns static fields, so every instance shares one preferences
            // object and one editor. Puts staged by any caller are therefore written by whichever
            // apply runs next.
            mPreferences = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }

        // 写一个得到单例对象的函数
        public static SharedPreferencesUtil getInstance(Context context) {
            // Lazily creates the instance from the first context passed in; later contexts are not
            // used.
            if (mSharedPreferencesUtil == null) {
                mSharedPreferencesUtil = new SharedPreferencesUtil(context);
            }
            return mSharedPreferencesUtil;
        }

        /**
         * 保存数据
         *
         * @param key
         * @param object
         */
        public void saveData(String key, Object object) {
            // Dispatches on the simple name of the value's runtime class, so an Integer goes to
            // putInt. A value of any other type stages nothing, but the editor is still applied,
            // which flushes other pending edits.
            String type = object.getClass().getSimpleName();
            // 判断不同类型
            switch (type) {
                case "String":
                    mEditor.putString(key, (String) object);
                    break;
                case "Integer":
                    mEditor.putInt(key, (Integer) object);
                    break;
                case "Long":
                    mEditor.putLong(key, (Long) object);
                    break;
                case "Float":
                    mEditor.putFloat(key, (Float) object);
                    break;
                case "Boolean":
                    mEditor.putBoolean(key, (Boolean) object);
                    break;
            }
            SharedPreferencesCompat.apply(mEditor);    //异步保存
        }

        /**
         * 获取数据
         *
         * @param key
         * @param defaultString
         * @return
         */
        public Object getData(String key, Object defaultString) {
            // The default's runtime type picks both the typed getter and the result type. For
            // example, getData("n", 0) boxes 0 as Integer and returns getInt's value. Defaults of
            // other types yield null.
            String type = defaultString.getClass().getSimpleName();
            // 判断不同类型
            switch (type) {
                case "String":
                    return mPreferences.getString(key, (String) defaultString);
                case "Integer":
                    return mPreferences.getInt(key, (Integer) defaultString);
                case "Long":
                    return mPreferences.getLong(key, (Long) defaultString);
                case "Float":
                    return mPreferences.getFloat(key, (Float) defaultString);
                case "Boolean":
                    return mPreferences.getBoolean(key, (Boolean) defaultString);
            }
            return null;
        }

        /**
         * 这个方法要与getListData配套使用
         */
        public <T> boolean putListData(String key, List<T> list) {
            JSONArray mJsonArray = new JSONArray();   ////Json数组
            boolean flag = true;
            try {
                for (int i = 0; i < list.size(); i++) {  ///封装Json数组
                    mJsonArray.put(list.get(i));
                }
                // fastjson serializes the whole list as one JSON array string. An exception clears
                // flag, but apply below still runs.
                mEditor.putString(key, JSON.toJSONString(list));  ////保存数据
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            SharedPreferencesCompat.apply(mEditor);
            return flag;
        }

        /**
         * 获取保存的List
         */
        public <T> List<T> getListData(String key, Class<T> clz) {
            List<T> list = new ArrayList<>();
            // Reads through the singleton with an empty-string default, so an absent key and a
            // stored empty string both return null from the check below.
            String mStr = (String) mSharedPreferencesUtil.getData(key, "");   ////提取数据
            if (TextUtils.isEmpty(mStr)) {
                return null;
            } else if ("".equals(mStr) || (mStr.length() <= 0)) {
                return list;
            } else {
                // The whole stored string is parsed as a JSON array of clz elements.
                list.addAll(JSON.parseArray(mStr, clz));
            }
            return list;
        }

        /**
         * 保存Map
         */
        public <K, V> boolean putHashMapData(String key, Map<K, V> maps) {
            boolean flag = true;
            try {
                String mStr = JSON.toJSONString(maps);  ///把Map转为Json
                mEditor.putString(key, mStr);  ///保存数据
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
            SharedPreferencesCompat.apply(mEditor);
            return flag;
        }

        /**
         * 获取保存的Map
         */
        public HashMap<String, String> getHashMapData(String key) {
            String mStr = (String) mSharedPreferencesUtil.getData(key, "");
            HashMap<String, String> map = new HashMap<>();
            if (TextUtils.isEmpty(mStr)) {
                return null;
            } else {
                // The stored string must be a JSON object. Each value is flattened with toString,
                // so {"a":1} yields key a mapped to "1", and nested objects come back as their
                // JSON text.
                JSONObject mJSONObject = JSON.parseObject(mStr);
                Set<Map.Entry<String, Object>> set = mJSONObject.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    map.put(entry.getKey(), entry.getValue().toString());
                }
            }
            return map;
        }

        /**
         * 清除所有数据
         */
        public void clear() {
            // When applied, removes every key in the Config file. Puts already staged on the
            // shared editor are still written after the clear.
            mEditor.clear();
            SharedPreferencesCompat.apply(mEditor);  ///异步保存到这里
        }

        /**
         * 删除Key下的某个对象数据
         */
        public void remove(String key) {
            mEditor.remove(key);
            SharedPreferencesCompat.apply(mEditor);
        }

        /**
         * 查询某个key是否存在
         */
        public boolean contains(String key) {
            return mPreferences.contains(key);
        }

        /**
         * 返回所有的键值对
         */
        public Map<String, ?> getAll() {
            return mPreferences.getAll();
        }
    }
}
