/*
 * Plain holder with public fields for a type string, content text, position and size.
 */
package com.syrovia.weidacore.data;

public class AiParamInfo {
    public String type;
    public String content;
    public float x;
    public float y;
    public float width;
    public float height;

    public AiParamInfo() {
    }
}
