package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.JsonObjectRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

import org.json.JSONObject;

/**
 * Small replacement for the NoHttp 1.1 HTTP library (com.yanzhenjie.nohttp, not served by Maven
 * Central), holding only the members the app calls. Requests go over HttpURLConnection on worker
 * threads; listeners are called on the main looper, as in the library. Caching and cookies are
 * not kept (every caller turns them off).
 */
public class NoHttp {
    private static Context sContext;
    private static Config sConfig = new Config();
    private static RequestQueue sRequestQueue;
    private static DownloadQueue sDownloadQueue;

    public static void initialize(Context context, Config config) {
        sContext = context;
        if (config != null) sConfig = config;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static Request<String> createStringRequest(String url) {
        return new StringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static Request<JSONObject> createJsonObjectRequest(String url) {
        return new JsonObjectRequest(url, RequestMethod.GET);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, filename, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static synchronized RequestQueue getRequestQueueInstance() {
        if (sRequestQueue == null) sRequestQueue = new RequestQueue(3);
        return sRequestQueue;
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) sDownloadQueue = new DownloadQueue(3);
        return sDownloadQueue;
    }

    /** Global settings; the timeouts are the defaults of each new request (10 s each). */
    public static class Config {
        private int mConnectTimeout = 10 * 1000;
        private int mReadTimeout = 10 * 1000;

        public Config setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        public Config setCacheStore(DBCacheStore cacheStore) {
            return this;
        }

        public Config setCookieStore(DBCookieStore cookieStore) {
            return this;
        }

        public Config setNetworkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }
    }
}
