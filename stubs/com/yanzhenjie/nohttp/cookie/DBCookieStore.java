package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

/**
 * Stand-in for NoHttp 1.1's DBCookieStore. Every caller switches cookies off
 * (setEnable(false)), and the stand-in library sends no cookies, so only the flag is kept.
 */
public class DBCookieStore {
    private boolean mEnable = true;

    /**
     * The context is ignored and no cookie is kept, unlike the library, which keeps cookies in a
     * database.
     */
    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }
}
