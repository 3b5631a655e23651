package com.syrovia.editor.label.manager;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.data.MirrorInfo;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.excel.DataInfo;

/**
 * The label document the controls belong to (a LabelControl): its file and directory, its bound
 * data, its mirror arrangement and page range, and new file names for the pictures it holds.
 */
public interface Guides {

    String getFileName();

    String getDirectory();

    /**
     * The suffix is the same part ImportResult carries, and the result names a new picture file
     * for this label.
     */
    String newImageFileName(String suffix);

    BaseControl getRootControl();

    DataInfo getDataInfo();

    boolean hasTemplateData();

    boolean hasDataSource(boolean loaded);

    /**
     * row and colName address one cell of the bound data.
     */
    Object getCellValue(int row, String colName);

    String getCellText(DataInfo dataInfo, int row, String columnName, int paddedIndex, int paddedCount);

    int findColumn(int index, String name);

    String resolveText(String text);

    MirrorInfo getMirrorInfo();

    void invalidatePageRange();

    PageInfo getPageRange();

    LabelViewSettings getManager();
}
