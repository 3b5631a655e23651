/*
 * Defines the JSON-mapped logo records: LogoInfo describes one logo entry, and LogoInfos is the
 * versioned list of them. The list also carries a fileVersion that is checked when the list is
 * saved and reloaded. A LogoInfo builds its local cache path from its download URL. When compared
 * with another entry, it reports whether the descriptive fields changed, whether the version
 * changed, or both.
 */
package com.syrovia.cloud.logo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

import app.storage.AppPaths;

/**
 * Logo相关结构。
 */
public interface Logo {
    /**
     * Logo组的信息。
     */
    class LogoInfo extends Base.CBase {
        /**
         * Logo名称。
         */
        @JSONField
        public String logoName;

        /**
         * Compared in compareTo along with logoName; a difference here counts as a class change,
         * not a content change.
         */
        @JSONField
        public String logoNameF;

        /**
         * Logo的版本号。
         */
        @JSONField
        public String logoVersion;

        /**
         * Logo分组名。
         */
        @JSONField
        public String groupName;

        /**
         * Like groupName, a difference here counts as a class change in compareTo.
         */
        @JSONField
        public String groupNameF;

        /**
         * Logo的下载地址。
         * <p>注意：下载的Logo文件名不是Logo名称，而是Logo下载地址。</p>
         */
        @JSONField
        public String downloadURL;

        /**
         * Logo的标志。可使用{@link #hasFlag(int)}判断是否包含某个标志。
         * <p>有意义的值参考{@link #Flag_Background}。</p>
         */
        @JSONField
        public int logoFlag;

        /**
         * 排序索引。
         */
        @JSONField
        public int sortIndex;

        /**
         * 作为背景显示的Logo的标志。
         */
        public static final int Flag_Background = 1;

        /**
         * 判断Logo是否包含指定的标志
         */
        public boolean hasFlag(int flag) {
            // Bitwise test: with logoFlag 3, hasFlag(Flag_Background) computes 3 & 1 = 1, which is
            // nonzero, so it returns true; with logoFlag 2 it returns false.
            return (logoFlag & flag) != 0;
        }

        /**
         * Same derivation as LogoManager.getLogoFile: every '/' becomes '_' and "_dtmp" is
         * appended under DATA_DIR, so "a/b.png" maps to DATA_DIR + "a_b.png_dtmp".
         */
        public String getLogoFile() {
            if (TextUtils.isEmpty(downloadURL)) {
                // Without a download URL there is no cache path, so callers must handle null.
                return null;
            }
            return AppPaths.DATA_DIR + downloadURL.replace('/', '_') + "_dtmp";
        }

        @NonNull
        @Override
        public String toString() {
            return getLogoFile();
        }

        /**
         * Entries are split into two kinds of change. The names, group names, URL and flag form
         * the class part; the version alone is the content part. sortIndex takes no part in the
         * comparison.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof LogoInfo) {
                LogoInfo oi = (LogoInfo) other;
                boolean isClassChanged = !(TextUtils.equals(logoName, oi.logoName) && TextUtils.equals(logoNameF, oi.logoNameF)
                        && TextUtils.equals(groupName, oi.groupName) && TextUtils.equals(groupNameF, oi.groupNameF)
                        && TextUtils.equals(downloadURL, oi.downloadURL) && logoFlag == oi.logoFlag);
                boolean isContentChanged = !TextUtils.equals(logoVersion, oi.logoVersion);
                // Both flags are passed to union, which turns them into a single CResult.
                return union(isClassChanged, isContentChanged);
            }
            // Any object that is not a LogoInfo counts as changed in both respects.
            return Base.CResult.BothChanged;
        }

    }

    /**
     * Logo组信息。
     */
    class LogoInfos extends ApiResult.VersionItems<LogoInfo> {
        // 用于检查和修改版本号
        @JSONField
        public String fileVersion;
    }
}
