/*
 * Parses a comma- or tab-separated text file into a DzExcel with a single sheet named after the
 * file's base name, with id "1". The static loadFile builds an instance and calls the File
 * overload. That overload reads the whole text, walks it character by character with 1-based row
 * and column counters, and passes each cell to DzSheet.onText. DzExcel.beginLoad and endLoad frame
 * the load, and endLoad runs even when parsing throws.
 */
package com.syrovia.excel;

import android.text.TextUtils;

import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;

import java.io.File;

public class DzCSV {
    public static final DzLogger Log = DzLogger.getLogger("DzCSV");

    protected final String mImagePath;
    protected DzCSV(String imagePath) {
        mImagePath = FileUtils.appendSeparator(imagePath);
    }

    /**
     * DzExcel.isSupportedExtName compares these ignoring case; DzExcel.getFileType checks them
     * after the XLSX and XLS lists.
     */
    public static final String[] SupportedExtNames = {
            ".csv",
            ".txt",
    };

    public static boolean isSupportedExtName(String fileName) {
        return DzExcel.isSupportedExtName(fileName, SupportedExtNames);
    }

    public static DzExcel loadFile(String fileName, String imagePath) {
        return new DzCSV(imagePath).loadFile(fileName);
    }

    public DzExcel loadFile(String fileName) {
        // A null or empty name yields null without touching the file system.
        if (TextUtils.isEmpty(fileName)) return null;
        return loadFile(new File(fileName));
    }

    public DzExcel loadFile(File file) {
        // Missing paths, directories and files for which FileUtils.isBinaryFile returns false all
        // yield null, as does a file whose text comes back empty.
        if ((file == null) || !file.exists() || file.isDirectory()) return null;
        if (!FileUtils.isBinaryFile(file)) return null;

        String text = FileUtils.readTextWithBom(file);
        if (TextUtils.isEmpty(text)) return null;

        DzExcel excel = new DzExcel();
        excel.beginLoad(file, DzExcel.Type.CSV);
        try {
            DzExcel.DzSheet sheet = excel.onSheet(FileUtils.getBaseName(excel.fileName), "1");

            int length = text.length();
            char ch;
            final int quoteCh = '"';
            int col = 1;
            int row = 1;
            int pos = 0;
            while (pos < length) {
                // Skips spaces before the next token; if only spaces remain, ch stays a space and
                // the check below ends parsing.
                for (ch = ' '; pos < length; ++pos) {
                    ch = text.charAt(pos);
                    if (ch != ' ') break;
                }
                if (ch == ' ') break;
                // Comma and tab are both separators; consecutive separators just advance the
                // column, so empty cells make no onText call.
                if ((ch == '\t') || (ch == ',')) {
                    ++col;
                    ++pos;
                    continue;
                }
                if (ch == '\n') {
                    ++row;
                    ++pos;
                    col = 1;
                    continue;
                }
                // A CR ends one row together with a following LF, CR, or CR LF, so \r\n, \r\r and
                // \r\r\n each count as a single line break; e.g. "a\r\r\nb" puts b in row 2.
                if (ch == '\r') {
                    ++row;
                    col = 1;
                    pos = pos + 1;
                    if (pos < length) {
                        ch = text.charAt(pos);
                        if (ch == '\n') {
                            pos = pos + 1;
                        } else if (ch == '\r') {
                            pos = pos + 1;
                            if (pos < length) {
                                ch = text.charAt(pos);
                                if (ch == '\n') pos = pos + 1;
                            }
                        }
                    }
                    continue;
                }
                // A quoted cell may span separators and line breaks without advancing row. A
                // doubled quote yields one quote character, and an unclosed quote takes the rest
                // of the text; e.g. "a""b",x gives a"b and then x in the next column.
                if (ch == quoteCh) {
                    String fText = "";
                    for (++pos; pos < length; ) {
                        int nextPos = text.indexOf(quoteCh, pos);
                        if (nextPos < 0) {
                            fText += text.substring(pos);
                            pos = length;
                            break;
                        }
                        int afterQuote = nextPos + 1;
                        if (afterQuote < length && text.charAt(afterQuote) == quoteCh) {
                            // Double quote, skip it
                            fText += text.substring(pos, afterQuote);
                            pos = afterQuote + 1;
                        } else {
                            // End of current cell
                            fText += text.substring(pos, nextPos);
                            // Parsing resumes right after the closing quote; any non-separator
                            // text there is read as an unquoted cell at the same row and column
                            // and replaces the quoted value.
                            pos = afterQuote;
                            break;
                        }
                    }
                    sheet.onText(row, col, fText);
                    continue;
                }
                // Characters with codes 0 to 8 end parsing through the break below. Any other
                // character starts an unquoted cell that runs, trailing spaces included, up to the
                // next comma, tab, CR or LF, or to the end of the text.
                if ((ch < 0) || (ch > 8)) {
                    int nextPos = StringUtils.indexOfAny(text, ",\t\r\n", pos);
                    if (nextPos >= 0) {
                        sheet.onText(row, col, text.substring(pos, nextPos));
                        pos = nextPos;
                        continue;
                    } else {
                        sheet.onText(row, col, text.substring(pos));
                    }
                }
                break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            excel.endLoad(false);
        }
        return excel;
    }
}
