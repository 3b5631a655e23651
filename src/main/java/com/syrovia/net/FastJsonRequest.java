/*
 * A NoHttp request that turns the response body into an object of a class chosen by the caller,
 * using fastjson. The constructors set the Accept header and a network-only cache mode and store
 * the target class. parseResponse later uses that class to parse the decoded body text, and parse
 * failures are logged and come back as null.
 */
package com.syrovia.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class FastJsonRequest<T> extends RestRequest<T> {

    private Class<T> entityClass;

    public FastJsonRequest(String url, Class<T> entityClass) {
        this(url, RequestMethod.GET, entityClass);
    }

    public FastJsonRequest(String url, RequestMethod requestMethod, Class<T> entityClass) {
        super(url, requestMethod);
        setAccept("application/json");
        // Network-only mode sends every call to the server and never answers from the cache.
        setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        this.entityClass = entityClass;
    }

    @Override
    public T parseResponse(Headers responseHeaders, byte[] responseBody) {
        final String result = StringRequest.parseResponseString(responseHeaders, responseBody);
        T obj = null;
        try {
            // Any parse error is logged and null is returned, so callers must handle a null
            // result.
            obj = JSON.parseObject(result, entityClass);
        } catch (Throwable e) {
            Log.e(this.getClass().getName(), e.getMessage());
            Log.e(this.getClass().getName(), e.getStackTrace().toString());
        }
        return obj;
    }

}
