/*
 * Wraps a parsed label template with its file path and root directory for list display. It also
 * supplies eight orderings, ascending or descending, by template name, width, height and file
 * modification time. Callers pick one through getShownLabelInfoComparator with an integer sort
 * index, and the comparators are stateless static lambdas shared across calls. Only the wrapper
 * object is checked for null, so every non-null entry being sorted must carry a labelInfo.
 */
package com.syrovia.weidacore.data;

import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.CompareUtils;
import com.syrovia.common.StringUtils;

import java.io.File;
import java.util.Comparator;

/**
 * 用来展示标签的数据类型
 */
public class ShownLabelInfo {
    public String filePath;//标签模板全路径
    public WdLabelTemplate labelInfo;//标签信息
    public String rootPath;//根目录

    /**
     * Nulls sort after all non-null entries here and in the width, height and time descending
     * comparators. The name descending comparator and the width, height and time ascending
     * comparators put nulls first.
     */
    private static Comparator<ShownLabelInfo> shownNameUpwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        } else if (o2 == null) {
            return -1;
        }
        return StringUtils.naturalCompare(o1.labelInfo.templateName, o2.labelInfo.templateName);
    };

    private static Comparator<ShownLabelInfo> shownNameDownwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        } else if (o2 == null) {
            return 1;
        }
        // Swapping the arguments reverses the natural-name order instead of negating the result.
        return StringUtils.naturalCompare(o2.labelInfo.templateName, o1.labelInfo.templateName);
    };

    private static Comparator<ShownLabelInfo> shownWidthUpwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        } else if (o2 == null) {
            return 1;
        }
        // Widths are ordered by CompareUtils.compare, and the descending twin swaps its arguments.
        return CompareUtils.compare(o1.labelInfo.templateWidth, o2.labelInfo.templateWidth);
    };

    private static Comparator<ShownLabelInfo> shownWidthDownwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        } else if (o2 == null) {
            return -1;
        }
        return CompareUtils.compare(o2.labelInfo.templateWidth, o1.labelInfo.templateWidth);
    };

    private static Comparator<ShownLabelInfo> shownHeightUpwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        } else if (o2 == null) {
            return 1;
        }
        return CompareUtils.compare(o1.labelInfo.templateHeight, o2.labelInfo.templateHeight);
    };

    private static Comparator<ShownLabelInfo> shownHeightDownwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        } else if (o2 == null) {
            return -1;
        }
        return CompareUtils.compare(o2.labelInfo.templateHeight, o1.labelInfo.templateHeight);
    };

    private static Comparator<ShownLabelInfo> shownModifiedTimeUpwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        } else if (o2 == null) {
            return 1;
        }
        // Each comparison reads lastModified from disk through labelInfo.filePath(), not through
        // this object's filePath field. A missing file reads as 0 and so counts as the oldest.
        return CompareUtils.compareLong(new File(o1.labelInfo.filePath()).lastModified(), new File(o2.labelInfo.filePath()).lastModified());
    };

    private static Comparator<ShownLabelInfo> shownModifiedTimeDownwardComparator = (ShownLabelInfo o1, ShownLabelInfo o2) -> {
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        } else if (o2 == null) {
            return -1;
        }
        return CompareUtils.compareLong(new File(o2.labelInfo.filePath()).lastModified(), new File(o1.labelInfo.filePath()).lastModified());
    };

    public static Comparator<ShownLabelInfo> getShownLabelInfoComparator(int index) {
        // Index 0 is name descending and 1 is name ascending, while 2 to 7 alternate ascending
        // then descending for width, height and modification time. Any other value, such as -1 or
        // 8, hits default and falls through to name ascending.
        switch (index) {
            case 0:
                return shownNameDownwardComparator;
            default:
            case 1:
                return shownNameUpwardComparator;
            case 2:
                return shownWidthUpwardComparator;
            case 3:
                return shownWidthDownwardComparator;
            case 4:
                return shownHeightUpwardComparator;
            case 5:
                return shownHeightDownwardComparator;
            case 6:
                return shownModifiedTimeUpwardComparator;
            case 7:
                return shownModifiedTimeDownwardComparator;
        }
    }



    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public WdLabelTemplate getLabelInfo() {
        return labelInfo;
    }

    public void setLabelInfo(WdLabelTemplate labelInfo) {
        this.labelInfo = labelInfo;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
