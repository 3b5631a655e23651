/*
 * Holds final references to a source file name, its loaded DzExcel, one chosen sheet, that sheet's
 * id and an image folder.
 */
package com.syrovia.excel;

public class DataInfo {
    public final String mFileName;
    public final DzExcel mExcel;
    public final DzExcel.DzSheet mSheet;
    public final String mSheetId;
    public final String mImagePath;

    public DataInfo(String fileName, DzExcel excel, DzExcel.DzSheet sheet, String sheetId, String imagePath) {
        mFileName = fileName;
        mExcel = excel;
        mSheet = sheet;
        mSheetId = sheetId;
        mImagePath = imagePath;
    }

    /**
     * Copies file, workbook and image path from info but switches to sheet, taking the id from
     * sheet.sheetId.
     */
    public DataInfo(DataInfo info, DzExcel.DzSheet sheet) {
        this.mFileName = info.mFileName;
        this.mExcel = info.mExcel;
        this.mSheet = sheet;
        this.mSheetId = sheet.sheetId;
        this.mImagePath = info.mImagePath;
    }
}
