/*
 * Puts plain text on the system clipboard through the main context's ClipboardManager, under the
 * label "text".
 */
package com.syrovia.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.syrovia.view.DzContext;

/**
 * 一个用于操作系统剪贴板的工具类
 */
public abstract class DzClipboard {
    /**
     * 设置剪贴板内容
     *
     * @param content 剪贴板内容
     */
    public static void setContent(String content) {
        // Any exception, including a null context or service, is caught and only printed, so the
        // caller is not told the copy failed.
        try {
            ClipboardManager cmb = (ClipboardManager) DzContext.getMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", content));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
