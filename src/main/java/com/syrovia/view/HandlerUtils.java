package com.syrovia.view;

import android.os.Handler;
import android.os.Message;

/**
 * 主线程Handler辅助类（ViewHandlers的另一组名称）。
 */
public class HandlerUtils extends ViewHandlers {

    /**
     * 以onEvent(消息代码, 消息对象)接收消息的回调。
     */
    public static abstract class OnEventListener implements Handler.Callback {
        protected abstract void onEvent(Object event, Object data);

        @Override
        public boolean handleMessage(Message msg) {
            onEvent(msg.what, msg.obj);
            return true;
        }
    }

    /**
     * 创建收到任何消息都执行runnable的主线程Handler。
     */
    public static Handler create(Runnable runnable) {
        return createHandler(msg -> {
            runnable.run();
            return true;
        });
    }
}
