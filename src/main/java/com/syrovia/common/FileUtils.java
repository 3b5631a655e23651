/*
 * Static helpers for file names and paths, whole-file reads and writes, copying, moving, deleting,
 * zip extraction, and Android content URIs and view intents. Name handling is built on
 * getFileName, getParentPath, getBaseName and getExtensionOf, which split on File.separator and
 * dots; buildFilePath, FileNameParts and the two comparators are built on top of them. Stream,
 * file and URI copies mostly go through copyStream or an equivalent read/write loop, and
 * resolveUriPath chooses among them to bring content into the app directory. Most failures come
 * back as null, false or -1 and are logged or printed rather than thrown. The class holds no
 * mutable state; its fields are final constants and comparators.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.syrovia.view.DzContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Title: FileUtils<br>
 * Description: 文件操作工具类<br>
 */
public abstract class FileUtils {

    public static final DzLogger logger = DzLogger.getLogger("DzCommon");

    /**
     * Orders files by their absolute paths using nameComparator, with null entries placed first;
     * sortFiles applies it. nameComparator is declared after this field but is read only when
     * compare runs, by which time class initialization has set it.
     */
    public static final Comparator<File> fileComparator = new Comparator<File>() {

        public int compareFiles(File f1, File f2) {
            if (f1 == null)
                return f2 == null ? 0 : -1;
            if (f2 == null)
                return 1;
            return nameComparator.compare(f1.getAbsolutePath(), f2.getAbsolutePath());
        }

        @Override
        public int compare(File f1, File f2) {
            return compareFiles(f1, f2);
        }

    };

    /**
     * Natural-style name order: null or empty names come first, then each name is split by
     * FileNameParts and compared by base name ignoring case, then by trailing number, then by
     * extension, and finally by the whole name. Example: "img2.png" and "img10.png" share base
     * "img", and 2 < 10 puts "img2.png" first, whereas plain text order would put "img10.png"
     * first.
     */
    public static final Comparator<String> nameComparator = new Comparator<String>() {

        public int compareNames(String name1, String name2) {
            if (StringUtils.isEmpty(name1))
                return StringUtils.isEmpty(name2) ? 0 : -1;
            if (StringUtils.isEmpty(name2))
                return 1;
            FileUtils.FileNameParts n1 = new FileUtils.FileNameParts(name1);
            FileUtils.FileNameParts n2 = new FileUtils.FileNameParts(name2);
            int r = n1.baseName.compareToIgnoreCase(n2.baseName);
            if (r != 0)
                return r;
            // A name with no trailing number has number -1, so "img.png" sorts before "img0.png"
            // and "img1.png".
            if (n1.number > n2.number)
                return 1;
            if (n1.number < n2.number)
                return -1;
            r = n1.extension.compareToIgnoreCase(n2.extension);
            if (r != 0)
                return r;
            // Reached only when all parts tie ignoring case, so names that differ only in case
            // still get a fixed order.
            return name1.compareToIgnoreCase(name2);
        }

        @Override
        public int compare(String n1, String n2) {
            return compareNames(n1, n2);
        }

    };

    /**
     * The twelve characters that escapeFileName replaces and unescapeFileName restores. A
     * character's index here, added to 'A', is the letter written after the escape mark: '`' is
     * 'A', '#' is 'B', '\' is 'C', '/' is 'D' and ':' is 'E'. The escape mark '`' is itself at
     * index 0, so an escaped literal mark can still be restored.
     */
    private static final String FILE_NAME_CHARS = "`#\\/:*?\"'<>|";

    /**
     * Splits a name into a base, a trailing number of up to nine digits and an extension, for
     * nameComparator. All three fields are final and set once in the constructor.
     */
    public static class FileNameParts {
        public final String baseName;
        public final String extension;
        public final int number;

        /**
         * Null or empty input gives an empty base and extension with number -1, the same values a
         * name gets when it has no trailing digits and no extension.
         */
        public FileNameParts(String fileName) {
            if (StringUtils.isEmpty(fileName)) {
                this.baseName = "";
                this.number = -1;
                this.extension = "";
                return;
            }

            int n;
            String b;
            // The extension starts at the last dot of the last path component and keeps that dot,
            // for example ".jpg". It is empty when that component has no dot.
            String e = getExtension(fileName);
            // With a null base argument and an empty extension, buildFilePath yields the parent
            // path plus the base name. So f is the whole path with its extension removed, and any
            // parent directories stay part of the base name.
            String f = buildFilePath(fileName, null, "");
            if (f.length() > 0) {
                char c = f.charAt(f.length() - 1);
                // A closing bracket just before the extension is moved into the extension so that
                // the digits inside the brackets can be counted. Example: "photo(12).jpg" gives f
                // "photo(12" and extension ").jpg", then base "photo(" and number 12.
                if (c == ')' || c == ']' || c == '}') {
                    e = c + e;
                    f = f.substring(0, f.length() - 1);
                }
            }
            // 统计末尾的数字个数（最多9位）
            for (n = 0; (n < 9) && (n < f.length()) && Character.isDigit(f.charAt(f.length() - n - 1)); n++) {
            }
            // The loop above counts at most nine trailing digits. Nine digits are at most
            // 999999999, which fits in an int, so parseInt below cannot overflow. When there are
            // more digits, only the last nine become the number and the rest stay in the base
            // name.
            if (n > 0) {
                b = f.substring(0, f.length() - n);
                this.number = Integer.parseInt(f.substring(f.length() - n, f.length()));
            } else {
                b = f;
                this.number = -1;
            }
            this.baseName = b;
            this.extension = e;
        }

    }

    /**
     * Returns the directory name joined with the first entry whose bare name matches the wildcard,
     * in the order File.list gives. Returns null when the path is not a directory, nothing matches
     * or any exception occurs. Subdirectories can match as well as files.
     */
    public static String findFirstMatch(String dirName, String matchPattern) {
        try {
            File dir = new File(dirName);
            if (!dir.isDirectory()) {
                return null;
            }

            Pattern pattern = wildcardToPattern(matchPattern);
            String[] children = dir.list();
            if ((children != null) && children.length > 0) {
                for (String name : children) {
                    if (pattern.matcher(name).matches())
                        return appendSeparator(dirName) + name;
                }
            }
        } catch (Exception e) {
            // Ignored
        }

        return null;
    }

    /**
     * Only the last component of the parent directory is returned, for example "b" for
     * "/a/b/c.txt". A path with no parent gives "".
     */
    public static String getParentName(String fileName) {
        File f = new File(fileName).getParentFile();
        return (f != null) ? f.getName() : "";
    }

    /**
     * 把通配符（*、?）转换为不区分大小写的正则表达式
     */
    public static Pattern wildcardToPattern(String wildCard) {
        // An empty pattern matches every name.
        if (StringUtils.isEmpty(wildCard))
            return Pattern.compile("^.*$");
        // Dots are first parked as '\1' so that they are not mixed up with the dots that '?' and
        // '*' turn into. Backslashes are then doubled and the regex characters []{}()+^$| escaped,
        // and finally the parked dots come back as a literal "\.". Example: "*.TXT" becomes
        // "^.*\.TXT$", which matches "a.txt" because of CASE_INSENSITIVE.
        String p = "^" +
                wildCard.replace('.', '\1')
                        .replace('?', '.')
                        .replace("*", ".*")
                        .replace("\\", "\\\\")
                        .replaceAll("([\\[\\](){}+^$|])", "\\\\$1")
                        .replace("\1", "\\.") +
                "$";
        // DOTALL lets '?' and '*' also match line breaks inside a name.
        return Pattern.compile(p, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }


    /**
     * A null or empty path comes back unchanged instead of as a bare separator, which would
     * otherwise turn a later relative join like "" + name into an absolute path.
     */
    public static String appendSeparator(String path) {
        if (StringUtils.isEmpty(path))
            return path;

        String s = File.separator;
        if (path.endsWith(s))
            return path;

        return path + s;
    }

    /**
     * Reads one string column from the first row of a ContentResolver query. Returns null when the
     * cursor is null, has no rows, lacks the column or anything throws, and the cursor is closed
     * in every case.
     */
    protected static String queryColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Same as resolveUriPath with moveOrCopy false.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return resolveUriPath(context, uri, false);
    }

    /**
     * Resolves a URI to a local file path. A "file" URI returns its own path and nothing is
     * copied. Any other URI is copied into the directory from DzApplication.getAppPath(true) under
     * its file name, and the path of that copy is returned, or null on any failure. A null context
     * falls back to DzContext.getActiveContext.
     */
    public static String resolveUriPath(Context context, Uri uri, boolean moveOrCopy) {
        if (context == null) {
            context = DzContext.getActiveContext();
        }
        if (context == null || uri == null)
            return null;

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        try {
            // The DATA column may hold a real path on the device; when it does, the part after its
            // last separator names the copy.
            String filePath = queryColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
            if (!StringUtils.isEmpty(filePath)) {
                String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                if (StringUtils.isEmpty(fileName))
                    return null;
                String path = DzApplication.getAppPath(true) + fileName;
                // With moveOrCopy true the data is read only through the content resolver.
                // Otherwise a direct file copy from the DATA path is tried first, with the
                // resolver stream as the fallback. Both routes overwrite an existing file of the
                // same name.
                if (moveOrCopy ? copyUriToFile(context, uri, path, true) : (copyFileOverwrite(filePath, path, true) || copyUriToFile(context, uri, path, true))) {
                    return path;
                }
                return null;
            } else {
                // Without a DATA path, the DISPLAY_NAME column names the copy, and getName drops
                // any directory part that the display name carries.
                String fileName = queryColumn(context, uri, MediaStore.MediaColumns.DISPLAY_NAME, null, null);
                if (!StringUtils.isEmpty(fileName))
                    fileName = new File(fileName).getName();
                if (StringUtils.isEmpty(fileName))
                    return null;
                String path = DzApplication.getAppPath(true) + fileName;
                InputStream is = context.getContentResolver().openInputStream(uri);
                // Same choice as above, except that the non-moveOrCopy branch first reads from the
                // stream opened on the previous line.
                if (moveOrCopy ? copyUriToFile(context, uri, path, true) : (copyStreamToFile(is, path, true) || copyUriToFile(context, uri, path, true))) {
                    return path;
                }
                return null;
            }
        } catch (Throwable t) {
            // Any failure, including a stream that cannot be opened, ends as null.
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves using the active context from DzContext.
     */
    public static String getPathFromUriOnly(Uri uri) {
        return getPathFromUri(null, uri);
    }

    /**
     * Builds a content URI through FileProvider using getFileProviderAuthority; null when no
     * context is available or file is null. FileProvider throws IllegalArgumentException for a
     * file outside its configured paths, and this method does not catch it.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (context == null) {
            context = DzContext.getActiveContext();
        }
        if (context != null && file != null) {
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        } else {
            return null;
        }
    }

    /**
     * Opens the file through openFile with the APK MIME type. The result is false when the file is
     * missing or no activity starts.
     */
    public static boolean openApkFile(Context context, String mApkFile) {
        return openFile(context, "application/vnd.android.package-archive", mApkFile);
    }

    /**
     * 文件为空，或前64字节中没有0~8的控制字符时返回true
     */
    public static boolean isBinaryFile(File file) {
        FileInputStream in = null;
        boolean result = false;

        // A null, missing or directory path leaves the result false. An existing file starts as
        // true, so an empty file returns true.
        if ((file != null) && file.exists() && !file.isDirectory()) {
            try {
                byte buffer[] = new byte[64];
                int len = (int) file.length();
                result = true;
                if (len > 0) {
                    if (len > 64)
                        len = 64;

                    in = new FileInputStream(file);
                    in.read(buffer, 0, len);
                    for (int i = 0; i < len; i++) {
                        // Only the first 64 bytes are checked. Bytes are signed, so values 0x80 to
                        // 0xFF are negative and never pass this test; only the control bytes 0
                        // through 8 turn the result false.
                        if ((buffer[i] >= 0) && (buffer[i] <= 8)) {
                            result = false;
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
                // A read error also gives false.
                result = false;
                t.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception eIn) {
                        // Ignored
                    }
                }
            }
        }

        return result;
    }

    /**
     * A null or empty name gives false without touching the file system.
     */
    public static boolean isBinaryFile(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return false;

        return isBinaryFile(new File(fileName));
    }

    /**
     * 查找指定目录下的文件列表，并过滤掉不符合查找条件的
     *
     * @param dirName
     * @param filter  过滤器
     * @return
     */
    public static DzArrayList<String> listFilesFiltered(String dirName, StringUtils.StringFilter filter) {
        // Returns bare entry names, not full paths, kept only when filter.isNeeded accepts them.
        // Returns null for a null or non-directory path or on any exception, and an empty list for
        // an empty directory.
        if (dirName == null)
            return null;

        try {
            File dir = new File(dirName);
            if (!dir.isDirectory()) {
                return null;
            }

            String[] children = dir.list();
            DzArrayList<String> list = new DzArrayList<String>();

            if ((children != null) && children.length > 0) {
                for (String f : children) {
                    if (filter.isNeeded(f)) {
                        list.add(f);
                    }
                }
            }

            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 查找指定目录下指定扩展名的文件列表
     *
     * @param dirName
     * @param fileExtensions
     * @return
     */
    public static DzArrayList<String> listFilesWithSuffixes(String dirName, final String... fileExtensions) {
        // With no extensions given, the result is null rather than an empty list.
        if ((fileExtensions == null) || (fileExtensions.length <= 0))
            return null;

        return listFilesFiltered(dirName, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String fileName) {
                // getExtension keeps the leading dot, so the value here looks like ".png"; each
                // given extension is compared with it through StringUtils.equalsLoose.
                String e = FileUtils.getExtension(fileName);
                for (String ext : fileExtensions) {
                    if (StringUtils.equalsLoose(e, ext)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public static DzArrayList<String> listFilesMatching(String dirName, String matchPattern) {
        // The pattern is compiled once and reused for every entry, and it is matched against bare
        // names only.
        final Pattern pattern = wildcardToPattern(matchPattern);
        return listFilesFiltered(dirName, new StringUtils.StringFilter() {

            @Override
            public boolean isNeeded(String fileName) {
                return pattern.matcher(fileName).matches();
            }

        });
    }

    /**
     * Reads the whole file into an array sized by file.length() cast to int. Returns null for a
     * null, missing or directory path or on any error.
     */
    public static byte[] readFileBytes(File file) {
        if ((file != null) && file.exists() && !file.isDirectory()) {
            FileInputStream in = null;

            try {
                in = new FileInputStream(file);
                byte buffer[] = new byte[(int) file.length()];
                in.read(buffer);
                in.close();
                return buffer;
            } catch (Throwable t) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable tIn) {
                        // Ignored
                    }
                }
            }
        }

        return null;
    }

    public static byte[] readFileBytes(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return null;

        return readFileBytes(new File(fileName));
    }

    /**
     * Decodes with the platform default charset, because the InputStreamReader is built without
     * one. With keepBlank false, lines that are empty or only whitespace are dropped; lines that
     * are kept are not trimmed. Returns null for an empty name or on any error.
     */
    public static ArrayList<String> readLines(String fileName, boolean keepBlank) {
        if (StringUtils.isEmpty(fileName))
            return null;

        FileInputStream fis = null;
        InputStreamReader is = null;
        BufferedReader reader = null;

        try {
            fis = new FileInputStream(fileName);
            is = new InputStreamReader(fis);
            reader = new BufferedReader(is);

            String line = null;
            ArrayList<String> lines = new ArrayList<String>();

            while ((line = reader.readLine()) != null) {
                if (keepBlank || !line.trim().isEmpty()) {
                    lines.add(line);
                }
            }

            reader.close();
            is.close();
            fis.close();
            return lines;
        } catch (Throwable t) {
            try {
                if (reader != null)
                    reader.close();
                if (is != null)
                    is.close();
                if (fis != null)
                    fis.close();
            } catch (Throwable tReader) {
                // Ignored
            }

            return null;
        }
    }

    /**
     * Decodes the whole file as UTF-8, so a leading byte order mark, if present, stays in the
     * result as U+FEFF. Returns null for a null, missing or directory path or on any error.
     */
    public static String readFileText(File file) {
        String result = null;
        if ((file != null) && file.exists() && !file.isDirectory()) {
            FileInputStream in = null;

            try {
                in = new FileInputStream(file);
                byte buffer[] = new byte[(int) file.length()];
                in.read(buffer);
                in.close();
                result = new String(buffer, "UTF-8");
            } catch (Throwable t) {
                // Ignored
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable tIn) {
                        // Ignored
                    }
                }
            }
        }

        return result;
    }

    public static String readFileText(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return null;

        return readFileText(new File(fileName));
    }

    /**
     * Chooses the charset from a byte order mark: UTF-8, UTF-16 little-endian or UTF-16
     * big-endian, with the mark itself dropped. Without a mark the bytes are decoded as GBK.
     * Returns null for a null, missing or directory path or on any error.
     */
    public static String readTextWithBom(File srcFile) {
        String result = null;
        if ((srcFile != null) && srcFile.exists() && !srcFile.isDirectory()) {
            FileInputStream in = null;

            try {
                in = new FileInputStream(srcFile);
                int len = (int) srcFile.length();
                byte buffer[] = new byte[len];
                in.read(buffer);
                // Closing here and then clearing in keeps the finally block from closing the
                // stream a second time.
                in.close();
                in = null;

                // UTF-8
                if (len >= 3 && buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF)
                    return new String(buffer, 3, len - 3, "UTF-8");

                // UTF-16 little-endian
                if (len >= 2 && buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE)
                    return new String(buffer, 2, (len & ~1) - 2, "UTF-16LE");

                // UTF-16, big-endian, change order
                if (len >= 2 && buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF) {
                    // For big-endian text, each byte pair after the mark is swapped in place and
                    // then decoded as UTF-16LE, which gives the same text as decoding big-endian.
                    // len & ~1 drops an odd final byte, as the little-endian branch above also
                    // does. Example: FE FF 00 41 becomes FE FF 41 00 and decodes to "A".
                    len &= ~1;
                    for (int i = 2; i < len; i += 2) {
                        byte b = buffer[i];
                        buffer[i] = buffer[i + 1];
                        buffer[i + 1] = b;
                    }
                    return new String(buffer, 2, len - 2, "UTF-16LE");
                }

                // With no recognised mark, the whole buffer is read as GBK.
                return new String(buffer, "GBK");
            } catch (Throwable t) {
                // Ignored
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable tIn) {
                        // Ignored
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies in 4096-byte chunks until read returns 0 or less, then flushes. Neither stream is
     * closed, so the caller keeps ownership of both. An IOException is logged and gives false, and
     * data already written stays written.
     */
    public static boolean copyStream(InputStream is, OutputStream os) {
        if ((is == null) || (os == null))
            return false;

        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int len = is.read(buffer);
                if (len <= 0)
                    break;
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            logger.errorFormat("", "DzFile.copy(.., ..) failed for %s", e.toString());
        }

        return false;
    }

    /**
     * Entry names are decoded with the charset from DzApplication.getCharsetName.
     */
    public static boolean unzipFile(String fileNameOfZip, String dirName) {
        return unzipWithCharset(fileNameOfZip, dirName, null);
    }

    /**
     * Extracts every file entry of the archive into dirName, creating that directory and any entry
     * parents as needed and overwriting existing files. The charset decodes entry names for
     * org.apache.tools.zip.ZipFile; when it is empty, DzApplication.getCharsetName is used. The
     * first error returns false, leaving files already extracted in place; otherwise the result is
     * true, even when entries were skipped.
     */
    public static boolean unzipWithCharset(String fileNameOfZip, String dirName, String charset) {
        // A single 1 MiB buffer is reused for every entry.
        int buffersize= 1<<20;
        byte bytes[] = new byte[buffersize];
        FileOutputStream fos = null;
        org.apache.tools.zip.ZipFile zip = null;
        InputStream is = null;

        try {
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Canonical form with a trailing separator, so the prefix test below does not accept a
            // sibling such as "/data/out2/x" for the target "/data/out".
            String dirPath = appendSeparator(dir.getCanonicalPath());

            if (StringUtils.isEmpty(charset)) {
                charset = DzApplication.getCharsetName();
            }

            zip = new org.apache.tools.zip.ZipFile(fileNameOfZip, charset);
            Enumeration<? extends org.apache.tools.zip.ZipEntry> entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                org.apache.tools.zip.ZipEntry entry = (org.apache.tools.zip.ZipEntry) entries.nextElement();
                // Directory entries are skipped; directories are created only as parents of
                // extracted files.
                if (entry.isDirectory())
                    continue;

                String fileName = appendSeparator(dirName) + entry.getName();
                File file = new File(fileName);
                // An entry whose canonical path falls outside the target directory, such as "../x"
                // resolving into the parent, is logged and skipped instead of written.
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    logger.errorFormat("", "DzFile.unzip(%s) skipped entry %s", fileNameOfZip, entry.getName());
                    continue;
                }
                is = zip.getInputStream(entry);
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }

                // Each entry's input stream and output file are closed after its copy, so only one
                // pair is open at a time.
                fos = new FileOutputStream(file);
                while (true) {
                    int l = is.read(bytes);
                    if (l <= 0) {
                        break;
                    }
                    fos.write(bytes, 0, l);
                }
                // Clearing is after closing keeps the finally block from closing it again.
                is.close();
                is = null;

                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable t1) {

            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable tIs) {
                // Ignored
            }

            try {
                if (zip != null)
                    zip.close();
            } catch (Throwable t) {
                // Ignored
            }
        }

        return true;
    }


    public static boolean saveStream(InputStream is, String fileName) {
        return copyStreamToFile(is, fileName, true);
    }

    /**
     * Writes the whole stream to fileName. The stream is not closed here; the caller owns it. With
     * overwrite false, an existing regular file makes this return false. Parent directories are
     * not created, so a missing one makes FileOutputStream fail, which is logged and gives false.
     */
    public static boolean copyStreamToFile(InputStream is, String fileName, boolean overwrite) {
        if (is == null)
            return false;

        if (StringUtils.isEmpty(fileName))
            return false;

        if (!overwrite && isExistingFile(fileName))
            return false;

        boolean r = false;
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(fileName);
            r = copyStream(is, fos);
        } catch (FileNotFoundException e) {
            logger.errorFormat("", "DzFile.copy(.., %s) failed for %s", fileName, e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return r;
    }

    /**
     * Starts an ACTION_VIEW activity for the file through a FileProvider content URI with read
     * permission, adding write permission when permitWrite is true. Returns false when no context
     * is found, the file is not an existing regular file, or anything throws, for example when no
     * activity handles the type.
     */
    public static boolean startViewIntent(Context context, String dataType, File dataFile, boolean permitWrite) {
        if (context == null) {
            context = DzContext.getActiveContext();
        }
        if ((context == null) || !fileExists(dataFile))
            return false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(getUriForFile(context, dataFile), dataType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (permitWrite) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            // Ignored
        }

        return false;
    }

    /**
     * Read-only view; false from startViewIntent also covers a missing file.
     */
    public static boolean openFile(Context context, String dataType, String fileName) {
        return startViewIntent(context, dataType, new File(fileName), false);
    }

    /**
     * Copies the content behind a URI into toFile, creating missing parent directories first. With
     * overwrite false, any existing path, whether file or directory, makes this return false.
     * Every failure is logged and gives false.
     */
    public static boolean copyUriToFile(Context context, Uri fromUri, String toFile, boolean overwrite) {
        try {
            if ((fromUri == null) || StringUtils.isEmpty(toFile))
                return false;

            boolean r = false;
            File file = new File(toFile);
            if (!overwrite && file.exists())
                return false;

            File parent = file.getParentFile();
            if (!parent.exists() && !parent.mkdirs())
                return false;

            InputStream is = null;
            FileOutputStream fos = null;

            try {
                is = context.getContentResolver().openInputStream(fromUri);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = is.read(buffer);
                    // End of stream is -1; a zero-length read just loops again.
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
                r = true;
                try {
                    is.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                logger.errorFormat("", "DzFile.copy(Uri, %s) failed for %s", toFile, e.toString());
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return r;
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.copy(Uri, %s) failed for %s", toFile, e.toString());
        }

        return false;
    }

    public static boolean copyFile(String fromFile, String toFile) {
        return copyFileOverwrite(fromFile, toFile, true);
    }

    /**
     * Copies an existing regular file through copyStream. When the two names are equal ignoring
     * case the copy is refused, because opening the target for writing would first truncate the
     * source. With overwrite false, an existing regular target gives false. Parent directories of
     * the target are not created.
     */
    public static boolean copyFileOverwrite(String fromFile, String toFile, boolean overwrite) {
        try {
            if (!isExistingFile(fromFile) || StringUtils.isEmpty(toFile))
                return false;
            if (fromFile.equalsIgnoreCase(toFile))
                return false;

            boolean r = false;
            if (!overwrite && isExistingFile(toFile))
                return false;

            FileInputStream fis = null;
            FileOutputStream fos = null;

            try {
                fis = new FileInputStream(fromFile);
                fos = new FileOutputStream(toFile);
                r = copyStream(fis, fos);
                try {
                    fis.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                logger.errorFormat("", "DzFile.copy(%s, %s) failed for %s", fromFile, toFile, e.toString());
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return r;
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.copy(%s, %s) failed for %s", fromFile, toFile, e.toString());
        }

        return false;
    }

    /**
     * 把字符串中的ESCAPE字符恢复为原来的字符
     *
     * @param str
     * @return
     */
    public static String unescapeFileName(String str) {
        // Reverses escapeFileName. Each escape mark followed by a letter from A to L, in either
        // case, becomes the character at that index in FILE_NAME_CHARS. A mark followed by any
        // other character, or at the very end, is kept as it is. Example: "a`Db" becomes "a/b",
        // while "a`Zb" stays "a`Zb".
        if (StringUtils.isEmpty(str))
            return str;

        final char ESCAPE = '`';
        int start = 0;
        int end = str.length();
        String result = "";
        while (start < end) {
            int i = str.indexOf(ESCAPE, start);
            if ((i < 0) || (i + 1 == end)) {
                result += str.substring(start);
                break;
            }

            result += str.substring(start, i);
            char c = str.charAt(++i);
            if ((c >= 'A') && (c <= 'A' + 11)) {
                result += FileUtils.FILE_NAME_CHARS.charAt(c - 'A');
            } else if ((c >= 'a') && (c <= 'a' + 11)) {
                result += FileUtils.FILE_NAME_CHARS.charAt(c - 'a');
            } else {
                result += ESCAPE;
                // Stepping back makes start land on the character after the mark, so that
                // character is copied as ordinary text on the next pass.
                --i;
            }

            start = i + 1;
        }

        return result;
    }

    /**
     * Deletes a file, or a directory with all its contents; null gives false.
     */
    public static boolean deleteFile(File file) {
        if (file == null)
            return false;
        try {
            return deleteRecursively(file, true);
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.delete(%s) failed for %s", file.getName(), e.toString());
            return false;
        }
    }

    /**
     * Deletes path. When recursive is true a directory is emptied first; when it is false only an
     * empty directory is removed. Deletion stops at the first child that fails, and children
     * already removed stay removed. A missing path, or one that is neither a file nor a directory,
     * gives false.
     */
    public static boolean deleteRecursively(File path, boolean recursive) {
        try {
            if (!path.exists())
                return false;

            if (path.isFile()) {
                return path.delete();
            } else if (path.isDirectory()) {
                File[] files = path.listFiles();
                if ((files == null) || (files.length == 0))
                    return path.delete();

                // Reached only for a non-empty directory.
                if ((files.length > 0) && !recursive) {
                    return false;
                } else {
                    for (File f : files) {
                        if (!deleteRecursively(f, recursive))
                            return false;
                    }

                    return path.delete();
                }
            }
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.delete(%s) failed for %s", path.getPath(), e.toString());
        }

        return false;
    }

    public static boolean deleteFile(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return false;

        try {
            return deleteFile(new File(fileName));
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.delete(%s) failed for %s", fileName, e.toString());
            return false;
        }
    }

    /**
     * Deletes every entry in dirName whose bare name matches the wildcard and returns how many
     * matched. Returns 0 when nothing matches or dirName is not a directory, and -1 as soon as one
     * deletion fails, with earlier deletions already done. Matching subdirectories are removed
     * together with their contents.
     */
    public static int deleteMatching(String dirName, String matchPattern) {
        // The separator is added first because entry names are joined straight onto dirName below.
        dirName = appendSeparator(dirName);
        DzArrayList<String> files = listFilesMatching(dirName, matchPattern);

        if ((files == null) || files.isEmpty())
            return 0;

        for (String file : files) {
            if (!deleteFile(dirName + file))
                return -1;
        }

        return files.size();
    }


    /**
     * Writes the bytes to fileName, replacing an existing file when overwrite is true. Null or
     * empty data gives false and writes no file, and so does an existing regular file with
     * overwrite false. Parent directories are not created.
     */
    public static boolean writeFileBytes(String fileName, byte[] fileData, boolean overwrite) {
        if ((fileData == null) || (fileData.length <= 0))
            return false;

        if (StringUtils.isEmpty(fileName))
            return false;

        if (isExistingFile(fileName) && !overwrite)
            return false;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            fos.write(fileData);
            fos.flush();
            return true;
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.saveFile(%s) failed for %s", fileName, e.toString());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean saveFileText(String fileName, String fileText) {
        return writeFileText(fileName, fileText, true);
    }

    /**
     * Encodes the text as UTF-8 without a byte order mark. Null or empty text gives false and no
     * file is written.
     */
    public static boolean writeFileText(String fileName, String fileText, boolean overwrite) {
        if (StringUtils.isEmpty(fileText))
            return false;

        try {
            return writeFileBytes(fileName, fileText.getBytes("UTF-8"), overwrite);
        } catch (UnsupportedEncodingException e) {
            // Ignored
        }

        return false;
    }

    /**
     * Rebuilds a path from the base name of filePathName, a directory prefix and an extension. A
     * null second argument keeps the original parent path; otherwise the normalized second
     * argument is the entire prefix. A null extension keeps the original one with its dot, and ""
     * drops it. Example: ("/a/b.txt", null, ".bak") gives "/a/" + "b" + ".bak" = "/a/b.bak". No
     * separator is inserted between prefix and base name.
     */
    public static String buildFilePath(String filePathName, String fileBaseName, String fileExtension) {
        if (filePathName == null)
            return null;

        String s = (fileBaseName == null) ? getParentPath(filePathName) : PathUtils.normalizeName(fileBaseName);
        String e = (fileExtension == null) ? getExtension(filePathName) : fileExtension;
        return s + getBaseName(filePathName) + e;
    }

    /**
     * Returns the length in bytes of an existing regular file, or -1 when the path is missing, is
     * a directory or raises an exception.
     */
    public static long getFileSize(String fileName) {
        try {
            File file = new File(fileName);
            if (fileExists(file))
                return file.length();
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.size(%s) failed for %s", fileName, e.toString());
        }

        return -1;
    }

    /**
     * Moves a regular file to a path that does not yet exist. An absolute target must pass
     * PathUtils.isWritableDir on its parent; a relative one skips that check. renameTo is tried
     * first, and when it fails, as it does across file systems, the data is copied and the source
     * removed. An empty target or any exception is logged and gives false.
     */
    public static boolean moveFile(String fromFile, String toFile) {
        try {
            File fromNamedFile = new File(fromFile);
            if (!fileExists(fromNamedFile)) {
                return false;
            }

            File toNamedFile = new File(toFile);
            if (fileExists(toNamedFile)) {
                return false;
            }

            // 目标为相对路径，或目标所在目录通过检查时才移动
            if ((toFile.charAt(0) != File.separatorChar) || PathUtils.isWritableDir(getParentPath(toFile))) {
                if (fromNamedFile.renameTo(toNamedFile))
                    return true;
                return moveFileByCopy(fromNamedFile, toNamedFile);
            }
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.move(%s, %s) failed for %s", fromFile, toFile, e.toString());
        }

        return false;
    }

    /**
     * Copies fileFrom into fileTo with FileChannel.transferTo, then deletes the source. transferTo
     * may move fewer bytes than asked for, so the loop repeats from the new position; if it stops
     * making progress before the end, false is returned and the source is kept. Once the copy
     * completes the result is true, whether or not deleting the source succeeds. Exceptions are
     * logged after both channels are closed.
     */
    public static boolean moveFileByCopy(File fileFrom, File fileTo) {
        Exception ex = null;
        FileChannel channelFrom = null;
        FileChannel channelTo = null;
        try {
            FileInputStream streamIn = new FileInputStream(fileFrom);
            channelFrom = streamIn.getChannel();
            FileOutputStream streamOut = new FileOutputStream(fileTo);
            channelTo = streamOut.getChannel();
            long size = channelFrom.size(), pos = 0, n;
            while (pos < size && (n = channelFrom.transferTo(pos, size - pos, channelTo)) > 0) pos += n;
            if (pos < size) return false;
            // The source channel is closed before the source is deleted, then cleared so the
            // finally block does not close it again.
            channelFrom.close();
            channelFrom = null;
            deleteRecursively(fileFrom, true);
            return true;
        } catch (Exception e) {
            ex = e;
        } finally {
            if (channelFrom != null) {
                try {
                    channelFrom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (channelTo != null) {
                try {
                    channelTo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (ex != null)
            logger.errorFormat("", "DzFile.move(%s) failed from %s to %s", fileFrom.getPath(), fileTo.getPath(), ex.toString());
        return false;
    }

    /**
     * True when the path already exists, even as a regular file; otherwise the result of mkdirs.
     */
    public static boolean ensureDirExists(String dirName) {
        try {
            File dir = new File(dirName);
            if (dir.exists()) {
                return true;
            }

            return dir.mkdirs();
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.ensureDirExist(%s) failed for %s", dirName, e.toString());
        }

        return false;
    }

    /**
     * True only for an existing regular file; directories give false.
     */
    public static boolean fileExists(File file) {
        try {
            return file.exists() && file.isFile();
        } catch (Exception e) {
            logger.errorFormat("", "DzFile.exists(%s) failed for %s", file.getName(), e.toString());
            return false;
        }
    }

    public static boolean isExistingFile(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return false;

        return fileExists(new File(fileName));
    }

    /**
     * buildFilePath keeps fileDirectory's parent path and base name, drops its extension and
     * appends the second argument with no separator in between. With a trailing separator,
     * "/sdcard/dir/" and "x.txt" give "/sdcard/dir/" + "" + "x.txt" = "/sdcard/dir/x.txt".
     */
    public static String joinFileName(String fileDirectory, String baseNameAndExtension) {
        return buildFilePath(fileDirectory, null, baseNameAndExtension);
    }

    /**
     * Name without its path and without the part from its last dot: "/a/archive.tar.gz" gives
     * "archive.tar", and ".hidden" gives "". Null or empty input is returned as given.
     */
    public static String getBaseName(String fileName) {
        String fileNameOnly = getFileName(fileName);
        if (StringUtils.isEmpty(fileNameOnly))
            return fileNameOnly;
        int i = fileNameOnly.lastIndexOf('.');
        if (i < 0)
            return fileNameOnly;
        else
            return fileNameOnly.substring(0, i);
    }

    /**
     * Bare names of the entries PathUtils.listDirFiles returns, in the same order; null for an
     * empty path.
     */
    public static List listFileNames(String path) {
        if (StringUtils.isEmpty(path))
            return null;

        File[] files = PathUtils.listDirFiles(path);
        List fileNames = new ArrayList();
        for (File f : files) {
            fileNames.add(f.getName());
        }

        return fileNames;
    }

    /**
     * Last extension with its dot, such as ".gz" for "a.tar.gz".
     */
    public static String getExtension(String fileName) {
        return getExtensionPart(fileName, false);
    }

    /**
     * With firstPart true, everything from the first dot is returned, such as ".tar.gz".
     */
    public static String getExtensionPart(String fileName, boolean firstPart) {
        return getExtensionOf(fileName, firstPart, true);
    }

    /**
     * The dot is searched for only in the last path component, so "/v1.2/readme" has no extension.
     * isFirst picks the first dot instead of the last, and isLong keeps the dot. For "a.tar.gz":
     * (false,true) gives ".gz", (true,true) ".tar.gz", (false,false) "gz" and (true,false)
     * "tar.gz". A trailing dot with isLong false gives "".
     */
    public static String getExtensionOf(String fileName, boolean isFirst, boolean isLong) {
        String fileNameOnly = getFileName(fileName);
        if (StringUtils.isEmpty(fileNameOnly))
            return fileNameOnly;
        int i;
        if (isFirst) {
            i = fileNameOnly.indexOf('.');
        } else {
            i = fileNameOnly.lastIndexOf('.');
        }

        if (i < 0)
            return "";

        String extension = fileNameOnly.substring(i);
        if (isLong) {
            return extension;
        } else {
            int l = i + 1;
            return (l < fileNameOnly.length()) ? fileNameOnly.substring(l) : "";
        }
    }

    /**
     * Splits on File.separator only; input with no separator is returned unchanged.
     */
    public static String getFileName(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return fileName;
        int i = fileName.lastIndexOf(File.separator);
        if (i < 0) {
            return fileName;
        }
        return fileName.substring(i + 1);
    }

    /**
     * Keeps the trailing separator, such as "/a/b/" for "/a/b/c.txt", so a name can be appended
     * directly; "" when there is no separator.
     */
    public static String getParentPath(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return fileName;
        int i = fileName.lastIndexOf(File.separator);
        if (i < 0) {
            return "";
        }
        return fileName.substring(0, i + 1);
    }

    /**
     * Package name plus ".fileprovider"; the app's FileProvider must be declared with this
     * authority for getUriForFile to work. A null context uses DzContext.getActiveContext.
     */
    public static String getFileProviderAuthority(Context context) {
        String r = (context == null ? DzContext.getActiveContext() : context).getPackageName();
        return r + ".fileprovider";
    }

    /**
     * Sorts the array in place with fileComparator and returns the same array; null is returned as
     * null.
     */
    public static File[] sortFiles(File[] files) {
        if (files == null)
            return files;
        Arrays.sort(files, 0, files.length, fileComparator);
        return files;
    }

    /**
     * 把字符串中的某些字符用指定的字符代替，使得字符串能够作为合法的文件名
     *
     * @param str
     * @return
     */
    public static String escapeFileName(String str) {
        // Replaces each character found in FILE_NAME_CHARS with the escape mark plus 'A' offset by
        // its index there, so that unescapeFileName can restore it. Example: "a:b" gives "a`Eb",
        // and a literal "`" becomes "`A".
        if (StringUtils.isEmpty(str))
            return str;

        final char ESCAPE = '`';
        int start = 0;
        int end = str.length();
        String result = "";
        while (start < end) {
            int i = StringUtils.indexOfAny(str, FILE_NAME_CHARS, start);
            if (i < 0) {
                result += str.substring(start);
                break;
            }

            result += str.substring(start, i);
            result += String.valueOf(ESCAPE) + (char) (FILE_NAME_CHARS.indexOf(str.charAt(i)) + 'A');
            start = i + 1;
        }

        return result;
    }


    // 将文件的扩展名（最后一个"."起）换为 extension（含"."）
    public static String changeExtension(String fileName, String extension) {
        // The new extension must include its dot: ("/a/b.txt", ".md") gives "/a/b.md". Only the
        // last extension is replaced.
        return removeExtension(fileName) + extension;
    }

    // 去掉扩展名后的路径
    public static String removeExtension(String fileName) {
        // Keeps the directory and drops everything from the last dot of the name: "/a/b.tar.gz"
        // gives "/a/b.tar".
        if (StringUtils.isEmpty(fileName))
            return fileName;
        return getParentPath(fileName) + getBaseName(fileName);
    }

    /* 同一操作在调用方使用的其它名称 */
}
