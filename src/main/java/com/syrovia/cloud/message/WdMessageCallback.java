/*
 * Callback reporting that a command finished, and whether the result is valid.
 */
package com.syrovia.cloud.message;

public interface WdMessageCallback {
    /**
     * 当前命令运行完成
     */
    void onCompletion(boolean valid);
}
