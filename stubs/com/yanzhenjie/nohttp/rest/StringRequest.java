/*
 * Decodes a response body as text: a null or empty body gives an empty string, and an unknown or
 * malformed charset name falls back to UTF-8.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;

/**
 * Stand-in for NoHttp 1.1's StringRequest: the body as text, in the charset the Content-Type
 * names (UTF-8 when it names none).
 */
public class StringRequest extends RestRequest<String> {
    public StringRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
        setAccept("application/json, text/html, */*");
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return parseResponseString(responseHeaders, responseBody);
    }

    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) return "";
        String charset = "UTF-8";
        String type = responseHeaders == null ? null : responseHeaders.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) charset = part.substring(8).replace("\"", "").trim();
            }
        }
        try {
            return new String(responseBody, Charset.forName(charset));
        } catch (Exception e) {
            return new String(responseBody, Charset.forName("UTF-8"));
        }
    }
}
