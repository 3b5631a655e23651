package com.yanzhenjie.nohttp.rest;

/**
 * Stand-in for NoHttp 1.1's OnResponseListener. Called on the main thread: onStart, then
 * onSucceed (any HTTP answer) or onFailed (no answer), then onFinish.
 */
public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
