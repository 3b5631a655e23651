/*
 * Checks, creates, deletes, moves and lists directories by path; exists, create, delete and
 * listFiles treat a null or empty path as failure.
 */
package com.syrovia.common;

import java.io.File;

/**
 * Directory helpers (the path of a directory is kept with a trailing separator).
 */
public class DzDirectory {

    // 目录是否存在
    public static boolean exists(String path) {
        return !android.text.TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    // 创建目录（包括上级目录）
    public static boolean create(String path) {
        if (android.text.TextUtils.isEmpty(path)) return false;
        File dir = new File(path);
        // An existing directory counts as success; mkdirs fails when a file already has this path.
        return dir.isDirectory() || dir.mkdirs();
    }

    // 删除目录及其中的全部内容
    public static boolean delete(String path) {
        return delete(path, true);
    }

    // clearDir 为假时只删除空目录
    public static boolean delete(String path, boolean clearDir) {
        return !android.text.TextUtils.isEmpty(path) && DzFile.delete(new File(path), clearDir);
    }

    public static boolean move(String from, String to) {
        // renameTo only reports false on failure, for example when the target is on another file
        // system.
        return new File(from).renameTo(new File(to));
    }

    public static File[] listFiles(String path) {
        // File.listFiles also gives null when the path is not a directory or cannot be read.
        return android.text.TextUtils.isEmpty(path) ? null : new File(path).listFiles();
    }

    // 以路径分隔符结尾的目录路径
    public static String safePath(String path) {
        return FileUtils.appendSeparator(path);
    }
}
