/*
 * Parses scan-link URLs and builds their ids. decode(String) checks the host and splits the path
 * into category and id. decode(category, id, query) verifies the trailing check character and
 * splits the rest into mark and extension. The five-argument decode then hands these to the
 * printer, template, ribbon or scan-login class, and encode builds the matching id. Printer ids
 * keep their case, while all other categories are handled in uppercase.
 */
package com.syrovia.scanurl;

import android.text.TextUtils;

import com.syrovia.common.DzBase64;
import com.syrovia.common.DzString;

import java.net.URL;

/**
 * URL识别格式的功能类定义。
 *
 * URL格式：https://{sHost}/{类目}/{编号}，编号由标识名称、扩展参数和校验码组成；
 * 路径只有一级时，类目为打印机。
 */
public class ScanURL
{

    /**
     * 识别的目标网址
     */
    public final static String sHost = "scanlink.example";

    /**
     * 种类，如p=打印机
     */
    public final String mCategory;

    /**
     * 编号（包含校验码）
     */
    public final String mGlobalID;

    /**
     * 标识名称
     */
    public final String mMarkName;

    /**
     * 扩展参数
     */
    public final String mAPP;

    /**
     * URL的Query参数
     */
    public final String mQuery;

    /**
     * Subclasses pass the mark after their own changes, such as the type digit removed or a GUID
     * normalised.
     */
    protected ScanURL( String category, String id, String mark, String app, String query )
    {
        mCategory = category;
        mGlobalID = id;
        mMarkName = mark;
        mAPP = app;
        mQuery = query;
    }

    public ScanURL( ScanURL ext )
    {
        mCategory = ext.mCategory;
        mGlobalID = ext.mGlobalID;
        mMarkName = ext.mMarkName;
        mAPP = ext.mAPP;
        mQuery = ext.mQuery;
    }

    /**
     * 计算二维码校验码
     */
    public static char crc( String category, String str )
    {
        if( TextUtils.isEmpty( category ) )
            return 0;
        if( TextUtils.isEmpty( str ) )
            return 0;

        // Printer codes keep their case and reduce modulo 51. Every other category is handled in
        // uppercase and reduces modulo 25, and the result becomes one DzBase64 character.
        int modulus = 51;

        if( !PrinterURL.sCategory.equalsIgnoreCase( category ) )
        {
            category = DzString.toUpperCase( category );
            str = DzString.toUpperCase( str );
            modulus = 25;
        }

        long ret = 17 * (long)crc( category ) + 19 * (long)crc( str );
        return DzBase64.toChar( (int)( ret % modulus ) );
    }

    public static int crc( String str )
    {
        if( TextUtils.isEmpty( str ) )
            return 0;

        // Each character code is weighted by 13·i + 17 and the total is reduced modulo 253. For
        // example, "p" gives 112·17 = 1904, and 1904 % 253 = 133.
        int sum = 0;
        for( int i = 0; i < str.length(); ++i )
        {
            int c = str.charAt( i );
            sum += c * ( i * 13 + 17 );
        }

        return sum % 0xFD;
    }

    public static String encode( String category, String id, String mark )
    {
        if( TextUtils.isEmpty( category ) )
            return null;
        if( TextUtils.isEmpty( id ) )
            return null;
        if( TextUtils.isEmpty( mark ) )
            return null;
        // The extension after id is either one character or two characters starting with a letter,
        // the same split that decode(category, id, query) accepts.
        int len = mark.length();
        if( len != 1 && len != 2 )
            return null;
        if( len == 2 && !Character.isAlphabetic( mark.charAt( 0 ) ) )
            return null;

        String value = id + mark;
        // The check character covers id plus extension. Non-printer values are uppercased
        // afterwards, matching decode, which uppercases before verifying.
        value += crc( category, value );
        if( !PrinterURL.sCategory.equalsIgnoreCase( category ) )
            value = DzString.toUpperCase( value );

        return value;
    }

    public static String encode( String category, String id, byte suffix, String mark )
    {
        if( TextUtils.isEmpty( id ) )
            return null;
        // The digit appended here becomes the trailing digit that decode requires at the end of
        // the mark, and typed subclasses read it as their type.
        if( suffix < 0 || suffix > 9 )
            return null;

        id += (char)( '0' + suffix );
        return encode( category, id, mark );
    }

    public static ScanURL decode( String barCode )
    {
        if( TextUtils.isEmpty( barCode ) )
            return null;
        barCode = barCode.trim();
        // A template link that lacks its leading h is repaired before URL parsing.
        if( DzString.startsWithIgnoreCase( barCode, "ttps://scanlink.example/l/" ) )
            barCode = "h" + barCode;

        try
        {
            URL url = new URL( barCode );
            // The host is compared ignoring case. Any other host, and any exception caught below,
            // yields null.
            if( !DzString.equalsIgnoreCase( sHost, url.getHost() ) )
                return null;

            String pathName = url.getPath();
            if( TextUtils.isEmpty( pathName ) )
                return null;

            while( pathName.startsWith( "/" ) )
                pathName = pathName.substring( 1 );
            while( pathName.endsWith( "/" ) )
                pathName = pathName.substring( 0, pathName.length() - 1 );
            String idPath[] = DzString.split( pathName, '/' );
            if( idPath == null || idPath.length <= 0 )
                return null;

            String category = null;
            String id = null;
            // A single path segment is taken as a printer id. With two or more segments, the first
            // is a category of at most two characters, lowercased, and the second is the id; later
            // segments are ignored.
            if( idPath.length == 1 )
            {
                category = PrinterURL.sCategory;
                if( TextUtils.isEmpty( idPath[ 0 ] ) )
                    return null;
                id = idPath[ 0 ];
            }
            else
            {
                if( TextUtils.isEmpty( idPath[ 0 ] ) )
                    return null;
                if( idPath[ 0 ].length() > 2 )
                    return null;
                if( TextUtils.isEmpty( idPath[ 1 ] ) )
                    return null;
                category = DzString.toLowerCase( idPath[ 0 ] );
                id = idPath[ 1 ];
            }

            return decode( category, id, url.getQuery() );
        }
        catch( Throwable e )
        {}
        return null;
    }

    public static ScanURL decode( String category, String id )
    {
        return decode( category, id, null );
    }

    public static ScanURL decode( String category, String id, String query )
    {
        if( TextUtils.isEmpty( id ) )
            return null;
        if( id.length() < 4 ) // 长度小于4的都不在支持之列
            return null;
        if( !PrinterURL.sCategory.equalsIgnoreCase( category ) )
            id = DzString.toUpperCase( id );

        // Example: take id "R12345X" where X is its correct check character. The character at
        // len-3 is the digit 4, so the mark is "R1234" and the extension is "5". RibbonURL then
        // splits type 4 from "R123".
        int len = id.length();
        int crc = id.charAt( len - 1 );
        String code = id.substring( 0, len - 1 );

        // 检查校验码
        if( crc( category, code ) != crc )
            return null;
        // 检查扩展信息
        code = id.substring( 0, len - 3 );
        String ext = id.substring( len - 3, len - 1 );
        // A digit three places from the end means a one-character extension. Otherwise the
        // extension has two characters and must start with a letter.
        if( Character.isDigit( id.charAt( len - 3 ) ) )
        {
            code = id.substring( 0, len - 2 );
            ext = id.substring( len - 2, len - 1 );
        }
        else
        {
            if( !Character.isAlphabetic( ext.charAt( 0 ) ) )
                return null;
        }
        // 检查数字后缀
        if( !Character.isDigit( code.charAt( code.length() - 1 ) ) )
            return null;

        return decode( category, id, code, ext, query );
    }

    /**
     * Each class receives its own category constant, so the stored category does not depend on the
     * case used in the URL. Unknown categories give null.
     */
    protected static ScanURL decode( String category, String id, String mark, String app, String query )
    {
        if( PrinterURL.sCategory.equalsIgnoreCase( category ) )
            return PrinterURL.decode( PrinterURL.sCategory, id, mark, app, query );
        else if( TemplateURL.sCategory.equalsIgnoreCase( category ) )
            return TemplateURL.decode( TemplateURL.sCategory, id, mark, app, query );
        else if( RibbonURL.sCategory.equalsIgnoreCase( category ) )
            return RibbonURL.decode( RibbonURL.sCategory, id, mark, app, query );
        else if( ScanLoginURL.sCategory.equalsIgnoreCase( category ) )
            return ScanLoginURL.decode( ScanLoginURL.sCategory, id, mark, app, query );
        else
            return null;
    }
}
