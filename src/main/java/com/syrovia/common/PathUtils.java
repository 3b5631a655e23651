/*
 * Wraps java.io.File checks and edits on path strings, treating a null or empty path as absent or
 * as a failed operation. Deletion, directory creation and copying are handed to DzFile,
 * DzDirectory and FileOps. Name handling and path comparison are done here.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;

/**
 * Path helpers for files and directories.
 */
public class PathUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isDirectory(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    // 目录存在且可写
    public static boolean isWritableDir(String path) {
        return isDirectory(path) && new File(path).canWrite();
    }

    // 非空且不含文件名中不允许的字符
    public static boolean isValidPath(String path) {
        // Separators and ':' are allowed here, unlike in toSafeName, because a full path contains
        // them.
        return !TextUtils.isEmpty(path) && path.indexOf('\0') < 0 && DzString.indexAnyOf(path, "*?\"<>|") < 0;
    }

    // 删除文件，或目录及其中的全部内容
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && DzFile.delete(new File(path), true);
    }

    public static boolean deleteDirectory(String path) {
        return delete(path);
    }

    // 目录不存在或为空时返回空数组（调用方直接遍历结果）
    public static File[] listDirFiles(String path) {
        // listFiles returns null for a missing path, for a plain file and on I/O error; each of
        // these becomes an empty array.
        File[] files = TextUtils.isEmpty(path) ? null : new File(path).listFiles();
        return files != null ? files : new File[0];
    }

    public static String ensureTrailingSeparator(String path) {
        return FileUtils.appendSeparator(path);
    }

    // 路径的最后一段（结尾的分隔符被忽略）
    public static String getName(String path) {
        if (path == null) return null;
        String p = path;
        while (p.endsWith(File.separator) && p.length() > 1) p = p.substring(0, p.length() - 1);
        return p.substring(p.lastIndexOf(File.separatorChar) + 1);
    }

    // 将文件名中不允许的字符替换为 "_"
    public static String toSafeName(String name) {
        // Control characters 0x00 to 0x1F are replaced as well; e.g. "a/b:c" becomes "a_b_c".
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
    }

    // 去除前后空白，并将不允许的字符替换为 "_"
    public static String normalizeName(String name) {
        return name == null ? null : toSafeName(name.trim());
    }

    // 两个路径是否指向同一位置
    public static boolean compareSame(String a, String b) {
        // Null equals only null.
        if (a == null || b == null) return a == b;
        try {
            // Canonical paths resolve ".", ".." and symbolic links, so different spellings of one
            // location compare equal. If resolving throws, the texts are compared with a trailing
            // separator added to both.
            return new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
        } catch (Exception e) {
            return FileUtils.appendSeparator(a).equals(FileUtils.appendSeparator(b));
        }
    }

    // 删除目录中的全部文件；recursive 为真时连同子目录
    public static boolean deleteFiles(String dir, boolean recursive) {
        File[] files = listDirFiles(dir);
        if (files == null) return false;
        boolean ok = true;
        for (File f : files) {
            if (f.isDirectory()) {
                // Without recursive, subdirectories are left in place and do not affect the
                // result.
                if (recursive) ok &= DzFile.delete(f, true);
            } else {
                ok &= f.delete();
            }
        }
        return ok;
    }

    // 目录存在则清空其内容，否则创建
    public static boolean ensureEmpty(String dir) {
        // An existing directory is emptied but kept; a missing one is created.
        return isDirectory(dir) ? deleteFiles(dir, true) : createDirectory(dir);
    }

    public static boolean createDirectory(String dir) {
        return DzDirectory.create(dir);
    }

    public static boolean copyDirectory(String from, String to) {
        return FileOps.copy(from, to);
    }

    /* 同一操作在调用方使用的其它名称 */
}
