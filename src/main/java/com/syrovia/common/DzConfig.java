/*
 * Reads values from string resources through ResourceUtils and turns them into booleans, numbers,
 * enums and a three-valued state. Most getters fall back to a caller's default when the resource
 * is missing or its text cannot be parsed, with DzBoolean, IntValue, FloatConfigValue and
 * EnumUtils doing the parsing.
 */
package com.syrovia.common;

import android.text.TextUtils;

import com.syrovia.view.ResourceUtils;

/**
 * 资源文件配置
 */
public abstract class DzConfig {
	/**
	 * Three-way setting that getTripleState reads either by name or from a leading digit 0, 1 or
	 * 2.
	 */
	public enum TripleState {
		No, Yes, Triple
	}

	/**
	 * The resource string goes through DzBoolean, so its accepted spellings decide the result.
	 */
	public static boolean getBoolean(int resId) {
		return DzBoolean.parse(ResourceUtils.getString(resId));
	}

	public static boolean getBooleanOr(int resId, boolean defaultConfig) {
		return DzBoolean.parse(ResourceUtils.getString(resId), defaultConfig);
	}

	public static int getInt(int resId) {
		return ResourceUtils.getInt(resId);
	}

	public static Enum getEnum(Enum[] values, int resId, Enum defaultConfig) {
		// The default's toString doubles as the fallback string, so a missing resource still
		// resolves to the default through EnumUtils; a null default makes the fallback string
		// null.
		return EnumUtils.getEnum(values, getStringOr(resId, defaultConfig == null ? null : defaultConfig.toString()), defaultConfig);
	}

	public static float getFloat(int resId, float defaultValue) {
		String s = ResourceUtils.getString(resId);
		// An empty string, or one FloatConfigValue cannot parse, gives defaultValue.
		if (!TextUtils.isEmpty(s)) {
			FloatConfigValue fcv = FloatConfigValue.parse(s);
			if (fcv != null) {
				return fcv.value;
			}
		}

		return defaultValue;
	}

	public static int getIntOr(int resId, int defaultConfig) {
		String s = ResourceUtils.getString(resId);
		// Same fallback rule as getFloat, with IntValue parsing the text.
		if (!TextUtils.isEmpty(s)) {
			IntValue intValue = IntValue.parseValue(s);
			if (intValue != null) {
				return intValue.value;
			}
		}
		return defaultConfig;
	}

	public static String getString(int resId) {
		return getStringOr(resId, null);
	}

	public static String getStringOr(int resId, String defaultConfig) {
		String s = ResourceUtils.getString(resId);
		// Only null triggers the default; an empty resource string is returned as it is.
		return (s == null ? defaultConfig : s);
	}

	public static TripleState getTripleState(int resId, TripleState defaultConfig) {
		String s = ResourceUtils.getString(resId);
		if (!TextUtils.isEmpty(s)) {
			// A non-digit first character sends the whole string to EnumUtils.parse as a name;
			// otherwise only the first character counts, so "1x" gives Yes while "3" or "9" gives
			// defaultConfig.
			if (!Character.isDigit(s.charAt(0))) {
				return EnumUtils.parse(TripleState.class, s, defaultConfig);
			}

			switch (s.charAt(0)) {
				case '0':
					return TripleState.No;
				case '1':
					return TripleState.Yes;
				case '2':
					return TripleState.Triple;
				default:
					break;
			}
		}

		return defaultConfig;
	}

	/* 同一操作在调用方使用的其它名称 */
	public static int getColor(int resId) { return ResourceUtils.getColor(resId); }
}
