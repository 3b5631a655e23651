package com.yanzhenjie.nohttp;

/**
 * Stand-in for NoHttp 1.1's RequestMethod (the library is not served by Maven Central): the HTTP
 * methods the app uses. toString() gives the method name, as in the library.
 */
public enum RequestMethod {
    /**
     * The library has more methods than these four, HEAD and PATCH among them.
     */
    GET, POST, PUT, DELETE;

    /** POST, PUT and DELETE send their parameters as the request body; GET puts them in the URL. */
    public boolean allowRequestBody() {
        return this != GET;
    }
}
