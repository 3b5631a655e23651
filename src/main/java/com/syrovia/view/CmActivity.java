/*
 * Base activity that lets callers pass a listener to startActivityWithCallback or
 * requestPermissionsWithCallback instead of overriding the result methods. Each call reserves a
 * request code through allocateRequestCode and stores the listener under that code in a
 * per-instance map. The overridden result methods look the code up with takeCallback, which
 * removes the entry, and invoke the listener only if its type matches. It also declares a
 * lifecycle listener interface and hooks that subclasses override for login, initialization,
 * language change and pre-finish work.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.syrovia.common.DzLogger;

import java.util.HashMap;

@SuppressLint({"HandlerLeak", "NewApi", "UseSparseArrays"})
public abstract class CmActivity extends AppCompatActivity {

    public static final DzLogger LOG = DzLogger.getLogger("DzActivity");

    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityDestroyed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    /**
     * onActivityResult请求回调接口
     */
    public interface OnActivityResultListener {
        public void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * onRequestPermissionsResult请求回调接口
     */
    public interface OnRequestPermissionsResultListener {
        public void onRequestPermissionsResult2(int requestCode, String[] permissions, int[] grantResults);
    }

    // Maps request code to pending listener; it is created on first registration and set back to
    // null whenever it empties.
    protected HashMap<Integer, Object> callbacks = null;
    // Next request code to hand out; allocation keeps it between 1000 and 9999.
    protected int requestCodeCounter = 1000;

    protected Handler[] handlers = null;

    /**
     * 申请权限，并设置请求回调接口
     */
    public void requestPermissionsWithCallback(String[] permissions, OnRequestPermissionsResultListener callback) {
        requestPermissions(permissions, allocateRequestCode(callback));
    }

    /**
     * 打开子Activity，并设置子Activity返回的回调接口
     */
    public void startActivityWithCallback(Intent intent, OnActivityResultListener callback) {
        startActivityForResult(intent, allocateRequestCode(callback));
    }

    /**
     * 重载onActivityResult函数，以便实现自定义回调接口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onActivityResult(%d, %d, ..)", getClass().getSimpleName(), requestCode, resultCode);
        }

        // The superclass runs first so the base class and fragments still see the result; the
        // stored entry is taken afterwards and removed even when its type does not match.
        super.onActivityResult(requestCode, resultCode, data);
        Object o = takeCallback(requestCode);
        if (o instanceof OnActivityResultListener) {
            ((OnActivityResultListener) o).onResult(requestCode, resultCode, data);
        }
    }

    /**
     * 重载onRequestPermissionsResult函数，以便实现自定义回调接口
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and the first grant value are logged, with " .." appended when
        // there are more.
        if (LOG.isVerboseEnabled() && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            LOG.verboseFormat("", "%s.onRequestPermissionsResult(%d, %s, %s)", getClass().getSimpleName(), requestCode, permissions[0] + (permissions.length > 1 ? " .." : ""), grantResults[0] + (grantResults.length > 1 ? " .." : ""));
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Object o = takeCallback(requestCode);
        if (o instanceof OnRequestPermissionsResultListener) {
            ((OnRequestPermissionsResultListener) o).onRequestPermissionsResult2(requestCode, permissions, grantResults);
        }
    }

    /**
     * 分配一个新的requestCode
     */
    protected int allocateRequestCode(Object callback) {
        // The lock is the class object, so allocation is serialized across all instances even
        // though the counter and the map belong to each instance.
        synchronized (CmActivity.class) {
            int requestCode = requestCodeCounter++;
            // Handing out 9999 resets the counter, so the next code is 1000 again; after 9000
            // allocations a code repeats and its put replaces any listener still stored under it.
            if (requestCode >= 9999) {
                requestCodeCounter = 1000;
            }
            // A null callback still consumes a code, but nothing is stored, so the result reaches
            // no listener.
            if (callback != null) {
                if (callbacks == null) {
                    callbacks = new HashMap<>();
                }
                callbacks.put(requestCode, callback);
            }
            return requestCode;
        }
    }

    public boolean isActivityReady() {
        // False while finishing, after destruction, or once the fragment manager has saved state,
        // the point after which committing fragment transactions throws.
        return !isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * 根据指定的requestCode取出并删除相对应的回调接口。
     */
    protected Object takeCallback(int requestCode) {
        synchronized (CmActivity.class) {
            Object o = null;
            if (callbacks != null) {
                o = callbacks.get(requestCode);
                // Each listener fires at most once because it is removed on lookup, and the map is
                // dropped when its last entry goes.
                if (o != null) {
                    callbacks.remove(requestCode);
                    if (callbacks.isEmpty()) {
                        callbacks = null;
                    }
                }
            }
            return o;
        }
    }

    public boolean isLoginRequired() {
        // Default for subclasses to override; the base reports that no login is required.
        return false;
    }

    /**
     * 应用程序的首次初始化（DzApplication.initializeOnce）是否可以由本界面触发。
     */
    public boolean needsInitialization() {
        return true;
    }

    /**
     * 应用程序切换语言后调用，由需要刷新显示的界面覆盖。
     */
    public void onLanguageChanged() {
    }

    public void onBeforeFinish() {
    }
}
