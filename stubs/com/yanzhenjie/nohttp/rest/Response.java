package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

/**
 * Stand-in for NoHttp 1.1's Response: the HTTP status, headers and parsed body of an answer, or the
 * exception when there was none.
 */
public class Response<T> {
    private final Request<T> mRequest;
    private final int mResponseCode;
    private final Headers mHeaders;
    private final T mResult;
    private final Exception mException;

    /**
     * In the library Response is an interface. Here it is a class that the queue builds directly.
     */
    public Response(Request<T> request, int responseCode, Headers headers, T result, Exception exception) {
        mRequest = request;
        mResponseCode = responseCode;
        mHeaders = headers == null ? new Headers() : headers;
        mResult = result;
        mException = exception;
    }

    public Request<T> request() {
        return mRequest;
    }

    public int responseCode() {
        return mResponseCode;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public T get() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public boolean isSucceed() {
        return mException == null;
    }
}
