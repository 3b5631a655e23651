/*
 * Holds line-based OCR output: a rotation string plus recognized lines, each carrying its text and
 * an integer top/left/width/height box.
 */
package com.syrovia.weidacore.data;

import java.util.List;

/**
 * 图片OCR一般多行数据，由行数据和旋转角度组成
 */
public class OCRNormalData extends OCRData {

    public String direction; //图段的旋转角度，0表示水平
    public List<LineData> words_result;

    public static class LineData {
        public String words;
        public OCRLocation location;

    }

    public static class OCRLocation {
        public int top;
        public int left;
        public int width;
        public int height;
    }
}
