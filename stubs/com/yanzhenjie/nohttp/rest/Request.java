package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * Stand-in for NoHttp 1.1's rest.Request: a request whose answer body is turned into T by
 * parseResponse.
 */
public abstract class Request<T> extends BasicRequest {
    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
