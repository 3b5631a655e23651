/*
 * Checks, copies, deletes and renames paths. copy walks a directory tree by calling itself for
 * each child and creates the target directories on the way.
 */
package com.syrovia.common;

import java.io.File;

/**
 * File operations that work on files and directories alike.
 */
public class FileOps {

    // 文件或目录是否存在
    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    // 复制文件；源是目录时复制整个目录
    public static boolean copy(String src, String dst) {
        File from = new File(src);
        // A plain file, or a source that does not exist, goes to FileUtils.copyFile once the
        // target's parent directory exists.
        if (!from.isDirectory()) {
            FileUtils.ensureDirExists(FileUtils.getParentPath(dst));
            return FileUtils.copyFile(src, dst);
        }
        FileUtils.ensureDirExists(dst);
        File[] children = from.listFiles();
        if (children == null) {
            return false;
        }
        // Every child is tried even after a failure; the result is true only if all copies
        // succeeded.
        boolean ok = true;
        for (File child : children) {
            ok &= copy(child.getPath(), FileUtils.appendSeparator(dst) + child.getName());
        }
        return ok;
    }

    // 删除目录及其中的全部内容
    public static boolean deleteDir(String dir) {
        return DzFile.delete(new File(dir), true);
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
