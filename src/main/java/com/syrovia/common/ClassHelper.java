/*
 * Walks from a class up through its superclasses, takes the first matching declaration, makes it
 * accessible and returns it, or null when none matches; the field reads built on this turn any
 * failure into null or false.
 */
package com.syrovia.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers: fields and methods are looked up along the class hierarchy, including
 * non-public ones, and made accessible.
 */
public class ClassHelper {

    // controlClass 能否赋值给 commonClass
    public static boolean isAssignable(Class<?> cls, Class<?> target) {
        // True when cls is target, a subclass of it or an implementer of it; either being null
        // gives false.
        return cls != null && target != null && target.isAssignableFrom(cls);
    }

    // cls 是否为 kind 或其子类
    public static boolean isKindOf(Class<?> cls, Class<?> kind) {
        return isAssignable(cls, kind);
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        // Only the superclass chain is searched, not interfaces, and parameter types must match
        // exactly, so the most derived declaration wins.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public static Object invokeMethod(Method method, Object target, Object... args) throws Exception {
        // Pass null as target for a static method; an exception thrown inside the method reaches
        // the caller wrapped in InvocationTargetException.
        return method.invoke(target, args);
    }

    public static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    // 读取字段值，失败返回 null
    public static Object getFieldValue(Object target, String name) {
        try {
            // A null target throws here and is caught below, so it also yields null.
            Field field = findField(target.getClass(), name);
            return field == null ? null : field.get(target);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object getField(Object target, String name) {
        return getFieldValue(target, name);
    }

    public static boolean getBooleanField(Object target, String name) {
        Object value = getFieldValue(target, name);
        // Missing fields and non-Boolean values both read as false.
        return value instanceof Boolean && (Boolean) value;
    }

    // 取最后一个"."之后的部分，如包名的最后一段
    public static String lastSegment(String name) {
        if (name == null) {
            return null;
        }
        // With no dot, lastIndexOf gives -1 and the whole name is returned; "a.b.C" gives "C", and
        // a trailing dot gives "".
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
