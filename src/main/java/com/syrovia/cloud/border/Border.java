/*
 * Defines the border data shared by the cloud API, the local cache and the border manager. The
 * collection type adds a cache format version to a versioned item list. Each record derives its
 * three local image paths from its download URL and tests bits of its flag word. It also compares
 * itself with another record, so a caller can tell whether display data or only the server version
 * changed.
 */
package com.syrovia.cloud.border;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.storage.AppPaths;

/** 边框实体定义 */
public interface Border {

    /** 边框信息集合 */
    class BorderInfos extends ApiResult.VersionItems<BorderInfo> {
        /** 缓存文件的格式版本 */
        @JSONField public String fileVersion;
    }

    /** 边框信息 */
    class BorderInfo extends Base.CBase {
        /** 组名称 */
        @JSONField public String groupName;
        @JSONField public String groupNameF;
        /** 边框名称 */
        @JSONField public String borderName;
        @JSONField public String borderNameF;
        /** 边框版本号 */
        @JSONField public String borderVersion;
        /** 本地边框版本号 */
        @JSONField public String borderVersionL;
        /** 下载路径 */
        @JSONField public String downloadURL;
        /** 边框标志位 */
        @JSONField public int borderFlag;
        /** 排序序号 */
        @JSONField public int sortIndex;

        /**
         * Builds the three cached image paths by inserting '#1', '#2' or '#3' between the URL's
         * base name and extension. Every '/' becomes '_' so each path is one flat file name under
         * BORDER_DIR with a '_dtmp' suffix. Returns null when there is no download URL, otherwise
         * exactly three entries in the order #1, #2, #3.
         */
        public List<String> getBorderFullName(){
            if (TextUtils.isEmpty(downloadURL)) {
                return null;
            }
            //边框三张图
            String simple = FileUtils.getParentPath(downloadURL) + FileUtils.getBaseName(downloadURL) + "#1" + FileUtils.getExtension(downloadURL);
            String current = FileUtils.getParentPath(downloadURL) + FileUtils.getBaseName(downloadURL) + "#2" + FileUtils.getExtension(downloadURL);
            String large = FileUtils.getParentPath(downloadURL) + FileUtils.getBaseName(downloadURL) + "#3" + FileUtils.getExtension(downloadURL);

            List<String> borderLists = new ArrayList<>();
            String dir = AppPaths.BORDER_DIR;
            borderLists.add(dir + simple.replace('/', '_') + "_dtmp");
            borderLists.add(dir + current.replace('/', '_') + "_dtmp");
            borderLists.add(dir + large.replace('/', '_') + "_dtmp");
            return borderLists;
        }

        /** 检查是否包含某个标志位 */
        public boolean hasFlag(int flag) {
            // True when any bit of flag is set: borderFlag 5 (binary 101) gives true for flag 4
            // and false for flag 2, and flag 0 always gives false.
            return 0 != (this.borderFlag & flag);
        }

        /**
         * Reports two kinds of change apart: the first flag covers names, group names, URL and
         * flag bits, the second only the server version. sortIndex and borderVersionL take no part
         * in the comparison, and any object that is not a BorderInfo counts as both changed.
         */
        @Override
        public Base.CResult compareTo(Base.CBase obj) {
            boolean bChanged = false;
            boolean bLChanged = false;
            if (obj instanceof Border.BorderInfo) {
                Border.BorderInfo oInfo = (Border.BorderInfo) obj;
                // 比较边框信息是否已发生变化
                bChanged = !TextUtils.equals(borderName, oInfo.borderName) || !TextUtils.equals(borderNameF, oInfo.borderNameF)
                        || !TextUtils.equals(groupName, oInfo.groupName) || !TextUtils.equals(groupNameF, oInfo.groupNameF)
                        || !TextUtils.equals(downloadURL, oInfo.downloadURL)
                        || borderFlag != oInfo.borderFlag;

                // 最后比较边框版本信息是否已发生变化
                bLChanged = !TextUtils.equals(borderVersion, oInfo.borderVersion);
            } else {
                return Base.CResult.BothChanged;
            }

            return union(bChanged, bLChanged);
        }

        @NonNull
        @Override
        public String toString() {

            // 拼接边框文件名
            StringBuilder name = new StringBuilder("");
            List<String> imageName = this.getBorderFullName();
            // With no download URL the result is an empty string rather than null, matching the
            // @NonNull contract.
            if(imageName == null){
                return name.toString();
            }

            // Joins the derived paths with ", " between them and no separator before the first.
            for (int i = 0; i < imageName.size(); i++) {
                String bordername = imageName.get(i);
                if(i == 0){
                    name.append(bordername);
                }else {
                    name.append(", ");
                    name.append(bordername);
                }
            }
            return name.toString();
        }
    }
}
