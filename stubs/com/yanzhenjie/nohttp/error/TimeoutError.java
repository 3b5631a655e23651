package com.yanzhenjie.nohttp.error;

/**
 * Stand-in for NoHttp 1.1's TimeoutError: given to onFailed/onDownloadError when the server does
 * not answer in time.
 */
public class TimeoutError extends Exception {
    public TimeoutError(String message) {
        super(message);
    }
}
