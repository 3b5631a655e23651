/*
 * Filters label entries by a whitespace-separated query. The constructor splits the query into
 * non-empty terms, and the public match copies each entry that satisfies every term into the
 * caller's result list. A term is satisfied in one of three ways: it occurs, ignoring case, in the
 * shown name; accurate querying is on and it occurs in any content element of the label's file; or
 * it parses to a value equal to the label's height or width. With accurate querying on, the label
 * file is loaded again for each term checked against each entry.
 */
package com.syrovia.weidabase.utils;

import android.text.TextUtils;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzFile;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelInfoMatcher
{
    /**
     * When true, terms are also searched in the text between content tags of each label's file.
     */
    private final boolean mAccurateQuery;
    /**
     * Query terms in input order. When the query is null or only whitespace this stays empty, and
     * match then adds nothing.
     */
    private final DzArrayList<String> mCondStrings = new DzArrayList<String>();

    public LabelInfoMatcher(String condString, boolean accurateQuery)
    {
        mAccurateQuery = accurateQuery;
        // Splits on space, tab, CR and LF; any empty pieces are dropped by the loop below.
        String[] strs = DzString.split(condString, " \t\r\n");
        if (strs == null)
        {
            return;
        }

        for(String str : strs)
        {
            if (!TextUtils.isEmpty(str))
            {
                mCondStrings.add(str);
            }
        }
    }

    /**
     * Appends to retLabelInfos without clearing it and skips null entries. A null source or an
     * empty term list adds nothing. The source is copied first, so iteration runs over a snapshot
     * of labelInfos.
     */
    public void match(List<LabelsManager.LabelInfo> labelInfos, List<LabelsManager.LabelInfo> retLabelInfos)
    {
        if (labelInfos == null)
        {
            return;
        }

        if (mCondStrings.isEmpty())
        {
            return;
        }

        DzArrayList<LabelsManager.LabelInfo> allLabels = new DzArrayList<LabelsManager.LabelInfo>();
        List<LabelsManager.LabelInfo> srcLabelInfos = new ArrayList<LabelsManager.LabelInfo>(labelInfos);
        for (LabelsManager.LabelInfo labelInfo : srcLabelInfos)
        {
            if (labelInfo == null)
            {
                continue;
            }

            if (match(labelInfo))
            {
                allLabels.add(labelInfo);
            }
        }

        // Matches are gathered first and then appended in one call, in source order.
        retLabelInfos.addAll(allLabels);
    }

    /**
     * Terms are combined with AND: one failing term rejects the label.
     */
    private boolean match(LabelsManager.LabelInfo labelInfo)
    {
        if (labelInfo == null)
        {
            return false;
        }

        for(String condStr : mCondStrings)
        {
            if (!isMatch(condStr, labelInfo))
            {
                return false;
            }
        }

        return true;
    }

    private boolean isMatch(String condStr, LabelsManager.LabelInfo labelInfo)
    {
        if (TextUtils.isEmpty(condStr) || labelInfo == null)
        {
            return false;
        }

        if (DzString.containsIgnoreCase(labelInfo.getShownLabelName(), condStr))
        {
            return true;
        }

        // Only reached when the shown name lacks the term, so the file is read only for those
        // entries.
        if (mAccurateQuery)
        {
            Map<String, String> map = extractContent(DzFile.loadString(labelInfo.getFileName()));
            if (map.size() > 0)
            {
                for (String value : map.values())
                {
                    if (DzString.containsIgnoreCase(value, condStr))
                    {
                        return true;
                    }
                }
            }
        }

        // Size check: if the term parses to 40, a label 40 high or 30 by 40 matches. Floats are
        // compared exactly. Parse errors are printed and leave the result false.
        try
        {
            float labelH = labelInfo.labelHeight;
            float labelW = labelInfo.labelWidth;

            FloatConfigValue size = FloatConfigValue.parse(condStr);
            if (size != null && (size.value == labelH || size.value == labelW))
            {
                return true;
            }
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }

        return false;
    }

    /**
     * Collects the text between each "<content>" and the next "</content>". Each text is both key
     * and value, so duplicate texts collapse into one entry. Empty text gives an empty map.
     */
    private static Map<String, String> extractContent(String labelFileText)
    {
        Map<String, String> map = new HashMap<String, String>();
        if (DzString.isEmpty(labelFileText))
        {
            return map;
        }

        String endFlag = "</content>";
        int pos = 0;
        while (pos >= 0)
        {
            int startPos = labelFileText.indexOf("<content>", pos);
            if (startPos < 0)
            {
                break;
            }

            pos = labelFileText.indexOf(endFlag, startPos);
            // Adding 9 skips the nine characters of "<content>" itself.
            String item = labelFileText.substring(startPos + 9, pos);
            map.put(item, item);
        }

        return map;
    }
}
