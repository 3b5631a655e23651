/*
 * Describes the logo list a server returns and each logo entry in it, with fields bound through
 * fastjson annotations. LogoInfos adds a file format version to a versioned item list. LogoInfo
 * supplies change comparison against another entry, a local cache path derived from its download
 * URL, and bit-flag tests.
 */
package com.syrovia.cloud.logoTemplate;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import app.storage.AppPaths;

public interface WdLogoTemplate {
    class LogoInfos extends ApiResult.VersionItems<LogoInfo> {
        @JSONField
        public String fileVersion; // 清单文件版本

    }

    class LogoInfo extends Base.CBase {
        public static final int Flag_Background = 0x01; // 背景图片

        @JSONField
        public String logoName;
        @JSONField
        public String logoNameF;
        @JSONField
        public String groupName;
        @JSONField
        public String groupNameF;
        @JSONField
        public int logoFlag; // 图片标志位
        @JSONField
        public int sortIndex; // logo排序索引。
        @JSONField
        public String downloadURL; // logo文件的下载地址
        @JSONField
        public String logoVersion; // 模板访问版本号
        @JSONField
        public String logoVersionL; // 模板本地版本号

        /**
         * Passes two separate differences to Base.CBase.union: whether any descriptive field
         * (names, groups, download URL, flag) differs, and whether logoVersion alone differs.
         * sortIndex and logoVersionL take no part in the comparison, and any object that is not a
         * LogoInfo counts as BothChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase aOther) {
            if (aOther instanceof LogoInfo) {
                LogoInfo other = (LogoInfo) aOther;
                boolean bSame = true;
                bSame &= TextUtils.equals(this.logoName, other.logoName);
                bSame &= TextUtils.equals(this.logoNameF, other.logoNameF);
                bSame &= TextUtils.equals(this.groupName, other.groupName);
                bSame &= TextUtils.equals(this.groupNameF, other.groupNameF);
                bSame &= TextUtils.equals(this.downloadURL, other.downloadURL);
                bSame &= (this.logoFlag == other.logoFlag);
                return Base.CBase.union(!bSame, !TextUtils.equals(this.logoVersion, other.logoVersion));
            }
            return Base.CResult.BothChanged;
        }

        /**
         * @return logo文件的本地保存路径
         */
        public String getLogoFullName() {
            // Slashes are flattened into one file name, so "a/b.png" becomes LOGO_DIR +
            // "a_b.png_dtmp"; an empty or null URL gives null instead of a path.
            if (TextUtils.isEmpty(downloadURL)) return null;
            return AppPaths.LOGO_DIR + downloadURL.replace('/', '_') + "_dtmp";
        }

        /**
         * True when the mask shares any bit with logoFlag. With logoFlag 3,
         * hasFlag(Flag_Background) is true, and a mask of 0 is always false.
         */
        public boolean hasFlag(int flag) {
            return (flag & logoFlag) != 0;
        }

        @Override
        public String toString() {
            // Gives the local path, so an entry without a download URL returns null here.
            return getLogoFullName();
        }
    }
}
