package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Keeps a duplicate-free list of Handlers; every method that reads or changes the list is
 * synchronized on this instance.
 */
public class HandlerRegistry {

    /**
     * The Handlers.
     */
    protected final ArrayList handlers = new ArrayList<>();

    /**
     * Determine whether contains the given Handler
     *
     * @param handler the Handler
     * @return the Handler whether is contained
     */
    synchronized public boolean containsHandler(Handler handler) {
        // Null is never contained.
        return handler != null && handlers.contains(handler);
    }

    /**
     * Add not repeated handler
     *
     * @param handler the Handler
     */
    synchronized public void addHandler(Handler handler) {
        // Null and already registered handlers are ignored, so each handler gets one message per
        // dispatch.
        if (handler != null) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    /**
     * Send a simple what value message to all Looper(s) for its target Handler(s)
     *
     * @param what monitor message code
     * @return the boolean if contained handler of the ProcessIntent
     * @see Message#what
     */
    public boolean sendCode(int what) {
        return dispatchMessage(Message.obtain(null, what));
    }

    /**
     * Send a what value and arg1 value message to all Looper(s) for its target Handler(s)
     *
     * @param what monitor message code
     * @return the boolean if contained handler of the ProcessIntent
     * @see Message#arg1
     * @see Message#what
     */
    public boolean sendCodeWithArg(int what, int arg1) {
        return dispatchMessage(Message.obtain(null, what, arg1, 0));
    }

    /**
     * Send a message to all Looper(s) for its target Handler(s)
     *
     * @param what monitor message code
     * @param arg1 first message value
     * @param arg2 second message value
     * @param obj  third message value
     * @return the boolean if contained handler of the ProcessIntent
     * @see Message#arg1
     * @see Message#arg2
     * @see Message#obj
     * @see Message#what
     */
    public boolean sendCodeWithArgs(int what, int arg1, int arg2, Object obj) {
        return dispatchMessage(Message.obtain(null, what, arg1, arg2, obj));
    }

    /**
     * Send a what value and Object value message to all Looper(s) for its target Handler(s)
     *
     * @param what monitor message code
     * @return the boolean if contained handler of the ProcessIntent
     * @see Message#obj
     * @see Message#what
     */
    public boolean sendCodeWithObject(int what, Object obj) {
        return dispatchMessage(Message.obtain(null, what, 0, 0, obj));
    }

    /**
     * Send a message to all Looper(s) for its target Handler(s)
     *
     * @param message Message
     * @return the boolean if contained handler of the ProcessIntent
     * @see Message
     */
    synchronized public boolean dispatchMessage(Message message) {
        // With no handler registered nothing is sent and false is returned.
        if (handlers.size() <= 0)
            return false;

        // The loop runs under the instance lock, so add and remove cannot change the list while it
        // is iterated.
        final ArrayList handlers = this.handlers;
        // Each handler gets its own copy, because one Message instance can be queued only once.
        for (Object o : handlers)
            ((Handler) o).sendMessage(Message.obtain(message));

        // True means at least one handler was registered, not that any sendMessage call succeeded.
        return true;
    }

    /**
     * Send a Object value message to all Looper(s) for its target Handler(s)
     *
     * @param obj the monitor value
     * @return the boolean if contained handler of the ProcessIntent
     * @see Message#obj
     */
    public boolean sendObject(Object obj) {
        // what is 0 here, so receivers tell this apart from sendCode(0) only by obj.
        return dispatchMessage(Message.obtain(null, 0, 0, 0, obj));
    }

    /**
     * Clear all Handlers
     */
    synchronized public void clearHandlers() {
        handlers.clear();
    }

    /**
     * Remove the given Handler
     *
     * @param handler the Handler
     */
    synchronized public void removeHandler(Handler handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }

    /* 同一操作在调用方使用的其它名称 */

    @Override
    public String toString() {
        return "ProcessIntent [mHandlers=" + handlers + "]";
    }
}
