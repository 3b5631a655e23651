/*
 * Keeps a list of Android Handlers and sends each of them its own Message made from one broadcast
 * message. Registration and broadcast methods are synchronized on the instance, so list changes
 * cannot overlap a broadcast loop. The overloads build a target-less Message from their arguments
 * and pass it to sendBroadcast(Message).
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 广播通信，实现与另一个进程或Activity通信。
 */
public class ProcessIntent {
    protected final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

    /**
     * 注册需要接收消息的消息处理函数
     * @param handler 需要接收消息的消息处理函数
     */
    public synchronized void registerReceiver(Handler handler) {
        if (handler == null) return;

        // Duplicates are ignored, so a Handler registered twice still gets each broadcast once.
        if (!mHandlers.contains(handler))
            mHandlers.add(handler);
    }

    /**
     * 取消注册不再接收消息的消息处理函数
     * @param handler 不再接收消息的消息处理函数
     */
    public synchronized void unregisterReceiver(Handler handler) {
        if (handler != null) {
            mHandlers.remove(handler);
        }
    }

    /**
     * 取消注册所有接收消息的消息处理函数
     */
    public synchronized void unregisterAllReceiver() {
        mHandlers.clear();
    }

    /**
     * 判断一个消息处理函数是否注册为需要接收的消息。
     * @param handler 消息处理函数
     * @return 是否
     */
    public synchronized boolean isReceiverRegistered(Handler handler) {
        if (handler == null) return false;

        return mHandlers.contains(handler);
    }



    /**
     * 发送广播信息
     * @param intent 消息内容
     * @return 是否有已注册的接收者
     */
    public synchronized boolean sendBroadcast(Message intent) {
        // Returns false with nothing sent when no Handler is registered; otherwise it returns
        // true, whatever each sendMessage returns.
        if (mHandlers.size() <= 0) return false;

        for (Handler h : mHandlers) {
            // Each Handler gets a separate message from DzMessage.obtain, since one Message cannot
            // be queued twice; the caller's intent itself is not sent.
            h.sendMessage(DzMessage.obtain(intent));
        }
        return true;
    }

    /**
     * @see #sendBroadcast(Message)
     */
    public boolean sendBroadcast(int what) {
        return sendBroadcast(Message.obtain(null, what));
    }

    /**
     * @see #sendBroadcast(Message)
     */
    public boolean sendBroadcast(Object obj) {
        // The object goes into obj with what 0; a Message argument picks the Message overload
        // instead, as the more specific type.
        return sendBroadcast(Message.obtain(null, 0, 0, 0, obj));
    }

    /**
     * @see #sendBroadcast(Message)
     */
    public boolean sendBroadcast(int what, Object obj) {
        return sendBroadcast(Message.obtain(null, what, 0, 0, obj));
    }

    /**
     * @see #sendBroadcast(Message)
     */
    public boolean sendBroadcast(int what, int arg) {
        return sendBroadcast(Message.obtain(null, what, arg, 0));
    }

    /**
     * @see #sendBroadcast(Message)
     */
    public boolean sendBroadcast(int what, int arg1, int arg2) {
        return sendBroadcast(Message.obtain(null, what, arg1, arg2));
    }

    /**
     * @see #sendBroadcast(Message)
     */
    public boolean sendBroadcast(int what, int arg1, int arg2, Object obj) {
        return sendBroadcast(Message.obtain(null, what, arg1, arg2, obj));
    }

    @Override
    public String toString() {
        return "ProcessIntent [mHandlers=" + mHandlers + "]";
    }
}
