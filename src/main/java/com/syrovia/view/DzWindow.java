/*
 * Builds a list of the process's window roots and uses it to find, count and close activities.
 * getWindowManager gets the global window manager object by reflection, getViewInfos reads its
 * mRoots field and wraps each root in a ViewInfo, and every query method works on a fresh list
 * from getViewInfos. No state is kept between calls, so each call reflects the windows present at
 * that moment. Roots whose context does not resolve to an activity stay in the list with a null
 * mActivity, and most queries skip them.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzClass;
import com.syrovia.common.DzLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class DzWindow {
    public static final DzLogger Log = DzLogger.getLogger("DzWindow");

    /**
     * Tries WindowManagerGlobal.getInstance first and falls back to WindowManagerImpl.getDefault
     * only when the first class cannot be loaded. Both are static methods, so they are invoked
     * with a null receiver. Every failure is logged and ends in null, so callers only need a null
     * check.
     */
    protected static Object getWindowManager() {
        Class<?> cls;

        try {
            cls = Class.forName("android.view.WindowManagerGlobal");
            Log.debug("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
        } catch (ClassNotFoundException ex) {
            cls = null;
            Log.debug("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
        }

        Object wm = null;
        if (cls != null) {
            // using reflection to access WindowManagerGlobal.getInstance()
            Method m = DzClass.getMethod(cls, "getInstance", null);
            if (m == null) {
                Log.error("DzWindow.getWindowManager() failed for getInstance failed.");
                return null;
            }

            try {
                wm = m.invoke(null);
            } catch (IllegalArgumentException e) {
                Log.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                Log.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                Log.error("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
                return null;
            }
        } else {
            // using reflection to access WindowManagerImpl.getDefault()
            try {
                cls = Class.forName("android.view.WindowManagerImpl");
            } catch (ClassNotFoundException ex) {
                Log.error("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
                return null;
            }

            Method m = DzClass.getMethod(cls, "getDefault", null);
            if (m == null) {
                Log.error("DzWindow.getWindowManager() failed for getDefault failed.");
                return null;
            }

            try {
                wm = m.invoke(null);
            } catch (IllegalArgumentException e) {
                Log.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                Log.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                Log.error("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
                return null;
            }
        }

        // A null instance is only logged here and is still returned as null.
        if (wm == null) {
            Log.error("DzWindow.getWindowManager() failed for return value is null.");
        }

        return wm;
    }

    /**
     * 获取当前的所有窗口信息
     *
     * @return 返回窗口信息列表，而当前的活动窗口始终是列表的最后一项。
     */
    public static ArrayList<ViewInfo> getViewInfos() {
        // Returns null when the window manager cannot be reached or mRoots has an unexpected type,
        // but an empty list when mRoots itself is null. A root whose ViewInfo constructor throws
        // is logged and skipped, so the list can be shorter than mRoots.
        try {
            Object wm = getWindowManager();
            if (wm == null) {
                return null;
            }
            ArrayList<ViewInfo> infos = new ArrayList<>();
            Object wmg = DzClass.getFieldObject(wm, "mRoots");
            if (wmg != null) {
                if (wmg instanceof Iterable) {
                    for (Object e : (Iterable) wmg) { // 这里可能是 Object 数组，也可能是 ArrayList<ViewRootImpl>。
                        try {
                            infos.add(new ViewInfo(e));
                        } catch (Throwable t) {
                            Log.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", e);
                        }
                    }
                } else {
                    for (Object e : (Object[]) wmg) { // 这里可能是 Object 数组，也可能是 ArrayList<ViewRootImpl>。
                        try {
                            infos.add(new ViewInfo(e));
                        } catch (Throwable t) {
                            Log.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", e);
                        }
                    }
                }
            }
            return infos;
        } catch (ClassCastException e) {
            Log.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
            return null;
        } catch (Throwable e) {
            Log.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
            return null;
        }
    }

    public static int getViewCount() {
        return getViewCount(ViewInfoType.Visible);
    }

    /**
     * Visible needs both an activity and mAppVisible, Valid needs only an activity, and All counts
     * every root. For example, roots [no activity, hidden activity, visible activity] give All 3,
     * Valid 2 and Visible 1. A null list counts as 0.
     */
    public static int getViewCount(ViewInfoType viewInfoType) {
        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null) {
            return 0;
        }
        int count = 0;
        for (ViewInfo i : infos) {
            switch (viewInfoType) {
                case Visible:
                    if (i.mActivity == null || !i.mAppVisible) continue;
                    break;

                case Valid:
                    if (i.mActivity == null) continue;
                    break;
            }
            ++count;
        }
        return count;
    }

    public static ArrayList<ViewInfo> getViewInfos(Class<?> cls) {
        if (cls == null) {
            return null;
        }

        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null) {
            return null;
        }

        ArrayList<ViewInfo> ar = new ArrayList<>();
        for (ViewInfo i : infos) {
            // Uses == on the runtime class, so a subclass of cls does not match.
            if (i.mActivity != null && i.mActivity.getClass() == cls) {
                ar.add(i);
            }
        }
        return ar;
    }

    public static ArrayList<ViewInfo> getViewInfos(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // A name containing a dot is taken as a fully qualified class name and matched exactly
        // through the Class overload. A name that cannot be loaded gives null, not an empty list.
        if (name.indexOf('.') >= 0) {
            try {
                return getViewInfos(Class.forName(name));
            } catch (ClassNotFoundException ex) {
                Log.errorFormat("", "DzWindow.getViewInfos(%s) failed for %s", name, ex.toString());
                return null;
            }
        }

        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null) {
            return null;
        }

        ArrayList<ViewInfo> ar = new ArrayList<>();
        for (ViewInfo i : infos) {
            // Without a dot only the simple name is compared, so "MainActivity" matches that name
            // in any package.
            if (i.mActivity != null && i.mActivity.getClass().getSimpleName().equals(name)) {
                ar.add(i);
            }
        }
        return ar;
    }

    public static ArrayList<ViewInfo> getViewInfosByTitle(String title) {
        // An empty title returns every root, including those without an activity.
        if (TextUtils.isEmpty(title)) {
            return getViewInfos();
        }

        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null) {
            return null;
        }

        ArrayList<ViewInfo> ar = new ArrayList<>();
        for (ViewInfo i : infos) {
            // The whole title must match, ignoring case; partial titles do not match.
            if (i.mActivity != null && i.mTitle != null && title.equalsIgnoreCase(i.mTitle.toString())) {
                ar.add(i);
            }
        }
        return ar;
    }

    /**
     * 获取当前可见窗口的视图信息
     *
     * @return 返回当前可见窗口的视图信息，若找不到任何可见窗口视图，则返回最后一个不可见窗口的视图信息。
     */
    public static ViewInfo getActiveViewInfo() {
        ArrayList<ViewInfo> infos = getViewInfos();
        ViewInfo invisibleView = null;
        if (infos != null && infos.size() > 0) {
            // Scans from the end, so the newest visible activity wins. If none is visible,
            // invisibleView keeps the first hidden one met, which is the highest index. For
            // example, [A hidden, B visible, C hidden] gives B, and [A hidden, C hidden] gives C.
            for (int i = infos.size() - 1; i >= 0; --i) {
                ViewInfo v = infos.get(i);
                if (v.mActivity == null) continue;
                if (v.mAppVisible) {
                    return v;
                } else if (invisibleView == null) {
                    invisibleView = v;
                }
            }
        }
        return invisibleView;
    }

    public static Activity getActiveActivity() {
        ViewInfo vi = getActiveViewInfo();
        return (vi == null) ? null : vi.mActivity;
    }

    /**
     * 获取应用主窗口的视图
     *
     * @return 返回最早可见窗口的视图信息，若找不到任何可见窗口视图，则返回第一个不可见窗口的视图信息。
     */
    public static ViewInfo getMainViewInfo() {
        ArrayList<ViewInfo> infos = getViewInfos();
        ViewInfo invisibleView = null;
        if (infos != null && infos.size() > 0) {
            // Same rule as getActiveViewInfo but scanned from the start: the earliest visible
            // activity, or else the earliest hidden one.
            for (int i = 0; i < infos.size(); ++i) {
                ViewInfo v = infos.get(i);
                if (v.mActivity == null) continue;
                if (v.mAppVisible) {
                    return v;
                } else if (invisibleView == null) {
                    invisibleView = v;
                }
            }
        }
        return invisibleView;
    }

    public static Activity getMainActivity() {
        ViewInfo vi = getMainViewInfo();
        return (vi == null) ? null : vi.mActivity;
    }

    /**
     * 直接返回应用主窗口的视图
     *
     * @return 返回当前窗口和应用主窗口之间的所有窗口数。
     */
    public static int backToMainActivity() {
        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null || infos.size() <= 0) {
            return 0;
        }

        int index = -1;
        // Picks the same index as getMainViewInfo: the first visible activity, or else the first
        // hidden one.
        for (int i = 0; i < infos.size(); ++i) {
            ViewInfo v = infos.get(i);
            if (v.mActivity == null) continue;
            if (v.mAppVisible) {
                index = i;
                break;
            } else if (index < 0) {
                index = i;
            }
        }

        if (index < 0) {
            return 0;
        }

        int count = 0;
        // Finishes every activity above index, newest first, and leaves index and everything below
        // it open. For example, [A visible, root without activity, B, C] gives index 0, finishes C
        // then B and returns 2. count also rises when finish throws, so it counts attempts rather
        // than successful finishes.
        for (int i = infos.size() - 1; i > index; --i) {
            ViewInfo v = infos.get(i);
            if (v.mActivity == null) continue;
            try {
                v.mActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

            count++;
        }
        return count;
    }

    /**
     * 获取指定类的最后一个实例窗口
     *
     * @return 返回指定类的最后一个实例窗口。
     */
    public static Activity getActivity(Class<?> cls) {
        ArrayList<ViewInfo> infos = getViewInfos(cls);
        if (infos != null && infos.size() > 0) {
            // The last match is the newest matching root, because the list keeps mRoots order.
            return infos.get(infos.size() - 1).mActivity;
        }
        return null;
    }

    /**
     * 获取指定类名匹配的最后一个窗口
     *
     * @return 返回指定类名匹配的最后一个窗口。
     */
    public static Activity getActivity(String name) {
        ArrayList<ViewInfo> infos = getViewInfos(name);
        if (infos != null && infos.size() > 0) {
            return infos.get(infos.size() - 1).mActivity;
        }
        return null;
    }

    public static Activity getActivityByTitle(String title) {
        ArrayList<ViewInfo> infos = getViewInfosByTitle(title);
        // With an empty title the list holds all roots, so the last one may have no activity and
        // the result can be null.
        if (infos != null && infos.size() > 0) {
            return infos.get(infos.size() - 1).mActivity;
        }
        return null;
    }

    /**
     * Filter for getViewCount. The switch there has no All case, so All counts every root.
     */
    public enum ViewInfoType {All, Valid, Visible}

    ;

    /**
     * 当前窗口的视图信息
     */
    public static class ViewInfo {
        /**
         * All fields are read once in the constructor and never change, so a ViewInfo is a
         * snapshot of the root at the time getViewInfos ran.
         */
        public final Object mRoot; // android.view.ViewRootImpl
        public final View mView; // 当前窗口的视图
        public final Context mContext; // 当前窗口的 Context
        public final Activity mActivity; // 当前窗口的 Activity
        public final boolean mAppVisible; // 当前窗口是否为可见状态
        public final CharSequence mTitle; // 当前窗口的标题

        /**
         * Returns 0 when the root has no activity.
         */
        public int getTaskId() {
            return (mActivity == null) ? 0 : mActivity.getTaskId();
        }

        public ViewInfo(Object root) throws ClassCastException {
            mRoot = root;
            mAppVisible = DzClass.getFieldBoolean(mRoot, "mAppVisible");
            mView = (View) DzClass.getFieldObject(mRoot, "mView");
            // 优先使用根视图的第一个子视图来获取 Context
            View v = (mView instanceof ViewGroup)
                    ? ((ViewGroup) mView).getChildAt(0) : null;
            mContext = (v != null ? v : mView).getContext();
            // A null result marks a root that is not backed by an activity; most DzWindow queries
            // then skip it.
            mActivity = DzContext.getActivity(mContext);
            mTitle = (mActivity == null) ? null : mActivity.getTitle();
        }

        @Override
        public String toString() {
            return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]",
                    mContext == null ? null : mContext.getClass().getSimpleName(), getTaskId(), mTitle, mAppVisible);
        }
    }
}
