package com.syrovia.common;

import android.os.Message;

/**
 * Short messages to the user (see {@link ToastUtils}) and handler message copies.
 */
public class MessageUtils extends ToastUtils {

    // 复制一个消息，原消息可再次发送
    public static Message copy(Message message) {
        return Message.obtain(message);
    }
}
