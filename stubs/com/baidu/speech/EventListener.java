package com.baidu.speech;

/** Stand-in for the Baidu speech SDK listener (see EventManagerFactory). */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
