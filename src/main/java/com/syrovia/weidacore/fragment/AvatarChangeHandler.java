/*
 * Listens on the looper it is given for avatar-change messages. When the message code equals
 * AvatarManager.WhatAvatarChanged, it posts a call to the fragment's refreshLoginUser onto the
 * main handler, and it drops every other code.
 */
package com.syrovia.weidacore.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.view.ViewHandlers;

/**
 * When the avatar changes, the title user view is reloaded.
 */
class AvatarChangeHandler extends Handler {
    final TemplateFragment fragment;

    AvatarChangeHandler(TemplateFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == AvatarManager.WhatAvatarChanged) {
            ViewHandlers.mainHandler().post(() -> fragment.refreshLoginUser());

        }
    }
}
