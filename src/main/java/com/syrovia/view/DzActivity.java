/*
 * Base activity that ties each screen to a caller-supplied ActivityCallback. The launch methods
 * park the callback in a static map under a fresh integer id, carried as an Intent extra. onCreate
 * looks the callback up, the lifecycle overrides forward events to it, and confirm or cancel hands
 * it one result before finishing. The map entry lives until a finishing onDestroy removes it, so
 * an instance recreated with the same Intent finds its callback again. The rest manages title bar
 * views looked up under title_main: back icons, title text and up to three option buttons, each
 * setter doing nothing when its view is absent.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLogger;

import java.util.HashMap;

/**
 * 应用程序各界面的基类：界面由launchActivity启动时带上回调对象，界面的生命周期和返回结果（确定/取消）都通知给该回调对象；
 * 标题栏（title_main）的返回键与选项按钮的点击也在这里分发。
 */
public class DzActivity extends CmActivity {

    /**
     * The same logger instance as LOG, exposed under this name.
     */
    public static final DzLogger logger = LOG;

    /**
     * 启动界面时传入的回调对象；界面的生命周期事件与返回结果都会通知它。
     */
    public static class ActivityCallback {
        public void onCreate(DzActivity activity, Bundle savedInstanceState) {
        }

        public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        }

        public void onResume(DzActivity activity) {
        }

        /**
         * Unlike the other hooks it gets no activity argument and is protected; DzActivity can
         * still call it because both share a package.
         */
        protected void onStop() {
        }

        /**
         * Called before the base class's onDestroy runs, while onDestroy is called after it.
         */
        public void onPrevDestroy(DzActivity activity) {
        }

        public void onDestroy(DzActivity activity) {
        }

        /**
         * 界面返回确定结果。
         */
        public void onOk(Activity activity, Object data) {
        }

        /**
         * 界面被取消（返回键等）。
         */
        public void onCancel(Activity activity) {
        }

        /**
         * 列表界面用它覆盖布局资源ID，0表示使用默认布局。
         */
        public int getResultCode() {
            return 0;
        }
    }

    /**
     * 以onResult接收确定结果的回调对象。
     */
    public static class ResultCallback extends ActivityCallback {
        public void onResult(Activity activity, Object data) {
        }

        @Override
        public void onOk(Activity activity, Object data) {
            // Routes the ok result to onResult, so subclasses override onResult instead;
            // cancellation stays a no-op here.
            onResult(activity, data);
        }
    }

    /**
     * 带请求失败与重试通知的回调对象。
     */
    public static class RequestCallback extends ActivityCallback {
        public void onError(String errMsg) {
        }

        public void onRetry() {
        }
    }

    /**
     * 包装上一级监听对象的监听器：确定与取消结果会继续转给上一级。
     */
    public static class ListProgressListener extends ActivityCallback {
        protected final ActivityCallback mListener;

        /**
         * The wrapped listener may be null, in which case ok and cancel results are dropped.
         */
        public ListProgressListener(ActivityCallback listener) {
            this.mListener = listener;
        }

        @Override
        public void onOk(Activity activity, Object data) {
            if (mListener != null) {
                mListener.onOk(activity, data);
            }
        }

        @Override
        public void onCancel(Activity activity) {
            if (mListener != null) {
                mListener.onCancel(activity);
            }
        }
    }

    // 启动中的界面回调，以Intent中的序号取回；界面结束时才移除，界面重建（如旋转屏幕）时仍能取回。
    private static final HashMap<Integer, ActivityCallback> pendingCallbacks = new HashMap<>();
    /**
     * Incremented only under the pendingCallbacks lock; ids start at 1, so 0 always means no
     * callback.
     */
    private static int callbackCounter = 0;
    private static final String EXTRA_CALLBACK = "DzActivity.callback";

    /**
     * 打开Intent指定的界面，并把回调对象交给它。
     */
    public static void launchIntent(Intent intent, Context context, ActivityCallback callback) {
        // A null callback adds no extra, so the started screen reads id 0 and keeps its callback
        // null.
        if (callback != null) {
            synchronized (pendingCallbacks) {
                // The first launch gets id 1, the next 2, and so on; ids are not reused within the
                // process.
                int id = ++callbackCounter;
                pendingCallbacks.put(id, callback);
                intent.putExtra(EXTRA_CALLBACK, id);
            }
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void show(Intent intent, Context context, ActivityCallback callback) {
        launchIntent(intent, context, callback);
    }

    /**
     * 打开指定的界面，并把回调对象交给它。
     */
    public static void launchActivity(Class<?> cls, Context context, ActivityCallback callback) {
        launchIntent(new Intent(context, cls), context, callback);
    }

    /**
     * launch, start and open all forward to launchActivity unchanged.
     */
    public static void launch(Class<?> cls, Context context, ActivityCallback callback) {
        launchActivity(cls, context, callback);
    }

    public static void start(Class<?> cls, Context context, ActivityCallback callback) {
        launchActivity(cls, context, callback);
    }

    public static void open(Class<?> cls, Context context, ActivityCallback callback) {
        launchActivity(cls, context, callback);
    }

    /**
     * 界面是否使用iOS风格。
     */
    public static boolean isIosTitleStyle(Context context) {
        // A DzActivity answers with its own preference; any other context falls back to
        // DzMainActivity.preferIosStyle.
        if (context instanceof DzActivity) {
            return ((DzActivity) context).isIosStyle();
        }
        return DzMainActivity.preferIosStyle;
    }

    public static boolean isIOSStyle(Context context) {
        return isIosTitleStyle(context);
    }

    public ActivityCallback callback;

    // 界面结果是否已经通知过回调对象。
    protected boolean resultNotified = false;

    public boolean isIosStyle() {
        // Reads the shared config flag, so every DzActivity gives the same answer unless a
        // subclass overrides this.
        return DzConfig.getBoolean(StringResources.dzview_prefer_iosstyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing Intent or extra yields 0, which skips the lookup.
        int id = getIntent() == null ? 0 : getIntent().getIntExtra(EXTRA_CALLBACK, 0);
        if (id != 0) {
            synchronized (pendingCallbacks) {
                // get rather than remove: the entry has to survive so that a recreated instance
                // carrying the same Intent finds the callback too.
                callback = pendingCallbacks.get(id);
            }
        }
        // The callback is assigned before super.onCreate, so a subclass sees it set as soon as its
        // own super.onCreate call returns.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Passes background color 0; screens that want insets handled override
        // setupEdgeToEdgeInsets.
        setupEdgeToEdgeInsets(0);
        setupTitleBar(savedInstanceState);
        // 回调对象在界面布局完成后才得到onCreate与onPostCreate通知。
        if (callback != null) {
            callback.onCreate(this, savedInstanceState);
            callback.onPostCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback != null) {
            callback.onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // onPrevDestroy runs before the base teardown and onDestroy after it, giving the callback
        // both sides of super.onDestroy.
        if (callback != null) {
            callback.onPrevDestroy(this);
        }
        super.onDestroy();
        if (callback != null) {
            callback.onDestroy(this);
        }
        // Only a finishing destroy drops the entry; a destroy for a configuration change keeps it
        // for the next instance. Without the extra the key is 0, which matches no entry.
        if (isFinishing() && getIntent() != null) {
            synchronized (pendingCallbacks) {
                pendingCallbacks.remove(getIntent().getIntExtra(EXTRA_CALLBACK, 0));
            }
        }
    }

    /**
     * 以确定结果关闭界面，结果交给回调对象。
     */
    public void confirm(Object result) {
        // resultNotified lets only the first of confirm or cancel reach the callback; later calls
        // still run onBeforeFinish and finish.
        if (callback != null && !resultNotified) {
            resultNotified = true;
            callback.onOk(this, result);
        }
        onBeforeFinish();
        finish();
    }

    public void returnResult(Object result) {
        confirm(result);
    }

    public void setActivityResult(Object result) {
        confirm(result);
    }

    /**
     * 以取消结果关闭界面。
     */
    public void cancel() {
        if (callback != null && !resultNotified) {
            resultNotified = true;
            callback.onCancel(this);
        }
        onBeforeFinish();
        finish();
    }

    /**
     * Confirms with null, so onOk receives data null.
     */
    public void postEmptyResult() {
        confirm(null);
    }

    /**
     * 返回键或标题栏返回按钮的处理：取消并关闭界面。
     */
    public void navigateBack() {
        cancel();
    }

    @Override
    public void onBackPressed() {
        // 有弹出的Popup时，返回键先关闭最上面的Popup。
        if (popupViews != null && popupViews.dismissTop()) {
            return;
        }
        navigateBack();
    }

    // 界面上弹出的Popup。
    protected DzPopupViews popupViews;

    /**
     * 在界面内容之上弹出Popup。
     */
    public boolean showPopup(DzPopupViews.Popup popup) {
        // Created on the first popup, so on screens that never show one popupViews stays null and
        // back goes straight to navigateBack.
        if (popupViews == null) {
            popupViews = new DzPopupViews(this);
        }
        return popupViews.show(popup);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 标题栏
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 布局加载后配置标题栏（返回键与选项按钮的点击）。
     */
    protected void setupTitleBar(Bundle savedInstanceState) {
        // Screens without a title_main view skip the title bar wiring but still have their title
        // pushed through onTitleChanged.
        View titleMain = findViewById(ViewIds.title_main);
        if (titleMain != null) {
            TitleBarHelper.initTitleBar(titleMain, this);
        }
        CharSequence title = getTitle();
        if (title != null) {
            // Color 0 is passed; onTitleChanged writes the text only once titleGiven is true.
            onTitleChanged(title, 0);
        }
    }

    /** Whether the screen gave a title through setTitle; until then the title bar keeps the text the screen put there. */
    private boolean titleGiven;

    @Override
    public void setTitle(CharSequence title) {
        // Set before super.setTitle, which calls onTitleChanged, so this very call already reaches
        // the title bar text view.
        titleGiven = true;
        super.setTitle(title);
    }

    public View getActRootView() {
        return findViewById(android.R.id.content);
    }

    /**
     * 在标题栏中查找控件，没有标题栏时在整个界面中查找。
     */
    public View findTitleView(int id) {
        View titleMain = findViewById(ViewIds.title_main);
        View view = titleMain == null ? null : titleMain.findViewById(id);
        // The title bar is searched first, so an id present both there and elsewhere in the layout
        // resolves to the title bar's view.
        return view != null ? view : findViewById(id);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        View view = findTitleView(ViewIds.title_mainname);
        if (titleGiven && view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    public void setTitleText(String text) {
        setTitle(text);
    }

    public void setTitleTypeface(Typeface typeface) {
        View view = findTitleView(ViewIds.title_mainname);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public void setBackIcon(int drawableId) {
        View view = findTitleView(ViewIds.title_backicon);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableId);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 只显示单独的返回图标（title_backicon_only），隐藏其它返回按钮。
     */
    public void setBackIconOnly(int drawableId) {
        // Both regular back views are hidden even when the single icon view is missing.
        View icon = findTitleView(ViewIds.title_backicon);
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        View text = findTitleView(ViewIds.title_backtext);
        if (text != null) {
            text.setVisibility(View.GONE);
        }
        View view = findTitleView(ViewIds.title_backicon_only);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableId);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButton(int drawableId) {
        View view = findTitleView(ViewIds.title_mainicon);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableId);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题栏选项按钮的文字，空文字时隐藏选项按钮。
     */
    public void setOption(String text) {
        View option = findTitleView(ViewIds.title_option);
        View textView = findTitleView(ViewIds.title_opttext);
        // The text view is made visible even for null or empty text; in that case only the option
        // container is hidden, e.g. setOption("") leaves a visible empty text inside a gone
        // container.
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
            textView.setVisibility(View.VISIBLE);
        }
        if (option != null) {
            option.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 设置标题栏选项按钮的文字及点击处理。
     */
    public void setOption(String text, View.OnClickListener listener) {
        setOption(text);
        // Replaces any earlier listener on the container; passing null removes its click handling.
        View option = findTitleView(ViewIds.title_option);
        if (option != null) {
            option.setOnClickListener(listener);
        }
    }

    public void setOption(int stringId) {
        // The resource is resolved to a string first, then the String rules apply.
        setOption(ResourceUtils.getString(stringId));
    }

    public void setOptionText(String text) {
        setOption(text);
    }

    /**
     * 设置标题栏第三个选项按钮的文字（字符串资源ID）并显示该按钮。
     */
    public void setOption3Text(int stringId) {
        // Unlike setOption, this always shows the third option; there is no path here that hides
        // it.
        View option = findTitleView(ViewIds.title_option_3);
        View textView = findTitleView(ViewIds.title_opttext_3);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(ResourceUtils.getString(stringId));
            textView.setVisibility(View.VISIBLE);
        }
        if (option != null) {
            option.setVisibility(View.VISIBLE);
        }
    }

    public void setOption3(int stringId) {
        setOption3Text(stringId);
    }

    public void setTitleOption(String text) {
        setOption(text);
    }

    public void setTitleOption(Integer stringId) {
        // A null id hides the option through the empty-text rule; a non-null id is unboxed and
        // resolved.
        setOption(stringId == null ? null : ResourceUtils.getString(stringId));
    }

    public void setTitleOptionText(String text) {
        setOption(text);
    }

    public void setTitleOptionText(int stringId) {
        setOption(stringId);
    }

    /**
     * 设置标题栏第二个选项按钮的文字及点击处理，文字为null时隐藏该按钮。
     */
    public void setOption2(Integer stringId, View.OnClickListener listener) {
        View option = findTitleView(ViewIds.title_option_2);
        View textView = findTitleView(ViewIds.title_opttext_2);
        // With a null id the text view keeps its old text and visibility while the container is
        // hidden.
        if (textView instanceof TextView && stringId != null) {
            ((TextView) textView).setText(ResourceUtils.getString(stringId));
            textView.setVisibility(View.VISIBLE);
        }
        if (option != null) {
            option.setVisibility(stringId == null ? View.GONE : View.VISIBLE);
            // The listener is set whether the option ends up shown or hidden.
            option.setOnClickListener(listener);
        }
    }

    public void setOptionTextColor(int color) {
        View textView = findTitleView(ViewIds.title_opttext);
        if (textView instanceof TextView) {
            ((TextView) textView).setTextColor(color);
        }
    }

    public void setOption2TextColor(int color) {
        View textView = findTitleView(ViewIds.title_opttext_2);
        if (textView instanceof TextView) {
            ((TextView) textView).setTextColor(color);
        }
    }

    /**
     * 刷新界面显示的内容，由子类实现。
     */
    public void refresh() {
    }

    public void onTitleOptionClick(View v) {
    }

    public void onTitleOption2Click(View v) {
    }

    public void onTitleOption3Click(View v) {
    }

    /**
     * 布局完成后调用，让内容延伸到系统栏区域时的内边距处理；由需要的界面覆盖。
     */
    public void setupEdgeToEdgeInsets(int backgroundColor) {
    }
}
