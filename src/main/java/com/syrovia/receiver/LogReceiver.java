/*
 * Handles log broadcasts by parsing the JSON payload twice: first as the base message to read its
 * type code, then as the concrete message class. Type 91 also notifies LogSession.
 */
package com.syrovia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import java.util.Objects;
import com.syrovia.common.DzLogger;
import logging.LogSession;

public class LogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This method is called when the BroadcastReceiver is receiving an Intent broadcast.
        DzLogger.LogPayload payload = intent.getParcelableExtra(DzLogger.extraKey);
        // A broadcast without the expected extra is ignored.
        if (payload == null) {
            return;
        }
        // If the JSON parses to null, nothing further is done.
        DzLogger.LogMessageBase logInfo = JSON.parseObject(payload.json, DzLogger.LogMessageBase.class);
        if (logInfo == null) {
            return;
        }
        // Types other than 91 and 95 are parsed once and otherwise ignored.
        switch (logInfo.type) {
            case 91: { // 普通日志
                DzLogger.PlainLogMessage plainLogMessage = JSON.parseObject(payload.json, DzLogger.PlainLogMessage.class);
                // Throws NullPointerException when the second parse yields null, so onLogReceived
                // runs only for a parsed message.
                Objects.requireNonNull(plainLogMessage);
                LogSession.onLogReceived();
                break;
            }
            case 95: {
                DzLogger.ZeroLogMessage zeroLogMessage = JSON.parseObject(payload.json, DzLogger.ZeroLogMessage.class);
                Objects.requireNonNull(zeroLogMessage);
                break;
            }
        }
    }
}
