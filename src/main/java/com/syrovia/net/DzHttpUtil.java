/*
 * Sends HTTP GET and POST requests with form-encoded parameters and reads the response body as
 * text. asyncRequest runs the blocking request on a new thread, reads the body with readByteArray,
 * and posts a success or failure Message to a handler from ViewHandlers, which passes it through
 * handleAsyncMessage to the listener. Only status 200 counts as success; any other code becomes a
 * DzException holding that code.
 */
package com.syrovia.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;
import com.syrovia.view.ViewHandlers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DzHttpUtil {

    public static final DzLogger Log = DzLogger.getLogger("DzHttpUtil");

    /**
     * 表示 Get 请求方式
     */
    public static final String HTTPMETHOD_GET = "GET";

    /**
     * 表示 Post 请求方式
     */
    public static final String HTTPMETHOD_POST = "POST";

    /**
     * Bounds only opening the connection; no read timeout is set here.
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;

    /**
     * On failure arg1 holds the HTTP status for a DzException and 0 for an I/O error; obj holds
     * the message text.
     */
    protected static final int WhatRequestSuccess = 1;
    protected static final int WhatRequestFailed = 2;

    /**
     * Other what values return false; a null listener is skipped by onSuccess and onFailed.
     */
    protected static boolean handleAsyncMessage(Message msg, RequestListener listener) {
        switch (msg.what) {
            case WhatRequestSuccess:
                onSuccess(listener, (String) msg.obj);
                return true;
            case WhatRequestFailed:
                onFailed(listener, msg.arg1, (String) msg.obj);
                return true;
            default:
                return false;
        }
    }

    protected static void onSuccess(RequestListener listener, String result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    protected static void onFailed(RequestListener listener, int statusCode, String msg) {
        if (listener != null) {
            listener.onFailed(statusCode, msg);
        }
    }

    public static interface RequestListener {
        /**
         * 请求成功
         *
         * @param result 服务器返回的文本内容
         */
        void onSuccess(String result);

        /**
         * 请求失败
         *
         * @param statusCode 错误状态码
         * @param msg        错误描述
         */
        void onFailed(int statusCode, String msg);
    }

    /**
     * 异步请求, 通过get方式发送
     *
     * @param requestUrl 请求的页面连接
     * @param listener   请求返回的结果
     */
    public static void asyncRequest(String requestUrl, RequestListener listener) {
        asyncRequest(requestUrl, HTTPMETHOD_GET, null, listener);
    }

    /**
     * 异步请求, 通过get、post方式发送
     *
     * @param requestUrl    请求的页面连接
     * @param requestMethod 请求的方式
     * @param params        请求的参数
     * @param listener      请求返回的结果
     */
    public static void asyncRequest(final String requestUrl, final String requestMethod, final Map<String, String> params, final RequestListener listener) {
        // Each request keeps its own listener and handler, so its results go to its own caller.
        // The handler delivers results to the thread that called asyncRequest.
        final Handler requestHandler = ViewHandlers.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleAsyncMessage(msg, listener);
                return true;
            }
        });

        // A GET or POST that ends normally, with DzException or with IOException sends one
        // message; any other method sends none, so its listener is never called.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = null;
                    // Method names match without regard to case, so "get" and "Post" both work.
                    if (requestMethod.equalsIgnoreCase(HTTPMETHOD_GET)) {
                        inputStream = sendGetRequest(requestUrl, params);
                    } else if (requestMethod.equalsIgnoreCase(HTTPMETHOD_POST)) {
                        inputStream = sendPostRequest(requestUrl, params);
                    } else {
                        // 其他请求方式不处理
                    }
                    if (inputStream != null) {
                        byte[] body = readByteArray(inputStream);
                        // A null body means reading failed, so it is turned into an IOException
                        // and reported as a failure.
                        if (body == null) {
                            throw new IOException("Failed to read response body");
                        }
                        String result = new String(body);
                        requestHandler.sendMessage(requestHandler.obtainMessage(WhatRequestSuccess, result));
                    }
                } catch (DzException e) {
                    Log.info("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();
                    requestHandler.sendMessage(requestHandler.obtainMessage(WhatRequestFailed, e.getStatusCode(), 0, e.getMessage()));
                } catch (IOException e) {
                    Log.error("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();
                    requestHandler.sendMessage(requestHandler.obtainMessage(WhatRequestFailed, e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * 向指定URL发送Get方法的请求
     * <p>
     * url 发送请求的URL
     * requestParams 请求参数，请求参数应该是 name1 => value1, name2 => value2 的形式。
     *
     * @return URL所代表远程资源的响应.
     * @throws DzException
     * @throws IOException
     */
    public static InputStream sendGetRequest(String url, Map<String, String> requestParams)
            throws DzException, IOException {
        String params = encodeParameters(requestParams);
        if (!TextUtils.isEmpty(params)) {
            // 没有查询串时以 '?' 开始
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
        }

        URL mURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod(HTTPMETHOD_GET);
        // getResponseCode sends the request; any other code, including other 2xx codes, throws.
        // The returned stream is closed by readByteArray once read.
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        } else {
            throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
        }
    }

    /**
     * 向指定URL发送Post方法的请求
     * <p>
     * url 发送请求的URL
     * params 请求参数，请求参数应该是 name1 => value1, name2 => value2 的形式。
     *
     * @return URL所代表远程资源的响应.
     * @throws DzException
     * @throws IOException
     */
    public static InputStream sendPostRequest(String url, Map<String, String> requestParams)
            throws DzException, IOException {
        String postParams = encodeParameters(requestParams);
        byte[] postData;
        if (!TextUtils.isEmpty(postParams)) {
            // Bytes use the platform default charset; a null or empty map sends a zero-length body
            // with Content-Length 0.
            postData = postParams.getBytes();
        } else {
            postData = new byte[0];
        }

        URL mURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod(HTTPMETHOD_POST);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
        conn.getOutputStream().write(postData);
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        } else {
            throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
        }
    }

    /**
     * Joins URL-encoded key=value pairs with & in the map's iteration order and drops the final &:
     * keys a and b build a=…&b=…& and return a=…&b=…. A null or empty map gives "", which the
     * request methods treat as no parameters.
     */
    public static String encodeParameters(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder ret = new StringBuilder();
            for (java.util.Map.Entry<String, String> e : params.entrySet()) {
                ret.append(DzString.urlEncode(e.getKey()));
                ret.append("=");
                ret.append(DzString.urlEncode(e.getValue()));
                ret.append("&");
            }
            if (ret.length() > 0) {
                ret.deleteCharAt(ret.length() - 1);
            }
            return ret.toString();
        } else {
            return "";
        }
    }

    /**
     * Reads to end of stream in 4096-byte blocks, then closes the stream. A null stream or failed
     * read gives null; an empty body gives a zero-length array.
     */
    public static byte[] readByteArray(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int readLen = 0;
            while ((readLen = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLen);
            }
            inputStream.close();
            buffer = outputStream.toByteArray();
            outputStream.close();
        } catch (IOException e) {
            Log.error("DzHttpUtil.readByteArray() failed for " + e.getMessage());
            e.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * A null stream or failed read gives "", the same as an empty body; bytes decode with the
     * platform default charset.
     */
    public static String readString(InputStream inputStream) {
        byte[] buffer = readByteArray(inputStream);
        if (buffer == null) {
            return "";
        } else {
            return new String(buffer);
        }
    }
}
