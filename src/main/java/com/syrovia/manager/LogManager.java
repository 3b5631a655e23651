/*
 * Keeps one ServerNotification in a static field. init loads it from Log.bin in the app path, and
 * saves write it back there as JSON. saveServerNotification batches requests: it posts one write
 * to the main handler 100 ms later and ignores further calls while that write is pending. fini
 * runs a pending write at once. The field and the pending runnable are always read and changed
 * under DzApplication.lock.
 */
package com.syrovia.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzLogger;
import com.syrovia.view.ViewHandlers;

public class LogManager implements IDzManager {

    public DzLogger Log = DzLogger.getLogger("LogManager");

    public static final String fnLog = "Log.bin";

    public static DzLogger.ServerNotification mServerNotification = null;

    public static void init() {
        loadServerNotification();
    }

    public static void fini() {
        synchronized (DzApplication.lock) {
            // Running the pending write now keeps the last changes from being lost when the
            // manager shuts down.
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    protected static Runnable sAutoSaveRunnable;

    public static void saveServerNotification() {
        synchronized (DzApplication.lock) {
            // Batches saves: three calls within 100 ms give one write, holding the state as it is
            // when the write runs.
            if (sAutoSaveRunnable != null) return;
            sAutoSaveRunnable = new Runnable() {
                @Override
                public void run() {
                    String json;
                    synchronized (DzApplication.lock) {
                        // Cleared under the lock before serializing, so a save request made after
                        // this point schedules a new write instead of being dropped.
                        sAutoSaveRunnable = null;
                        json = JSON.toJSONString(mServerNotification);
                    }
                    // The file write happens outside the lock, so other threads are not blocked
                    // during I/O.
                    DzFile.saveString(DzFile.getSafePath(DzApplication.getAppPath(true)) + fnLog, json);
                }
            };
            ViewHandlers.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
        }
    }

    private static void loadServerNotification() {
        DzLogger.ServerNotification serverNotification = null;
        try {
            String json = DzFile.loadString(DzFile.getSafePath(DzApplication.getAppPath(true)) + fnLog);
            serverNotification = JSON.parseObject(json, new TypeReference<DzLogger.ServerNotification>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (DzApplication.lock) {
            mServerNotification = serverNotification;
        }
    }
}
