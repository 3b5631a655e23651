/*
 * Static helpers pick a context (active, main, or the application as fallback) and wrap receiver
 * registration and system-service lookup. The receiver methods call registerReceiver and
 * unregisterReceiver by reflection on the context's runtime class. They return quietly, or give
 * null, when any step fails.
 */
package com.syrovia.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.inputmethod.InputMethodManager;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzClass;

import java.lang.reflect.Method;

public abstract class DzContext {
    public static Activity getActivity(Context c) {
        // Returns null for any context that is not an Activity.
        return c instanceof Activity ? (Activity) c : null;
    }

    public static Context getActiveContext() {
        return DzWindow.getActiveActivity();
    }

    public static Context getMainContext() {
        return DzWindow.getMainActivity();
    }

    public static Context getApplicationContext() {
        return DzApplication.getContext();
    }

    public static Context getMainOrAppContext() {
        Context c = getMainContext();
        return c != null ? c : getApplicationContext();
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null) {
            return null;
        }
        // The lookup is by exact parameter types on the runtime class. A null context or receiver,
        // a lookup that finds nothing, or a result that is not an Intent all give null.
        Method method = DzClass.getMethod(context.getClass(),
                "registerReceiver", new Class<?>[]{ BroadcastReceiver.class, IntentFilter.class });
        if (method == null) {
            return null;
        }

        Object obj = DzClass.invokeMethod(method, context, receiver, filter);
        return obj instanceof Intent ? (Intent) obj : null;
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        Method method = DzClass.getMethod(context.getClass(),
                "unregisterReceiver", new Class<?>[]{ BroadcastReceiver.class });
        if (method == null) {
            return;
        }
        DzClass.invokeMethod(method, context, receiver);
    }

    public static ActivityManager getActivityManager(Context context, String overrideName) {
        Object obj = getSystemService(context, overrideName);
        // The service name is passed as given and must name a service of this type, or the cast
        // throws.
        return obj == null ? null : (ActivityManager) obj;
    }

    public static InputMethodManager getInputMethodManager(Context context, String overrideName) {
        Object obj = getSystemService(context, overrideName);
        return obj == null ? null : (InputMethodManager) obj;
    }

    private static Object getSystemService(Context context, String name) {
        Object res = null;
        try {
            // Any exception, including the NullPointerException from a null context, is swallowed
            // and yields null.
            res = context.getSystemService(name);
        } catch (Exception e) {
        }
        return res;
    }
}
