/*
 * Shares a label through an Android send chooser, either as a rendered PNG or as a saved .wdfx
 * package, and copies one label's control tree and side files into a fresh resource directory.
 * copyLabelFiles rebuilds the source tree through the recursive copyControlTree. It then copies
 * every sibling file that shares the label file's base name, except those whose name contains
 * .wdfx. shareFile clears the share directory on the calling thread; then, on a worker thread, it
 * reloads the label from disk and has resolveShareFile gather temp files and images there before
 * saving the package. Both share methods call the listener only after the chooser has been
 * started.
 */
package ai.parse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.ids.StringIds;

import com.syrovia.common.PathUtils;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.observe.ClassRegistry;

import app.storage.AppPaths;

public class LabelFileShare {

    /**
     * Lazily created by getInstance; the class has no instance fields, so every caller shares this
     * one stateless object.
     */
    private static LabelFileShare instance;
    private LabelFileShare() {}

    // 拷贝两个标签内容
    public static void copyLabelFiles(LabelControl src, LabelControl dest, String copyPicPath) {
        // A null label on either side leaves dest untouched, and no files are copied.
        if (src == null || dest == null) {
            return;
        }
        // 先把label基本属性拷贝过去
        dest.copyFrom(src);

        // Each top-level child is rebuilt at the same index it had in the source, so z-order and
        // child order are kept.
        List children = src.getChildren2().getItems();
        for (int i = 0; i < children.size(); ++i) {
            BaseControl srcChild = (BaseControl) children.get(i);
            copyControlTree(src, dest, srcChild, i);
        }

        // update resource files name and path(resource files have the same path and same name(different extension)
        String resDstPath = AppPaths.ROOT_DIR + copyPicPath;
        resDstPath = FileUtils.appendSeparator(resDstPath);
        // The target directory is deleted and recreated, so it ends up holding only the files
        // copied by this call.
        PathUtils.deleteDirectory(resDstPath);
        FileUtils.ensureDirExists(resDstPath);
        String srcFile = src.getFileName();
        String dstName = resDstPath + FileUtils.getBaseName(srcFile);
        String dstFileName = resDstPath + FileUtils.getFileName(srcFile);
        if (!StringUtils.isEmpty(srcFile)) {
            String srcPath = FileUtils.getParentPath(srcFile);
            String pattern = FileUtils.getBaseName(srcFile);
            // find file by pattern <name>.*
            DzArrayList files = FileUtils.listFilesMatching(srcPath, pattern + ".*");
            if (files != null && files.size() > 0) {
                Iterator it = files.iterator();

                while (it.hasNext()) {
                    String file = (String) it.next();
                    if (!StringUtils.contains(file, ".wdfx")) {
                        // Keeps the part of the name after the base name, so tag.png becomes the
                        // target directory plus tag.png.
                        String dstResFileName = dstName + file.substring(pattern.length());
                        FileUtils.copyFile(srcPath + file, dstResFileName);
                    }
                }
            }
        }
        // Set even when srcFile is empty, in which case the name is just the new directory.
        dest.setFileName(dstFileName);
    }

    /**
     * Creates a control of the same tag type from the destination's manager, copies its
     * properties, fills its children depth-first, and only then inserts it at idx in the
     * destination container. A child whose type the registry cannot create is skipped, together
     * with its whole subtree.
     */
    private static void copyControlTree(LabelControl src, ContainerControl dstContainer, BaseControl srcChild, int idx) {
        if (dstContainer == null || srcChild == null) {
            return;
        }

        BaseControl newChild = (BaseControl) ClassRegistry.createObject(dstContainer.getManager(), srcChild.getTypeInfo().tagName);
        if (newChild != null) {
            newChild.copyFrom(srcChild);

            if (srcChild instanceof ContainerControl) {
                List children = ((ContainerControl) srcChild).getChildren2().getItems();
                for (int i = 0; i < children.size(); ++i) {
                    BaseControl c = (BaseControl)children.get(i);
                    copyControlTree(src, (ContainerControl) newChild, c, i);
                }
            }

            dstContainer.insertChild(idx, newChild);
        }
    }

    // 列出指定路径下以prefix开头、以_dtmp结尾的文件名
    private ArrayList listTempFiles(String localPath, String prefix) {
        // Returns the names of plain files in localPath that start with prefix and end with _dtmp.
        // Empty arguments or an unreadable directory (listFiles returning null) give an empty
        // list.
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(prefix)) {
            return new ArrayList<>();
        }

        ArrayList<String> fileNames = new ArrayList<>();
        File f = new File(localPath);
        File[] files = f.listFiles();

        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) { // 此处忽略目录
                    String fileName = file.getName();
                    // The prefix is tested on the trimmed name, but the suffix is tested on the
                    // raw name.
                    if (fileName.trim().startsWith(prefix) && fileName.endsWith("_dtmp")) {
                        fileNames.add(fileName);
                    }
                }
            }
        }
        return fileNames;
    }

    public interface OnCompleteListener {
        public void onComplete();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads from both constructing it.
     */
    public static LabelFileShare getInstance() {
        if (instance == null) {
            synchronized (LabelFileShare.class) {
                if (instance == null) {
                    instance = new LabelFileShare();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the shared package at the share directory plus the template ID plus .wdfx. It returns
     * null when the label is null, the source path is empty, the source path has none of the three
     * folder markers, or every save fails.
     */
    private File resolveShareFile(String uartShareFrom, LabelControl label) {
        if (label == null) {
            return null;
        }

        if (StringUtils.isEmpty(uartShareFrom)) {
            return null;
        }

        String zipped = AppPaths.SHARE_DIR + label.getTemplateID() + ".wdfx";
        String baseName = FileUtils.getBaseName(uartShareFrom);
        String path = "";
        // Local files sit directly in the local folder, while Online and Remote files sit in a
        // subfolder named after the source file's parent folder.
        if (StringUtils.contains(uartShareFrom, "/Local/")) {
            path = AppPaths.LOCAL_DIR;
        } else if (StringUtils.contains(uartShareFrom, "/Online/")) {
            path = AppPaths.ONLINE_DIR + FileUtils.getParentName(uartShareFrom) + File.separator;
        } else if (StringUtils.contains(uartShareFrom, "/Remote/")) {
            path = AppPaths.REMOTE_DIR + FileUtils.getParentName(uartShareFrom) + File.separator;
        }

        if (!StringUtils.isEmpty(path)) {
            // 拷贝数据文件到临时文件夹
            ArrayList<String> fileNames = listTempFiles(path, baseName);
            for (String fileName : fileNames) {
                if (!StringUtils.endsWith(fileName, ".wdfx")) {
                    String originFile = path + fileName;
                    String tempFile = AppPaths.SHARE_DIR + fileName;
                    FileUtils.copyFile(originFile, tempFile);
                }
            }
            // With a data source, the matching .images folder is copied in first; if that copy or
            // the save fails, the plain save below is tried again.
            if (label.hasDataSource(true)) {
                String imgPath = label.getDataInfo().mFileName;
                String sPath = FileUtils.getBaseName(imgPath);
                String imagePath = AppPaths.IMAGE_DIR + sPath + ".images";
                if (PathUtils.copyDirectory(imagePath, AppPaths.SHARE_DIR) && label.saveToFile(zipped, true)) {
                    return new File(zipped);
                }
            }
            if (label.saveToFile(zipped, true)) {
                return new File(zipped);
            }
        }
        return null;
    }

    /**
     * 分享图片
     */
    public void shareImage(
            final Context context, final LabelView labelView,
            final String uartShareFrom, final OnCompleteListener listener) {

        // Rendering, saving and starting the chooser all run off the calling thread, so the caller
        // returns at once.
        Thread thread = new Thread(() -> {
            labelView.refreshView(true);
            BaseControl.DrawResult option = BaseControl.DrawResult.Share;
            String chose_file = AppPaths.SHARE_DIR;
            String templateName = FileUtils.getBaseName(uartShareFrom);
            // Create temp file ...
            String dstFile = chose_file + templateName + ".png";
            DzBitmap.save(labelView.renderBitmap(option, 0), dstFile);
            chose_file = dstFile;
            // The file is passed as a content URI, and the read-grant flag lets the receiving app
            // open it.
            Uri uri = FileUtils.getUriForFile(context, new File(chose_file));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(StringIds.DzCommon_share)));
            if (listener != null) {
                listener.onComplete();
            }
        });
        thread.start();

    }

    /**
     * 分享文件
     */
    public void shareFile(final Context context, final LabelView labelView, final String uartShareFrom, final OnCompleteListener listener) {
        if (labelView == null) {
            return;
        }
        final String shareMediaFolderPath = AppPaths.SHARE_DIR;
        // Cleared before the worker starts, so no leftover files from an earlier share end up in
        // the package.
        if (PathUtils.exists(shareMediaFolderPath)) {
            PathUtils.deleteDirectory(shareMediaFolderPath);
        }
        new Thread(() -> {
            boolean uri_accessible = PathUtils.createDirectory(AppPaths.SHARE_DIR);
            if (uri_accessible) {
                // The label is reloaded from its saved file rather than taken from the live view,
                // so unsaved edits are not shared.
                LabelControl lbl = LabelControl.loadLabel(labelView.getFileName(), new LabelViewSettings(false));
                File file = resolveShareFile(uartShareFrom, lbl);
                // A missing or empty package ends the share silently, and the listener is not
                // called.
                if (file != null && file.length() > 0) {
                    Uri uri = FileUtils.getUriForFile(context, file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "MYFILE.wdfx");
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(StringIds.DzCommon_share)));
                    if (listener != null)
                        listener.onComplete();
                }
            }
        }).start();
    }

}
