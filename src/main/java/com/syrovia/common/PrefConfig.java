/*
 * Named preferences store with a lazily opened editor. Each put goes into one editor that stays
 * open until commit() writes the batch and drops it. getInstance returns one shared instance on
 * the "DzPrefConfig" file, while the public constructor opens any other name. Enums are stored as
 * their toString text.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 配置数据操作
 *
 */
public class PrefConfig {

	protected static PrefConfig instance;

	protected final SharedPreferences preferences;

	@Nullable
	protected SharedPreferences.Editor editor;

	@NonNull
	public static PrefConfig getInstance() {
		// The second null check under the class lock means racing callers create only one
		// instance.
		if (instance == null) {
			synchronized (PrefConfig.class) {
				if (instance == null) {
					instance = new PrefConfig();
				}
			}
		}
		return instance;
	}

	private PrefConfig() {
		this("DzPrefConfig");
	}

	public PrefConfig(@NonNull String name) {
		this.preferences = DzApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@NonNull
	public PrefConfig commit() {
		if (editor != null) {
			// Writes synchronously, and until this runs getString does not see values put through
			// the editor.
			editor.commit();
			this.editor = null;
		}
		return this;
	}

	@NonNull
	public SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = preferences.edit();
		}
		return editor;
	}

	@Nullable
	public <E extends Enum<E>> E getEnum(@NonNull E[] items, @NonNull String key, @Nullable E defaultValue) {
		// A missing key yields the default's text, or null when there is no default, and EnumUtils
		// maps that text back to an item of items.
		String v = getString(key, defaultValue == null ? null : defaultValue.toString());
		return EnumUtils.getEnum(items, v, defaultValue);
	}

	@Nullable
	public String getString(@NonNull String key, @Nullable String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	@NonNull
	public PrefConfig putEnum(@NonNull String key, @Nullable Enum<?> value) {
		putString(key, value == null ? null : value.toString());
		return this;
	}

	@NonNull
	public PrefConfig putString(@NonNull String key, @Nullable String value) {
		getEditor().putString(key, value);
		return this;
	}
}
