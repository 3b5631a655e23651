/*
 * Reaches into the platform window manager through reflection to list its root windows and pick an
 * activity from them. getWindowManager obtains the singleton from WindowManagerGlobal.getInstance,
 * or from WindowManagerImpl.getDefault when that class is absent. getViewInfos reads the
 * singleton's mRoots field and wraps each root in a ViewInfo, which reads the root's mAppVisible
 * and mView fields and derives context, activity and title. The focused and first lookups scan
 * that list from opposite ends, and failures are logged and turned into null instead of
 * exceptions.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.ClassHelper;
import com.syrovia.common.DzLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 获取窗口相关信息的工具方法
 */
abstract public class WindowUtils {
	public static final DzLogger logger = DzLogger.getLogger("DzWindow");

	/**
	 * 可视窗口Activity信息
	 */
	public static class ViewInfo {
		/**
		 * 关联的Activity上下文信息
		 */
		public final Context context;

		/**
		 * Activity对象
		 */
		public final Activity activity;

		/**
		 * Activity的标题信息
		 */
		public final CharSequence title;

		/**
		 * 对象的内部对象
		 */
		public final Object rootObject;

		/**
		 * 对象视图
		 */
		public final View view;

		/**
		 * 是否在前台
		 */
		public final boolean appVisible;

		public ViewInfo(Object rootObject) {
			this.rootObject = rootObject;
			// Both fields are read reflectively by name from the root object, so these names must
			// match the fields the platform class actually has.
			this.appVisible = ClassHelper.getBooleanField(rootObject, "mAppVisible");
			this.view = (View) ClassHelper.getField(rootObject, "mView");

			View childView = null;

			if (this.view instanceof ViewGroup) {
				childView = ((ViewGroup) this.view).getChildAt(0);
			}
			// The context comes from the root view's first child when there is one, otherwise from
			// the root view itself. A null mView throws here, and getViewInfos then leaves that
			// root out.
			this.context = (childView != null ? childView : this.view).getContext();

			this.activity = DzContext.getActivity(context);
			this.title = (this.activity == null ? null : this.activity.getTitle());
		}

		/**
		 * Activity的ID号
		 */
		public int getTaskId() {
			// 0 stands for no activity.
			return ((this.activity == null) ? 0 : this.activity.getTaskId());
		}

		@Override
		public String toString() {
			return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]",
					((this.context == null) ? null : this.context.getClass().getSimpleName()),
					getTaskId(), this.title, this.appVisible);
		}

	}

	/**
	 * 获取最前台的Activity
	 */
	public static Activity getFocusedActivity() {
		ViewInfo vi = getFocusedViewInfo();
		if (vi == null) return null;

		return vi.activity;
	}

	/**
	 * 获取最前台可视的Activity的信息
	 */
	public static ViewInfo getFocusedViewInfo() {
		ArrayList<ViewInfo> infos = getViewInfos();
		if ((infos == null) || (infos.size() <= 0)) {
			return null;
		}

		ViewInfo vi1 = null;
		// Scans from the end of the list. Roots without an activity are skipped, and the first
		// visible one is returned at once. Otherwise the first activity met, which is the last in
		// the list, is kept as the fallback. For [A visible, B hidden] it returns A; for [A
		// hidden, B hidden] it returns B.
		for (int i = infos.size() - 1; i >= 0; i--) {
			ViewInfo vi = infos.get(i);

			if (vi.activity == null) {
				continue;
			}

			if (vi.appVisible) {
				vi1 = vi;
				break;
			}

			if (vi1 == null) {
				vi1 = vi;
			}
		}
		return vi1;
	}

	/**
	 * 获取最早的Activity的信息
	 */
	public static Activity getFirstActivity() {
		ViewInfo vi = getFirstViewInfo();
		if (vi == null) return null;

		return vi.activity;
	}

	/**
	 * 获取最早可视的Activity的信息
	 */
	public static ViewInfo getFirstViewInfo() {
		ArrayList<ViewInfo> infos = getViewInfos();
		if ((infos == null) || (infos.size() <= 0)) {
			return null;
		}

		ViewInfo vi1 = null;
		// Same rule as getFocusedViewInfo but scanning from the front, so the fallback is the
		// earliest root with an activity.
		for (int i = 0; i < infos.size(); i++) {
			ViewInfo vi = infos.get(i);

			if (vi.activity == null) {
				continue;
			}

			if (vi.appVisible) {
				vi1 = vi;
				break;
			}

			if (vi1 == null) {
				vi1 = vi;
			}
		}
		return vi1;
	}

	/**
	 * 获取所有的显示Activity的信息
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ViewInfo> getViewInfos() {
		try {
			Object wm = getWindowManager();
			if (wm == null) return null;

			ArrayList<ViewInfo> viewList = new ArrayList<ViewInfo>();
			Object roots = ClassHelper.getField(wm, "mRoots");

			if (roots != null) {
				// mRoots may be a collection or an array. Anything else fails the Object[] cast,
				// which lands in the ClassCastException handler and returns null for the whole
				// list.
				if ((roots instanceof Iterable<?>)) {
					for (Object root : (Iterable<?>) roots) {
						try {
							// A root that cannot be wrapped is logged and left out, so the list
							// can be shorter than mRoots or even empty.
							viewList.add(new ViewInfo(root));
						} catch (Throwable t) {
							logger.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				} else {
					for (Object root : (Object[]) roots) {
						try {
							viewList.add(new ViewInfo(root));
						} catch (Throwable t) {
							logger.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				}
			}

			// A null mRoots yields an empty list, not null.
			return viewList;
		} catch (ClassCastException e) {
			logger.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
		} catch (Throwable e) {
			logger.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
		}
		return null;
	}

	// 获取窗口管理器对象
	@SuppressWarnings("rawtypes")
	protected static Object getWindowManager() {
		Object wm = null;
		Class windowManagerClass = null;

		try {
			// WindowManagerGlobal is tried first; the code looks for WindowManagerImpl and its
			// static getDefault only if that class cannot be loaded.
			windowManagerClass = Class.forName("android.view.WindowManagerGlobal");
			logger.debug("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
		} catch (ClassNotFoundException e) {
			logger.debug("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
		}

		if (windowManagerClass != null) {
			Method m = ClassHelper.getMethod(windowManagerClass, "getInstance", null);
			if (m == null) {
				logger.error("DzWindow.getWindowManager() failed for getInstance failed.");
				return null;
			}

			try {
				// invoke(null) calls a static method, so getInstance needs no receiver.
				wm = m.invoke(null);
			} catch (IllegalArgumentException e) {
				logger.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				logger.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				logger.error("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
				return null;
			}
		} else {
			try {
				windowManagerClass = Class.forName("android.view.WindowManagerImpl");
			} catch (ClassNotFoundException e) {
				logger.error("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
				return null;
			}

			Method m = ClassHelper.getMethod(windowManagerClass, "getDefault", null);
			if (m == null) {
				logger.error("DzWindow.getWindowManager() failed for getDefault failed.");
				return null;
			}

			try {
				wm = m.invoke(null);
			} catch (IllegalArgumentException e) {
				logger.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				logger.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				logger.error("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
				return null;
			}
		}

		// A null result is logged but still returned, so callers must check it, as getViewInfos
		// does.
		if (wm == null) {
			logger.error("DzWindow.getWindowManager() failed for return value is null.");
		}
		return wm;
	}
}
