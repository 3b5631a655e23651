/*
 * Runs a list screen whose behaviour comes from the callback passed at launch. In onCreate, this
 * activity and its listView are handed to a MyListViewClient or ListViewDelegate callback. Title
 * option clicks are passed on only to a MyListViewClient. Helper methods fill the search line
 * above the list and the bottom bar below it.
 */
package com.syrovia.weidacore.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzListViewActivity;
import com.syrovia.weidacore.R;

import app.resources2.ViewIds;

/**
 * 主程序的列表界面：界面内容由启动时传入的MyListViewClient或ListViewDelegate填充，
 * 在列表之上可显示一行搜索文字，在列表之下可显示底部内容与设置按钮。
 */
public class MyListViewActivity extends DzListViewActivity {

    public static void show(Context context, ActivityCallback callback) {
        launchActivity(MyListViewActivity.class, context, callback);
    }

    /**
     * Same as show: both names launch the same screen with the same callback.
     */
    public static void start(Context context, ActivityCallback callback) {
        show(context, callback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_listview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass already finished the activity during creation, the callback is left
        // unwired.
        if (isFinishing()) {
            return;
        }
        // A MyListViewClient is checked first. A callback of neither type gets no reference to
        // this screen or its list.
        if (callback instanceof MyListViewClient) {
            ((MyListViewClient) callback).mActivity = this;
            ((MyListViewClient) callback).mListView = listView;
        } else if (callback instanceof ListViewDelegate) {
            ((ListViewDelegate) callback).listActivity = this;
            ((ListViewDelegate) callback).listView = listView;
        }
    }

    @Override
    public void onTitleOptionClick(View v) {
        // The superclass handling runs first, and then only a MyListViewClient hears the click; a
        // ListViewDelegate does not.
        super.onTitleOptionClick(v);
        if (callback instanceof MyListViewClient) {
            ((MyListViewClient) callback).onTitleOptionClick(v);
        }
    }

    @Override
    public void onTitleOption2Click(View v) {
        super.onTitleOption2Click(v);
        if (callback instanceof MyListViewClient) {
            ((MyListViewClient) callback).onTitleOption2Click(v);
        }
    }

    @Override
    public void onTitleOption3Click(View v) {
        super.onTitleOption3Click(v);
        if (callback instanceof MyListViewClient) {
            ((MyListViewClient) callback).onTitleOption3Click(v);
        }
    }

    public void setTitleText(int stringId) {
        setTitle(stringId);
    }

    /**
     * 界面的根布局（包含标题栏与列表布局listviewLayout）。
     */
    public View getTitleBar() {
        return getActRootView();
    }

    /**
     * 列表上方的搜索文字，文字为空时隐藏。
     */
    public void showSearchText(String text) {
        TextView searchView = findViewById(ViewIds.tv_search);
        // Returns quietly when the layout has no tv_search view.
        if (searchView == null) {
            return;
        }
        searchView.setText(text);
        // For example, null or "" hides the line, while "abc" shows it.
        searchView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 底部栏显示的内容，为null时隐藏底部栏。
     */
    public void setBottomContent(View content) {
        ViewGroup bottomView = findViewById(ViewIds.bottom_view);
        ViewGroup contentView = findViewById(ViewIds.layout_bottom_button_view);
        // Old content is removed first, so the bar holds at most one content view. Both bottom
        // views must exist in the layout, since they are used without null checks.
        contentView.removeAllViews();
        if (content != null) {
            contentView.addView(content);
        }
        bottomView.setVisibility(content == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示或隐藏底部栏的设置按钮。
     */
    public void setBottomSettingVisible(boolean visible) {
        findViewById(ViewIds.iv_list_bottom_setting).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSettingViewGone(boolean gone) {
        // Inverted wrapper: setSettingViewGone(true) hides the button.
        setBottomSettingVisible(!gone);
    }
}
