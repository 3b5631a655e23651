package logging;

/**
 * The log-forwarding session of DzLogger: started when the log receiver is registered, stopped
 * when it is unregistered; counts the log messages received while it runs.
 */
public class LogSession {

    private static boolean active = false;
    private static int receivedCount = 0;

    public static synchronized void start() {
        active = true;
        // Each start resets the count. stop keeps it, and messages after stop are not counted.
        receivedCount = 0;
    }

    public static synchronized void stop() {
        active = false;
    }

    public static synchronized void onLogReceived() {
        if (active) {
            receivedCount++;
        }
    }
}
