/*
 * Turns an uncaught exception into a text report and then decides whether to call
 * DzApplication.restartApp. The report is built from the root cause of the throwable, device and
 * app fields, and a string template. With a listener, the report is written to DzCrashInfo.bin.
 * The next installHandler call reads that file, deletes it and hands the report over before it
 * registers a new handler. Without a listener, the report goes to the clipboard and a toast.
 */
package com.syrovia.common;

import android.os.Looper;
import android.text.TextUtils;

import com.syrovia.view.ResourceUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public interface CrashInfoListener {
        void onCrashInfo(String info, int sendSuccess);
    }

    protected final CrashInfoListener listener;
    protected final boolean exitAfterCrash;
    protected final boolean showMessage;

    /**
     * Describes only the innermost cause: a leading newline, its toString and a newline, then one
     * line per stack frame. t must be non-null, because the root cause is dereferenced.
     */
    public static String getStackTraceString(Throwable t) {
        Throwable tr = getRootCause(t);
        StringBuilder builder = new StringBuilder();
        builder.append("\n" + tr.toString() + "\n");
        StackTraceElement[] eles = tr.getStackTrace();
        if (eles != null && eles.length > 0) {
            for (StackTraceElement ele : eles) {
                builder.append(ele.toString() + "\n");
            }
        }
        return builder.toString();
    }

    /**
     * Follows getCause until it returns null and returns the last throwable. An exception with no
     * cause is returned as it is, and null input gives null.
     */
    public static Throwable getRootCause(Throwable t) {
        if (t == null) {
            return null;
        }
        Throwable tr = t;
        while (tr.getCause() != null) {
            tr = tr.getCause();
        }
        return tr;
    }

    /**
     * 安装崩溃监听器。
     *
     * @param listener 如果不为空，则崩溃详细信息保存到文件，下次安装时发送至该Listener。
     *                 如果为空，则崩溃详细信息复制到剪贴板，并显示提示消息。
     */
    public static void install(CrashInfoListener listener) {
        // Passes showMessage as true only when listener is null, and always passes exitAfterCrash
        // as true.
        installHandler(listener, (listener == null), true);
    }

    public static void installHandler(CrashInfoListener listener, boolean showMessage, boolean exitAfterCrash) {
        // 检查上次是否有数据保存下来
        if (listener != null) {
            try {
                String info = DzApplication.readFileAsString("DzCrashInfo.bin");
                if (!TextUtils.isEmpty(info)) {
                    // The file is deleted before the callback runs, so the saved report is handed
                    // over at most once even if the listener throws. Any failure here is only
                    // printed.
                    DzApplication.deleteAppFile("DzCrashInfo.bin");
                    listener.onCrashInfo(info, 2);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(listener, showMessage, exitAfterCrash));
    }

    public CrashHandler(CrashInfoListener listener, boolean showMessage, boolean exitAfterCrash) {
        this.listener = listener;
        this.showMessage = showMessage;
        this.exitAfterCrash = exitAfterCrash;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean isOK = false;
        try {
            Throwable t = getRootCause(ex);
            t.printStackTrace();

            String time = DzTime.getCurrentTime();
            String model = android.os.Build.MODEL;
            String androidVersion = android.os.Build.VERSION.RELEASE;
            String appVersion = DzApplication.getVersionName(true);
            String mac = android.os.Build.MANUFACTURER;
            String sdkVersion = android.os.Build.VERSION.SDK;
            String threadInfo = thread.toString();
            String stackTrace = CrashHandler.getStackTraceString(t);
            String exceptionReport = ResourceUtils.formatString(DzCommonStrings.DzCommon_uncaughtExceptionDetail, time, model + "@" + mac, sdkVersion, androidVersion, appVersion, threadInfo, stackTrace,
                    ResourceUtils.getString(DzCommonStrings.app_name));

            if (listener != null) {
                DzApplication.writeFileString("DzCrashInfo.bin", exceptionReport);
            } else {
                ClipboardUtils.copyToClipboard(exceptionReport);
            }

            if (showMessage) {
                final String exceptionText = ResourceUtils.formatString(DzCommonStrings.DzCommon_uncaughtExceptionMessage, DzTime.getCurrentTime(), ResourceUtils.getString(DzCommonStrings.app_name), DzApplication.getVersionName(true), model
                        + "@" + mac, androidVersion, t.toString());

                // ToastUtils.show runs on a fresh thread that prepares its own Looper; Looper.loop
                // then keeps that thread processing messages.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        ToastUtils.show(exceptionText);
                        Looper.loop();
                    }
                }.start();
                // Holds the crashing thread for 4.5 seconds so the toast can show before
                // restartApp is reached.
                Thread.sleep(4500);
            }

            isOK = true;
        } catch (Throwable e) {
        }

        // restartApp is called whenever reporting failed. After a successful report it is called
        // only if exitAfterCrash is set; otherwise the handler simply returns.
        if (!isOK) {
            DzApplication.restartApp();
        } else {
            if (exitAfterCrash) {
                DzApplication.restartApp();
            }
        }
    }

    // 与 install 相同：崩溃后结束进程，崩溃信息下次启动时交给 listener
    public static void exitAfterCrash(CrashInfoListener listener) {
        install(listener);
    }
}
