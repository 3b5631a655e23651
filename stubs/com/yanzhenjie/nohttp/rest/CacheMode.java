package com.yanzhenjie.nohttp.rest;

/**
 * Stand-in for NoHttp 1.1's CacheMode. The stand-in library never caches, so every mode goes to
 * the network.
 */
public enum CacheMode {
    /**
     * The library has more modes, such as ONLY_READ_CACHE. Only these two exist here.
     */
    DEFAULT, ONLY_REQUEST_NETWORK
}
