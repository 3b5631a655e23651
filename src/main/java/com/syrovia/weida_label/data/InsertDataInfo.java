/*
 * Plain holder that pairs a type string with an integer index.
 */
package com.syrovia.weida_label.data;

public class InsertDataInfo {
    public String mType;
    public int mIndex;
}
