/*
 * Base for scan codes whose mark ends in a type digit; mType keeps that digit, from 0 to 9.
 */
package com.syrovia.scanurl;

public abstract class TypedURL extends ScanURL
{

    protected TypedURL( String category, String id, String mark, String app, String query, int type )
    {
        super( category, id, mark, app, query );
        mType = type;
    }

    public TypedURL( TypedURL ext )
    {
        super( ext );
        mType = ext.mType;
    }

    public final int mType;
}
