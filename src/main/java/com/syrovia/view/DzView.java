package com.syrovia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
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

import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzObjectsUtils;
import com.syrovia.common.DzString;

/**
 * 获取View工具函数集
 */
public abstract class DzView {
    public static final DzLogger Log = DzLogger.getLogger("DzView");

    /**
     * Returns the first child of the activity's content frame, i.e. the layout passed to
     * setContentView. Null when the activity is null, or when a cast or lookup fails and throws.
     */
    static public View getActRootView(Activity act) {
        if(act == null) return null;
        try {
            return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0); // 屏幕根视图
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as the Activity overload, but searches from the given view. This only finds the content
     * frame when the view is that frame or an ancestor of it, such as a decor view.
     */
    static public View getActRootView(View view) {
        if(view == null) return null;
        try {
            return ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0); // 屏幕根视图
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the content frame itself, the parent that setContentView fills. Null on null input
     * or any exception.
     */
    static public View getContentView(Activity act) {
        if(act == null) return null;
        try {
            return (ViewGroup) act.findViewById(android.R.id.content); // 屏幕内容父视图
        } catch (Exception e) {
            return null;
        }
    }

    static public View getContentView(View view) {
        if(view == null) return null;
        try {
            return (ViewGroup) view.findViewById(android.R.id.content); // 屏幕内容父视图
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取View相对于源点的坐标位置
     *
     * @param view 待检查的视图
     * @return 返回view相对于(0,0)的窗口坐标位置
     */
    static public Rect getLocationInWindow(View view) {
        // Null input gives null rather than an empty rect, so callers must check for it.
        if (view == null) {
            return null;
        }
        // The location is window-relative, not screen-relative. For example, a view at (10, 20) of
        // size 100x50 gives Rect(10, 20, 110, 70).
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /**
     * 获取View在屏幕中的显示区域
     *
     * @param view 待检查的视图
     * @return 返回view在屏幕中显示的非空部分的区域
     */
    static public Rect getGlobalVisibleRect(View view) {
        if (view == null) {
            return null;
        }
        Rect rVisible = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, and null is
        // returned in that case.
        if (!view.getGlobalVisibleRect(rVisible)) {
            return null; // 全部超出可视窗口区域
        }
        return rVisible;
    }

    /**
     * 检查View是否全部可见
     *
     * @param view 待检查的View
     * @return 如果可见，返回true，否则返回false
     */
    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        while (view != null) {
            if (view.getVisibility() != View.VISIBLE) { // 只要有一个父亲不可见，则说明 view 不可见
                return false;
            }
            ViewParent p = view.getParent();
            // The walk stops at the first parent that is not a View, normally the view root. A
            // detached view is therefore judged only by its own flags and those of its attached
            // ancestors.
            if (!(p instanceof View)) { // 父亲不是一个View，说明父亲是屏幕视窗，则此时 view 可见
                break;
            }

            view = (View) p;
        }
        return true;
    }

    static public View findViewById(Activity act, int id) {
        if(act == null) return null;
        try {
            return act.findViewById(id);
        } catch (Throwable e) {
            return null;
        }
    }

    static public View findViewById(View parent, int id) {
        if(parent == null) return null;
        try {
            return  parent.findViewById(id);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 查找与指定视图匹配的父亲视图
     *
     * @param view 待查找父亲视图的子视图
     * @param cls 要查找的父视图类
     * @return 第一个匹配指定类的父亲视图
     * 若没有找到，则返回 null
     */
    static public <V extends View> V findParent(View view, Class<V> cls) {
        if(view != null && cls != null) {
            try {
                ViewParent p = view.getParent();
                while (p != null) {
                    // isAssignableFrom means subclasses of cls also match, so the nearest matching
                    // ancestor wins.
                    if (cls.isAssignableFrom(p.getClass())) { // 父类等于指定类或者父类是指定类的某个子类
                        return (V) p;
                    }
                    p = p.getParent();
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /**
     * 查找与指定视图匹配的父亲视图，若本身就是匹配的视图，则返回本身
     *
     * @param view 待查找父亲视图的子视图
     * @param cls 要查找的父视图类
     * @return 第一个匹配指定类的父亲视图
     * 若没有找到匹配的父亲视图，则返回本身
     * 若本身也不是，则返回 null
     */
    static public <V extends View> V findParentOrMe(View view, Class<V> cls) {
        if(view != null && cls != null) {
            return cls.isAssignableFrom(view.getClass()) ? (V)view : findParent(view, cls);
        }
        return null;
    }

    /**
     * 查找与指定视图匹配的子view，包括本身
     *
     * @param view 待查找子视图的父视图
     * @param cls 要查找的子视图view类
     * @return 第一个匹配指定类的子视图
     * 若没有找到，则返回 null
     */
    public static <V extends View> V findChild(View view, Class<V> cls) {
        return findChild(view, cls, true);
    }

    /**
     * 查找与指定视图匹配的子view，包括本身
     *
     * @param view 待查找子视图的父视图
     * @param cls 要查找的子视图view类
     * @param deepSearch 若为 true 则递归查找，否则仅查找指定视图的子节点（不递归）
     * @return 第一个匹配指定类的子视图
     * 若没有找到，则返回 null
     */
    public static <V extends View> V findChild(View view, Class<V> cls, boolean deepSearch) {
        if (view == null || cls == null) {
            return null;
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);
                if(child == null) continue;
                if(cls.isAssignableFrom(child.getClass())) { // 父类等于指定类或者父类是指定类的某个子类
                    return (V) child;
                } else if(!deepSearch) continue;
                // The recursive call always uses deep search; it only happens when deepSearch is
                // true.
                view = findChild(child, cls);
                if (view != null) {
                    return (V) view;
                }
            }
        }
        return null;
    }

    /**
     * 查找与指定视图匹配的子view，若本身就是匹配的视图，则返回本身
     *
     * @param view 待查找子视图的父视图
     * @param cls 要查找的子视图view类
     * @return 第一个匹配指定类的子视图
     * 若没有找到匹配的子视图，则返回本身
     * 若本身也不是，则返回 null
     */
    public static <V extends View> V findChildOrMe(View view, Class<V> cls) {
        return findChildOrMe(view, cls, true);
    }

    /**
     * 查找与指定视图匹配的子view，若本身就是匹配的视图，则返回本身
     *
     * @param view 待查找子视图的父视图
     * @param cls 要查找的子视图view类
     * @param deepSearch 若为 true 则递归查找，否则仅查找指定视图的子节点（不递归）
     * @return 第一个匹配指定类的子视图
     * 若没有找到匹配的子视图，则返回本身
     * 若本身也不是，则返回 null
     */
    public static <V extends View> V findChildOrMe(View view, Class<V> cls, boolean deepSearch) {
        return (view == null || cls == null) ? null
                : (cls.isAssignableFrom(view.getClass()) ? (V) view // 本身就是指定类或者子类
                : findChild(view, cls, deepSearch));
    }

    /**
     * 封装一个不为null的tag值
     *
     * @param value 要处理的tag值。
     *              若为 null，则返回 sDummyObject；
     *              若不为 null，则直接返回 value
     * @return 一个不为null的tag值。
    */
    protected static Object getTagValue(Object value) {
        return (value == null ? sDummyObject : value);
    }
    /**
     * This is a single shared instance, so equality against it identifies null content in any
     * view.
     */
    public static final Object sDummyObject = new Object();

    /**
     * 分离指定View
     *
     * @param view 要从其父亲View分离的View
     * @return 是否成功
     */
    public static boolean removeView(View view) {
        if (view == null) {
            return false;
        }
        // Only a ViewGroup parent can detach the view. A detached view, or a parent that is a view
        // root, gives false.
        ViewParent p = view.getParent();
        if (!(p instanceof ViewGroup)) {
            return false;
        } else {
            ((ViewGroup) p).removeView(view);
            return true;
        }
    }

    /**
     * 获取指定 content 内容的Drawable对象，其中可以是：DzInteger、Drawable、Integer、Bitmap
     *
     * @param host 用于提取内容的视图
     * @param content 要提取的内容资源，可以是：DzInteger、Drawable、Integer、Bitmap
     * @return 返回提取的Drawable对象；
     * 失败则返回null.
     */
    public static Drawable getDrawable(View host, Object content) {
        if (host == null || content == null) {
            return null;
        }

        Drawable d = null;
        try {
            // A DzInteger is unwrapped to its value and then handled as a resource id.
            if (content instanceof DzInteger) {
                content = ((DzInteger) content).value;
            }
            if (content instanceof Integer) {
                int resId = (Integer) content;
                // Ids of zero or below are treated as "no drawable" rather than looked up, so 0
                // clears the content without throwing.
                if (resId > 0) {
                    d = ResourcesCompat.getDrawable(host.getResources(), resId, null);
                }
            } else if (content instanceof Drawable) {
                d = (Drawable) content;
            } else if (content instanceof Bitmap) {
                d = new BitmapDrawable(host.getResources(), (Bitmap) content);
            }
        } catch (Throwable e) {
            // Failures are logged and yield null, so callers cannot tell a bad id from "no
            // content".
            Log.errorFormat("", "DzView.getViewDrawable(.., ..) failed for %s", e.toString());
        }

        if (d != null) {
            // Bounds are set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
            // does not size drawables. A Drawable passed in by the caller is changed in place.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        }
        return d;
    }

    /**
     * 设置指定View的背景内容，其中可以是：DzInteger、Drawable、Integer、Bitmap
     *
     * @param view    待设置的View
     * @param content 要设置的内容资源，可以是：DzInteger、Drawable、Integer、Bitmap
     * @return 返回是否设置成功，即是否有背景资源；
     * 失败则返回false.
     */
    public static boolean setViewBackgroundContent(View view, Object content) {
        if (view == null) {
            return false;
        }

        // 判断是否需要设置
        Object tag = getTagValue(content);
        // The last content is cached in a tag. Repeating the same content skips reloading and only
        // reports whether a background exists. Changing the background directly, without this
        // method, makes the cache stale.
        if (DzObjectsUtils.equals(view.getTag(com.syrovia.common.R.string.DzCommon_setTagKey_content), tag)) {
            return view.getBackground() != null;
        }
        view.setTag(com.syrovia.common.R.string.DzCommon_setTagKey_content, tag);
        Drawable d = getDrawable(view, content);
        view.setBackground(d);
        return d != null;
    }

    /**
     * 设置指定 ImageView 的内容，其中可以是：DzInteger、Drawable、Integer、Bitmap
     *
     * @param view    待设置的View
     * @param content 要设置的内容资源，可以是：DzInteger、Drawable、Integer、Bitmap
     * @return 返回是否设置成功，即是否有显示内容；
     * 失败则返回false.
     */
    public static boolean setViewContent(ImageView view, Object content) {
        if (view == null) {
            return false;
        }

        // 判断是否需要设置
        Object tag = getTagValue(content);
        // Same caching as for backgrounds. If the image is changed elsewhere, the same content
        // will not be applied again.
        if (DzObjectsUtils.equals(view.getTag(com.syrovia.common.R.string.DzCommon_setTagKey_content), tag)) {
            return view.getDrawable() != null;
        }
        view.setTag(com.syrovia.common.R.string.DzCommon_setTagKey_content, tag);
        Drawable d = getDrawable(view, content);
        view.setImageDrawable(d);
        return d != null;
    }

    /**
     * 设置指定 TextView 的文字内容
     *
     * @param view    待设置的View
     * @param content 要设置的内容资源
     * @return 返回是否设置成功，即是否有显示内容；
     * 失败则返回false.
     */
    public static boolean setViewContent(TextView view, Object content) {
        if (view == null) {
            return false;
        }

        // 判断是否需要设置
        Object tag = getTagValue(content);
        // Text is reloaded only when the content key changes. Even then setText runs only if the
        // resolved string differs, so a cursor or span state is kept when the text is unchanged.
        if (!DzObjectsUtils.equals(view.getTag(com.syrovia.common.R.string.DzCommon_setTagKey_content), tag)) {
            view.setTag(com.syrovia.common.R.string.DzCommon_setTagKey_content, tag);
            String text = DzString.noNull(ResourceUtils.getString(content));
            if (!DzString.equals(view.getText().toString(), text)) {
                view.setText(text);
            }
        }
        // The result reflects the text now shown, so a cache hit still reports correctly.
        return !TextUtils.isEmpty(view.getText());
    }

    /**
     * 设置指定 TextView 的文字和左侧图标
     *
     * @param view        待设置的View
     * @param pText       要显示的内容资源
     * @param pIconLeft   左侧图标
     */
    public static boolean setViewContent(TextView view, Object pText, Object pIconLeft) {
        return setViewContent(view, pText, pIconLeft, null, null, null);
    }

    /**
     * 设置指定 TextView 的文字和四周图标
     *
     * @param view        待设置的View
     * @param pText       要显示的内容资源
     * @param pIconLeft   左侧图标
     * @param pIconTop    顶部图标
     * @param pIconRight  右侧图标
     * @param pIconBottom 底部图标
     */
    public static boolean setViewContent(TextView view, Object pText, Object pIconLeft, Object pIconTop, Object pIconRight, Object pIconBottom) {
        if (view == null) {
            return false;
        }
        // The result of setting the text is ignored; setTextViewIcon's result also counts the
        // text.
        setViewContent(view, pText);
        return setTextViewIcon(view, pIconLeft, pIconTop, pIconRight, pIconBottom);
    }

    /**
     * 设置指定 TextView 的左侧图标
     *
     * @param view      待设置的View
     * @param pIconLeft 左侧图标
     * @return 返回是否设置成功，即是否有资源内容；
     * 失败则返回false.
     */
    public static boolean setTextViewIcon(TextView view, Object pIconLeft) {
        return setTextViewIcon(view, pIconLeft, null, null, null);
    }

    /**
     * 设置指定 TextView 的四周图标
     *
     * @param view        待设置的View
     * @param pIconLeft   左侧图标
     * @param pIconTop    顶部图标
     * @param pIconRight  右侧图标
     * @param pIconBottom 底部图标
     * @return 返回是否设置成功，即是否有资源内容；
     * 失败则返回false.
     */
    public static boolean setTextViewIcon(TextView view, Object pIconLeft, Object pIconTop, Object pIconRight, Object pIconBottom) {
        if (view == null) {
            return false;
        }

        final Drawable dIconLeft = getDrawable(view, pIconLeft);
        final Drawable dIconTop = getDrawable(view, pIconTop);
        final Drawable dIconRight = getDrawable(view, pIconRight);
        final Drawable dIconBottom = getDrawable(view, pIconBottom);
        // All four sides are replaced on every call, so a null argument clears that side's icon.
        view.setCompoundDrawables(dIconLeft, dIconTop, dIconRight, dIconBottom); // 设置显示的图标
        return dIconLeft != null
                || dIconTop != null
                || dIconRight != null
                || dIconBottom != null
                || !TextUtils.isEmpty(view.getText()); // 是否有可显示的内容，依返回值由父函数决定是否显示该对象。
    }

    /**
     * 设置 TextView 滚动显示
     * @param textView 要设置的TextView
     * @param repeatLimitCount 滚动次数
     */
    public static void setTextViewMarquee(final TextView textView, int repeatLimitCount){
        if (textView == null) {return;}
        textView.setSingleLine(true);                                                //设置单行
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);                        // 设置跑马灯
        // A limit of -1 makes the marquee repeat forever.
        textView.setMarqueeRepeatLimit(repeatLimitCount);                           //设置滚动次数，-1为无限滚动
        // A marquee only scrolls while the view is selected or focused.
        textView.setSelected(true);                                                //设置为选中状态（重要）
    }

    public static void setTextViewMarquee(final TextView textView){
        setTextViewMarquee(textView, -1);
    }

    /**
     * A shared no-op listener. Setting it makes a view clickable so it consumes touches.
     */
    public static View.OnClickListener sEmptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    //判断指定View是否在触屏位置的区域
    public static boolean inRangeOfView(View view, MotionEvent pEvent){
        int[] location = new int[2];
        // The view's screen coordinates are compared with getRawX/getRawY, which are also screen
        // coordinates. Edges count as inside.
        view.getLocationOnScreen(location); //获取在整个屏幕内的绝对坐标
        int x = location[0];
        int y = location[1];
        if(pEvent.getRawX() < x ||
                pEvent.getRawX() > (x + view.getWidth()) ||
                pEvent.getRawY() < y || pEvent.getRawY() > (y + view.getHeight())){
            return false;
        }
        return true;
    }
}
