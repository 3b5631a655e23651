package com.syrovia.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS settings for the requests RequestUtil prepares: the platform's socket factory and host name
 * check.
 */
public class SSLContextUtil {
    /**
     * The verifier is read once, at class load. getDefaultSSLFactory instead reads the platform
     * default on each call.
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static SSLSocketFactory getDefaultSSLFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
