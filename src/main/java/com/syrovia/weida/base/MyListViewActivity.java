/*
 * Provides a list screen built from activity_printer_list, with a title bar, a list, an
 * empty-state tip view and a search button. When the launch callback is a MyBaseActivity, onCreate
 * hands it this activity and the list view. The three title option clicks are passed on to it
 * after the base handling, and a NavigationListener may claim the right option click first.
 * reload, showTip and showError post their work to ViewHandlers.getMainHandler(), so the views are
 * touched on that handler's thread rather than the caller's.
 */
package com.syrovia.weida.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

/**
 * 显示可选择的列表界面基类。
 */
public class MyListViewActivity extends BaseActivity {

    protected DzListView mListView;

    /**
     * 列表布局
     */
    LinearLayout mContentLayout;

    /**
     * 无数据显示时的布局
     */
    LinearLayout mEmptyView;

    /**
     * 如果没有数据可用，则显示此文字框并提示用户相应信息
     */
    TextView mTipView;

    /**
     * 版本信息
     */
    private TextView mVersionView;

    /**
     * 搜索布局
     */
    LinearLayout mSearchLayout;
    /**
     * 搜索按钮
     */
    AutoScaleTextView mSearchButton;

    /**
     * Does not refresh inline: ReloadRunnable calls refresh only when the posted task runs.
     */
    public void reload() {
        ViewHandlers.getMainHandler().post(new ReloadRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_list);

        View titleLayout = findViewById(R.id.title_main);
        // The title bar is set up only when the layout contains title_main; setBackIcon below runs
        // either way.
        if (titleLayout != null) {
            TitleBarHelper.setup(titleLayout, this);
        }

        // 显示左上角的返回按钮图标
        setBackIcon(R.drawable.icon_title_back);

        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mTipView = (TextView) findViewById(R.id.tip_content);
        mContentLayout = (LinearLayout) findViewById(R.id.list_layout);
        mListView = (DzListView) findViewById(R.id.lv_listview);
        mVersionView = (TextView) findViewById(R.id.version_view);

        mSearchLayout = (LinearLayout)findViewById(R.id.btn_search_View);
        mSearchButton = (AutoScaleTextView)findViewById(R.id.btn_search);

        // This must come after the view lookups above, because the list view handed to the
        // callback is the one just read from the layout.
        if (callback instanceof MyBaseActivity) {
            ((MyBaseActivity) callback).activity = this;
            ((MyBaseActivity) callback).listView = mListView;
        }

        if (savedInstanceState != null) onBackPressed(); // 从保存的状态恢复时直接返回
    }

    /**
     * 搜索按钮监听器
     * */
    public interface OnSearchListener{
        public void onSearch();
    }
    private MyListViewActivity.OnSearchListener mSearchListener;

    /**
     * Does nothing until setSearchListener has supplied a listener.
     */
    public void onSearchClick(View view) {
        if(mSearchListener != null)
            mSearchListener.onSearch();
    }


    @Override
    public void onTitleOption2Click(View view) {
        super.onTitleOption2Click(view);
        if (callback instanceof MyBaseActivity)
            ((MyBaseActivity) callback).onTitleOption2Click(view);
    }

    @Override
    public void onTitleOption3Click(View view) {
        super.onTitleOption3Click(view);
        if (callback instanceof MyBaseActivity)
            ((MyBaseActivity) callback).onTitleOption3Click(view);
    }

    /**
     * Handles a click on the right title option before the client does; true means handled.
     */
    public interface NavigationListener {
        boolean onNavigation(View view, int id, Object content);
    }

    private NavigationListener mNavigationListener;

    public void setNavigationListener(NavigationListener listener) {
        this.mNavigationListener = listener;
    }

    @Override
    public void onTitleOptionClick(View view) {
        super.onTitleOptionClick(view);
        // A null view is reported with id 0. When the listener returns true the click stops here
        // and the callback never sees it, although super's handling has already run.
        if (mNavigationListener != null && mNavigationListener.onNavigation(view, view == null ? 0 : view.getId(), null))
            return;
        if (callback instanceof MyBaseActivity)
            ((MyBaseActivity) callback).onTitleOptionClick(view);
    }

    /**
     * 打开本界面
     */
    public static void start(Context context, DzActivity.ActivityCallback parent) {
        DzActivity.launch(MyListViewActivity.class, context, parent);
    }

    /**
     * 在主界面显示消息
     *
     * @param tip 消息文本
     */
    public void showTip(final String tip) {
        ViewHandlers.getMainHandler().post(new ShowTipRunnable(this, tip));
    }

    /**
     * 在主界面显示错误信息
     *
     * @param error 错误信息
     */
    public void showError(String error) {
        ViewHandlers.getMainHandler().post(new ShowErrorRunnable(this, error));
    }


    /**
     * 设置内边距
     */
    public void setContentPadding(int left,int top,int right,int bottom){
        // mContentLayout is looked up in onCreate, so this must not be called before then.
        mContentLayout.setPadding(left,top,right,bottom);
    }
    /**
     * 添加搜索按钮监听器
     *
     * */
    public void setSearchListener(OnSearchListener searchListener){
        this.mSearchListener = searchListener;
    }



    static class ReloadRunnable implements Runnable {
        private final MyListViewActivity activity;

        ReloadRunnable(MyListViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.refresh();
        }
    }

    /**
     * Shows the text in the empty view in place of the list; an empty text shows the list again.
     */
    static class ShowTipRunnable implements Runnable {
        protected final MyListViewActivity activity;
        protected final String text;

        ShowTipRunnable(MyListViewActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public void run() {
            // The update is skipped while either layout view is missing, for example before
            // onCreate has looked them up.
            if (activity.mEmptyView == null || activity.mContentLayout == null)
                return;
            // For example, a tip of "No data" sets that text, shows the empty view and hides the
            // list. A null or "" tip clears the text, hides the empty view and shows the list.
            boolean empty = text == null || text.length() == 0;
            activity.mTipView.setText(empty ? "" : text);
            activity.mEmptyView.setVisibility(empty ? View.GONE : View.VISIBLE);
            activity.mContentLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Errors are displayed exactly like tips; the subclass adds no behaviour of its own.
     */
    static class ShowErrorRunnable extends ShowTipRunnable {
        ShowErrorRunnable(MyListViewActivity activity, String error) {
            super(activity, error);
        }
    }
}
