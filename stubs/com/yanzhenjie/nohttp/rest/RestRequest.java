package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * Stand-in for NoHttp 1.1's RestRequest, the base of the app's own request types.
 */
public abstract class RestRequest<T> extends Request<T> {
    public RestRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public RestRequest(String url, RequestMethod method) {
        super(url, method);
    }
}
