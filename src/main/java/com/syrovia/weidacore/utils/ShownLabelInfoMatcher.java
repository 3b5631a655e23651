/*
 * Filters label entries against a whitespace-separated query and keeps an entry only when every
 * query term matches it. The constructor splits the query into non-empty terms once. match then
 * tests each entry against all terms and appends the entries that pass to the caller's list. A
 * term matches when it occurs in the display template name, or, with accurate query on, inside any
 * content element of the label file, or when it parses as a number equal to the template height or
 * width.
 */
package com.syrovia.weidacore.utils;

import android.text.TextUtils;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzFile;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzString;
import com.syrovia.weidacore.data.ShownLabelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShownLabelInfoMatcher {
    private final DzArrayList<String> mCondStrings = new DzArrayList<>();
    private final boolean mAccurateQuery;

    public ShownLabelInfoMatcher(String searchConds, boolean accurateQuery) {
        mAccurateQuery = accurateQuery;

        // Space, tab, carriage return and line feed are passed as the separator set; a null result
        // leaves the matcher with no terms.
        String[] conds = DzString.split(searchConds, " \t\r\n");
        if (conds == null)
            return;

        for (String cond : conds) {
            if (!TextUtils.isEmpty(cond))
                mCondStrings.add(cond);
        }
    }

    public void match(List<ShownLabelInfo> srcDatas, List<ShownLabelInfo> resultDatas) {
        if (srcDatas == null)
            return;

        // With no terms nothing is added, so an empty query gives no results rather than all
        // entries.
        if (mCondStrings.isEmpty())
            return;

        final DzArrayList<ShownLabelInfo> result = new DzArrayList<>();
        // Iterates over a copy of the source list; resultDatas is appended to and never cleared.
        for (ShownLabelInfo info : new ArrayList<>(srcDatas)) {
            if (info == null)
                continue;

            if (!match(info))
                continue;

            result.add(info);
        }
        resultDatas.addAll(result);
    }

    private boolean match(ShownLabelInfo info) {
        if (info == null)
            return false;

        for (String cond : mCondStrings) {
            // Terms are ANDed: one failing term rejects the entry.
            if (!isMatch(cond, info))
                return false;
        }
        return true;
    }

    private boolean isMatch(String cond, ShownLabelInfo info) {
        if (!TextUtils.isEmpty(cond) && info != null) {
            String labelContent = info.getLabelInfo().displayTemplateName();
            if (DzString.contains(labelContent, cond))
                return true;

            if (mAccurateQuery) {
                // The label file is read again for each term and entry tested.
                String result = DzFile.loadString(info.getLabelInfo().filePath());
                Map<String, String> extractContentResult = extractContent(result);
                if (extractContentResult.size() > 0) {
                    for (String content : extractContentResult.values()) {
                        if (DzString.contains(content, cond))
                            return true;
                    }
                }
            }

            try {
                float height = (float) info.getLabelInfo().templateHeight;
                float width = (float) info.getLabelInfo().templateWidth;
                // Uses exact float equality, so the term "50" matches a template 50 wide or 50
                // high but not 49.9. Any exception here is printed and counts as no match.
                FloatConfigValue size = FloatConfigValue.parse(cond);
                if (size != null && (size.value == height || size.value == width))
                    return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static Map<String, String> extractContent(String inputStr) {
        Map<String, String> contentMap = new HashMap<>();
        if (DzString.isEmpty(inputStr))
            return contentMap;
        int startIndex = 0;
        while (startIndex >= 0) {
            startIndex = inputStr.indexOf("<content>", startIndex);
            if (startIndex < 0) {
                break;
            }
            int endIndex = inputStr.indexOf("</content>", startIndex);
            // Skips the 9 characters of the opening tag: for "<content>ab</content>" the start is
            // 0 and the end 11, giving "ab". Keys equal values, so duplicate contents collapse
            // into one entry.
            String content = inputStr.substring(startIndex + 9, endIndex);
            contentMap.put(content, content);
            // The next search starts at the closing tag, past the element just read.
            startIndex = endIndex;
        }
        return contentMap;
    }
}
