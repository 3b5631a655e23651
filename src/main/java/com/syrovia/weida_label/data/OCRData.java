/*
 * Holders for recognized text: a result object carries a list of lines together with id, count and
 * direction strings. Each line keeps its text in words and leaves its position data untyped.
 */
package com.syrovia.weida_label.data;

import java.util.List;

public class OCRData {


    /**
     * As a non-static inner class, an instance can only be made through an enclosing OCRData
     * instance.
     */
    public class OcrData {


        public List<LineData> words_result;
        public String log_id;
        public String words_result_num;
        public String direction;


        public List<LineData> getWordsResult() {
            return words_result;
        }

        public void setWordsResult(List<LineData> words_result) {
            this.words_result = words_result;
        }



    }

    public static class LineData {

        public Object location;
        public Object chars;
        public Object vertexes_location;
        public Object min_finegrained_vertexes_location;
        public Object finegrained_vertexes_location;
        public String words;


    }

}
