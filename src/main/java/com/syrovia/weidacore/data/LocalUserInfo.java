/*
 * Holds one selectable local-account list entry; getShownGroupName pulls the current language's
 * name out of content packed as "|=|"-separated per-language segments.
 */
package com.syrovia.weidacore.data;

import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;

/**
 * 设备的本地账户信息
 */
public class LocalUserInfo {
    public String content;
    public boolean isSelected;
    public boolean hasMoreView;
    public int index;

    public String getShownGroupName() {
        if (StringUtils.isEmpty(content))
            return null;
        if (!StringUtils.contains(content, "|=|"))
            return content;
        String language = DzApplication.getLanguage().code;
        // The pipes are bracketed because a bare "|" means alternation in a regex. With language
        // code "en", segment "en=x/y/z/Team" yields "Team"; a match with fewer than four "/" parts
        // is skipped.
        String[] contents = content.split("[|]=[|]");
        for (String content : contents) {
            if (StringUtils.contains(content, language + "=")) {
                String[] groups = content.split("/");
                if (groups.length > 3) {
                    return groups[3];
                }
            }
        }
        return null;
    }
}
