/*
 * Pairs a data file path with a current sheet identifier. Both values can be set through the
 * constructor or the setters, and toString renders them as one semicolon-joined string.
 */
package com.syrovia.weidabase.data;

public class SelectedDataInfo {

    public SelectedDataInfo() {
    }

    private String mDataFilePath;
    private String mCurrSheetID;

    public SelectedDataInfo(String mDataFilePath, String mCurrSheetID) {
        this.mDataFilePath = mDataFilePath;
        this.mCurrSheetID = mCurrSheetID;
    }

    public String getmDataFilePath() {
        return mDataFilePath;
    }

    public void setmDataFilePath(String mDataFilePath) {
        this.mDataFilePath = mDataFilePath;
    }

    public String getmCurrSheetID() {
        return mCurrSheetID;
    }

    public void setmCurrSheetID(String mCurrSheetID) {
        this.mCurrSheetID = mCurrSheetID;
    }

    /**
     * Joins the path and the sheet ID with a semicolon. For example, path a.xlsx and sheet 2 give
     * a.xlsx;2. A null field appears as the text null.
     */
    @Override
    public String toString() {
        return this.mDataFilePath + ";" + this.mCurrSheetID;
    }
}
