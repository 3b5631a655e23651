/*
 * Describes one label as exchanged in JSON: its name, data file, version, size, orientation, gap,
 * darkness, state and flags. compareTo reports whether another LabelInfo or a
 * Template.TemplateInfo differs in content, in version, or in both. getLabelInfoComparator returns
 * the sort order chosen by an integer code. getShownLabelName picks a name for the app's current
 * language from internationalName and falls back to labelName.
 */
package com.syrovia.cloud.label;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.common.CompareUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;

import java.util.Comparator;

/**
 * <p> 标签信息。 <p/>
 */
public class LabelInfo extends Base.CBase {
    @JSONField
    public String labelName;
    @JSONField
    public String dataFile;
    @JSONField
    public String labelVersion;
    @JSONField
    public LabelControl.LabelType labelType;
    @JSONField
    public String labelVersionL;
    @JSONField
    public float labelWidth;
    @JSONField
    public float labelHeight;
    @JSONField
    public DzBitmap.Direction orientation;
    @JSONField
    public LabelControl.GapType gapType;
    @JSONField
    public int printDarkness;
    @JSONField
    public long lastModified;
    @JSONField
    public long fileSize;
    @JSONField
    public boolean isSelect;
    @JSONField
    public String template;
    @JSONField
    public String internationalName;
    @JSONField
    public String fileName;
    @JSONField
    public int labelState;
    @JSONField
    public int labelFlag;
    @JSONField
    public String biaoQianCaiZhi;
    @JSONField
    public int userTemplateFlag;

    /**
     * Codes: 0 sorts by name descending, 2/3 by width ascending/descending, 4/5 by height, 6/7 by
     * last-modified time, and any other code, 1 included, by name ascending. Codes 0, 2, 4 and 6
     * put null entries first; 3, 5, 7 and the default put them last.
     */
    @JSONField(serialize = false)
    public static Comparator<LabelInfo> getLabelInfoComparator(int type) {
        Comparator<LabelInfo> comparator;
        switch (type) {
            case 0:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : -1 : 1;
                    // The arguments are swapped to reverse the natural name order.
                    return StringUtils.naturalCompare(second.labelName, first.labelName);
                };
                break;

            case 2:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : -1 : 1;
                    return CompareUtils.compareFloat(first.labelWidth, second.labelWidth);
                };
                break;

            case 3:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : 1 : -1;
                    return CompareUtils.compareFloat(second.labelWidth, first.labelWidth);
                };
                break;

            case 4:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : -1 : 1;
                    return CompareUtils.compareFloat(first.labelHeight, second.labelHeight);
                };
                break;

            case 5:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : 1 : -1;
                    return CompareUtils.compareFloat(second.labelHeight, first.labelHeight);
                };
                break;

            case 6:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : -1 : 1;
                    return CompareUtils.compareLong(first.lastModified, second.lastModified);
                };
                break;

            case 7:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : 1 : -1;
                    return CompareUtils.compareLong(second.lastModified, first.lastModified);
                };
                break;

            default:
                comparator = (first, second) -> {
                    if (first == null || second == null) return first == null ? second == null ? 0 : 1 : -1;
                    return StringUtils.naturalCompare(first.labelName, second.labelName);
                };
                break;
        }
        return comparator;
    }

    // 比较两个对象的主要内容与版本号。
    @Override
    public Base.CResult compareTo(Base.CBase other) {
        if (other instanceof LabelInfo) {
            LabelInfo that = (LabelInfo) other;
            // Content equality rests on toString(false) of both objects; version equality rests on
            // labelVersion alone.
            return Base.CBase.union(
                    TextUtils.equals(this.toString(false), that.toString(false)) ? Base.CResult.Equal : Base.CResult.ContentChanged,
                    TextUtils.equals(this.labelVersion, that.labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged
            );
        } else if (other instanceof Template.TemplateInfo) {
            Template.TemplateInfo that = (Template.TemplateInfo) other;
            // Against a template, only flag, state, name, international name and template ID count
            // as content; labelVersion is matched against templateVersion.
            return Base.CBase.union(
                    ((labelFlag == that.templateFlag
                            && labelState == that.templateState
                            && TextUtils.equals(labelName, that.templateName)
                            && TextUtils.equals(internationalName, that.internationalName)
                            && TextUtils.equals(template, that.templateID)) ? Base.CResult.Equal : Base.CResult.ContentChanged),
                    (TextUtils.equals(labelVersion, that.templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged)
            );
        }
        // Any other type, or null, counts as changed in both.
        return Base.CResult.BothChanged;
    }

    @JSONField(serialize = false)
    public String getFileName() {
        return fileName;
    }

    @JSONField(serialize = false)
    public String getShownLabelName() {
        // internationalName holds entries joined by "|=|", each written as "code=name"; for
        // example, "xx=Alpha|=|yy=Beta" with language code "yy" gives "Beta". The first matching
        // entry wins, and entries without '=' are skipped.
        if (!StringUtils.isEmpty(internationalName)) {
            String baseLanguageId = DzApplication.getActualLanguage().code;
            // The regex [|]=[|] matches the literal separator "|=|", since bracketing makes | an
            // ordinary character.
            String[] languageNames = internationalName.split("[|]=[|]");
            for (String languageName : languageNames) {
                if (StringUtils.contains(languageName, "=")) {
                    String[] nameArr = StringUtils.splitByAny(languageName, "=");
                    if (StringUtils.equalsNullable(nameArr[0], baseLanguageId)) {
                        return nameArr[1];
                    }
                }
            }
        }
        // With no entry for the current language, or no internationalName, the plain name is used.
        return labelName;
    }
}
