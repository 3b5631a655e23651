package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Worker;

import java.net.HttpURLConnection;

/**
 * Stand-in for NoHttp 1.1's RequestQueue: runs each added request on the queue's threads and calls
 * the listener on the main looper: onStart, then onSucceed when the server answered (whatever the
 * status) or onFailed when it did not, then onFinish. A cancelled request gets neither onSucceed
 * nor onFailed.
 */
public class RequestQueue {
    private final Worker mWorker;

    public RequestQueue(int threadPoolSize) {
        mWorker = new Worker(threadPoolSize);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) return;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onStart(what);
                    }
                });
                Response<T> response;
                boolean succeed;
                HttpURLConnection connection = null;
                try {
                    connection = request.connect(null);
                    Headers headers = new Headers(connection.getHeaderFields());
                    byte[] body = BasicRequest.readBody(connection);
                    response = new Response<>(request, connection.getResponseCode(), headers, request.parseResponse(headers, body), null);
                    succeed = true;
                } catch (Exception e) {
                    response = new Response<>(request, -1, null, null, e);
                    succeed = false;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                final Response<T> finalResponse = response;
                final boolean finalSucceed = succeed;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (!request.isCanceled()) {
                            if (finalSucceed) listener.onSucceed(what, finalResponse);
                            else listener.onFailed(what, finalResponse);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private void post(Runnable r) {
        mWorker.post(r);
    }
}
