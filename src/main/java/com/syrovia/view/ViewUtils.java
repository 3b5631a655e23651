/*
 * Static helpers for finding views by class or id, reaching an activity's content frame, turning a
 * resource id, IntValue, Bitmap or Drawable into a bounded Drawable, and setting text, images and
 * compound drawables. The text and image setters remember the last requested content in a view tag
 * keyed by DzCommon_setTagKey_content. They skip reloading when a request matches that tag, and a
 * null request is stored as nullPlaceholder. The id and content-frame lookups catch exceptions and
 * return null.
 */
package com.syrovia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.syrovia.common.StringUtils;
import com.syrovia.common.DzLogger;
import com.syrovia.common.IntValue;
import com.syrovia.common.ObjectUtils;
import app.resources2.StringIds;

/**
 * View相关的工具方法
 */
public abstract class ViewUtils {
	public static final DzLogger logger = DzLogger.getLogger("DzView");

	/**
	 * 这是一个空动作的点击监听接口，用来占位
	 */
	public static View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 查找指定类型的子或后代View，使得被查找View的类型继承或派生自目标类型，返回最先找到的该类或派生类型的View
	 *
	 * @param v      被查找的父View
	 * @param clazz  搜索的子类型
	 * @param bFully true复合查找，false只查子View
	 * @return if null not found
	 */
	public static View findChildByClass(View v, Class clazz, boolean bFully) {
		// The search is depth-first and pre-order: each child is tested before its own subtree,
		// and a whole subtree is searched before the next sibling. For children [A, B] where A's
		// child and B both match, bFully=true returns A's child and false returns B. The view v
		// itself is never tested.
		if ((v == null) || (clazz == null))
			return null;

		if ((v instanceof ViewGroup)) {
			ViewGroup parent = (ViewGroup) v;
			int count = parent.getChildCount();

			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				if (child != null) {
					// isAssignableFrom lets subclasses of clazz match as well as clazz itself.
					if (clazz.isAssignableFrom(child.getClass())) {
						return child;
					}

					if (bFully) {
						View v2 = findChildByClass(child, clazz, bFully);
						if (v2 != null)
							return v2;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 查找指定类型的复杂子View，使得被查找View的类型继承或派生自目标类型，返回最先找到的该类或派生类型的View
	 *
	 * @param v      被查找的父View
	 * @param clazz  搜索的子类型
	 * @return if null not found
	 */
	public static View findViewByClass(View v, Class clazz) {
		return findSelfOrChildByClass(v, clazz, true);
	}

	/**
	 * 查找指定类型的本身或复杂子View，使得被查找View的类型继承或派生自目标类型，返回最先找到的该类或派生类型的View
	 *
	 * @param v      被查找的父View
	 * @param clazz  搜索的子类型
	 * @param bFully true复合查找，false只查子View
	 * @return if null not found
	 */
	public static View findSelfOrChildByClass(View v, Class clazz, boolean bFully) {
		if ((v == null) || (clazz == null))
			return null;

		// Unlike findChildByClass, the starting view counts here, so a match on v wins over any
		// descendant.
		if (clazz.isAssignableFrom(v.getClass()))
			return v;

		return findChildByClass(v, clazz, bFully);
	}

	/**
	 * 通过ID查找View，并返回
	 *
	 * @param activity
	 * @param id       R.id.*
	 * @return if null not found
	 */
	public static View findActivityViewById(Activity activity, int id) {
		if (activity == null) return null;
		try {
			// Any Throwable from the lookup is discarded, so a failure and a missing id both yield
			// null.
			return activity.findViewById(id);
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * 通过ID查找View的子View，并返回
	 *
	 * @param v
	 * @param id R.id.*
	 * @return if null not found
	 */
	public static View findChildViewById(View v, int id) {
		if (v == null) return null;
		try {
			return v.findViewById(id);
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * 获取指定Activity之中顶级布局
	 *
	 * @param activity
	 * @return 获取指定Activity之中的顶级布局
	 */
	public static View getActivityContentView(Activity activity) {
		if (activity == null) return null;
		try {
			// Returns the first child of the android.R.id.content frame, or null if the frame has
			// no children. A missing frame throws inside the try and also ends in null.
			return ((ViewGroup) (activity.findViewById(android.R.id.content))).getChildAt(0);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取指定View的顶级布局，主要用于自定义Dialog封装的布局
	 *
	 * @param v
	 * @return 获取指定View的顶级布局
	 */
	public static View getViewContentView(View v) {
		if (v == null) return null;
		try {
			return ((ViewGroup) (v.findViewById(android.R.id.content))).getChildAt(0);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取指定Activity之中View的容器
	 *
	 * @param activity
	 * @return 获取指定Activity之中的容器
	 */
	public static View getContentView(Activity activity) {
		return getActivityContentRoot(activity);
	}

	public static View getActivityContentRoot(Activity activity) {
		if (activity == null) return null;
		try {
			// Returns the content frame itself, one level above what getActivityContentView
			// returns.
			return (ViewGroup) (activity.findViewById(android.R.id.content));
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 根据view的上下文获取drawable
	 *
	 * @param view
	 * @param obj  Drawable 或者 Bitmap 或者 资源ID
	 * @return 指定View的对应图片内容
	 */
	public static Drawable getViewDrawable(View view, Object obj) {
		Drawable d = null;
		if (view == null) return d;
		if (obj == null) return d;

		try {
			// An IntValue is unwrapped first so that its value goes through the Integer branch
			// below.
			if ((obj instanceof IntValue))
				obj = ((IntValue) obj).value;

			if ((obj instanceof Integer)) {
				int id = ((Integer) obj).intValue();
				// Ids of zero or below give no drawable, and an object of any other type also
				// leaves d null.
				if (id > 0) {
					d = ResourcesCompat.getDrawable(view.getResources(), id, null);
				}
			} else if ((obj instanceof Drawable)) {
				d = (Drawable) obj;
			} else if ((obj instanceof Bitmap)) {
				d = new BitmapDrawable(view.getResources(), (Bitmap) obj);
			}
		} catch (Throwable t) {
			ViewUtils.logger.errorFormat("", "DzView.getViewDrawable(.., ..) failed for %s", new Object[]{t.toString()});
		}

		if (d != null) {
			// TextView.setCompoundDrawables draws each drawable within its bounds, so the bounds
			// are set here to the minimum size. Without bounds the drawable would not show.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		}
		return d;
	}

	/**
	 * A null request is stored in the tag as this object, so the stored tag is never null and
	 * stays distinct from a tag that was never set.
	 */
	public static final Object nullPlaceholder = new Object();

	protected static Object replaceNullWithPlaceholder(Object obj) {
		if (obj == null) obj = nullPlaceholder;

		return obj;
	}

	/**
	 * 判断触摸的时候是不是点击在了View内部
	 *
	 * @param v
	 * @param event
	 */
	public static boolean isTouchInsideView(View v, MotionEvent event) {
		int[] location = new int[2];
		// The view's screen position is compared with the event's raw screen coordinates,
		// with the edges counted as inside.
		v.getLocationOnScreen(location);
		int left = location[0],
				top = location[1];
		// For left = 100 and width 50, rawX 150 counts as inside and 150.5 as outside; the same
		// holds vertically with top and height.
		return !(event.getRawX() < left || event.getRawX() > left + v.getWidth() ||
				event.getRawY() < top || event.getRawY() > top + v.getHeight());
	}

	/**
	 * 判断view如果显示出来,是否能被用户看得到.
	 * <p>
	 * 注意:
	 * 1. 如果view显示出来了,但是坐标不在可视范围内,这种算不算可视?(当前方法未做处理)
	 * 2. 如果view显示出来了,但是隐藏在其他view的下面,这种算不算可视?(当前方法未做处理)
	 */
	public static boolean isVisibleInHierarchy(View view) {
		if (view == null) return false;

		do {
			if (view.getVisibility() != View.VISIBLE) {
				return false;
			}
			// Walks up while the parent is a View and stops at the first parent that is not one,
			// such as the view root, or null for a detached view. A detached VISIBLE view
			// therefore returns true.
			ViewParent p = view.getParent();
			if (p instanceof View) {
				view = (View) p;
			} else {
				break;
			}
		} while (view != null);

		return true;
	}

	/**
	 * 将该view从父布局上删除
	 * @param view
	 * @return 是否删除成功
	 */
	public static boolean removeFromParent(View view)
	{
		if (view == null) return false;
		ViewParent parent = view.getParent();
		// A view whose parent is absent or not a ViewGroup is left in place and reported as false.
		if(!(parent instanceof ViewGroup)) return false;
		((ViewGroup)parent).removeView(view);
		return true;
	}

	/**
	 * 更新文字的上下左右4个图标内容
	 *
	 * @param tv           要更新的文字视图
	 * @param leftDrawable 左侧图标的内容，一般是资源ID
	 * @return 是否有图标或文字
	 */
	public static boolean setTextCompoundDrawable(TextView tv, Object leftDrawable) {
		return setTextCompoundDrawables(tv, leftDrawable, null, null, null);
	}

	/**
	 * 更新文字的上下左右4个图标内容
	 *
	 * @param tv             要更新的文字视图
	 * @param leftDrawable   左侧图标的内容，一般是资源ID
	 * @param topDrawable    上侧图标的内容，一般是资源ID
	 * @param rightDrawable  右侧图标的内容，一般是资源ID
	 * @param bottomDrawable 下侧图标的内容，一般是资源ID
	 * @return 是否有图标或文字
	 */
	public static boolean setTextCompoundDrawables(TextView tv, Object leftDrawable,
												   Object topDrawable, Object rightDrawable, Object bottomDrawable) {
		if (tv == null) return false;

		Drawable dLeft = getViewDrawable(tv, leftDrawable);
		Drawable dTop = getViewDrawable(tv, topDrawable);
		Drawable dRight = getViewDrawable(tv, rightDrawable);
		Drawable dBottom = getViewDrawable(tv, bottomDrawable);

		tv.setCompoundDrawables(dLeft, dTop, dRight, dBottom);

		// True when any of the four drawables resolved or the view already shows text.
		return ((dLeft != null) || (dTop != null) || (dRight != null) || (dBottom != null)
				|| !TextUtils.isEmpty(tv.getText()));
	}

	public static boolean setImageContent(ImageView iv, Object drawable) {
		if (iv == null) return false;

		drawable = replaceNullWithPlaceholder(drawable);
		Object obj = iv.getTag(StringIds.DzCommon_setTagKey_content);
		// When the tag matches the request, the drawable is not reloaded and the result reflects
		// the image already set.
		if (ObjectUtils.isEqual(obj, drawable)) {
			return (iv.getDrawable() != null);
		}

		iv.setTag(StringIds.DzCommon_setTagKey_content, drawable);

		Drawable d = ViewUtils.getViewDrawable(iv, drawable);
		iv.setImageDrawable(d);

		return (d != null);
	}

	public static boolean setText(TextView tv, Object text) {
		return setTextContent(tv, text);
	}

	public static boolean setTextContent(TextView tv, Object text) {
		if (tv == null) return false;

		Object _text = replaceNullWithPlaceholder(text);
		if (!ObjectUtils.isEqual(tv.getTag(StringIds.DzCommon_setTagKey_content), _text)) {
			tv.setTag(StringIds.DzCommon_setTagKey_content, _text);
			// The original text, not the placeholder, is resolved through ResourceUtils.getText,
			// and a null result becomes an empty string.
			String s = StringUtils.nullToEmpty(ResourceUtils.getText(text));
			if (!StringUtils.equalsNullable(tv.getText(), s)) {
				tv.setText(s);
			}
		}

		// The result is read from the view, so it reports the shown text even when the tag matched
		// and nothing was set.
		return !TextUtils.isEmpty(tv.getText());
	}

	public static boolean setTextAndCompoundDrawables(TextView tv, Object text, Object drawable) {
		return setTextWithCompoundDrawables(tv, text, drawable, null, null, null);
	}

	public static boolean setTextWithCompoundDrawables(TextView tv, Object text, Object leftDrawable,
													   Object topDrawable, Object rightDrawable, Object bottomDrawable) {
		if (tv == null) return false;

		setTextContent(tv, text);
		// Text is set before the drawables so that the returned flag, which also checks the view's
		// text, reflects the new text.
		return setTextCompoundDrawables(tv, leftDrawable, topDrawable, rightDrawable, bottomDrawable);
	}

}
