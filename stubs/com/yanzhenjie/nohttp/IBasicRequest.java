package com.yanzhenjie.nohttp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for NoHttp 1.1's IBasicRequest: the settings every request and download take.
 */
public interface IBasicRequest {
    void setConnectTimeout(int connectTimeout);

    void setReadTimeout(int readTimeout);

    void setUserAgent(String userAgent);

    void setSSLSocketFactory(SSLSocketFactory socketFactory);

    void setHostnameVerifier(HostnameVerifier hostnameVerifier);

    void cancel();
}
