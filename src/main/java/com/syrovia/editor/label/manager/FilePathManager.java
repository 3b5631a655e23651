/*
 * Builds the editor's directory layout once, when the class is first loaded: a base path under the
 * app's external files directory, then one subdirectory per kind of file, each created on disk as
 * its constant is set. Static initializers run in text order, so sBasePath must be assigned before
 * any getAndCreateSudPath call, and the history block moves an older misspelled directory before
 * creating the new one.
 */
package com.syrovia.editor.label.manager;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzDirectory;
import com.syrovia.common.DzFile;
import com.syrovia.editor.label.R;
import com.syrovia.view.ResourceUtils;

public abstract class FilePathManager implements Manager {

	public static final String sBasePath;

	static {
		String appPathName = ResourceUtils.getString(R.string.DzCommon_app_path);

		// Subdirectory names are concatenated straight onto this value, with no separator added in
		// this class.
		sBasePath = DzFile.getSafePath(DzApplication.getContext().getExternalFilesDir(appPathName).getAbsolutePath() + ResourceUtils.getString(R
				.string
				.DzLabelEditor_base_directory));

	}

	public static final String sTempPath = getAndCreateSudPath("Temp");
	public static final String sTemplatePath = getAndCreateSudPath("Template");
	public static final String sAccountPath = getAndCreateSudPath("Account");
	public static final String sLocalPath = getAndCreateSudPath("Local");
	public static final String sRemotePath = getAndCreateSudPath("Remote");
	public static final String sOnlinePath = getAndCreateSudPath("Online");
	public static final String sLogoPath = getAndCreateSudPath("Logo");
	public static final String sBorderPath = getAndCreateSudPath("Border");
	public static final String sCustomDataPath = getAndCreateSudPath("CustomData");
	public static final String sFontPath = getAndCreateSudPath("Font");
	public static final String sShopPath = getAndCreateSudPath("Shop");
	public static final String sMessagePath = getAndCreateSudPath("Message");
	public static final String sImagePath = getAndCreateSudPath("Image");
	public static final String sDataPath = getAndCreateSudPath("Data");
	public static final String sSharePath = getAndCreateSudPath("Share");
	public static final String sSignPath = getAndCreateSudPath("Sign");
	public static final String sScanPath = getAndCreateSudPath("Scan");
	public static final String sDownload= getAndCreateSudPath("Download");
	public static final String sConfig= getAndCreateSudPath("Config");
	public static final String sScanTemplate= getAndCreateSudPath("ScanTemplate");
	public static final String sSharePrint= getAndCreateSudPath("SharePrint");

	// 历史记录的目录名修改
	public static final String sHistoryPath;
	static {
		String oldHistoryDir = DzFile.getSafePath(sBasePath + "Histroy");
		String historyDir = DzFile.getSafePath(sBasePath + "History");
		// The move happens only when the old directory exists and the new one does not, so an
		// existing History directory is never overwritten and later loads skip the move.
		if (DzDirectory.exists(oldHistoryDir) && (!DzDirectory.exists(historyDir))) {
			DzDirectory.move(oldHistoryDir, historyDir);
		}

		sHistoryPath = getAndCreateSudPath("History");
	}

	/**
	 * Appends path to sBasePath, normalizes it with getSafePath, makes sure the directory exists
	 * and returns it; for example "Temp" yields the base path followed by Temp.
	 */
	static String getAndCreateSudPath(String path) {
		String filePath = DzFile.getSafePath(sBasePath + path);
		DzFile.ensureDirExist(filePath);
		return filePath;
	}

}
