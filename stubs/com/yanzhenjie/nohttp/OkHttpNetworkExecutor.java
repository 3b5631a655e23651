package com.yanzhenjie.nohttp;

/**
 * Stand-in for NoHttp 1.1's OkHttpNetworkExecutor, which the app hands to NoHttp.Config. The
 * stand-in library always connects with HttpURLConnection, so this only marks the choice.
 */
public class OkHttpNetworkExecutor {
}
