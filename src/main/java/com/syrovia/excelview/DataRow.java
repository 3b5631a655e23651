package com.syrovia.excelview;

import java.util.Map;

/**
 * One row of a data sheet as the preview and print-count lists show it: its sheet row index
 * (0 = the header row), the number of columns, and the cell texts and image paths by column.
 */
public class DataRow {
    /**
     * 0 is the header row, so data rows start at 1.
     */
    public int index;
    public int columnCount;
    /**
     * The keys are column indexes. A column missing from the map has no cell text.
     */
    public Map<Integer, String> cells;
    public Map<Integer, String> images;
}
