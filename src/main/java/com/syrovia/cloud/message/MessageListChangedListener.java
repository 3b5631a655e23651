/*
 * Callback telling the caller whether a message list refresh changed anything.
 */
package com.syrovia.cloud.message;

public interface MessageListChangedListener {
    /**
     * 消息列表发生了变化
     */
    void onMessageChanged(boolean changed);
}
