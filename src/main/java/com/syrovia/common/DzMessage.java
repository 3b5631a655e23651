/*
 * Copies a Message while keeping one shared data Bundle. It hides the Bundle from Message.obtain,
 * which would otherwise give the copy its own Bundle.
 */
package com.syrovia.common;

import android.os.Bundle;
import android.os.Message;

public class DzMessage {
    /**
     * 复制 Message：复制前先取下数据 Bundle，复制后再把同一个 Bundle 分别设置回原消息和副本。
     */
    public static Message obtain(Message msg) {
        if (msg == null) return null;
        Bundle bundle = msg.peekData();
        msg.setData(null);
        Message cpy = Message.obtain(msg);
        msg.setData(bundle);
        if (cpy == null) return null;
        cpy.setData(bundle);
        return cpy;
    }
}
