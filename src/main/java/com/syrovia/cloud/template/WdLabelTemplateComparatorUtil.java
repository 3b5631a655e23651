/*
 * Maps a numeric sort ID to a comparator over templates and sorts a list in place with it. IDs 1,
 * 3 and 5 sort ascending by templateName in natural order, templateWidth and templateHeight, with
 * null entries first; 2, 4 and 6 sort the same keys descending with null entries last. Any other
 * ID falls back to ascending name order. getLabels applies the chosen comparator under
 * DzApplication.lock and returns the same list it was given.
 */
package com.syrovia.cloud.template;

import com.syrovia.common.DzApplication;
import com.syrovia.common.CompareUtils;
import com.syrovia.common.StringUtils;

import java.util.Comparator;
import java.util.List;

public class WdLabelTemplateComparatorUtil {
    /**
     * The descending cases negate the ascending result and also flip the null checks so nulls land
     * at the end: type 4 on widths 30 and 50 gives -compare(30, 50), a positive value, so 50 sorts
     * before 30.
     */
    public static Comparator<WdLabelTemplate> getLabelInfoComparator(int type) {
        switch (type) {
            case 1: {
                return (o1, o2) -> {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return -1;
                    }
                    if (o2 == null) {
                        return 1;
                    }
                    // Names are compared with StringUtils.naturalCompare, while the size cases use
                    // CompareUtils.compare.
                    return StringUtils.naturalCompare(o1.templateName, o2.templateName);
                };
            }
            case 2: {
                return (o1, o2) -> {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return 1;
                    }
                    if (o2 == null) {
                        return -1;
                    }
                    return -StringUtils.naturalCompare(o1.templateName, o2.templateName);
                };
            }
            case 3: {
                return (o1, o2) -> {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return -1;
                    }
                    if (o2 == null) {
                        return 1;
                    }
                    return CompareUtils.compare(o1.templateWidth, o2.templateWidth);
                };
            }
            case 4: {
                return (o1, o2) -> {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return 1;
                    }
                    if (o2 == null) {
                        return -1;
                    }
                    return -CompareUtils.compare(o1.templateWidth, o2.templateWidth);
                };
            }
            case 5: {
                return (o1, o2) -> {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return -1;
                    }
                    if (o2 == null) {
                        return 1;
                    }
                    return CompareUtils.compare(o1.templateHeight, o2.templateHeight);
                };
            }
            case 6: {
                return (o1, o2) -> {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return 1;
                    }
                    if (o2 == null) {
                        return -1;
                    }
                    return -CompareUtils.compare(o1.templateHeight, o2.templateHeight);
                };
            }
        }

        // Any other type value, including 0 and negatives, gets the same ascending name comparator
        // as type 1.
        return (o1, o2) -> {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            return StringUtils.naturalCompare(o1.templateName, o2.templateName);
        };
    }

    // ******************************************************************************************** //
    // ************************************** 静态函数定义 ****************************************** //
    // ******************************************************************************************** //

    /**
     * 返回指定排序的标签集合
     *
     * @param sortID 排序方式
     * @param data   要排序的标签集合
     * @return 返回排序好的标签集合，如果集合为空，直接返回输入的标签集合
     */
    static public List<WdLabelTemplate> getLabels(int sortID, List<WdLabelTemplate> data) {
        // A null or empty list is returned as is, without taking the lock.
        if ((data == null) || (data.size() == 0)) {
            return data;
        }

        Comparator<WdLabelTemplate> cmp = getLabelInfoComparator(sortID);
        // The caller's list is sorted in place under the shared application lock, so code that
        // also synchronizes on DzApplication.lock never sees it mid-sort.
        synchronized (DzApplication.lock) {
            data.sort(cmp);
        }
        return data;
    }

}
