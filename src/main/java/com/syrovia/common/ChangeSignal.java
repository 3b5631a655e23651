package com.syrovia.common;

/**
 * A {@link HandlerRegistry} that announces a change with a message code and the changed object.
 */
public class ChangeSignal extends HandlerRegistry {

    public boolean fire(int what, Object obj) {
        // Gives back whatever sendCodeWithObject reports for the send.
        return sendCodeWithObject(what, obj);
    }
}
