package com.syrovia.common;

/**
 * The older, short-named form of {@link DzLogger}: v/d/i/w/e write at the levels verbose, debug,
 * info, warn and error; the three-argument forms format the message (the first argument is not
 * read).
 */
public class DzLog extends DzLogger {

    /** Notice from the log server, saved by LogManager as JSON. */
    public static class ServerNotification {
    }

    public DzLog(String tag, int level) {
        super(tag, level);
    }

    // 按标签取得日志对象，没有则创建
    public static DzLog getLog(String tag) {
        Object logger = loggers.get(tag.toUpperCase());
        return logger instanceof DzLog ? (DzLog) logger : new DzLog(tag, defaultLevel);
    }

    public static DzLog create(String tag) {
        return getLog(tag);
    }

    public boolean vEnabled() { return isVerboseEnabled(); }
    public boolean dEnabled() { return isDebugEnabled(); }
    public boolean iEnabled() { return isInfoEnabled(); }
    public boolean wEnabled() { return isWarnEnabled(); }
    public boolean eEnabled() { return isErrorEnabled(); }

    public void v(String msg) { verbose(msg); }
    public void i(String msg) { info(msg); }
    public void w(String msg) { warn(msg); }
    public void e(String msg) { error(msg); }

    public void v(String ignored, String format, Object... args) { verboseFormat(ignored, format, args); }
    public void d(String ignored, String format, Object... args) { debugFormat(ignored, format, args); }
    public void i(String ignored, String format, Object... args) { infoFormat(ignored, format, args); }
    public void w(String ignored, String format, Object... args) { warnFormat(ignored, format, args); }
    public void e(String ignored, String format, Object... args) { errorFormat(ignored, format, args); }
}
