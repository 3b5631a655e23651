/*
 * Singleton over the private "Config" preferences file that reads and writes by the value's
 * runtime type. get picks the typed getter from the default's class. put picks the typed setter
 * from the value's class and then flushes through EditorCompat. The static preferences and editor
 * are set only when the first getInstance call constructs the instance, so that call's context
 * opens the file and later contexts are ignored.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    private static ConfigStore instance;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;


    ConfigStore(Context context) {
        preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    public Object get(String key, Object defaultValue) {
        // defaultValue must be non-null because its simple class name chooses the getter, e.g.
        // default 0 (Integer) reads with getInt. Any other type returns null without reading.
        String type = defaultValue.getClass().getSimpleName();
        switch (type) {
            case "String":
                return preferences.getString(key, (String) defaultValue);
            case "Integer":
                return preferences.getInt(key, (Integer) defaultValue);
            case "Long":
                return preferences.getLong(key, (Long) defaultValue);
            case "Float":
                return preferences.getFloat(key, (Float) defaultValue);
            case "Boolean":
                return preferences.getBoolean(key, (Boolean) defaultValue);
            default:
                return null;
        }
    }

    public void put(String key, Object value) {
        // A value of an unlisted type, e.g. a Double, writes nothing, but the editor is still
        // flushed.
        String type = value.getClass().getSimpleName();
        switch (type) {
            case "String":
                editor.putString(key, (String) value);
                break;
            case "Integer":
                editor.putInt(key, (Integer) value);
                break;
            case "Long":
                editor.putLong(key, (Long) value);
                break;
            case "Float":
                editor.putFloat(key, (Float) value);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) value);
                break;
        }
        EditorCompat.applyOrCommit(editor);
    }

    /* 同一读写操作在调用方使用的其它名称 */
}
