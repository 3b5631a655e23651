package com.syrovia.common;

/**
 * The application's shared logger.
 */
public class AppLogs {
    /**
     * A single logger tagged "App", shared by every caller of AppLogs.
     */
    public static final DzLogger logger = DzLogger.getLogger("App");
}
