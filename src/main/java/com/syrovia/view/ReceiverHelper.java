package com.syrovia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播接收器的注册与反注册（DzContext.registerReceiver/unregisterReceiver的另一组名称）。
 */
public abstract class ReceiverHelper extends DzContext {

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }
}
