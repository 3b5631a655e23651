/*
 * Renders each page of a PDF to a PNG and presents the pages as a one-column DzExcel sheet: the
 * header cell holds Pdf and each following row holds one page image. loadFile(File) creates the
 * workbook and sheet. loadDrawing opens the file with PdfRenderer and sets the sheet bounds.
 * loadImage then asks getBitmapFile for each page image, which is sized from the printer DPI and
 * written into the image directory.
 */
package com.syrovia.excel;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "DefaultLocale", "UseSparseArrays"})
public class DzPDF {
    public static final DzLogger Log = DzLogger.getLogger("DzPDF");
    public static final String Default_Header = "Pdf";

    protected DzPDF(String imagePath, int printerDPI) {
        mImagePath = FileUtils.appendSeparator(imagePath);
        mPrinterDPI = printerDPI;
    }

    /**
     * 标准PDF扩展名数组
     */
    public static final String[] SupportedExtNames = new String[]{
            ".pdf",
    };

    /**
     * Excel 图片目录
     */
    protected final String mImagePath;

    /**
     * 打印机DPI
     */
    protected final int mPrinterDPI;

    // 判断是否为支持的文件扩展名
    public static boolean isSupportedExtName(String extName) {
        return DzExcel.isSupportedExtName(extName, SupportedExtNames);
    }

    /**
     * <p>PDF 文件解析入口函数</p>
     *
     * @param pdfFile    PDF文件
     * @param imagePath  图片目录，为空时使用 PDF 文件旁的 .images 目录
     * @param printerDPI 打印机DPI
     */
    public static DzExcel loadFile(String pdfFile, String imagePath, int printerDPI) {
        if (StringUtils.isEmpty(imagePath)) {
            // The default image directory is a folder beside the PDF named after it, so report.pdf
            // gets report.images.
            imagePath = FileUtils.getParentPath(pdfFile) + FileUtils.getBaseName(pdfFile) + ".images";
            FileUtils.ensureDirExists(imagePath);
        }
        return new DzPDF(imagePath, printerDPI).loadFile(pdfFile);
    }

    // Row 1 is the header and pages fill rows 2 to pageCount + 1, so a 3-page file spans rows 1..4
    // in one column marked as images only. A failure is printed and leaves the sheet as far as it
    // got. The renderer is closed before the descriptor it reads from.
    private void loadDrawing(File pdfFile, DzExcel.DzSheet sheet) {
        if (pdfFile == null) return;
        PdfRenderer renderer = null;
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int pageCount = renderer.getPageCount();
            sheet.rowStart = 1;
            sheet.rowEnd = pageCount + 1;
            sheet.colStart = 1;
            sheet.colEnd = 1;
            sheet.headers.add(Default_Header);
            List<String> textList = new ArrayList<>();
            textList.add(Default_Header);
            sheet.cellTexts.add(textList);
            sheet.colHasText = new boolean[]{false};
            sheet.colHasImage = new boolean[]{true};
            loadImage(renderer, sheet);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (renderer != null) renderer.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (descriptor != null) descriptor.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void loadImage(PdfRenderer renderer, DzExcel.DzSheet sheet) {
        if (renderer == null) return;
        int pageCount = renderer.getPageCount();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            // Page index 0 lands in row 2, column 1, with keys in the form row_column; a page
            // whose image fails to save gets no entry.
            String position = (pageIndex + 2) + "_" + 1;
            String fileName = getBitmapFile(renderer, pageIndex);
            if (fileName != null) {
                sheet.cellImages.put(position, fileName);
            }
        }
    }

    /**
     * 生成位图文件
     *
     * @param renderer  pdf 文件渲染
     * @param pageIndex 所在页数
     * @return 图片名称
     */
    public String getBitmapFile(PdfRenderer renderer, int pageIndex) {
        if (renderer != null && renderer.getPageCount() > pageIndex) {
            PdfRenderer.Page page = renderer.openPage(pageIndex);
            if (page != null) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();
                // Converts PDF points (1/72 inch) to pixels at the printer DPI; the 25.4 factors
                // cancel, leaving size / 72 * DPI. An A4 width of 595 points at 203 DPI gives 595
                // / 72 * 203 ≈ 1677.6, truncated to 1677.
                int newWidth = (int) (pageWidth / 72f * 25.4f * mPrinterDPI / 25.4);
                int newHeight = (int) (pageHeight / 72f * 25.4f * mPrinterDPI / 25.4);
                Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                // A new ARGB bitmap starts transparent, so filling it white first gives pages
                // without a background a white one in the saved PNG.
                canvas.drawColor(Color.WHITE);
                page.render(newBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Names depend only on the page index, so output from an earlier PDF in the same
                // directory is overwritten. Only the name is returned, relative to mImagePath.
                String logoFileName = "image" + pageIndex + ".png";
                String savePath = FileUtils.appendSeparator(mImagePath);
                savePath += logoFileName;
                if (!DzBitmap.save(newBitmap, savePath)) {
                    // The page is closed on both exits because PdfRenderer allows only one open
                    // page at a time, and loadImage opens the next one right after.
                    page.close();
                    newBitmap.recycle();
                    return null;
                }
                page.close();
                newBitmap.recycle();
                return logoFileName;
            }
        }
        return null;
    }

    /**
     * <p>从 PDF 文件加载 {@link DzExcel}</p>
     *
     * @param pdfPath PDF 文件的路径
     * @return 返回加载的 {@link DzExcel}，失败时返回 null
     */
    public DzExcel loadFile(String pdfPath) {
        if (TextUtils.isEmpty(pdfPath)) return null;
        File excelFile = new File(pdfPath);
        return loadFile(excelFile);
    }

    /**
     * <p>从 PDF 文件加载 {@link DzExcel}</p>
     *
     * @param pdfFile PDF文件
     * @return 返回加载的 {@link DzExcel}，失败时返回 null
     */
    public DzExcel loadFile(File pdfFile) {
        // Returns null only for a missing file or a directory. Otherwise the workbook comes back
        // even if rendering failed, with its sheet registered under the upper-cased id. Nothing is
        // rendered when the image directory is empty.
        if (pdfFile == null || !pdfFile.exists() || pdfFile.isDirectory()) return null;
        try {
            DzExcel dzExcel = new DzExcel();
            DzExcel.DzSheet sheet;
            dzExcel.beginLoad(pdfFile.getPath(), DzExcel.Type.PDF);
            sheet = dzExcel.onSheet(Default_Header, "1");
            if (!TextUtils.isEmpty(mImagePath)) {
                loadDrawing(pdfFile, sheet);
            }
            dzExcel.mapSheets = new HashMap<>();
            dzExcel.mapSheets.put(StringUtils.upperKey(sheet.sheetId), sheet);
            return dzExcel;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
