package com.syrovia.common;

/**
 * Start-up work of the application process, run from DzApplication.onCreate before any screen:
 * prepares the application's public data folder (this also moves data from the old private
 * folder named by DzCommon_old_path1).
 */
public class StartupHelper {

    public static void init() {
        // This only makes sure the folder exists. It runs once per process, before any screen
        // touches the data folder.
        FileUtils.ensureDirExists(DzApplication.getAppPath(true));
    }
}
