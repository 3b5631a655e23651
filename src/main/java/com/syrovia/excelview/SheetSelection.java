package com.syrovia.excelview;

/**
 * A chosen data file and the sheet in it, as handed from the data-file screens to their callers.
 * The sheet key is the sheet id (one-based number as text).
 */
public class SheetSelection {
    private String fileName;
    /**
     * The key is one-based, so the first sheet is "1".
     */
    private String sheetKey;

    public SheetSelection() {
    }

    public SheetSelection(String fileName, String sheetKey) {
        this.fileName = fileName;
        this.sheetKey = sheetKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSheetKey() {
        return sheetKey;
    }

    /**
     * The setter names differ from the getters: this sets what getFileName returns, and setSheetId
     * sets getSheetKey.
     */
    public void setDataFilePath(String fileName) {
        this.fileName = fileName;
    }

    public void setSheetId(String sheetKey) {
        this.sheetKey = sheetKey;
    }
}
