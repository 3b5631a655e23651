/*
 * Puts a string on the system clipboard as plain text and marks the clip with the platform's
 * sensitive-content extra. Any failure, including a missing application context, is printed and
 * swallowed, so callers get no result or error.
 */
package com.syrovia.common;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.PersistableBundle;

import com.syrovia.view.DzContext;

public abstract class ClipboardUtils {

	public static void copyToClipboard(String info) {
		try {
			ClipboardManager clipboard = (ClipboardManager) DzContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("text", info);
			ClipDescription description = clipData.getDescription();
			PersistableBundle extras = description.getExtras();
			if (extras == null) {
				// 新建的 ClipData 没有 extras，需要先创建
				extras = new PersistableBundle();
				description.setExtras(extras);
			}
			// The extra is set on the clip's own description before setPrimaryClip, so the clip is
			// handed over already flagged.
			extras.putBoolean("android.content.extra.IS_SENSITIVE", true);
			clipboard.setPrimaryClip(clipData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
