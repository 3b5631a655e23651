/*
 * Accepts scan-login marks made of a 32- or 36-character GUID followed by a one-digit type. The
 * GUID is stored in the form DzUUID.NormalizeUUID returns.
 */
package com.syrovia.scanurl;

import android.text.TextUtils;

import com.syrovia.common.DzUUID;

/**
 * 扫码登录功能URL识别，标识名称格式为：
 *
 * {GUID}{类型}
 */
public class ScanLoginURL extends TypedURL
{

    protected ScanLoginURL( String category, String id, String mark, String app, String query, int type )
    {
        super( category, id, mark, app, query, type );
    }

    public ScanLoginURL( ScanLoginURL ext )
    {
        super( ext );
    }

    protected static ScanLoginURL decode( String category, String id, String mark, String app, String query )
    {
        int type = mark.charAt( mark.length() - 1 ) - '0';
        mark = mark.substring( 0, mark.length() - 1 );
        int markLen = mark.length();
        if( markLen != 32 && markLen != 36 )
            return null;

        // An empty result from normalisation rejects the code even when the length fits.
        mark = DzUUID.NormalizeUUID( mark );
        if( TextUtils.isEmpty( mark ) )
            return null;

        return new ScanLoginURL( category, id, mark, app, query, type );
    }

    public static final String sCategory = "sl";
}
