/*
 * Flushes a preferences editor with apply(), looked up once by reflection. It falls back to
 * commit() when the lookup found nothing or the reflective call threw.
 */
package com.syrovia.common;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class EditorCompat {
	/**
	 * Resolved once when the class loads and stays null if Editor has no apply method.
	 */
	private static final Method applyMethod = findApplyMethod();

	static void applyOrCommit(SharedPreferences.Editor e) {
		try {
			if (applyMethod != null) {
				applyMethod.invoke(e);
				return;
			}
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
			// fall through
		}
		e.commit();
	}

	private static Method findApplyMethod() {
		try {
			Class cls = SharedPreferences.Editor.class;
			return cls.getMethod("apply");
		} catch (NoSuchMethodException unused) {
			// fall through
		}
		return null;
	}
}
