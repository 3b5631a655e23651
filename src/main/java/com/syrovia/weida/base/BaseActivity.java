/*
 * Gives every screen a shared refresh path: each activity adds its own handler to one static
 * registry while it lives, and any message that reaches that handler calls refresh(), which
 * subclasses override to redraw their content. The handler is added in onCreate and removed in
 * onDestroy, so a destroyed activity can no longer be reached through the registry.
 */
package com.syrovia.weida.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrovia.common.HandlerRegistry;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;

/**
 * 基础Activity。
 */
public class BaseActivity extends DzActivity {
    /**
     * 静态的消息接收器注册表
     */
    public static final HandlerRegistry sHandlerRegistry = new HandlerRegistry();

    /**
     * 本Activity使用的消息接收器。
     */
    protected Handler mHandler = ViewHandlers.createHandler(new RefreshHandlerCallback(this));

    /**
     * 刷新全部显示内容，由子类实现。
     */
    public void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册消息处理
        sHandlerRegistry.addHandler(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册消息处理
        sHandlerRegistry.removeHandler(mHandler);
    }

    /**
     * Any message sent through the registry refreshes the whole display of the activity.
     */
    static class RefreshHandlerCallback implements Handler.Callback {
        private final BaseActivity activity;

        RefreshHandlerCallback(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            activity.refresh();
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called afterwards.
            return true;
        }
    }
}
