/*
 * Empty common supertype of the line-based and table OCR result holders.
 */
package com.syrovia.weidacore.data;

/**
 * 图片OCR数据，由表格数据和一般多行数据
 */
public class OCRData {

    public OCRData() {

    }
}
