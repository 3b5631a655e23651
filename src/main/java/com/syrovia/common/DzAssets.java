/*
 * Copies files packaged in the app's assets to real files under the app's private directories, so
 * code that needs a filesystem path can use them, and lists asset entries whose names match a
 * pattern. The getClonedFile overloads funnel into one another: a missing context falls back to
 * DzApplication.getContext(), the int mode picks the target directory, and the localName form does
 * the copy. A copy is made once; later calls return the existing path without reading the asset
 * again.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class DzAssets {
	public static final DzLogger Log = DzLogger.getLogger("DzCommon");

	public static String getClonedFile(String assetName) {
		return getClonedFile(null, assetName, Context.MODE_PRIVATE);
	}

	public static String getClonedFile(Context context, String assetName) {
		return getClonedFile(context, assetName, Context.MODE_PRIVATE);
	}

	public static String getClonedFile(String assetName, int mode) {
		return getClonedFile(null, assetName, mode);
	}

	public static final int MODE_SHAREDFONTS = 5601;

	/**
	 * The mode picks the directory: MODE_PRIVATE gives "assets", MODE_SHAREDFONTS (5601) gives
	 * "fonts" but still opens it private, and any other value gives "assets_pub" with that mode
	 * passed to getDir; null means there is no context or getDir threw.
	 */
	public static String getClonedFile(Context context, String assetName, int mode) {
		if (TextUtils.isEmpty(assetName)) return null;
		if (context == null && (context = DzApplication.getContext()) == null) return null;
		String dirName = "assets";
		if (mode != Context.MODE_PRIVATE) {
			switch (mode) {
			case MODE_SHAREDFONTS:
				mode = Context.MODE_PRIVATE;
				dirName = "fonts";
				break;
			default:
				dirName = "assets_pub";
				break;
			}
		}
		String assetsPath = null;
		synchronized (DzAssets.class) {
			try {
				File dir = context.getDir(dirName, mode);
				assetsPath = dir.getAbsolutePath();
			} catch (Exception e) {
				return null;
			}
		}
		String localPath = DzDirectory.safePath(assetsPath) + assetName;
		return getClonedFile(context, assetName, localPath);
	}

	public static String getClonedFile(Context context, String assetName, String localName) {
		if (TextUtils.isEmpty(assetName)) return null;
		if (DzFile.exists(localName)) return localName;
		if (context == null && (context = DzApplication.getContext()) == null) return null;
		// Writing to a .tmp name and renaming afterwards keeps a half-written copy from sitting at
		// localName, where the exists check above would take it as finished.
		String tempName = localName + ".tmp";
		InputStream is = null;
		try {
			is = context.getAssets().open(assetName);
			if (DzFile.copy(is, tempName)) {
				File tmp = new File(tempName);
				File local = new File(localName);
				tmp.renameTo(local);
				return localName;
			}
			DzFile.delete(tempName);
		} catch (IOException e) {
			Log.warnFormat("", "DzAssets.getClonedFile(%s) failed for %s", assetName, e.toString());
			DzFile.delete(tempName);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static ArrayList<String> getFiles(String path) {
		Context context = DzApplication.getContext();
		if (context == null) return null;
		if (path == null) path = "";
		String pathName = DzFile.getFilePath(path);
		String fileName = DzFile.getFileName(path);
		if (TextUtils.isEmpty(fileName)) {
			fileName = "*";
		}
		// The file-name part, or "*" when the path names only a directory, becomes the pattern;
		// each listed entry must match it whole and is returned prefixed with the directory part,
		// so an empty list means no match and null means no context or an error.
		Pattern pattern = DzFile.getPattern(fileName);
		try {
			ArrayList<String> fs = new ArrayList<>();
			String[] assets = context.getAssets().list(pathName);
			if (assets != null && assets.length > 0) {
				for (String file : assets) {
					if (pattern.matcher(file).matches()) {
						fs.add(pathName + file);
					}
				}
			}
			return fs;
		} catch (Throwable e) {
			Log.warnFormat("", "DzAssets.getFiles(%s) failed for %s", path, e.toString());
			return null;
		}
	}

}
