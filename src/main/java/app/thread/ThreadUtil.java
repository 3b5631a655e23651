/*
 * Tells whether the caller runs on Android's main thread by comparing loopers.
 */
package app.thread;

import android.os.Looper;

public abstract class ThreadUtil {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
