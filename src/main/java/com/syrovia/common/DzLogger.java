/*
 * Keeps one tagged logger per case-insensitive tag and passes each message at or above a logger's
 * level to android.util.Log and then to the overridable log hook. Every new logger goes into the
 * static map and onto a chain through lastLogger and previous. initLogging walks that chain to
 * replace placeholder levels once the debug setting is known, then registers receiverHandler.
 * Messages 1 and 2 on that handler broadcast a JSON LogInfo through the shared sendIntent to
 * announce this app's start or stop.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.syrovia.receiver.LogReceiver;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;

import logging.LogSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Tagged log wrapper around {@link Log}.
 */
public class DzLogger {
    /**
     * Head of a chain of every logger constructed, newest first; each new logger links to the
     * previous head.
     */
    protected static DzLogger lastLogger;
    protected DzLogger previous;

    /**
     * Maps the upper-cased tag to a logger; a later logger with the same upper-cased tag replaces
     * the earlier map entry, though the earlier one stays in the chain.
     */
    protected static Map loggers = new HashMap();


    public static DzLogger getLogger(String tag) {
        return getOrCreateLogger(tag, defaultLevel);
    }

    /**
     * Lookup uses the upper-cased tag, so "net" and "NET" share one logger; on a miss the
     * constructor stores the new logger, so a second call returns it. The defaultLevel parameter
     * hides the static field of the same name.
     */
    public static DzLogger getOrCreateLogger(final String tag, final int defaultLevel) {
        String upperTag = tag.toUpperCase();
        return loggers.containsKey(upperTag) ? (DzLogger)loggers.get(upperTag) : new DzLogger(tag, defaultLevel);
    }

    public final String tag;
    public int level;

    public DzLogger(String tag, int level) {
        this.tag = tag;
        this.level = level;
        previous = lastLogger;
        lastLogger = this;
        loggers.put(tag.toUpperCase(), this);
    }

    /* 同一操作在调用方使用的其它名称 */

    public boolean isVerboseEnabled() {
        // Levels follow Log's constants (VERBOSE 2 up to ERROR 6): a message passes when the
        // logger's level is at or below its priority, so level 4 lets info, warn and error through
        // and drops verbose and debug.
        return level <= Log.VERBOSE;
    }

    public void verbose(String msg) {
        if (isVerboseEnabled()) {
            Log.v(tag, msg);
            log(Log.VERBOSE, msg);
        }
    }

    public void verboseFormat(String ignored, String format, Object... args) {
        // The message is formatted before the level check, so the formatting cost and any format
        // exception occur even when the level is off; the first argument is not read.
        String msg = String.format(format, args);
        if (isVerboseEnabled()) {
            Log.v(tag, msg);
            log(Log.VERBOSE, msg);
        }
    }

    public boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public void debug(String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
            log(Log.DEBUG, msg);
        }
    }

    public void debugFormat(String ignored, String format, Object... args) {
        String msg = String.format(format, args);
        if (isDebugEnabled()) {
            Log.d(tag, msg);
            log(Log.DEBUG, msg);
        }
    }

    public boolean isInfoEnabled() {
        return level <= Log.INFO;
    }

    public void info(String msg) {
        if (isInfoEnabled()) {
            Log.i(tag, msg);
            log(Log.INFO, msg);
        }
    }

    public void infoFormat(String ignored, String format, Object... args) {
        String msg = String.format(format, args);
        if (isInfoEnabled()) {
            Log.i(tag, msg);
            log(Log.INFO, msg);
        }
    }

    public boolean isWarnEnabled() {
        return level <= Log.WARN;
    }

    public void warn(String msg) {
        if (isWarnEnabled()) {
            Log.w(tag, msg);
            log(Log.WARN, msg);
        }
    }

    public void warnFormat(String ignored, String format, Object... args) {
        String msg = String.format(format, args);
        if (isWarnEnabled()) {
            Log.w(tag, msg);
            log(Log.WARN, msg);
        }
    }

    public boolean isErrorEnabled() {
        return level <= Log.ERROR;
    }

    public void error(String msg) {
        if (isErrorEnabled()) {
            Log.e(tag, msg);
            log(Log.ERROR, msg);
        }
    }

    public void errorFormat(String ignored, String format, Object... args) {
        String msg = String.format(format, args);
        if (isErrorEnabled()) {
            Log.e(tag, msg);
            log(Log.ERROR, msg);
        }
    }

    public static HandlerRegistry handlers = new HandlerRegistry();

    /** Notice from the log server, saved by LogManager as JSON. */
    public static class ServerNotification {
    }

    /**
     * Called after each Log write with the same priority and text; it has no body here, so a
     * subclass overrides it to route messages elsewhere.
     */
    protected void log(final int level, final String msg) {
    }

    /**
     * type tags the message kind in the JSON: LogInfo uses 1, and ZeroLogMessage and
     * PlainLogMessage both use 0.
     */
    public static abstract class LogMessageBase {
        public int type ;

        LogMessageBase(int type) {
            this.type = type ;
        }
    }

    public static abstract class ZeroLogMessage extends LogMessageBase {
        protected ZeroLogMessage() {
            super(0) ;
        }
    }

    public static abstract class PlainLogMessage extends LogMessageBase {
        protected PlainLogMessage() {
            super(0) ;
        }
    }


    /**
     * Wraps a JSON string as a Parcelable so it can travel as an Intent extra; writeToParcel and
     * the Parcel constructor handle the single string in the same order.
     */
    public static class LogPayload implements Parcelable {
        public String json ;

        public LogPayload(String json) {
            this.json = json ;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json);
        }

        public static final Creator<LogPayload> CREATOR = new Creator<LogPayload>() {
            @Override
            public LogPayload createFromParcel(Parcel in) {
                return new LogPayload(in);
            }

            @Override
            public LogPayload[] newArray(int size) {
                return new LogPayload[size];
            }
        };

        protected LogPayload(Parcel in) {
            json = in.readString();
        }
    }

    public static class LogInfo extends LogMessageBase {
        public String packageName ;
        public String appLabel;
        public int level ;

        LogInfo() {
            super(1) ;
        }
    }

    /**
     * Starts at 1, below Log.VERBOSE (2), so loggers made before initLogging pass every message
     * until initLogging replaces that placeholder.
     */
    public static int defaultLevel = 1;

    /**
     * Shared by both handler cases; each send overwrites the same extra, so only the latest
     * payload is carried.
     */
    protected static Intent sendIntent = new Intent("com.syrovia.log.client.ACTION_SEND") ;;
    protected static String appPackage;
    protected static String appLabel;

    public static void initLogging() {
        // Example: in a debug environment the default becomes 2, and a logger created earlier with
        // level 1 is raised to 2; a logger given 3 explicitly is left alone.
        defaultLevel = DzApplication.isDebugEnvironment() ? Log.VERBOSE : Log.INFO;
        for (DzLogger logger = lastLogger; logger != null; logger = logger.previous) {
            if (logger.level < Log.VERBOSE) {
                logger.level = defaultLevel;
            }
        }
        // Lets the broadcast reach apps that are in the stopped state.
        sendIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES) ;
        handlers.addHandler(receiverHandler) ;
    }

    public static final String extraKey = "i0" ;

    public static LogTask pendingTask;

    public abstract static class LogTask implements Runnable {

    } ;

    // what == 1: announce this app to the log server; what == 2: announce shutdown
    protected static android.os.Handler receiverHandler = ViewHandlers.createHandler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The receiver is registered before the announcement, so broadcasts on the
                    // server action are received from this point on.
                    IntentFilter filter = new IntentFilter("com.syrovia.log.server.ACTION_SEND");
                    LogReceiver receiver=new LogReceiver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        DzApplication.getApplication().registerReceiver(receiver,filter, Context.RECEIVER_EXPORTED);
                    } else {
                        DzApplication.getApplication().registerReceiver(receiver,filter);
                    }
                    LogSession.start() ;
                    // Stored statically so case 2 can send the same package and label; if case 2
                    // runs before case 1, these are still null in the JSON.
                    appPackage = DzApplication.getAppPackageInfo().packageName;
                    appLabel = ResourceUtils.getString(DzCommonStrings.app_name) ;
                    LogInfo logInfo = new LogInfo() ;
                    logInfo.appLabel = appLabel;
                    logInfo.packageName = appPackage;
                    logInfo.level = 5 ;
                    sendIntent.putExtra(extraKey, new LogPayload(JSON.toJSONString(logInfo)));
                    DzApplication.getApplication().sendBroadcast(sendIntent);
                    break;
                }
                case 2: {
                    handlers.removeHandler(receiverHandler);
                    LogSession.stop();
                    LogInfo logInfo = new LogInfo() ;
                    logInfo.appLabel = appLabel;
                    logInfo.packageName = appPackage;
                    logInfo.level = 0 ;
                    sendIntent.putExtra(extraKey, new LogPayload(JSON.toJSONString(logInfo)));
                    DzApplication.getApplication().sendBroadcast(sendIntent);
                    break;
                }
            }
            // Returning true marks every message as handled, including what values other than 1
            // and 2, which do nothing.
            return true;
        }
    });

}
