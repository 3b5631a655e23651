/*
 * Receives files that other apps share with this app or open in it, and stores each by type.
 * onCreate takes a URI from a SEND or VIEW intent and passes it to getFileUri. handleReceivedURL
 * resolves the URI to a path and unzips archives into a temporary folder on a background thread.
 * handleReceiveFile then walks directories and dispatches each file by its cleaned-up extension.
 * Templates get a templateID written into their XML and are moved and validated; data files are
 * parsed or copied, with the result posted on piExcelReceived; fonts go to the font folder and
 * images to the template folder.
 */
package com.syrovia.cloud.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import app.ids.StringIds;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.PathUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzLogger;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.IntentUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TemplateIdUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.storage.AppPaths;

public class ShareServerActivity extends Activity {

    /**
     * 临时文件夹名
     */
    private static final String DIR_TEMPORARY = "Temporary";
    /**
     * WDFX模板文件扩展名
     */
    private static final String WDFX = "wdfx";
    /**
     * EXCEL文件扩展名
     */
    private static final String XLS = "xls";
    /**
     * EXCEL文件扩展名
     */
    private static final String XLSX = "xlsx";
    /**
     * CSV文件扩展名
     */
    private static final String CSV = "csv";
    /**
     * PDF文件扩展名
     */
    private static final String PDF = "pdf";
    /**
     * TTF文件扩展名
     */
    private static final String TTF = "ttf";
    /**
     * TTC文件扩展名
     */
    private static final String TTC = "ttc";
    /**
     * OTF文件扩展名
     */
    private static final String OTF = "otf";
    /**
     * PNG文件扩展名
     */
    private static final String PNG = "png";
    /**
     * JPEG文件扩展名
     */
    private static final String JPEG = "jpeg";
    /**
     * JPG文件扩展名
     */
    private static final String JPG = "jpg";
    /**
     * DPUP文件扩展名
     */
    private static final String DPUP = "dpup";
    /**
     * NETDATA文件扩展名
     */
    private static final String NETDATA = "netdata";

    /**
     * 压缩包扩展名
     */
    private static final String ZIP = "zip";

    public static final DzLogger Log = DzLogger.getLogger("ShareServerActivity");
    /**
     * Extensions, without the dot and compared loosely, that getValidFileName keeps at the end of
     * a name; any trailing part not listed here is stripped.
     */
    private static final String[] supportTypes = {
            WDFX, // 模板
            XLS, XLSX, CSV, // 数据
            PDF, TTF, TTC, OTF, // PDF、字体
            PNG, JPEG, JPG, // 图片
            "png_dtmp", "jpeg_dtmp", "jpg_dtmp", // 带_dtmp后缀的图片
            NETDATA,
            DPUP,
            ZIP // 压缩包
    };

    /**
     * 数据文件接收结果通知
     */
    public static final HandlerRegistry piExcelReceived = new HandlerRegistry();

    /**
     * Codes sent on piExcelReceived, each with the data file path as the object: parsed with
     * content or copied, unreadable, and readable but empty.
     */
    public static final int WhatExcelReceived = 0;
    public static final int WhatExcelReceivedInValidFile = 1;
    public static final int WhatExcelReceivedNoDataFile = 2;

    public static void getFileUri(Uri uri) {
        if (uri == null) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_file_format_error));
            return;
        }

        String scheme = uri.getScheme();

        String targetUrl = String.format("%s://%s", scheme, DzApplication.getAppPackageInfo().packageName);
        if (!StringUtils.equalsLoose(targetUrl, uri.toString())) {
            handleReceivedURL(uri);
        }
    }

    private static void handleReceivedURL(Uri uri) {
        String strFullPath = FileUtils.getPathFromUri(DzApplication.getContext(), uri);
        // For zip archives, unzipping and handling run off the main thread, and the temporary
        // folder and the archive are deleted only when unzipping succeeds.
        if (StringUtils.equalsLoose(FileUtils.getExtension(getValidFileName(strFullPath)), ".zip")) {
            final String path = strFullPath;
            final String dir = AppPaths.ROOT_DIR + DIR_TEMPORARY;
            if (FileUtils.ensureDirExists(dir)) {
                new Thread(() -> {
                    // path为zip文件路径
                    boolean suc = FileUtils.unzipFile(path, dir);
                    if (suc) {
                        // 这里获取到的dir下面的文件可能有多个文件，要一一操作。
                        handleReceiveFile(dir);
                        PathUtils.delete(dir);
                        FileUtils.deleteFile(path);
                    }
                }).start();
            }
        } else {
            // Other files are handled on the calling thread, and the source path is deleted
            // afterwards whatever the handler did.
            handleReceiveFile(strFullPath);
            FileUtils.deleteFile(strFullPath);
        }
    }

    /**
     * Returns the text of the first element with the given name, or an empty string when the file
     * is missing, has no such element or fails to parse.
     */
    private static String getPropertyValue(String filepath, String name) {
        if (!FileUtils.isExistingFile(filepath)) {
            return "";
        }
        try {
            InputStream inputStream = new FileInputStream(filepath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The resolver answers every external entity or DTD with empty input, so parsing never
            // reads those references.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = builder.parse(inputStream);
            NodeList tags = document.getElementsByTagName(name);
            final Node tag = tags.item(0);
            if (tag != null) {
                return tag.getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 从末尾起去掉文件名中不支持的扩展部分。
     * 比如
     * "1.wdfx.tmp"->>>"1.wdfx"
     * "1.wdfx"->>>"1.wdfx"
     */
    private static String getValidFileName(String fileName) {
        // Trace for "1.wdfx.tmp": the parts are 1, wdfx and tmp. tmp is not supported and is
        // removed; wdfx is supported, so the scan stops and the kept parts are rejoined as
        // "1.wdfx". If no part is supported, as in "notes.txt", every part is removed and the
        // result is an empty string; a name with no dot gives null.
        if (StringUtils.isEmpty(fileName))
            return null;
        //不包含扩展名
        if (!StringUtils.contains(fileName, "."))
            return null;
        List<String> strings = DzArrayList.toList(StringUtils.splitByAny(fileName, "."));
        List<String> stringList = new ArrayList<>(strings);
        for (int i = stringList.size() - 1; i >= 0; i--) {
            String stringItem = stringList.get(i);
            boolean suc = false;
            for (String item : supportTypes) {
                if (StringUtils.equalsLoose(item, stringItem)) {
                    suc = true;
                    break;
                }
            }
            if (!suc)
                strings.remove(stringItem);
            else
                break;
        }
        // Rejoins the kept parts with a dot between each pair and none after the last.
        StringBuilder validName = new StringBuilder("");
        for (int i = 0; i < strings.size(); i++) {
            if (i == strings.size() - 1) {
                validName.append(strings.get(i));
            } else {
                validName.append(strings.get(i));
                validName.append(".");
            }
        }

        return validName.toString();
    }

    private static void handleReceiveFile(String fileName) {
        // Directories, such as the unzip folder, are processed entry by entry, recursing into
        // subfolders.
        final boolean isDirectory = PathUtils.isDirectory(fileName);
        if (isDirectory) {
            // 这里获取到的dir下面的文件可能有多个文件，要一一操作。
            File[] files = PathUtils.listDirFiles(fileName);
            for (File file : files) {
                handleReceiveFile(file.getPath());
            }
            return;
        } else {
            String validFileName = getValidFileName(fileName);
            // A null or empty result, meaning no dot or no supported extension, is reported as a
            // format error.
            if (StringUtils.isEmpty(validFileName)) {
                ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_file_format_error));
                return;
            }
            String extensionName = FileUtils.getExtension(validFileName);
            // Order matters: .wdfx is checked first, then DzExcel decides using the full original
            // name rather than the cleaned one, then fonts, then images. Any other extension gets
            // the format-error toast.
            if (StringUtils.equalsLoose(extensionName, ".wdfx")) {
                onReceiveTemplateFile(fileName);
            } else if (DzExcel.isSupportedFile(fileName)) {
                onReceiveDataFile(fileName, false);
            } else if (StringUtils.equalsLoose(extensionName, ".ttf") || StringUtils.equalsLoose(extensionName, ".otf") || StringUtils.equalsLoose(extensionName, ".ttc")) {
                onReceiveFontFile(fileName);
            } else if (StringUtils.equalsLoose(extensionName, ".png") || StringUtils.equalsLoose(extensionName, ".png_dtmp") ||
                    StringUtils.equalsLoose(extensionName, ".jpeg") || StringUtils.equalsLoose(extensionName, ".jpeg_dtmp") ||
                    StringUtils.equalsLoose(extensionName, ".jpg") || StringUtils.equalsLoose(extensionName, ".jpg_dtmp")) {
                onReceiveImageFile(fileName);
            } else {
                ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_file_format_error));
            }
        }
    }

    /**
     * 接受到数据文件tip提示
     *
     * @param strFullPath 文件路径
     */
    public static void onReceiveDataFile(String strFullPath, boolean bShowProcess) {
        // A resource flag picks the path: parse the file now and report content, no data or
        // invalid, or just copy it into DATA_DIR. Parsing posts the original path, copying posts
        // the copy's path, and a failed copy posts nothing.
        if (DzBoolean.parse(ResourceUtils.getString(StringIds.parse_data_file_when_received))) {
            DataInfo dataInfo = LabelControl.loadDataInfo(strFullPath, bShowProcess);
            if (dataInfo != null && dataInfo.mExcel != null) {
                if (dataInfo.mExcel.hasContent()) {
                    ToastUtils.show(StringIds.msg_data_file_excel_success);
                    piExcelReceived.sendCodeWithObject(WhatExcelReceived, strFullPath);
                } else {
                    ToastUtils.show(StringIds.msg_data_file_no_data);
                    piExcelReceived.sendCodeWithObject(WhatExcelReceivedNoDataFile, strFullPath);
                }
            } else {
                ToastUtils.show(StringIds.msg_data_file_invalid);
                piExcelReceived.sendCodeWithObject(WhatExcelReceivedInValidFile, strFullPath);
            }
        } else {
            // 拷贝数据文件到指定目录
            final String destFile = AppPaths.DATA_DIR + FileUtils.getFileName(strFullPath);
            final boolean suc = FileUtils.copyFile(strFullPath, destFile);
            if (suc) {
                ToastUtils.show(StringIds.msg_data_file_excel_success);
                piExcelReceived.sendCodeWithObject(WhatExcelReceived, destFile);
            }
        }
    }

    private static void onReceiveFontFile(String strFullPath) {
        // The extension comes from the cleaned name, while the rest of the target name is the
        // original base name. An existing font at the target is deleted first so the move can take
        // its place.
        String extension = FileUtils.getExtension(getValidFileName(strFullPath));
        String strNewPath = AppPaths.FONT_DIR + FileUtils.getBaseName(strFullPath) + extension;
        FileUtils.deleteFile(strNewPath);
        if (FileUtils.moveFile(strFullPath, strNewPath)) {
            // 移动成功后刷新字体
            FontManager.refreshFontInfos(new FontManager.OnRefreshFontCallback() {
                @Override
                public void onSuccess(int downloadCount) {
                    ToastUtils.cancel();
                    ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_font_file_received));
                }

                @Override
                public void onFailed() {

                }
            });
            // The font-list change is announced as soon as refreshFontInfos returns, independent
            // of its callbacks; the toast appears only on success.
            FontManager.piFontChanged.sendCode(FontManager.WhatFontList);
        }
    }

    private static void onReceiveImageFile(String strFullPath) {
        if (FileUtils.isExistingFile(strFullPath)) {
            // 目标文件
            String strNewPath;
            // Targets always end in _dtmp, so logo.png becomes logo.png_dtmp in TEMPLATE_DIR. A
            // path that already contains _dtmp anywhere keeps its file name, and the result of the
            // move is not checked.
            if (StringUtils.contains(strFullPath, "_dtmp")) {
                strNewPath = AppPaths.TEMPLATE_DIR + FileUtils.getFileName(strFullPath);
            } else {
                strNewPath = AppPaths.TEMPLATE_DIR + FileUtils.getFileName(strFullPath) + "_dtmp";
            }

            // 移动文件
            FileUtils.moveFile(strFullPath, strNewPath);
        }
    }

    /**
     * 解析文件路径下的模板
     *
     * @param strFullPath   需要导入的模板文件路径
     */
    private static void onReceiveTemplateFile(String strFullPath) {
        if (!FileUtils.isExistingFile(strFullPath)) {
            ToastUtils.show("文件不存在");
            return;
        }

        // The ID is looked up in this order: from the file itself, then from the text of its
        // templateID element, then a newly generated ID.
        String templateId = TemplateIdUtils.readTemplateId(strFullPath);
        if (StringUtils.isEmpty(templateId)) {
            // 取文件中的templateID字段
            templateId = TemplateIdUtils.readTemplateId(getPropertyValue(strFullPath, "templateID"));
        }
        // Whichever ID wins is written into the templateID element. A file that lacks that element
        // fails the write and is rejected before any move.
        if (StringUtils.isEmpty(templateId)) {
            // 生成新ID
            templateId = IdGenerator.newId();
        }

        // 将templateID写回文件
        if (!setPropertyValue(strFullPath, "templateID", templateId)) {
            ToastUtils.show("文件格式化失败");
            return;
        }

        // 移动，目标位置已有同名文件时先删除
        String strNewPath = AppPaths.TEMPLATE_DIR + templateId + ".wdfx";
        // The file is stored as templateID plus .wdfx, so a template with the same ID already in
        // TEMPLATE_DIR is replaced.
        if (FileUtils.isExistingFile(strNewPath)) {
            FileUtils.deleteFile(strNewPath);
        }
        if (FileUtils.moveFile(strFullPath, strNewPath)) {
            // 验证文件是否可用
            LabelControl tLabel = LabelControl.loadLabel(strNewPath, new LabelViewSettings(false));
            // Loading and saving the moved file is the validity check; a file that fails it stays
            // in TEMPLATE_DIR under its new name.
            if (tLabel != null && tLabel.save()) {
                onValidFile(strNewPath);
                return;
            }
            ToastUtils.show("文件解析失败");
        } else {
            ToastUtils.show("接收文件失败");
        }
    }

    /**
     * Registers the file as opened, then loads its template record and revises the cached entry
     * for that path so the template group list updates.
     */
    private static void onValidFile(String filePath) {
        if (!FileUtils.isExistingFile(filePath)) return;
        OpenedLabels.onLabelOpened(filePath);

        // 通知模板分组列表更新
        WdLabelTemplate template = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(filePath);
        WdLabelTemplateCache.reviseWdLabelTemplateByFilePath(template, filePath);
    }

    /**
     * Rewrites the file in place: the first element with the given name gets value as its text,
     * and the whole document is written back as UTF-8. Returns true only when writing completes; a
     * missing file, a parse error or an absent element gives false.
     */
    private static boolean setPropertyValue(String filepath, String name, String value) {
        if (!FileUtils.isExistingFile(filepath)) {
            return false;
        }
        try {
            InputStream inputStream = new FileInputStream(filepath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = builder.parse(inputStream);
            NodeList tags = document.getElementsByTagName(name);
            final Node tag = tags.item(0);
            tag.setTextContent(value);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

            DOMSource domSource = new DOMSource(document);
            FileOutputStream fos = new FileOutputStream(filepath);
            StreamResult result = new StreamResult(fos);
            transformer.transform(domSource, result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            // A launch with no action shows an error toast and leaves the activity to be finished
            // by onResume.
            if (action == null) {
                ToastUtils.show(ResourceUtils.getString(StringIds.api_error_unknownError));
                return;
            }
            if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();

                // A SEND intent carries its file in EXTRA_STREAM rather than in the data URI, so
                // EXTRA_STREAM is the fallback.
                if (uri == null)
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                getFileUri(uri);
                IntentUtils.finishActivity(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity has no UI of its own and closes on every resume, which covers the paths
        // where onCreate does not finish it.
        finish();
    }
}
