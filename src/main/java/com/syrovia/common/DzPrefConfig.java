/*
 * Wraps a SharedPreferences file with typed getters that take defaults and chainable put methods.
 * The put methods stage changes in one lazily created Editor until commit() writes them
 * synchronously and discards it. Until commit(), reads through the getters still return the old
 * values. getInstance lazily builds a process-wide instance over the file named "DzPrefConfig";
 * the public constructors create independent instances over a named file or a given
 * SharedPreferences.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取SharedPreferences属性的封装工具类
 */
public class DzPrefConfig {
	
	/**
	 * Filled on first getInstance call and reused afterwards.
	 */
	protected static DzPrefConfig appConfig = null;
	
	/**
	 * Double-checked: the outer test skips the lock once the instance exists, and the inner test
	 * stops two racing threads from each creating one.
	 */
	public static DzPrefConfig getInstance() {
		if(appConfig == null) {
			synchronized (DzPrefConfig.class) {
				if(appConfig == null) {
					appConfig = new DzPrefConfig();
				}
			}
		}
		return appConfig;
	}
	
	protected final SharedPreferences preferences;

	/**
	 * One editor collects all puts made through this instance between commits, across all callers
	 * that share the instance.
	 */
	@SuppressLint("CommitPrefEdits")
	protected SharedPreferences.Editor prefEditor;

	public DzPrefConfig(String name) {
		// Requires DzApplication.getApplication() to be ready, so this constructor cannot run
		// before the application object is available.
		preferences = DzApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public DzPrefConfig(SharedPreferences sharedPreferences) {
		preferences = sharedPreferences;
	}
	
	private DzPrefConfig() {
		this("DzPrefConfig");
	}
	
	public SharedPreferences.Editor getEditor() {
		if (prefEditor == null) {
			prefEditor = preferences.edit();
		}
		return prefEditor;
	}

	/**
	 * Without any pending put this does nothing. After committing it nulls the editor, so the next
	 * put starts a fresh one; the boolean result of commit is ignored.
	 */
	public DzPrefConfig commit() {
		if (prefEditor != null) {
			prefEditor.commit();
			prefEditor = null;
		}
		return this;
	}

	/**
	 * A missing key reads as the empty string.
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public DzPrefConfig putString(String key, String value) {
		getEditor().putString(key, value);
		return this;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public DzPrefConfig putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value);
		return this;
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public int getInteger(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public DzPrefConfig putInteger(String key, int value) {
		getEditor().putInt(key, value);
		return this;
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public DzPrefConfig putLong(String key, long value) {
		getEditor().putLong(key, value);
		return this;
	}

    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

	public float getFloat(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public DzPrefConfig putFloat(String key, float value) {
		getEditor().putFloat(key, value);
		return this;
	}

    public <T extends Enum<T>> T getEnum(final T[] vs, String key) {
        return getEnum(vs, key, null);
    }

	/**
	 * The default's name serves as the stored-string default, so a missing key hands
	 * DzEnum.valueOf that name; a null default passes null.
	 */
	public <T extends Enum<T>> T getEnum(final T[] vs, String key, T defValue) {
		return DzEnum.valueOf(vs, getString(key, defValue == null ? null : defValue.toString()), defValue);
	}

	@SuppressLint("ApplySharedPref")
	public <T extends Enum<T>> DzPrefConfig putEnum(String key, T value) {
		// A null enum stores a null string, which the Editor treats as removing the key once
		// committed.
		putString(key, value == null ? null : value.toString());
        return this;
	}

}
