/*
 * Reads binary Excel workbooks with the JXL library into a DzExcel, one DzSheet per worksheet.
 * loadFile(File) opens the workbook. For each sheet, loadSheet copies every cell's text to 1-based
 * positions, and loadDrawing exports embedded images as PNG files into the image directory and
 * records them by cell. Numbers with no known number format are rewritten in plain decimal
 * notation instead of the library's display text.
 */
package com.syrovia.excel;

import android.text.TextUtils;

import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;

import java.io.File;
import java.math.BigDecimal;

import jxl.Cell;
import jxl.Image;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.biff.FormattingRecords;
import jxl.biff.drawing.Drawing;
import jxl.read.biff.CellValue;
import jxl.read.biff.WorkbookParser;

/**
 * {@link DzXLS} 用来解析 xls/xlt 文件
 */
public class DzXLS {
    public static final DzLogger Log = DzLogger.getLogger("DzXLS");

    protected DzXLS(String imagePath) {
        mImagePath = FileUtils.appendSeparator(imagePath);
    }

    /**
     * 标准Excel扩展名数组
     */
    public static final String[] SupportedExtNames = new String[]{
        ".xls",
        ".xlt",
    };

    /**
     * Excel 图片目录
     */
    protected final String mImagePath;

    // 判断是否为支持的文件扩展名
    public static boolean isSupportedExtName(String extName) {
        return DzExcel.isSupportedExtName(extName, SupportedExtNames);
    }

    /**
     * <p>XLS 文件解析入口函数</p>
     *
     * @param excelFile 当前Excel文件
     * @param imagePath Excel 解析出来的图片路径
     */
    public static DzExcel loadFile(String excelFile, String imagePath) {
        return new DzXLS(imagePath).loadFile(excelFile);
    }

    // 加载图片或形状
    protected void loadDrawing(Sheet workSheet, DzExcel.DzSheet sheet) {
        // Each image is written as image_<id>.png on every load, over a same-named file left by an
        // earlier workbook.
        int numDrawings = workSheet.getNumberOfImages();
        if (numDrawings > 0) {
            FileUtils.ensureDirExists(mImagePath);
            for (int i = 0; i < numDrawings; i++) {
                Image drawing = workSheet.getDrawing(i);
                // The anchor's column and row can be fractional; truncating and adding 1 gives the
                // 1-based cell where the image starts.
                double x = drawing.getColumn();
                double y = drawing.getRow();
                String fileName = "image_" + ((Drawing) drawing).getObjectId() + ".png";
                String checkFile = mImagePath + fileName;
                // A picture that cannot be saved is skipped and gets no cell entry.
                if (!DzExcel.savePicture(drawing.getImageData(), checkFile)) {
                    continue;
                }
                sheet.onImage((int) y + 1, (int) x + 1, FileUtils.getFileName(checkFile));
            }
        }
    }

    // 加载文本格式
    protected void loadSheet(Sheet workSheet, DzExcel.DzSheet sheet, FormattingRecords formats) {
        int maxColCount = workSheet.getColumns();
        int maxRowCount = workSheet.getRows();
        for (int i = 0; i < maxRowCount; i++) {
            for (int y = 0; y < maxColCount; y++) {
                // getCell takes the column first, then the row; despite its name, y is the column
                // index here.
                Cell cell = workSheet.getCell(y, i);
                if (cell == null) {
                    continue;
                }
                String value = cell.getContents();
                if (cell instanceof NumberCell) {
                    NumberCell number = (NumberCell) cell;
                    if (cell instanceof CellValue && formats != null) {
                        // When the cell's format record has no number format, the raw double is
                        // written in plain notation before DzXLSX.stringWithString processes it;
                        // for example, 1.5E-7 becomes 0.00000015. Formatted numbers keep the text
                        // JXL produced.
                        if (formats.getNumberFormat(((CellValue) cell).getXFIndex()) == null) { // Unknown format
                            // 设置默认精度值
                            BigDecimal bigDecimal = BigDecimal.valueOf(number.getValue());
                            String plainString;
                            plainString = bigDecimal.toPlainString();
                            value = DzXLSX.stringWithString(plainString, 0);
                        }
                    }
                }
                sheet.onText(i + 1, y + 1, value);
            }
        }
    }

    /**
     * <p>从 Excel 文件加载 {@link DzExcel}</p>
     *
     * @param excelPath Excel 文件的路径
     * @return 返回加载的 {@link DzExcel}，失败时返回 null
     */
    public DzExcel loadFile(String excelPath) {
        if (TextUtils.isEmpty(excelPath)) {
            return null;
        }
        File excelFile = new File(excelPath);
        return loadFile(excelFile);
    }

    /**
     * <p>从 Excel 文件加载 {@link DzExcel}</p>
     *
     * @param excelFile 当前Excel文件
     * @return 返回加载的 {@link DzExcel}，文件无效时返回 null
     */
    public DzExcel loadFile(File excelFile) {
        if (excelFile == null || !excelFile.exists() || excelFile.isDirectory()) {
            return null;
        }
        DzExcel dzExcel = new DzExcel();

        dzExcel.beginLoad(excelFile.getPath(), DzExcel.Type.XLS);

        Workbook workbook = null;
        try {
            DzExcel.DzSheet sheet;
            workbook = Workbook.getWorkbook(excelFile);
            Sheet[] sheets = workbook.getSheets();
            // The cast relies on Workbook.getWorkbook returning JXL's WorkbookParser. Its
            // formatting records let loadSheet spot number cells without a number format.
            FormattingRecords formats = ((WorkbookParser) workbook).getFormattingRecords();
            for (int i = 0; i < sheets.length; i++) {
                Sheet workSheet = sheets[i];
                // Sheet ids are the 1-based sheet order as text.
                sheet = dzExcel.onSheet(workSheet.getName(), "" + (i + 1));
                loadSheet(workSheet, sheet, formats);
                if (!TextUtils.isEmpty(mImagePath)) {
                    loadDrawing(workSheet, sheet);
                }
            }
        } catch (Throwable e) {
            // A parse failure still returns the workbook with whatever sheets were read before it.
            e.printStackTrace();
        } finally {
            try {
                // endLoad runs whether or not reading succeeded, and errors from it or from
                // closing the workbook are dropped.
                dzExcel.endLoad(false);
                if (workbook != null) {
                    workbook.close();
                }
            } catch (Throwable ee) {
            }
        }

        return dzExcel;
    }
}
