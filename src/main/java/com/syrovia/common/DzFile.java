/*
 * Static helpers for local files on Android: splitting paths and names, listing by wildcard,
 * copying, moving and deleting, loading and saving text and bytes, unzipping, and turning content
 * Uris into app-local copies or FileProvider Uris. The name splitters getFileName, getFilePath and
 * getExtName sit under most other methods. FileNameInfo feeds nameComparator, so names with a
 * trailing number sort by that number. Listing goes through listFilesNeeded with a predicate, and
 * the bulk copy and delete methods are built on the wildcard listing. The class has no mutable
 * fields, and failures come back as false, null or -1 instead of as exceptions.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import com.syrovia.view.DzContext;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

public class DzFile {

    /**
     * Shared logger; several failure paths write a formatted message here before returning false
     * or null.
     */
    public static final DzLogger Log = DzLogger.getLogger("DzCommon");

    public static final String TmpExtName = ".tmp";

    /**
     * Characters that encodeFileName escapes. Each one is written as a backtick followed by 'A'
     * plus its position in this string, so the order is part of the encoded format and reordering
     * it would misdecode existing names. The backtick itself is at position 0, so a literal
     * backtick becomes "`A" and decoding stays unambiguous.
     */
    public static final String invalidFileNameChars = "`#\\/:*?\"\'<>|";

    /**
     * Splits a name into a prefix, a trailing number and a suffix for natural ordering. Example
     * "photo(12).jpg": the extension is ".jpg", the closing ')' moves into the suffix to give
     * ").jpg", the digits "12" become mIndex 12, and mPrefix is "photo(". Any directory part stays
     * inside mPrefix.
     */
    public static class FileNameInfo {

        /**
         * Caps how many trailing digits are read as the index. Nine digits are at most
         * 999,999,999, which always fits in an int, so parseInt cannot overflow; a tenth digit
         * from the end stays in the prefix.
         */
        static final int MaxPlainTextLength = 9;

        public final String mPrefix;

        public final String mSuffix;

        /**
         * Number found just before the suffix, or -1 when the stem has no trailing digits or the
         * name is empty.
         */
        public final int mIndex;

        public FileNameInfo(String filename) {
            if (DzString.isEmpty(filename)) {
                mPrefix = "";
                mSuffix = "";
                mIndex = -1;
            } else {
                String ext = getExtName(filename);
                String fn = fileNameWithNewExt(filename, "");
                // A single closing bracket right before the extension is moved into the suffix, so
                // in names like "a[3].txt" the 3 is still read as the index.
                if (fn.length() > 0) {
                    char ch = fn.charAt(fn.length() - 1);
                    if (ch == ')' || ch == ']' || ch == '}') {
                        ext = ch + ext;
                        fn = fn.substring(0, fn.length() - 1);
                    }
                }

                // Counts digits backwards from the end of the stem and stops at the first
                // non-digit or at the cap.
                int n = 0;
                while (n < MaxPlainTextLength && n < fn.length()) {
                    char ch = fn.charAt(fn.length() - n - 1);
                    if (!Character.isDigit(ch)) break;
                    n++;
                }

                if (n > 0) {
                    mPrefix = fn.substring(0, fn.length() - n);
                    mIndex = Integer.parseInt(fn.substring(fn.length() - n, fn.length()));
                } else {
                    mPrefix = fn;
                    mIndex = -1;
                }
                mSuffix = ext;
            }
        }

        public boolean isIndexed() {
            return mIndex >= 0;
        }
    }

    public static String getExtName(String filename) {
        return getExtName(filename, false);
    }

    public static String getExtName(String filename, boolean first) {
        return getExtName(filename, first, true);
    }

    /**
     * Looks only at the base name, so dots in directory names are ignored. With first set, the
     * extension starts at the first dot: "x.tar.gz" yields ".tar.gz" instead of ".gz". With
     * withDot false the leading dot is dropped, giving "gz". A name without a dot yields "", and
     * null or empty input is returned unchanged.
     */
    public static String getExtName(String filename, boolean first, boolean withDot) {
        String basename = getFileName(filename);
        if (DzString.isEmpty(basename)) return basename;
        int dot = first ? basename.indexOf('.') : basename.lastIndexOf('.');
        if (dot < 0) return "";
        String str = basename.substring(dot);
        if (!withDot) str = str.substring(1);
        return str;
    }

    /**
     * Returns the part after the last File.separator, so "/a/b/c.txt" gives "c.txt"; a name
     * without a separator is returned whole.
     */
    public static String getFileName(String filename) {
        if (DzString.isEmpty(filename)) return filename;
        int sep = filename.lastIndexOf(File.separator);
        if (sep < 0) return filename;
        return filename.substring(sep + 1);
    }

    /**
     * Returns the directory part with its trailing separator, so "/a/b/c.txt" gives "/a/b/" and
     * can be joined to a base name directly. Returns "" when there is no separator.
     */
    public static String getFilePath(String filename) {
        if (DzString.isEmpty(filename)) return filename;
        int sep = filename.lastIndexOf(File.separator);
        if (sep < 0) return "";
        return filename.substring(0, sep + 1);
    }

    /**
     * Adds a trailing separator so callers can append a file name. Empty or null input passes
     * through, and a later concatenation then produces a relative name.
     */
    public static String getSafePath(String path) {
        if (DzString.isEmpty(path)) return path;
        if (path.endsWith(File.separator)) return path;
        return path + File.separator;
    }

    /**
     * Strips both the directory and the last extension, so "/a/b.tar.gz" gives "b.tar".
     */
    public static String fileNameWithoutExt(String filename) {
        String fileName = getFileName(filename);
        if (DzString.isEmpty(fileName)) return fileName;
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return fileName;
        return fileName.substring(0, dot);
    }

    public static String fileNameWithNewExt(String filename, String newExt) {
        return compFileName(filename, null, newExt);
    }

    /**
     * Rebuilds a name from a directory, the base name without its last extension, and an
     * extension. A null newPath keeps the original directory, a null newExt keeps the original
     * extension, and an empty newExt removes it. Example: fileNameWithNewExt("/a/b.txt", ".log")
     * gives "/a/" + "b" + ".log" = "/a/b.log".
     */
    public static String compFileName(String filename, String newPath, String newExt) {
        if (filename == null) return null;
        if (newPath == null) newPath = getFilePath(filename);
        else newPath = DzDirectory.safePath(newPath);
        if (newExt == null) newExt = getExtName(filename);
        return newPath + fileNameWithoutExt(filename) + newExt;
    }

    /**
     * Builds a display form of a path. A leading external-storage prefix is cut off, but the
     * prefix's last character is kept, and then every separator is replaced by a backslash. If
     * reading the storage directory fails, only the separator replacement is applied.
     */
    public static String getShownNameESD(String fullPath) {
        if (!DzString.isEmpty(fullPath)) {
            try {
                String sdcard = DzDirectory.safePath(Environment.getExternalStorageDirectory().getAbsolutePath());
                if (!DzString.isEmpty(sdcard) && fullPath.startsWith(sdcard)) fullPath = fullPath.substring(sdcard.length() - 1);
            } catch (Throwable ignored) {
            }
            fullPath = fullPath.replace(File.separatorChar, '\\');
        }
        return fullPath;
    }

    /**
     * Turns a shell-style wildcard into an anchored, case-insensitive regex in which '?' matches
     * one character and '*' matches any run. Literal dots are first swapped for a \001 marker, so
     * the dots added for '?' and '*' are not escaped; the marker is then restored as an escaped
     * dot. Example: "*.png" becomes "*\001png", then ".*\001png", then ^.*\.png$. An empty or null
     * wildcard matches every name.
     */
    public static Pattern getPattern(String regex) {
        if (DzString.isEmpty(regex)) return Pattern.compile("^.*$");
        regex = regex.replace('.', '\001');
        regex = regex.replace('?', '.');
        regex = regex.replace("*", ".*");
        // Backslashes and the remaining regex metacharacters are escaped here so they match
        // literally in file names.
        regex = regex.replace("\\", "\\\\");
        regex = regex.replaceAll("([\\[\\](){}+^$|])", "\\\\$1");
        regex = regex.replace("\001", "\\.");
        regex = '^' + regex + '$';
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * 遍历目录|通配名来列举文件列表
     *
     * @param path  查找的目录
     * @param regex 通配名，可以包含*和?符号，比如list(cwd, *.png)
     * @return 保存文件名的列表, 如果目录不存在则返回null, 没有找到文件则列表为空
     */
    public static DzArrayList<String> listFilesWithPattern(String path, String regex) {
        final Pattern p = getPattern(regex);
        return listFilesNeeded(path, new DzString.IsNeeded() {
            public boolean isNeeded(String filename) {
                return p.matcher(filename).matches();
            }
        });
    }

    /**
     * Keeps names whose last extension, dot included, equals one of extnames ignoring case, so
     * callers pass values like ".png". Returns null when no extensions are given, the same result
     * as for a missing directory.
     */
    public static DzArrayList<String> listFilesWithExtName(String path, final String... extnames) {
        if (extnames == null || extnames.length <= 0) return null;
        return listFilesNeeded(path, new DzString.IsNeeded() {
            public boolean isNeeded(String filename) {
                String ext = getExtName(filename);
                for (String extname : extnames)
                    if (DzString.equalsIgnoreCase(ext, extname)) return true;
                return false;
            }
        });
    }

    /**
     * Unlike listFilesWithExtName, this compares the last extname.length() characters of each
     * name. Multi-dot endings such as ".tar.gz", or endings without a dot, can therefore match.
     */
    public static DzArrayList<String> listFilesWithSpecifyExtName(String path, final String... extnames) {
        if (extnames == null || extnames.length <= 0) return null;
        return listFilesNeeded(path, new DzString.IsNeeded() {
            public boolean isNeeded(String filename) {
                for (String extname : extnames) {
                    String ext = DzString.substring(filename, filename.length() - extname.length());
                    if (DzString.equalsIgnoreCase(ext, extname)) return true;
                }
                return false;
            }
        });
    }

    /**
     * Iterable form of listFilesWithExtName; the iterable is walked again for every directory
     * entry.
     */
    public static DzArrayList<String> listFilesWithExtName(String path, final Iterable<String> extnames) {
        if (extnames == null) return null;
        return listFilesNeeded(path, new DzString.IsNeeded() {
            public boolean isNeeded(String filename) {
                String ext = getExtName(filename);
                for (String extname : extnames)
                    if (DzString.equalsIgnoreCase(ext, extname)) return true;
                return false;
            }
        });
    }

    /**
     * Common listing core. It returns null for a null path, a path that is not a directory, or any
     * exception. Otherwise it returns a possibly empty list of bare names, without the directory
     * part, that need accepts. Subdirectory names are included when the predicate accepts them,
     * because File.list returns them too.
     */
    public static DzArrayList<String> listFilesNeeded(String path, DzString.IsNeeded need) {
        if (path == null) return null;

        try {
            File dir = new File(path);
            if (!dir.isDirectory()) return null;

            String[] list = dir.list();
            DzArrayList<String> ret = new DzArrayList<String>();
            if (list != null && list.length > 0) {
                for (String filename : list) {
                    if (need.isNeeded(filename))
                        ret.add(filename);
                }
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the full path of the first name that matches the wildcard, in the order File.list
     * reports, which java.io.File does not promise to be sorted. Returns null when nothing matches
     * or the path is not a directory.
     */
    public static String getFirstFile(String path, String regex) {
        try {
            File dir = new File(path);
            if (!dir.isDirectory()) return null;

            Pattern p = getPattern(regex);
            String[] list = dir.list();
            if (list != null && list.length > 0) {
                for (String filename : list) {
                    if (p.matcher(filename).matches()) return getSafePath(path) + filename;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Escapes each character from invalidFileNameChars as a backtick plus a letter counted from
     * 'A', so the result can be used as a file name. Example "a:b": ':' is at position 4, giving
     * "a`Eb". Names without such characters come back unchanged.
     */
    public static String encodeFileName(String fileName) {
        if (DzString.isEmpty(fileName)) return fileName;

        int len = fileName.length();
        String ret = "";
        int pos = 0;
        while (pos < len) {
            int ch = DzString.indexAnyOf(fileName, invalidFileNameChars, pos);
            if (ch < 0) {
                ret += fileName.substring(pos);
                break;
            }

            ret += fileName.substring(pos, ch);
            ret += "`";
            ret += (char) ('A' + invalidFileNameChars.indexOf(fileName.charAt(ch)));
            pos = ch + 1;
        }
        return ret;
    }

    /**
     * Reverses encodeFileName and accepts either upper- or lower-case letters after the backtick,
     * so "a`Eb" and "a`eb" both give "a:b". A backtick at the very end is copied as is.
     */
    public static String decodeFileName(String fileName) {
        if (DzString.isEmpty(fileName)) return fileName;

        int len = fileName.length();
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < len) {
            int ch = fileName.indexOf('`', pos);
            if (ch < 0 || ch + 1 == len) {
                sb.append(fileName.substring(pos));
                break;
            }

            sb.append(fileName.substring(pos, ch));
            int c = fileName.charAt(ch + 1);
            // Only letters inside the table's range are decoded; with twelve characters in the
            // table that is 'A' to 'L' or 'a' to 'l'.
            if (c >= 'A' && c <= 'A' + invalidFileNameChars.length() - 1)
                sb.append(invalidFileNameChars.charAt(c - 'A'));
            else if (c >= 'a' && c <= 'a' + invalidFileNameChars.length() - 1)
                sb.append(invalidFileNameChars.charAt(c - 'a'));
            else {
                // 未知的转义字符，只保留反引号，后面的字符按普通字符处理
                sb.append('`');
                // Skipping only the backtick means the next character is read again as ordinary
                // text, so a second backtick right after can still start a valid escape.
                pos = ch + 1;
                continue;
            }
            pos = ch + 2;
        }
        return sb.toString();
    }

    /**
     * Orders names naturally: null or empty names first, then by prefix ignoring case, then by the
     * trailing number, then by suffix, and finally by the whole name. Example "img2.png" vs
     * "img10.png": both prefixes are "img" and 2 < 10, so img2 sorts first, unlike in a plain
     * string comparison. A name without a number has index -1 and sorts before numbered names with
     * the same prefix.
     */
    public static final Comparator<String> nameComparator = new Comparator<String>() {
        public int compare(String o1, String o2) {
            if (DzString.isEmpty(o1)) return DzString.isEmpty(o2) ? 0 : -1;
            if (DzString.isEmpty(o2)) return 1;

            FileNameInfo fn1 = new FileNameInfo(o1);
            FileNameInfo fn2 = new FileNameInfo(o2);
            int ret = fn1.mPrefix.compareToIgnoreCase(fn2.mPrefix);
            if (ret != 0) return ret;

            if (fn1.mIndex > fn2.mIndex) return 1;
            else if (fn1.mIndex < fn2.mIndex) return -1;
            ret = fn1.mSuffix.compareToIgnoreCase(fn2.mSuffix);
            if (ret != 0) return ret;
            // Final tie-break for names such as "a01" and "a1", which share prefix, index 1 and
            // suffix.
            return o1.compareToIgnoreCase(o2);
        }

    };

    /**
     * 根据指定路径和通配名获取文件的基本信息，包括文件大小和最后更新时间
     *
     * @return 返回字符串的SimpleCrc校验码
     */
    public static String calcFilesSimpleCRC(String path, String regex) {
        path = getSafePath(path);
        // The hash of an empty string is the starting value, and it is also the result for a
        // missing directory or no matches. Each matched file's key, modification time and length
        // are then chained through DzString.md5. Adding, removing, touching or resizing a matched
        // file therefore changes the result.
        String md5 = DzString.md5("");
        DzArrayList<String> files = listFilesWithPattern(path, regex);
        if (files == null || files.isEmpty()) return md5;

        // Sorting first makes the fingerprint independent of the order in which the directory
        // lists its entries.
        files.sort(DzString.sComparatorIgnoreCase);
        for (String filename : files) {
            File file = new File(path + filename);
            md5 = DzString.md5(md5 + String.format(".%s.%s.%s", DzString.toKey(filename), file.lastModified(), file.length()));
        }
        return md5;
    }

    public static boolean exists(String filename) {
        if (DzString.isEmpty(filename)) return false;
        return exists(new File(filename));
    }

    /**
     * 判断文件存在
     */
    public static boolean exists(File f) {
        // Only regular files count, so a directory at the path gives false.
        try {
            return f.exists() && f.isFile();
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.exists(%s) failed for %s", f.getName(), e.toString());
        }
        return false;
    }

    /**
     * 确定路径存在，自动创建
     */
    public static boolean ensureDirExist(String path) {
        // Returns true whenever anything exists at the path, even a regular file instead of a
        // directory. mkdirs also creates missing parent directories.
        try {
            File f = new File(path);
            if (f.exists()) return true;
            return f.mkdirs();
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.ensureDirExist(%s) failed for %s", path, e.toString());
            return false;
        }
    }

    /**
     * 判断两个文件内容相等
     */
    public static boolean equals(String file1, String file2) {
        if (DzString.isEmpty(file1) || DzString.isEmpty(file2)) return false;
        return equals(new File(file1), new File(file2));
    }

    /**
     * 判断两个文件内容相等
     */
    public static boolean equals(File file1, File file2) {
        if (file1 == null || file2 == null) return false;

        // Compares the lengths, then only sampled bytes: the first 512 bytes at most and, for
        // files over 1024 bytes, the last 512. Bytes in between are never read. Two empty files
        // are equal without being opened.
        long s1 = file1.length(), s2 = file2.length();
        if (s1 < 0 || s2 < 0) return false;
        if (s1 != s2) return false;
        if (s1 == 0) return true;

        byte[] b1 = new byte[512], b2 = new byte[512];
        FileInputStream fis1 = null, fis2 = null;
        try {
            fis1 = new FileInputStream(file1);
            fis2 = new FileInputStream(file2);
            if (s1 <= 512) {
                fis1.read(b1, 0, (int) s1);
                fis2.read(b2, 0, (int) s1);
                return DzArrays.equalsBytesRange(b1, b2, 0, (int) s1);
            }

            fis1.read(b1, 0, 512);
            fis2.read(b2, 0, 512);
            if (!DzArrays.equalsBytesRange(b1, b2, 0, 512)) return false;
            // Files of 513 to 1024 bytes are read through to the end. Example: for 800 bytes it
            // reads 512 bytes and then 288.
            if (s1 <= 1024) {
                fis1.read(b1, 0, (int) (s1 - 512));
                fis2.read(b2, 0, (int) (s1 - 512));
                return DzArrays.equalsBytesRange(b1, b2, 0, (int) (s1 - 512));
            }

            // Larger files skip to the last 512 bytes. Example: for 3000 bytes the streams are at
            // 512, skip 1976 to reach 2488, then read bytes 2488 to 2999.
            fis1.skip(s1 - 1024);
            fis2.skip(s1 - 1024);
            fis1.read(b1, 0, 512);
            fis2.read(b2, 0, 512);
            return DzArrays.equalsBytesRange(b1, b2, 0, 512);
        } catch (Throwable ee) {
        } finally {
            try {
                if (fis2 != null) fis2.close();
                if (fis1 != null) fis1.close();
            } catch (Throwable e) {
            }
        }
        // Reached only after an exception, so any open or read failure counts as not equal.
        return false;
    }

    /**
     * 获取第一个未使用的文件名，文件是否未使用使用实际的文件存在进行判断
     *
     * @param path   路径
     * @param prefix 前缀
     * @param suffix 后缀
     * @return 返回合成后的最小的未被占用的文件名
     */
    public static String getFirstUnused(String path, String prefix, String suffix) {
        return getFirstUnused(path, prefix, suffix, 0);
    }

    /**
     * Tries prefix + index + suffix for i = 1, 2, … and returns the first name, without the
     * directory, that is not an existing regular file. DzString.getString(i, indexLen) supplies
     * the index text. The loop has no upper bound, and a directory with a candidate's name does
     * not count as taken.
     */
    public static String getFirstUnused(String path, String prefix, String suffix, int indexLen) {
        path = getSafePath(path);
        for (int i = 1; ; i++) {
            String filename = prefix + DzString.getString(i, indexLen) + suffix;
            if (!exists(path + filename)) return filename;
        }
    }

    /**
     * Returns -1 for a missing path or a directory, because exists accepts only regular files.
     */
    public static long size(String filename) {
        try {
            File f = new File(filename);
            if (exists(f)) return f.length();
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.size(%s) failed for %s", filename, e.toString());
        }
        return -1;
    }

    public static boolean copy(String src, String dst) {
        return copy(src, dst, true);
    }

    /**
     * Rejects a missing source, an empty destination, a destination equal to the source ignoring
     * case, and an existing destination when overwrite is false. The destination directory must
     * already exist, or opening the output fails and false is returned. Both streams are closed
     * here.
     */
    public static boolean copy(String src, String dst, boolean overwrite) {
        try {
            if (!exists(src) || DzString.isEmpty(dst)) return false;
            if (src.equalsIgnoreCase(dst)) return false;
            if (!overwrite && exists(dst)) return false;
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.copy(%s, %s) failed for %s", src, dst, e.toString());
            return false;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            return copy(in, out);
        } catch (FileNotFoundException e) {
            Log.errorFormat("", "DzFile.copy(%s, %s) failed for %s", src, dst, e.toString());
            return false;
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.copy(%s, %s) failed for %s", src, dst, e.toString());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将数据从输入流复制到文件，文件必须存在或者可写，否则需要调用{@link DzFile#ensureDirExist(String)}先创建
     */
    public static boolean copy(InputStream in, String dst) {
        return copy(in, dst, true);
    }

    /**
     * Writes the stream into dst. The output file is closed here, but the caller still owns in and
     * must close it.
     */
    public static boolean copy(InputStream in, String dst, boolean overwrite) {
        if (in == null) return false;
        if (DzString.isEmpty(dst)) return false;
        if (!overwrite && exists(dst)) return false;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            return copy(in, out);
        } catch (FileNotFoundException e) {
            Log.errorFormat("", "DzFile.copy(.., %s) failed for %s", dst, e.toString());
            return false;
        } finally {
            if (out != null) try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 4 KB blocks until read returns 0 or less, then flushes. Neither stream is closed,
     * so the caller decides how long they live.
     */
    public static boolean copy(InputStream in, OutputStream out) {
        if (in == null || out == null) return false;
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) out.write(buffer, 0, bytesRead);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.errorFormat("", "DzFile.copy(.., ..) failed for %s", e.toString());
            return false;
        }
    }

    /**
     * Copies every name that matches the wildcard into another directory under the same name. It
     * stops at the first failed copy and returns -1, and earlier copies stay in place. A result of
     * 0 means nothing matched or the source is not a directory.
     */
    public static int copyFiles(String from, String regex, String to) {
        from = getSafePath(from);
        to = getSafePath(to);

        List<String> arr = listFilesWithPattern(from, regex);
        if (arr == null || arr.isEmpty()) return 0;

        for (String filename : arr)
            if (!copy(from + filename, to + filename)) return -1;
        return arr.size();
    }

    public static boolean create(String filename) {
        if (DzString.isEmpty(filename)) return false;
        try {
            // createNewFile returns false when the file already exists and throws when the parent
            // directory is missing; both cases end in false here.
            return new File(filename).createNewFile();
        } catch (IOException e) {
            Log.errorFormat("", "DzFile.create(%s) failed for %s", filename, e.toString());
            return false;
        }
    }

    public static boolean delete(String filename) {
        if (DzString.isEmpty(filename)) return false;
        try {
            return delete(new File(filename));
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.delete(%s) failed for %s", filename, e.toString());
            return false;
        }
    }

    /**
     * Deletes through the content resolver of the application context and reports success only
     * when at least one row was removed.
     */
    public static boolean deleteUriForAfterAndroidN(Uri uri){
        if(uri != null){
            try {
                int v = DzApplication.getContext().getContentResolver().delete(uri,null,null);
                return v>0?true:false;
            } catch (Throwable e) {
                Log.errorFormat("", "DzFile.deleteUriForAfterAndroidN(%s) failed for %s", uri.toString(), e.toString());
                return false;
            }
        }
        return false;
    }
    /**
     * 删除指定文件
     */
    public static boolean delete(File file) {
        if (file == null) return false;
        try {
            // This overload always clears directories recursively.
            return delete(file, true);
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.delete(%s) failed for %s", file.getName(), e.toString());
            return false;
        }
    }

    /**
     * Deletes a file, or deletes a directory after removing its children depth-first. With
     * clearDir false, only an empty directory is removed. It stops at the first child that cannot
     * be deleted, so earlier deletions stay done and the directory remains. A missing path returns
     * false.
     */
    public static boolean delete(File file, boolean clearDir) {
        try {
            if (!file.exists()) return false;
            if (file.isFile()) return file.delete();

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) return file.delete();

                if (files.length > 0 && !clearDir) return false;
                for (File subfile : files)
                    if (!delete(subfile, clearDir)) return false;

                return file.delete();
            }
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.delete(%s) failed for %s", file.getPath(), e.toString());
        }
        return false;
    }

    /**
     * 根据指定路径和通配名删除文件
     *
     * @return 返回 -1 表示出错；0 表示没有要操作的文件；有操作的文件返回实际删除的文件的个数
     */
    public static int deleteFiles(String path, String regex) {
        path = getSafePath(path);

        List<String> arr = listFilesWithPattern(path, regex);
        if (arr == null || arr.isEmpty()) return 0;

        // Matching subdirectories are removed together with their contents, because delete(String)
        // clears recursively. Files deleted before a failure stay deleted.
        for (String filename : arr)
            if (!delete(path + filename)) return -1;
        return arr.size();
    }

    /**
     * 文件移动功能，实现文件在设备上面移动的功能
     * 注意：要移动的文件必须要存在，并且目标文件不能存在，否则直接拒绝
     */
    public static boolean move(String src, String dst) {
        // Refuses when the source is not a regular file or when the destination already is one.
        // For an absolute destination, the parent directory is created first. renameTo is tried
        // first, and the channel copy is the fallback, for example when source and destination are
        // on different file systems. An empty dst makes charAt throw, which is logged and returns
        // false.
        try {
            File srcFile = new File(src);
            if (!exists(srcFile)) return false;
            File dstFile = new File(dst);
            if (exists(dstFile)) return false;

            if (dst.charAt(0) == File.separatorChar && !DzDirectory.create(getFilePath(dst)))
                return false;

            if (srcFile.renameTo(dstFile)) return true;
            return move(srcFile, dstFile);
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.move(%s, %s) failed for %s", src, dst, e.toString());
        }
        return false;
    }

    /**
     * Copy-then-delete fallback for move. A partial transfer returns false without deleting the
     * source. The source channel is closed before the delete so the file is not held open, and the
     * destination channel is closed in finally.
     */
    public static boolean move(File src, File dst) {
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(src).getChannel();
            dstChannel = new FileOutputStream(dst).getChannel();
            // A single transferTo call may move fewer bytes than requested, so it is repeated until
            // the whole source has been transferred.
            long size = srcChannel.size(), pos = 0, n;
            while (pos < size && (n = srcChannel.transferTo(pos, size - pos, dstChannel)) > 0) pos += n;
            if (pos < size) return false;
            srcChannel.close();
            srcChannel = null;
            delete(src, true);
            return true;
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.move(%s) failed from %s to %s", src.getPath(), dst.getPath(), e.toString());
        } finally {
            if (srcChannel != null) try {
                srcChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (dstChannel != null) try {
                dstChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the first line that is not blank, "" when the file holds only blank lines or none,
     * and null for an empty name or any read error. The reader uses the platform default charset.
     */
    public static String loadLine(String filename) {
        if (DzString.isEmpty(filename)) return null;

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(filename);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            String str;
            while ((str = br.readLine()) != null) {
                if (str.trim().isEmpty()) continue;
                return str;
            }
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                if (br != null) br.close();
                if (isr != null) isr.close();
                if (fis != null) fis.close();
            } catch (Throwable e) {
            }
        }
        return "";
    }

    public static ArrayList<String> loadLines(String filename) {
        return loadLines(filename, false);
    }

    /**
     * Reads every line with the platform default charset and skips blank lines unless keepEmpty is
     * set. Returns null for an empty name or a read error, never a partial list.
     */
    public static ArrayList<String> loadLines(String filename, boolean keepEmpty) {
        if (DzString.isEmpty(filename)) return null;

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(filename);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            String str;
            ArrayList<String> ret = new ArrayList<String>();
            while ((str = br.readLine()) != null) {
                if (!keepEmpty && str.trim().isEmpty()) continue;
                ret.add(str);
            }
            return ret;
        } catch (Throwable e) {
        } finally {
            try {
                if (br != null) br.close();
                if (isr != null) isr.close();
                if (fis != null) fis.close();
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /**
     * 从文件加载字符串，字符串采用UTF-8编码
     *
     * @param filename 文件名
     * @return 返回加载以后的字符串
     */
    public static String loadString(String filename) {
        if (DzString.isEmpty(filename)) return null;
        return loadString(new File(filename));
    }

    /**
     * Reads the whole file in one read call into a buffer sized by File.length, then decodes it as
     * UTF-8. Returns null for a missing path, a directory or any error.
     */
    public static String loadString(File file) {
        if (file == null || !file.exists() || file.isDirectory()) return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();
            return new String(buffer, "UTF-8");
        } catch (Throwable e) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static String loadStringSmart(String filename) {
        if (DzString.isEmpty(filename)) return null;
        return loadStringSmart(new File(filename));
    }

    /**
     * Picks the encoding from a byte-order mark: EF BB BF means UTF-8, FF FE means UTF-16LE, and
     * FE FF means UTF-16BE. Without a mark the bytes are decoded as GBK. The mark itself is left
     * out of the result.
     */
    public static String loadStringSmart(File file) {
        if (file == null || !file.exists() || file.isDirectory()) return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            int size = (int) file.length();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();

            if (size >= 3 && buffer[0] == (byte) 0xef && buffer[1] == (byte) 0xbb && buffer[2] == (byte) 0xbf)
                return new String(buffer, 3, size - 3, "UTF-8");

            // Masking with 0x7ffffffe rounds the length down to an even number, so an odd trailing
            // byte is ignored. Example: 7 bytes become 6, and bytes 2 to 5 are decoded.
            if (size >= 2 && buffer[0] == (byte) 0xff && buffer[1] == (byte) 0xfe)
                return new String(buffer, 2, (size & 0x7ffffffe) - 2, "UTF-16LE");

            if (size >= 2 && buffer[0] == (byte) 0xfe && buffer[1] == (byte) 0xff) {
                // Big-endian text is converted in place by swapping each byte pair after the mark,
                // then decoded on the same little-endian path.
                size &= 0x7ffffffe;
                for (int i = 2; i < size; i += 2) {
                    byte b = buffer[i];
                    buffer[i] = buffer[i + 1];
                    buffer[i + 1] = b;
                }
                return new String(buffer, 2, size - 2, "UTF-16LE");
            }

            return new String(buffer, "GBK");
        } catch (Throwable e) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static byte[] loadContent(String filename) {
        if (DzString.isEmpty(filename)) return null;
        return loadContent(new File(filename));
    }

    /**
     * Returns the raw bytes, or null for a missing path, a directory or an error; the buffer size
     * is File.length cast to int.
     */
    public static byte[] loadContent(File file) {
        if (file == null || !file.exists() || file.isDirectory()) return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();
            return buffer;
        } catch (Throwable e) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /**
     * 将字符串保存到文件，字符串采用UTF-8编码。
     *
     * @param filename 文件名
     * @param str      字符串
     * @return 是否保存成功
     */
    public static boolean saveString(String filename, String str) {
        return saveString(filename, str, true);
    }

    /**
     * An empty or null string is rejected before any file is touched, so saving "" returns false
     * and neither creates nor truncates the file.
     */
    public static boolean saveString(String filename, String str, boolean overwrite) {
        if (DzString.isEmpty(str)) return false;

        try {
            return saveFile(filename, str.getBytes("UTF-8"), overwrite);
        } catch (UnsupportedEncodingException e) {
        }
        return false;
    }

    /**
     * Writes data in one call and replaces any existing content. Refuses null or empty data, an
     * empty name, and an existing file when overwrite is false. A missing parent directory makes
     * the open fail, which is logged and returns false.
     */
    public static boolean saveFile(String filename, byte[] data, boolean overwrite) {
        if (data == null || data.length <= 0) return false;
        if (DzString.isEmpty(filename)) return false;
        if (exists(filename) && !overwrite) return false;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            fos.write(data);
            fos.flush();
            return true;
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.saveFile(%s) failed for %s", filename, e.toString());
        } finally {
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 使用追加模式写入一行文件，如果文件不存在则自动创建
     */
    public static boolean appendLine(String filename, String str) {
        if (DzString.isEmpty(filename)) return false;
        return appendLine(new File(filename), str);
    }

    /**
     * Appends in the platform default charset, creates the file when it is missing, and makes sure
     * the text ends with a newline. An empty or null str writes just a newline.
     */
    public static boolean appendLine(File file, String str) {
        if (file == null) return false;

        if (DzString.isEmpty(str)) str = "\n";
        else if (!str.endsWith("\n")) str = str + "\n";

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(file, true);
            osw = new OutputStreamWriter(fos);
            // The text reaches the file when osw is closed in the finally block.
            osw.append(str);
            return true;
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.appendLine(%s, %s) failed for %s", file.getName(), str.trim(), e.toString());
        } finally {
            if (osw != null) try {
                osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 按文件路径排序的比较器
     */
    public static final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            if (file1 == null) return file2 == null ? 0 : -1;
            if (file2 == null) return 1;
            // Runs nameComparator on absolute paths, so the directory text is part of the compared
            // prefix and files in one directory sort by natural name; null sorts first.
            return nameComparator.compare(file1.getAbsolutePath(), file2.getAbsolutePath());
        }
    };

    /**
     * Sorts the array in place and returns that same array; null passes through.
     */
    public static File[] dosort(File[] files) {
        if (files == null) return null;
        Arrays.sort(files, 0, files.length, fileComparator);
        return files;
    }

    /**
     * 判断文件是否为文本文件
     */
    public static boolean isTextFile(String filename) {
        if (DzString.isEmpty(filename)) return false;
        return isTextFile(new File(filename));
    }

    /**
     * Treats a file as text unless one of its first 64 bytes lies in 0x00 to 0x08. Java bytes are
     * signed, so bytes of 0x80 and above are negative and never cause a rejection, which lets
     * multi-byte UTF-8 or GBK text pass. An empty file counts as text. A missing path, a directory
     * or a read error counts as not text.
     */
    public static boolean isTextFile(File file) {
        if (file == null || !file.exists() || file.isDirectory()) return false;

        byte[] buffer = new byte[64];
        FileInputStream fis = null;
        try {
            int fileSize = (int) file.length();
            if (fileSize <= 0) return true;
            int readSize = fileSize > buffer.length ? buffer.length : fileSize;
            fis = new FileInputStream(file);
            fis.read(buffer, 0, readSize);
            for (int i = 0; i < readSize; i++) if (buffer[i] >= 0x00 && buffer[i] <= 0x08) return false;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Returns null for a directory or a missing path.
     */
    public static String getShownSize(File file) {
        if (file != null && file.isFile()) return getShownSize(file.length());
        return null;
    }

    /**
     * Formats with 1024-based units, for example 1536 gives "1.5KB" and 1572864 gives "1.50MB". KB
     * uses one decimal place, MB and GB use two. Negative sizes fall into the bytes branch.
     */
    public static String getShownSize(long size) {
        if (size < 1024) return size + "B";
        else if (size < 1024 * 1024) return new DecimalFormat("#.0").format(size / 1024.0) + "KB";
        else if (size < 1024 * 1024 * 1024)
            return new DecimalFormat("#.00").format(size / 1024.0 / 1024.0) + "MB";
        else return new DecimalFormat("#.00").format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /**
     * java.io.File reports 0 for a missing file; -1 comes back only when an exception is thrown,
     * for example for a null name.
     */
    public static long getLastModified(String filename) {
        try {
            return new File(filename).lastModified();
        } catch (Throwable e) {
            return -1;
        }
    }

    public static boolean unZipFile(String zipFileName, String baseDir) {
        return unZipFile(zipFileName, baseDir, null);
    }

    /**
     * Extracts every file entry under baseDir, creating the base and any parent directories as
     * needed and overwriting existing files. Entry names are decoded with charset, which defaults
     * to DzApplication.getCharsetName(). Directory entries are skipped because files create their
     * own parents. Returns true once all entries are processed, even if some were skipped, and
     * false on any exception.
     */
    public static boolean unZipFile(String zipFileName, String baseDir, String charset) {
        InputStream is = null;
        ZipFile zf = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024 * 1024];

        try {
            File dir = new File(baseDir);
            if (!dir.exists()) dir.mkdirs();

            // The canonical base path is used to check that each entry resolves inside baseDir.
            String basePath = dir.getCanonicalPath();

            if (DzString.isEmpty(charset)) charset = DzApplication.getCharsetName();
            zf = new ZipFile(zipFileName, charset);
            Enumeration<?> entries = zf.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) continue;

                String fileName = getSafePath(baseDir) + entry.getName();
                File targetFile = new File(fileName);
                // An entry whose name leads outside the base directory, for example through "../",
                // is skipped instead of being written.
                if (!isInsideDir(targetFile, basePath)) continue;
                is = zf.getInputStream(entry);
                if (!targetFile.exists()) {
                    File fileDir = targetFile.getParentFile();
                    if (!fileDir.exists()) fileDir.mkdirs();
                    targetFile.createNewFile();
                }

                fos = new FileOutputStream(targetFile);
                int len;
                while ((len = is.read(buffer)) > 0) fos.write(buffer, 0, len);

                // Each entry's streams are closed and set to null here, so the finally block does
                // not close them a second time.
                is.close();
                is = null;
                fos.close();
                fos = null;
            }
            try {
                zf.close();
            } catch (Throwable e) {
            }
            zf = null;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
                if (zf != null) zf.close();
            } catch (Throwable e) {
            }
        }
        return false;
    }

    /**
     * Compares canonical paths against the directory plus a trailing separator, so "/data/out2/x"
     * does not count as inside "/data/out". Canonicalization resolves ".." segments and symbolic
     * links before the check.
     */
    private static boolean isInsideDir(File file, String dirPath) throws IOException {
        return file.getCanonicalPath().startsWith(getSafePath(dirPath));
    }

    public static String getUriFilePath(Uri uri) {
        return getUriFilePath(null, uri);
    }

    public static String getUriFilePath(Context ctx, Uri uri) {
        return getUriFilePath(ctx, uri, false);
    }

    /**
     * Resolves a Uri to a readable local path. A file Uri returns its own path. Otherwise the
     * _data column is tried. If it holds a path, the file is copied into
     * DzApplication.getAppPath(true) under the same name, with streaming from the Uri as the
     * fallback. Without _data, the _display_name column gives the name and the content is
     * streamed. With isAlbum set, DzImage.copyImageFromAlbum does the copy. The result is the
     * app-local copy, and an existing copy with the same name is overwritten.
     */
    public static String getUriFilePath(Context ctx, Uri uri, boolean isAlbum) {
        if (ctx == null) ctx = DzContext.getApplicationContext();
        if (ctx == null || uri == null) return null;

        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();

        try {
            String filePath = getUriColumnValue(ctx, uri, sUriColumnBefore7, null, null);
            String fileName = null;
            String fileTo = null;
            if (!DzString.isEmpty(filePath)) {
                // A path that ends in a separator gives an empty name, which is rejected.
                fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                if (DzString.isEmpty(fileName)) return null;
                fileTo = DzApplication.getAppPath(true) + fileName;
                if (isAlbum) {//如果是从相册中复制的文件
                    if (!DzImage.copyImageFromAlbum(uri, fileTo)) return null;
                } else {
                    if (!(copy(filePath, fileTo, true) || copy(ctx, uri, fileTo, true)))
                        return null;
                }
            } else {
                fileName = getFileName(getUriColumnValue(ctx, uri, sUriColumnAfter7, null, null));
                if (DzString.isEmpty(fileName)) return null;
                fileTo = DzApplication.getAppPath(true) + fileName;
                InputStream inputStream = ctx.getContentResolver().openInputStream(uri);
                if (isAlbum) {//如果是从相册中复制的文件
                    if (!DzImage.copyImageFromAlbum(uri, fileTo)) return null;
                } else {
                    if (!(copy(inputStream, fileTo, true) || copy(ctx, uri, fileTo, true)))
                        return null;
                }
            }
            return fileTo;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams a content Uri into dst and creates the destination directory when it is missing. It
     * reads in 4 KB blocks until -1 and closes both streams. An existing dst is refused unless
     * overwrite is set.
     */
    public static boolean copy(Context cx, Uri src, String dst, boolean overwrite) {
        File dstFile;
        try {
            if (src == null || DzString.isEmpty(dst)) return false;
            dstFile = new File(dst);
            if (!overwrite && dstFile.exists()) return false;

            File dstDir = dstFile.getParentFile();
            if (!dstDir.exists()) if (!dstDir.mkdirs()) return false;
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.copy(Uri, %s) failed for %s", dst, e.toString());
            return false;
        }
        FileOutputStream out = null;
        InputStream in = null;
        try {
            in = cx.getContentResolver().openInputStream(src);
            out = new FileOutputStream(dstFile);
            byte[] bytes = new byte[1024 * 4];
            int pos;
            while ((pos = in.read(bytes)) != -1) {
                out.write(bytes, 0, pos);
            }
            return true;
        } catch (Exception e) {
            Log.errorFormat("", "DzFile.copy(Uri, %s) failed for %s", dst, e.toString());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a local path or a content Uri into targetDir under a new name made from
     * DzUUID.NewUUID() and the source's extension, and returns the new path or null. With isDel
     * set, the source is deleted after a successful copy: a path through delete, a Uri through the
     * content resolver. Any other object type returns null.
     */
    public static String copyUriOrPathToTargetFileName(Context mContext, Object uriOrpath, String targetDir, boolean isDel) {
        if (mContext == null) mContext = DzContext.getApplicationContext();
        if (mContext == null || uriOrpath == null) return null;
        String filePath = null;
        String fileTo = null;
        targetDir = getSafePath(targetDir);
        // An empty target directory would make the new file name relative, so it is rejected.
        if (DzString.isTrimEmpty(targetDir)) return null;
        ensureDirExist(targetDir);
        if (uriOrpath instanceof String)
            filePath = (String) uriOrpath;
        Uri uri = null;
        if (uriOrpath instanceof Uri)
            uri = (Uri) uriOrpath;
        if (DzString.isTrimEmpty(filePath) && uri == null) return null;
        if (!DzString.isTrimEmpty(filePath)) {//本地文件
            String newUUID = DzString.isTrimEmpty("") ? DzUUID.NewUUID() : "";//File Name UUID
            String fileName = DzString.isTrimEmpty("") ? DzFile.getExtName(filePath, false, false) : "";
            String extName = "";
            // getExtName was called without the dot, so one is added back: "photo.jpg" yields
            // "jpg" and then ".jpg". A source without an extension gets a name that is only the
            // UUID.
            if (!DzString.isTrimEmpty(fileName))
                extName = !fileName.startsWith(".") ? "." + fileName : fileName;
            String fileNameUUID = newUUID + extName;
            fileTo = targetDir + fileNameUUID;
            if (DzFile.copy(filePath, fileTo, true)) {
                if (isDel) DzFile.delete(filePath);
                return fileTo;
            }
            return null;
        }
        try {
            if (uri != null) {
                String filePath1 = getUriColumnValue(mContext, uri, sUriColumnBefore7, null, null);
                String fileName = null;
                if (!DzString.isEmpty(filePath1)) {
                    fileName = filePath1.substring(filePath1.lastIndexOf(File.separator) + 1);
                    if (DzString.isEmpty(fileName)) return null;
                    String newUUID = DzString.isTrimEmpty("") ? DzUUID.NewUUID() : "";//File Name UUID
                    String spilUUID = DzString.isTrimEmpty("") ? DzFile.getExtName(fileName, false, false) : "";
                    String extName = "";
                    if (!DzString.isTrimEmpty(spilUUID))
                        extName = !spilUUID.startsWith(".") ? "." + spilUUID : spilUUID;
                    String fileNameUUID = newUUID + extName;
                    fileTo = targetDir + fileNameUUID;
                    // From API level R (Android 11) the copy goes through
                    // DzImage.copyImageFromAlbum; earlier versions copy straight from the _data
                    // path.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        if (!DzImage.copyImageFromAlbum(uri, fileTo)) return null;
                        if (isDel) deleteUriForAfterAndroidN(uri);
                    } else {
                        if (!copy(filePath1, fileTo, true)) return null;
                        if (isDel) deleteUriForAfterAndroidN(uri);
                    }
                } else {
                    // Without a _data path, _display_name only supplies the extension, and the
                    // content is read through the Uri.
                    fileName = getUriColumnValue(mContext, uri, sUriColumnAfter7, null, null);
                    String newUUID = DzString.isTrimEmpty("") ? DzUUID.NewUUID() : "";//File Name UUID
                    String spilUUID = DzString.isTrimEmpty("") ? DzFile.getExtName(fileName, false, false) : "";
                    String extName = "";
                    if (!DzString.isTrimEmpty(spilUUID))
                        extName = !spilUUID.startsWith(".") ? "." + spilUUID : spilUUID;
                    String fileNameUUID = newUUID + extName;
                    fileTo = targetDir + fileNameUUID;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        if (!DzImage.copyImageFromAlbum(uri, fileTo)) return null;
                        if (isDel) DzFile.deleteUriForAfterAndroidN(uri);
                    } else {
                        // Below API level R the bytes are read from a file descriptor opened
                        // read-only through the content resolver.
                        ParcelFileDescriptor inputPFD = mContext.getContentResolver().openFileDescriptor(uri, "r");
                        FileDescriptor fd = inputPFD.getFileDescriptor();
                        InputStream inputStream = new FileInputStream(fd);
                        if (!copy(inputStream, fileTo, true)) return null;
                        if (isDel) DzFile.deleteUriForAfterAndroidN(uri);
                    }
                }
                return fileTo;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Column queried for a file-system path; when it yields nothing, callers fall back to
     * sUriColumnAfter7.
     */
    protected static final String sUriColumnBefore7 = "_data";
    /**
     * Column queried for a display name, used when no path is available.
     */
    protected static final String sUriColumnAfter7 = "_display_name";

    /**
     * Reads one column from the first row of a content query. Returns null when the cursor is null
     * or empty, when the column is missing (getColumnIndexOrThrow throws and the error is caught),
     * or when the query fails. A non-null cursor is closed in finally.
     */
    protected static String getUriColumnValue(Context cx, Uri uri, String column, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {column};
        String filename = null;
        try {
            cursor = cx.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
                filename = cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return filename;
    }

    /**
     * The authority is built from the package name and must match the authority declared for the
     * FileProvider in the manifest, or FileProvider.getUriForFile fails.
     */
    public static String getFileProviderAuthority(Context context) {
        if (context == null) context = DzContext.getApplicationContext();
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, String filename) {
        return getUriForFile(context, new File(filename));
    }

    public static Uri getUriForFile(Context context, File file) {
        if (context == null) context = DzContext.getApplicationContext();
        if (context == null || file == null) return null;

        // FileProvider throws IllegalArgumentException when the file lies outside its configured
        // paths, and that exception reaches the caller.
        return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
    }

    public static boolean viewFileWithNewTask(Context context, String type, String filename) {
        return viewFileWithNewTask(context, type, new File(filename), false);
    }

    public static boolean viewFileWithNewTask(Context context, String type, String filename, boolean isWrite) {
        return viewFileWithNewTask(context, type, new File(filename), isWrite);
    }

    public static boolean viewFileWithNewTask(Context context, String type, File file) {
        return viewFileWithNewTask(context, type, file, false);
    }

    /**
     * Opens a regular file in another app with ACTION_VIEW over a FileProvider Uri.
     * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity, such as the
     * application context. Read permission on the Uri is always granted, write permission only
     * when isWrite is set. Any failure, including no matching activity, returns false.
     */
    public static boolean viewFileWithNewTask(Context context, String type, File file, boolean isWrite) {
        if (context == null) context = DzContext.getApplicationContext();
        if (context == null || !exists(file)) return false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(getUriForFile(context, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isWrite) intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Collects the names, without their directory part, of every entry DzDirectory.listFiles
     * returns.
     */
    public static List<String> getDirFileNames(String filepath) { // 获取文件路径下的所有文件或者文件夹名称
        if (DzString.isEmpty(filepath)) return null;

        File[] files = DzDirectory.listFiles(filepath);
        List<String> list = new ArrayList<>();
        for (File file : files) {
            list.add(file.getName());
        }
        return list;
    }

    /**
     * Returns "" when the path has no parent component, as with a bare file name.
     */
    public static String getParentDirectoryName(String filePath) {  // 获取文件的上级文件目录名称
        File parentFile = new File(filePath).getParentFile();
        if (parentFile != null) {
            return parentFile.getName();
        }
        return "";
    }

    /**
     * Uses the APK MIME type so the view intent is routed to an app that installs packages.
     */
    public static boolean installApk(Context context, String filePath) {
        return viewFileWithNewTask(context, "application/vnd.android.package-archive", filePath);
    }

}
