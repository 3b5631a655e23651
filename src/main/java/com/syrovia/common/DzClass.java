/*
 * Reflection and call-site helpers. Field and method lookups start at the given class and walk up
 * the superclass chain, making the member they find accessible; the typed field getters build on
 * getField and return the caller's default when the class is unknown, no field matches or the read
 * throws. The call-site helpers each create an Exception only to read the caller's stack frame,
 * and getTypeParameter reads the type arguments a class passes to a generic superclass.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

abstract public class DzClass {
	public static final DzLogger Log = DzLogger.getLogger("DzClass");

	/**
	 * Returns the name unchanged when it is empty or DzFile.getExtName finds nothing, otherwise
	 * what getExtName returns minus its first character.
	 */
	public static String getSimpleName(String name) {
		if (TextUtils.isEmpty(name)) return name;
		String ext = DzFile.getExtName(name);
		if (TextUtils.isEmpty(ext)) return name;
		return ext.substring(1);
	}

	public static String getSimpleName(Class<?> clazz) {
		if (clazz == null) return null;
		return getSimpleName(clazz.getSimpleName());
	}

	/**
	 * getDeclaredField sees only this class's own members, so a miss (thrown and ignored) retries
	 * on the superclass; the recursion ends with null once getSuperclass returns null, past Object
	 * or for an interface.
	 */
	public static Field getField(Class<?> clazz, String name) {
		if (clazz == null) return null;
		try {
			Field field = clazz.getDeclaredField(name);
			if (field != null) {
				field.setAccessible(true);
				return field;
			}
		} catch (Exception e) {
		}
		// 继续查找父类
		return getField(clazz.getSuperclass(), name);
	}

	public static int getFieldInt(Object target, String name) {
		return getFieldInt(null, target, name, 0);
	}

	public static int getFieldInt(Object target, String name, int defValue) {
		return getFieldInt(null, target, name, defValue);
	}

	public static int getFieldInt(Class<?> clazz, Object target, String name) {
		return getFieldInt(clazz, target, name, 0);
	}

	/**
	 * The class is taken from target when not given; with an explicit class and a null target a
	 * static field can be read. A missing field, a type that cannot widen to int, or a failed
	 * access all give defValue.
	 */
	public static int getFieldInt(Class<?> clazz, Object target, String name, int defValue) {
		if (target != null && clazz == null) {
			clazz = target.getClass();
		}
		if (clazz == null) return defValue;
		Field field = getField(clazz, name);
		if (field != null) try {
			return field.getInt(target);
		} catch (Throwable e) {
		}
		return defValue;
	}

	public static boolean getFieldBoolean(Object target, String name) {
		return getFieldBoolean(null, target, name, false);
	}

	public static boolean getFieldBoolean(Object target, String name, boolean defValue) {
		return getFieldBoolean(null, target, name, defValue);
	}

	public static boolean getFieldBoolean(Class<?> clazz, Object target, String name) {
		return getFieldBoolean(clazz, target, name, false);
	}

	/**
	 * Same lookup as getFieldInt; only a boolean field reads successfully, anything else gives
	 * defValue.
	 */
	public static boolean getFieldBoolean(Class<?> clazz, Object target, String name, boolean defValue) {
		if (target != null && clazz == null) {
			clazz = target.getClass();
		}
		if (clazz == null) return defValue;
		Field field = getField(clazz, name);
		if (field != null) try {
			return field.getBoolean(target);
		} catch (Throwable e) {
		}
		return defValue;
	}

	public static float getFieldFloat(Object target, String name) {
		return getFieldFloat(null, target, name, 0f);
	}

	public static float getFieldFloat(Object target, String name, float defValue) {
		return getFieldFloat(null, target, name, defValue);
	}

	public static float getFieldFloat(Class<?> clazz, Object target, String name) {
		return getFieldFloat(clazz, target, name, 0f);
	}

	/**
	 * Same lookup as getFieldInt; int, long and the other numeric primitives widen to float, other
	 * types give defValue.
	 */
	public static float getFieldFloat(Class<?> clazz, Object target, String name, float defValue) {
		if (target != null && clazz == null) {
			clazz = target.getClass();
		}
		if (clazz == null) return defValue;
		Field field = getField(clazz, name);
		if (field != null) try {
			return field.getFloat(target);
		} catch (Throwable e) {
		}
		return defValue;
	}

	public static Object getFieldObject(Object target, String name) {
		return getFieldObject(null, target, name, null);
	}

	public static Object getFieldObject(Object target, String name, Object defValue) {
		return getFieldObject(null, target, name, defValue);
	}

	public static Object getFieldObject(Class<?> clazz, Object target, String name) {
		return getFieldObject(clazz, target, name, null);
	}

	/**
	 * Same lookup, but primitive values come back boxed, and a field holding null is returned as
	 * null rather than defValue.
	 */
	public static Object getFieldObject(Class<?> clazz, Object target, String name, Object defValue) {
		if (target != null && clazz == null) {
			clazz = target.getClass();
		}
		if (clazz == null) return defValue;
		Field field = getField(clazz, name);
		if (field != null) try {
			return field.get(target);
		} catch (Throwable e) {
		}
		return defValue;
	}

	/**
	 * Parameter types must match the declared ones exactly; like getField it walks up the
	 * superclasses and returns null when nothing matches.
	 */
	public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		if (clazz == null) return null;
		try {
			Method method = clazz.getDeclaredMethod(name, parameterTypes);
			if (method != null) {
				method.setAccessible(true);
				return method;
			}
		} catch (Exception e) {
		}
		return getMethod(clazz.getSuperclass(), name, parameterTypes);
	}

	/**
	 * Reflection errors, including an exception thrown by the method itself, are logged and give
	 * null, which looks the same as a void method or one returning null.
	 */
	public static Object invokeMethod(Method method, Object target, Object... args) {
		if (method == null) return null;
		try {
			return method.invoke(target, args);
		} catch (IllegalArgumentException e) {
			Log.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), target, e.toString());
		} catch (IllegalAccessException e) {
			Log.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), target, e.toString());
		} catch (InvocationTargetException e) {
			Log.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), target, e.toString());
		}
		return null;
	}

	public static String getFileLineMethod() {
		// Frame 0 is this method, so frame 1 is whoever called it; the result looks like
		// "[Foo.java | 42 | run]".
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getFileName()).append(" | ").append(traceElement.getLineNumber()).append(" | ").append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	public static String getClassLineMethod() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getClassName()).append(" | ").append(traceElement.getLineNumber()).append(" | ").append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	public static String clazz() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getClassName();
	}

	public static String clazzName() {
		String name = ((new Exception()).getStackTrace())[1].getClassName();
		// For "a.b.Outer$Inner" this gives "Outer$Inner"; a name with no dot is returned whole
		// because lastIndexOf gives -1.
		return name.substring(name.lastIndexOf(".") + 1);
	}

	public static String file() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getFileName();
	}

	public static String func() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getMethodName();
	}

	public static int line() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getLineNumber();
	}

	/**
	 * Walks only the superclass chain: a class counts as its own subclass, interfaces never match,
	 * and a null superClass means Object.
	 */
	public static boolean isSubclassOf(Class<?> clazz, Class<?> superClass) {
		if (clazz == null) return false;
		if (superClass == null) superClass = Object.class;
		Class<?> sup = clazz;
		while (sup != superClass) {
			if (sup == null || sup == Object.class) {
				return false;
			}
			sup = sup.getSuperclass();
		}
		return true;
	}

	public static Type getTypeParameter(Class<?> clazz) {
		return getTypeParameter(clazz, 0);
	}

	/**
	 * For class A extends Base<String, Integer>, index 1 gives Integer; for class B extends A, A
	 * is a plain Class, so the search recurses into A and finds the same arguments.
	 */
	public static Type getTypeParameter(Class<?> clazz, int index) {
		Type sup = clazz.getGenericSuperclass();
		if (sup == null || sup == Object.class)
			return null;
		if (sup instanceof ParameterizedType)
			return ((ParameterizedType) sup).getActualTypeArguments()[index];
		if (sup instanceof Class)
			return getTypeParameter((Class<?>) sup, index);
		return null;
	}
}
