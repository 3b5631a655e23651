/*
 * Plain holder that pairs a type string with its text content.
 */
package com.syrovia.weida_label.data;

public class InsertInfo {

    public String mType;
    public String mContent;
}
