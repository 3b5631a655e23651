package com.baidu.speech;

/** Stand-in for the Baidu speech SDK event manager (see EventManagerFactory). */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
