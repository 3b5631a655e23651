/*
 * Models table-shaped OCR output as a list of table results, each holding body cells, header and
 * footer snippets and an outline of integer points. Every geometry helper scans a point list for
 * the minimum and maximum x and y, seeded from the first point, to get an axis-aligned bounding
 * box. Table results expose those bounds as floats that fall back to 0. Cells, headers and footers
 * instead build a RectF that is null when points are missing.
 */
package com.syrovia.weidacore.data;

import android.graphics.RectF;

import java.util.List;

/**
 * 图片OCR数据，由一到多个表格组成，每个表格由左上角以及长宽多少个单元格组成
 */
public class OCRTableData extends OCRData {

    public List<TableResult> tables_result;

    public static class TableResult {
       public List<TableCell> body;
       public List<TableFooter> footer;
       public List<TableHeader> header;
       public List<LocationPoint> table_location;

       /**
        * Width is max x minus min x, so outline (10,20),(110,20),(110,70),(10,70) gives 110 - 10 =
        * 100. A null or empty outline returns 0, the same as a zero-width table.
        */
       public float getTableWidth() {
           if(table_location == null || table_location.isEmpty())
               return 0;
           float x1 = 0, x2 = 0;
           for(int i=0; i<table_location.size(); i++) {
               LocationPoint point = table_location.get(i);
               // Seeding from the first point instead of the initial 0 keeps 0 from winning the
               // min when all x are positive.
               if(i==0) {
                   x1 = point.x;
                   x2 = point.x;
               } else {
                   x1  = Math.min(x1, point.x);
                   x2  = Math.max(x2, point.x);
               }
           }
           return x2-x1;
       }

        /**
         * Same scan on y, so the example outline gives 70 - 20 = 50.
         */
        public float getTableHeight() {
            if(table_location == null || table_location.isEmpty())
                return 0;
            float y1 = 0, y2 = 0;
            for(int i=0; i<table_location.size(); i++) {
                LocationPoint point = table_location.get(i);
                if(i==0) {
                    y1 = point.y;
                    y2 = point.y;
                } else {
                    y1  = Math.min(y1, point.y);
                    y2  = Math.max(y2, point.y);
                }
            }
            return y2-y1;
        }

        /**
         * Minimum x only, 10 for the example outline; getTableY likewise gives 20.
         */
        public float getTableX() {
            if(table_location == null || table_location.isEmpty())
                return 0;
            float x1 = 0;
            for(int i=0; i<table_location.size(); i++) {
                LocationPoint point = table_location.get(i);
                if(i==0) {
                    x1 = point.x;
                } else {
                    x1  = Math.min(x1, point.x);
                }
            }
            return x1;
        }
        public float getTableY() {
            if(table_location == null || table_location.isEmpty())
                return 0;
            float y1 = 0;
            for(int i=0; i<table_location.size(); i++) {
                LocationPoint point = table_location.get(i);
                if(i==0) {
                    y1 = point.y;
                } else {
                    y1  = Math.min(y1, point.y);
                }
            }
            return y1;
        }

    }

    /**
     * Package-private base whose public helpers reach callers through the public TableHeader and
     * TableFooter subclasses.
     */
    static class TableOther {
        public String words;
        public List<LocationPoint> location;

        /**
         * Returns null for a null or empty list, so missing geometry differs from a zero-size box.
         * Otherwise left/top take the minima and right/bottom the maxima, so width and height are
         * never negative.
         */
        public RectF getRectF() {
            if(location == null || location.isEmpty())
                return null;
            float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
            for(int i=0; i<location.size(); i++) {
                LocationPoint point = location.get(i);
                if(i==0) {
                    x1 = point.x;
                    x2 = point.x;
                    y1 = point.y;
                    y2 = point.y;
                } else {
                    x1  = Math.min(x1, point.x);
                    x2  = Math.max(x2, point.x);
                    y1  = Math.min(y1, point.y);
                    y2  = Math.max(y2, point.y);
                }
            }
            RectF rectF = new RectF();
            rectF.left = x1;
            rectF.top = y1;
            rectF.right = x2;
            rectF.bottom = y2;
            return rectF;
        }

        /**
         * Each getter rebuilds the rectangle from location on every call and returns 0 where
         * getRectF returns null.
         */
        public float getHeight() {
            RectF rect = getRectF();
            if(rect == null)
                return 0;
            return rect.bottom - rect.top;
        }
        public float getWidth() {
            RectF rect = getRectF();
            if(rect == null)
                return 0;
            return rect.right - rect.left;
        }
        public float getX() {
            RectF rect = getRectF();
            if(rect == null)
                return 0;
            return rect.left;
        }

        public float getY() {
            RectF rect = getRectF();
            if(rect == null)
                return 0;
            return rect.top;
        }
    }

    public static class TableHeader extends TableOther{

    }

    public static class  TableFooter extends TableOther {

    }

    public static class LocationPoint {
        public int x;
        public int y;
    }

    /**
     * A body cell with row and column start/end indices, text and corner points; its bounding code
     * mirrors TableOther's.
     */
    public static class  TableCell {
        public int col_end;
        public int col_start;
        public int row_end;
        public int row_start;
        public String words;
        public List<LocationPoint> cell_location;

        /**
         * Corners (0,0) and (40,15) give left 0, top 0, right 40 and bottom 15, so getWidth is 40
         * and getHeight is 15.
         */
        public RectF getRectF() {
            if(cell_location == null || cell_location.isEmpty())
                return null;
            float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
            for(int i=0; i<cell_location.size(); i++) {
                LocationPoint point = cell_location.get(i);
                if(i==0) {
                    x1 = point.x;
                    x2 = point.x;
                    y1 = point.y;
                    y2 = point.y;
                } else {
                    x1  = Math.min(x1, point.x);
                    x2  = Math.max(x2, point.x);
                    y1  = Math.min(y1, point.y);
                    y2  = Math.max(y2, point.y);
                }
            }
            RectF rectF = new RectF();
            rectF.left = x1;
            rectF.top = y1;
            rectF.right = x2;
            rectF.bottom = y2;
            return rectF;
        }

        public float getHeight() {
            RectF rect = getRectF();
            if(rect == null)
                return 0;
            return rect.bottom - rect.top;
        }
        public float getWidth() {
            RectF rect = getRectF();
            if(rect == null)
                return 0;
            return rect.right - rect.left;
        }
    }
}
