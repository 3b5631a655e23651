package com.yanzhenjie.nohttp.cache;

import android.content.Context;

/**
 * Stand-in for NoHttp 1.1's DBCacheStore. Every caller switches the cache off
 * (setEnable(false)), and the stand-in library never caches, so only the flag is kept.
 */
public class DBCacheStore {
    private boolean mEnable = true;

    /**
     * The context is ignored and nothing is stored, unlike the library, which keeps its cache in a
     * database.
     */
    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }
}
