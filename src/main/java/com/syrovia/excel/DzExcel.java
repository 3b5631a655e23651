/*
 * Holds a loaded document as an ordered list of DzSheet pages, each storing cell texts in sparse
 * 1-based rows and images in a map keyed by "row_col". Format loaders call beginLoad, then onSheet
 * and the sheet's onText or onImage for each cell, then endLoad, which derives per-column flags
 * and headers and fills the sheet-id map used by getSheet. loadFile routes by extension to the
 * format loaders and keeps a JSON cache beside the source file. It reuses that cache only when its
 * version, file name and modification time still match. Static helpers convert between column
 * numbers, letter positions and cell keys.
 */
package com.syrovia.excel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DzExcel {
    public static final DzLogger Log = DzLogger.getLogger("DzExcel");

    /**
     * Icon resource per file type; NONE, used for unsupported names, carries 0.
     */
    public enum Type {
        NONE,
        XLSX(R.drawable.file_xlsx),
        XLS(R.drawable.file_xls),
        CSV(R.drawable.file_csv),
        PDF(R.drawable.file_pdf),
        NETDATA(R.drawable.file_netdata),
        ;

        public final int iconID;

        Type() {
            this(0);
        }

        Type(int iconID) {
            this.iconID = iconID;
        }
    }

    public static class DzSheet implements Serializable {
        @JSONField public int rowStart = Integer.MAX_VALUE;
        @JSONField public int colStart = Integer.MAX_VALUE;
        @JSONField public int rowEnd = 0;
        @JSONField public int colEnd = 0;
        @JSONField public List<String> headers = new ArrayList<>();
        /**
         * Index row-1 holds row row; whole rows and single cells may be null where nothing
         * non-empty was written.
         */
        @JSONField public List<List<String>> cellTexts = new ArrayList<>();
        @JSONField public boolean colHasText[] = new boolean[0];
        /**
         * Keys come from getCellKey(row, col) with absolute 1-based row and column.
         */
        @JSONField public Map<String, String> cellImages = new HashMap<>();
        @JSONField public boolean colHasImage[] = new boolean[0];

        @JSONField public String sheetName;
        @JSONField public String sheetId;

        public DzSheet() {
        }

        public DzSheet(String sheetName, String sheetId) {
            this.sheetName = sheetName;
            this.sheetId = sheetId;
        }

        void beginLoad() {
        }

        /**
         * Cached sheets skip this because their flags and headers were restored from JSON. The
         * first content row is the header row. The text loop runs over 0-based indices
         * rowStart..rowEnd-1, i.e. rows rowStart+1..rowEnd, so with rows 1 to 3 only rows 2 and 3
         * mark colHasText.
         */
        void endLoad(boolean fromCache) {
            if (fromCache) return;
            // colEnd stays 0 until a non-empty cell arrives, so an empty sheet keeps its
            // zero-length flag arrays and empty headers.
            if (colEnd <= 0) return;

            colHasText = new boolean[colEnd];
            for (int i = rowStart; i < rowEnd; ++i) {
                List<String> list = cellTexts.size() > i ? cellTexts.get(i) : null;
                if (list == null) continue;
                for (int n = Math.min(colEnd, list.size()), j = colStart - 1; j < n; ++j) {
                    if (!TextUtils.isEmpty(list.get(j))) colHasText[j] = true;
                }
            }

            colHasImage = new boolean[colEnd];
            for (String key : cellImages.keySet()) {
                int[] pos = DzExcel.parseCellKey(key);
                // Images on or above the header row, and keys that don't split into two or three
                // parts, leave colHasImage unchanged.
                if ((pos == null) || (pos[1] <= rowStart)) continue;
                colHasImage[pos[2] - 1] = true;
            }

            // Headers get one entry per column up to colEnd. Each is the header-row text when
            // present, otherwise the column letters when that column has data text or an image
            // below (e.g. column 3 becomes "C"), otherwise an empty string.
            headers = new DzArrayList<String>().setSize(colEnd);
            List<String> list = cellTexts.size() > rowStart - 1 ? cellTexts.get(rowStart - 1) : null;
            for (int i = 0; i < colEnd; ++i) {
                headers.set(i, "");
                if ((list == null) || (i >= list.size())) continue;

                String str = list.get(i);
                if (TextUtils.isEmpty(str)) {
                    if (colHasText[i] || colHasImage[i]) headers.set(i, DzExcel.getColPos(i + 1));
                } else {
                    headers.set(i, str);
                }
            }
        }

        /**
         * Empty text never grows the row list or a row, so blank cells past the stored area cost
         * nothing; empty text inside it overwrites the cell. Bounds only widen, on non-empty text,
         * and overwriting a cell with an empty value never shrinks them. A row or column below 1
         * throws.
         */
        void onText(int row, int col, String text) {
            if ((row <= 0) || (col <= 0)) throw new InvalidParameterException();
            if (cellTexts.size() < row) {
                if (TextUtils.isEmpty(text)) return;
                while (cellTexts.size() < row) cellTexts.add(null);
            }
            List<String> list = cellTexts.get(row - 1);
            if (list == null) {
                if (TextUtils.isEmpty(text)) return;
                list = new ArrayList<String>();
                cellTexts.set(row - 1, list);
            }
            if (list.size() < col) {
                if (TextUtils.isEmpty(text)) return;
                while (list.size() < col) list.add(null);
            }
            list.set(col - 1, text);
            if (!TextUtils.isEmpty(text)) {
                if (rowStart > row) rowStart = row;
                if (colStart > col) colStart = col;
                if (rowEnd < row) rowEnd = row;
                if (colEnd < col) colEnd = col;
            }
        }

        /**
         * An empty image removes the key but leaves the bounds as they are.
         */
        void onImage(int row, int col, String image) {
            if ((row <= 0) || (col <= 0)) throw new InvalidParameterException();
            String key = DzExcel.getCellKey(row, col);
            if (TextUtils.isEmpty(image)) {
                if (cellImages.containsKey(key)) cellImages.remove(key);
            } else {
                cellImages.put(key, image);
                if (rowStart > row) rowStart = row;
                if (colStart > col) colStart = col;
                if (rowEnd < row) rowEnd = row;
                if (colEnd < col) colEnd = col;
            }
        }

        /**
         * Reads the flags built by endLoad, so it returns -1 before endLoad or when no column in
         * colStart..colEnd has data text.
         */
        @JSONField(serialize = false)
        public int getFirstTextCol() {
            for (int col = colStart; col <= colEnd; ++col) {
                if (hasText(col)) return col;
            }
            return -1;
        }

        @JSONField(serialize = false)
        public int getFirstImageCol() {
            for (int col = colStart; col <= colEnd; ++col) {
                if (hasImage(col)) return col;
            }
            return -1;
        }

        @JSONField(serialize = false)
        public boolean hasContent() {
            return rowStart <= rowEnd;
        }

        @JSONField(serialize = false)
        public boolean hasImage() {
            return !cellImages.isEmpty();
        }

        @JSONField(serialize = false)
        public boolean hasText(int col) {
            return (col > 0) && (col <= colHasText.length) && colHasText[col - 1];
        }

        @JSONField(serialize = false)
        public boolean hasImage(int col) {
            return (col > 0) && (col <= colHasImage.length) && colHasImage[col - 1];
        }

        /**
         * Counts data rows below the header row: rows 1 to 3 give 2; before any content the result
         * is negative.
         */
        @JSONField(serialize = false)
        public int getRowCount() {
            return rowEnd - rowStart;
        }

        /**
         * rowNo is relative to the header row, so 0 reads the header and 1 the first data row;
         * e.g. rowStart 2 and rowNo 1 read row 3 at index 2. colNo is absolute. Positions outside
         * the stored lists give null, and a null cell inside them gives an empty string.
         */
        @JSONField(serialize = false)
        public String getText(int rowNo, int colNo) {
            int row = rowNo + rowStart;
            if ((row <= 0) || (row > cellTexts.size())) return null;

            List<String> list = cellTexts.get(row - 1);
            if ((list == null) || (colNo <= 0) || (colNo > list.size())) return null;
            return StringUtils.nullToEmpty(list.get(colNo - 1));
        }

        /**
         * Uses the same header-relative row as getText with an absolute column; returns null when
         * no image is stored there.
         */
        @JSONField(serialize = false)
        public String getImage(int rowNo, int colNo) {
            int row = rowNo + rowStart;
            String key = DzExcel.getCellKey(row, colNo);
            return cellImages.get(key);
        }
    }

    /**
     * saveCache writes this into every cache and isValid compares it, so a cache written with
     * another value is treated as stale.
     */
    public static final String Version = "1.1";

    /**
     * Appended to the source path to name its cache file, e.g. data.csv becomes data.csv.dzedc.
     */
    public static final String CacheExtName = ".dzedc";

    @JSONField public String version;
    @JSONField public String fileName;
    @JSONField public Type fileType;
    @JSONField public String shownName;
    @JSONField public long lastModified;
    @JSONField public long fileSize;
    @JSONField public String usageInfo;
    @JSONField public String addiInfo;
    @JSONField public List<DzSheet> listSheets = new ArrayList<>();
    /**
     * Filled only by endLoad, keyed through StringUtils.upperKey; getSheet(String) needs endLoad
     * to have run.
     */
    @JSONField(serialize = false) protected Map<String, DzSheet> mapSheets;


    /**
     * Records name, modification time and size of the source; isValid later compares name and time
     * against the file on disk.
     */
    void beginLoad(File file, Type fileType) {
        version = Version;
        fileName = file.getName();
        this.fileType = fileType;
        lastModified = file.lastModified();
        fileSize = file.length();
    }

    void beginLoad(String file, Type fileType) {
        beginLoad(new File(file), fileType);
    }

    /**
     * Runs each sheet's endLoad and rebuilds the id map; with duplicate sheet ids the later sheet
     * wins in the map, while both stay in listSheets.
     */
    void endLoad(boolean fromCache) {
        mapSheets = new HashMap<String, DzSheet>();
        for (DzSheet sheet : listSheets) {
            sheet.endLoad(fromCache);
            mapSheets.put(StringUtils.upperKey(sheet.sheetId), sheet);
        }
    }

    /**
     * Sheets keep creation order, which is the 1-based page order getSheet(int) uses.
     */
    DzSheet onSheet(String sheetName, String sheetId) {
        DzSheet sheet = new DzSheet(sheetName, sheetId);
        listSheets.add(sheet);
        sheet.beginLoad();
        return sheet;
    }

    @JSONField(serialize = false)
    public boolean isValid(String file) {
        return isValid(new File(file));
    }

    /**
     * Counts as valid when version matches Version ignoring case, the name matches via
     * StringUtils.equalsLoose, and lastModified is identical. File size is not compared, and any
     * exception counts as invalid.
     */
    @JSONField(serialize = false)
    public boolean isValid(File file) {
        try {
            if (StringUtils.compareNullableIgnoreCase(version, Version) != 0) return false;
            if (!StringUtils.equalsLoose(fileName, file.getName())) return false;
            if (lastModified != file.lastModified()) return false;
            file.length();
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the first sheet with content, falls back to the first sheet, and returns null only
     * when there are no sheets.
     */
    @JSONField(serialize = false) public DzSheet getFirstSheet() {
        for (DzSheet sheet : listSheets) {
            if (sheet.hasContent()) return sheet;
        }
        return listSheets.isEmpty() ? null : listSheets.get(0);
    }

    @JSONField(serialize = false) public DzSheet getSheet(String sheetId) {
        return mapSheets.get(StringUtils.upperKey(sheetId));
    }

    /**
     * pageNum is 1-based; 0, negatives and values past the last sheet give null.
     */
    @JSONField(serialize = false) public DzSheet getSheet(int pageNum) {
        return (pageNum <= 0) || (pageNum > listSheets.size()) ? null : listSheets.get(pageNum - 1);
    }

    @JSONField(serialize = false) public boolean hasContent() {
        for (DzSheet sheet : listSheets) {
            if (sheet.hasContent()) return true;
        }
        return false;
    }

    @JSONField(serialize = false) public String getShownName() {
        return TextUtils.isEmpty(shownName) ? fileName : shownName;
    }

    /**
     * Converts a 1-based column to letters, e.g. 1 -> A, 26 -> Z, 28 -> AB. Zero or negative
     * throws.
     */
    public static String getColPos(int iCol) {
        if (iCol > 0) {
            String posStr = "";
            for (int i = iCol - 1; ; ) {
                int posCH = i % 26 + 'A';
                posStr = ((char) posCH) + posStr;
                // Subtracting one after dividing makes this bijective base 26. For 28, i starts at
                // 27 and gives B, then 27/26-1 = 0 gives A, then -1 stops, yielding AB.
                i = i / 26 - 1;
                if (i < 0) break;
            }
            return posStr;
        }
        throw new InvalidParameterException();
    }

    public static String getCellPos(int iRow, int iCol) {
        return getColPos(iCol) + iRow;
    }

    /**
     * Produces "row_col", e.g. 3_5; the three-argument form prefixes the sheet, and parseCellKey
     * reverses both.
     */
    public static String getCellKey(int iRow, int iCol) {
        return "" + iRow + "_" + iCol;
    }

    public static String getCellKey(int iSheet, int iRow, int iCol) {
        return "" + iSheet + "_" + iRow + "_" + iCol;
    }

    /**
     * Returns {sheet, row, col}, with sheet 0 for two-part keys. Empty keys and other part counts
     * give null, and a non-numeric part throws from Integer.parseInt.
     */
    public static int[] parseCellKey(String cellKey) {
        if (TextUtils.isEmpty(cellKey)) return null;

        int[] pos = new int[3];
        String cells[] = cellKey.split("_");
        if (cells.length == 2) {
            pos[1] = Integer.parseInt(cells[0]);
            pos[2] = Integer.parseInt(cells[1]);
        } else if (cells.length == 3) {
            pos[0] = Integer.parseInt(cells[0]);
            pos[1] = Integer.parseInt(cells[1]);
            pos[2] = Integer.parseInt(cells[2]);
        } else {
            return null;
        }
        return pos;
    }

    /**
     * Splits a position like AB12 at its first digit into letters and row, returning {row, col} =
     * {12, 28}; letters map by subtracting '@', so A..Z count 1..26. Empty input, no leading
     * letters or no digit give {0, 0}, and non-digits after the first digit make parseInt throw.
     */
    public static int[] parseCellPos(String cellPos) {
        int[] pos = new int[2];

        if (TextUtils.isEmpty(cellPos)) return pos;

        int nb;
        for (nb = 0; nb < cellPos.length(); ++nb) {
            char ch = cellPos.charAt(nb);
            if ((ch >= '0') && (ch <= '9')) break;
        }
        // No digit or no column letters
        if ((nb == 0) || (nb >= cellPos.length())) return pos;

        String row = cellPos.substring(nb);
        String col = cellPos.substring(0, nb);
        nb = 0;
        for (int i = 0; i < col.length(); ++i) {
            nb = nb * 26 + (col.charAt(i) - '@');
        }

        pos[0] = Integer.parseInt(row);
        pos[1] = nb;
        return pos;
    }

    /**
     * Compares the FileUtils.getExtension result ignoring case against each listed entry; no
     * extension means unsupported.
     */
    public static boolean isSupportedExtName(String fileName, String[] supportedExtNames) {
        String ext = FileUtils.getExtension(fileName);
        if (TextUtils.isEmpty(ext)) return false;

        for (String s : supportedExtNames) {
            if (ext.equalsIgnoreCase(s)) return true;
        }
        return false;
    }

    /**
     * Checks the format lists in a fixed order and returns the first match, or NONE.
     */
    public static Type getFileType(String fileName) {
        if (DzXLSX.isSupportedExtName(fileName)) return Type.XLSX;
        if (DzXLS.isSupportedExtName(fileName)) return Type.XLS;
        if (DzCSV.isSupportedExtName(fileName)) return Type.CSV;
        if (DzPDF.isSupportedExtName(fileName)) return Type.PDF;
        if (DzNetData.isSupportedExtName(fileName)) return Type.NETDATA;
        return Type.NONE;
    }

    public static boolean isSupportedFile(String fileName) {
        return getFileType(fileName) != Type.NONE;
    }

    /**
     * The filter always answers false, so nothing is collected; it only records whether any listed
     * name is supported and stops checking once one is.
     */
    public static boolean hasSupportedFile(String folder) {
        final DzBoolean retValue = new DzBoolean();
        FileUtils.listFilesFiltered(folder, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String item) {
                if (!retValue.value) {
                    retValue.value = DzExcel.isSupportedFile(item);
                }
                return false;
            }
        });

        return retValue.value;
    }

    public static DzArrayList<String> listSupportedFiles(String folder) {
        return FileUtils.listFilesFiltered(folder, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String item) {
                return isSupportedFile(item);
            }
        });
    }

    public static DzExcel loadFile(String file, String imagePath) {
        return loadFile(file, imagePath, null, false);
    }

    public static DzExcel loadFile(String file, boolean isHint) {
        return loadFile(file, null, null, isHint);
    }

    public static DzExcel loadFile(String file, String imagePath, String shownName, boolean isHint) {
        return loadFile(file, imagePath, shownName, 203, isHint);
    }

    /**
     * Defaults the image folder to a sibling named after the base name plus .images. The cache is
     * tried only when isHint is set. A valid cache is returned directly, resaved first when a
     * different non-null shownName is given. Otherwise XLSX, XLS and PDF are chosen by extension.
     * The CSV parser runs when none of them produced a result and FileUtils.isBinaryFile is true,
     * and a NetData extension replaces any earlier result. A fresh result is cached only when it
     * has content.
     */
    public static DzExcel loadFile(String file, String imagePath, String shownName, int renderScale, boolean isHint) {
        if (TextUtils.isEmpty(file)) return null;
        if (TextUtils.isEmpty(imagePath)) imagePath = FileUtils.getParentPath(file) + FileUtils.getBaseName(file) + ".images";

        DzExcel excel = isHint ? loadCache(file, true) : null;
        if ((excel != null) && excel.isValid(file)) {
            if ((shownName != null) && !StringUtils.equalsNullable(excel.shownName, shownName)) {
                excel.shownName = shownName;
                saveCache(excel, file);
            }
            return excel;
        }
        if (DzXLSX.isSupportedExtName(file)) {
            excel = DzXLSX.loadFile(file, imagePath);
        } else if (DzXLS.isSupportedExtName(file)) {
            excel = DzXLS.loadFile(file, imagePath);
        } else if (DzPDF.isSupportedExtName(file)) {
            excel = DzPDF.loadFile(file, imagePath, renderScale);
        } else {
            excel = null;
        }
        if ((excel == null) && FileUtils.isBinaryFile(file)) {
            excel = DzCSV.loadFile(file, imagePath);
        }
        if (DzNetData.isSupportedExtName(file)) {
            excel = DzNetData.loadFile(file, imagePath);
        }
        if (excel == null) return null;
        // A fresh load always takes the given shownName, even null, so getShownName then falls
        // back to fileName.
        excel.shownName = shownName;
        if (excel.hasContent()) saveCache(excel, file);
        return excel;
    }

    /**
     * The cache holds two JSON lines: the first without sheets, the second with them, and
     * detailSheets picks the second when present. A missing fileType is derived from the file
     * name, and endLoad(true) rebuilds the sheet map without recomputing sheet flags. Read or
     * parse failures are logged and give null.
     */
    public static DzExcel loadCache(String file, boolean detailSheets) {
        try {
            ArrayList<String> cache = FileUtils.readLines(file + CacheExtName, false);
            if ((cache == null) || cache.isEmpty()) return null;

            String text = detailSheets && (cache.size() >= 2) ? cache.get(1) : cache.get(0);
            DzExcel excel = JSON.parseObject(text, DzExcel.class);
            if (excel == null) return null;
            if (excel.fileType == null) excel.fileType = getFileType(excel.fileName);
            excel.endLoad(true);
            return excel;
        } catch (Throwable t) {
            Log.debug(t.getMessage());
            t.printStackTrace();
            return null;
        }
    }

    public static boolean saveCache(DzExcel excel, String file) {
        if ((excel == null) || TextUtils.isEmpty(file)) return false;

        excel.version = Version;
        String cache = file + CacheExtName;
        // Serialises twice from the same object: first with listSheets set to null for the summary
        // line, then with the list restored for the full line. The list must be put back before
        // the second call and before returning.
        List<DzSheet> listSheets = excel.listSheets;
        excel.listSheets = null;
        String text = JSON.toJSONString(excel, false);

        excel.listSheets = listSheets;
        text += "\n" + JSON.toJSONString(excel, false);

        return FileUtils.saveFileText(cache, text);
    }

    /**
     * Reads the sheet-less summary line first. When it is missing or stale, falls back to loadFile
     * with isHint set, which checks the full cache line and otherwise reparses the source.
     */
    public static DzExcel loadHint(String file) {
        if (TextUtils.isEmpty(file)) return null;

        DzExcel excel = DzExcel.loadCache(file, false);
        if ((excel == null) || !excel.isValid(file)) excel = DzExcel.loadFile(file, true);
        return excel;
    }

    /**
     * Creates the file when missing and then overwrites its whole content with the bytes; null
     * bytes or an empty path return false.
     */
    public static boolean savePicture(byte[] byteList, String file) {
        if (TextUtils.isEmpty(file) || (byteList == null)) return false;

        File picture = new File(file);
        if (!picture.exists()) {
            try {
                picture.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.errorFormat("", "savePictureWE(%s) failed for createNewFile()", file);
                return false;
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(picture);
            fos.write(byteList);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.errorFormat("", "savePictureWE(%s) failed for IOException", file);
        } catch (Throwable t) {
            Log.errorFormat("", "savePictureWE(%s) failed for Throwable", file);
        }
        return false;
    }

    /**
     * Buffers the whole stream in memory in 4096-byte reads until read returns 0 or -1, then
     * writes it through the byte overload. The stream is not closed here, so the caller owns it.
     */
    public static boolean savePicture(InputStream input, String file) {
        if (input == null) return false;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        int size;
        try {
            while ((size = input.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return savePicture(output.toByteArray(), file);
    }
}
