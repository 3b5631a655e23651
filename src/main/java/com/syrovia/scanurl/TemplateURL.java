/*
 * Accepts template marks that end in a type digit. The rest of the mark is either a 32- or
 * 36-character GUID, normalised through DzUUID, or a short code whose first letter selects a
 * length parity and a pattern. Short codes are stored as given, without normalisation.
 */
package com.syrovia.scanurl;

import android.text.TextUtils;

import com.syrovia.common.DzUUID;

import java.util.regex.Pattern;

/**
 * 耗材模板URL识别，标识名称格式为：
 *
 * {GUID或编号}{类型}
 */
public class TemplateURL extends TypedURL
{

    protected TemplateURL( String category, String id, String mark, String app, String query, int type )
    {
        super( category, id, mark, app, query, type );
    }

    public TemplateURL( TemplateURL ext )
    {
        super( ext );
    }

    protected static TemplateURL decode( String category, String id, String mark, String app, String query )
    {
        int type = mark.charAt( mark.length() - 1 ) - '0';
        mark = mark.substring( 0, mark.length() - 1 );
        int markLen = mark.length();
        // 非GUID格式的标识名称，按首字母检查格式
        if( markLen != 32 && markLen != 36 )
        {
            switch( mark.charAt( 0 ) )
            {
                case 'A':
                    // An odd total length means an even count of 2 to 12 characters after the A.
                    if( ( mark.length() & 1 ) != 1 )
                        return null;
                    if( !Pattern.matches( "^A[A-Z0-9]{2,12}$", mark ) )
                        return null;
                    break;

                case 'B':
                    if( ( mark.length() & 1 ) != 0 )
                        return null;
                    if( !Pattern.matches( "^BQ[0-9]{6,12}$", mark ) )
                        return null;
                    break;

                case 'G':
                    if( ( mark.length() & 1 ) != 1 )
                        return null;
                    if( !Pattern.matches( "^G[A-Z0-9]{2,12}$", mark ) )
                        return null;
                    break;

                case 'P':
                    if( ( mark.length() & 1 ) != 0 )
                        return null;
                    // With an even total, the digits after PJBQ must number 8, 10 or 12.
                    if( !Pattern.matches( "^PJBQ[0-9]{8,12}$", mark ) )
                        return null;
                    break;

                default:
                    return null;
            }
            return new TemplateURL( category, id, mark, app, query, type );
        }

        mark = DzUUID.NormalizeUUID( mark );
        if( TextUtils.isEmpty( mark ) )
            return null;

        return new TemplateURL( category, id, mark, app, query, type );
    }

    public static final String sCategory = "l";
}
