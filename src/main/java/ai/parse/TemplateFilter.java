/*
 * Filters label templates by whitespace-separated keywords, keeping a template only when every
 * keyword matches it. A keyword matches when the display name contains it ignoring case, when
 * content matching is on and the text of some <content> element in the template file contains it,
 * or when it parses as a number equal to the template's height or width. filterTemplates appends
 * the matching templates to the target list in source order.
 */
package ai.parse;

import android.text.TextUtils;

import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 模板筛选器.
 */
public class TemplateFilter {

    /**
     * Holds the non-empty tokens of the search text; if it is empty, filterTemplates adds nothing.
     */
    private final DzArrayList keywords = new DzArrayList();
    private final boolean matchContent;

    public TemplateFilter(String key, boolean match_content_) {
        matchContent = match_content_;
        // Splits on spaces, tabs, carriage returns and newlines, so runs of whitespace leave empty
        // tokens, which are dropped below.
        String[] array = StringUtils.splitByAny(key, " \t\r\n");
        if (array != null) {
            for (String str_key : array) {
                if (!TextUtils.isEmpty(str_key)) {
                    this.keywords.add(str_key);
                }
            }
        }

    }

    /**
     * Collects the text between each <content> and </content>; 9 is the length of "<content>". An
     * opening tag with no closing tag ends the scan.
     */
    private static Map parseContentTags(String content) {
        Map contentMap = new HashMap();
        if (StringUtils.isEmpty(content)) {
            return contentMap;
        }
        int begin;
        int end = 0;
        while (end >= 0) {
            begin = content.indexOf("<content>", end);
            if (begin < 0) {
                break;
            }
            end = content.indexOf("</content>", begin);
            if (end < 0) {
                break;
            }
            String tag = content.substring(begin + 9, end);
            // Each element text is used as both key and value, so repeated texts collapse into one
            // entry.
            contentMap.put(tag, tag);
        }
        return contentMap;
    }

    private boolean matchesKeyword(String key, WdLabelTemplate template) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else if (template == null) {
            return false;
        } else if (StringUtils.containsIgnoreCase(template.displayTemplateName(), key)) {
            return true;
        } else {
            // The template file is read again for every keyword that does not match the name, so
            // content matching costs one file read per keyword per template.
            if (this.matchContent) {
                Map cm = parseContentTags(FileUtils.readFileText(template.filePath()));
                if (!cm.isEmpty()) {
                    Collection keys = cm.values();
                    Iterator iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        String k = (String) iterator.next();
                        if (StringUtils.containsIgnoreCase(k, key)) {
                            return true;
                        }
                    }
                }
            }
            try {
                float height = (float) template.templateHeight;
                float width = (float) template.templateWidth;
                FloatConfigValue size = FloatConfigValue.parse(key);
                if (size != null) {
                    float value = size.value;
                    // The number must equal the height or the width exactly; for example, 50
                    // matches a template that is 50 tall.
                    if (value == height || value == width) {
                        return true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * All keywords must match; the first keyword that fails rejects the template.
     */
    private boolean matchesAllKeywords(WdLabelTemplate template) {
        if (template == null) {
            return false;
        } else {
            Iterator it = this.keywords.iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                if (!this.matchesKeyword(key, template)) {
                    return false;
                }
            }

            return true;
        }
    }

    public void filterTemplates(List source, List target) {
        // A null source or an empty keyword list leaves target unchanged; target is never cleared,
        // only appended to.
        if (!(source == null || this.keywords.isEmpty())) {
            DzArrayList queue = new DzArrayList();
            // The source is iterated through a copy, and null entries are skipped.
            ArrayList buffer = new ArrayList(source);
            Iterator it = buffer.iterator();

            while (it.hasNext()) {
                WdLabelTemplate item = (WdLabelTemplate) it.next();
                if (item != null && this.matchesAllKeywords(item)) {
                    queue.add(item);
                }
            }

            target.addAll(queue);
        }
    }
}
