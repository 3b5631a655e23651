package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

/**
 * Stand-in for NoHttp 1.1's JsonObjectRequest: the body parsed as an org.json object, or null when
 * it is not one.
 */
public class JsonObjectRequest extends RestRequest<JSONObject> {
    public JsonObjectRequest(String url, RequestMethod method) {
        super(url, method);
        setAccept("application/json");
    }

    @Override
    public JSONObject parseResponse(Headers responseHeaders, byte[] responseBody) {
        try {
            return new JSONObject(StringRequest.parseResponseString(responseHeaders, responseBody));
        } catch (Exception e) {
            return null;
        }
    }
}
