/*
 * Accepts ribbon marks of the form R plus 2 to 8 uppercase letters or digits, followed by a
 * one-digit type that is split off before the pattern check.
 */
package com.syrovia.scanurl;

import java.util.regex.Pattern;

/**
 * 墨带URL识别，标识名称格式为：
 *
 * R{2~8位大写字母或数字}{类型}
 */
public class RibbonURL extends TypedURL
{

    protected RibbonURL( String category, String id, String mark, String app, String query, int type )
    {
        super( category, id, mark, app, query, type );
    }

    public RibbonURL( RibbonURL ext )
    {
        super( ext );
    }

    protected static RibbonURL decode( String category, String id, String mark, String app, String query )
    {
        // ScanURL.decode has already required the mark to end in a digit, so type is 0 to 9.
        int type = mark.charAt( mark.length() - 1 ) - '0';
        mark = mark.substring( 0, mark.length() - 1 );
        if( !Pattern.matches( "^R[A-Z0-9]{2,8}$", mark ) )
            return null;

        return new RibbonURL( category, id, mark, app, query, type );
    }

    public static final String sCategory = "r";
}
