/*
 * Holds one label template's metadata as JSON-mapped public fields, and derives from them a
 * localized display name, the template file's name and path, a size label and the owning account.
 * compareTo checks the fields field by field, and copy duplicates them onto another instance.
 * addToTemplateList and removeFromTemplateList both lock on the class, read the cached list for
 * direPath, edit it and save it back through WdLabelTemplateCache. Removal also deletes the
 * template's files in direPath and its opened-label record. The localized-name map is parsed on
 * first use and then kept in mInternationalNameDict.
 */
package com.syrovia.cloud.template;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WdLabelTemplate extends Base.CBase {
    @JSONField
    public String templateVersion;
    @JSONField
    public String templateID;
    @JSONField
    public String templateName;
    @JSONField
    public String internationalName;
    @JSONField
    public String displayTemplateName;
    @JSONField
    public String templateGroup;
    @JSONField
    public int userTemplateFlag;
    @JSONField
    public double templateWidth;
    @JSONField
    public double templateHeight;
    @JSONField
    public int templateFlag;
    @JSONField
    public int templateType;
    @JSONField
    public String direPath;
    @JSONField
    public String globalId;
    @JSONField
    public String scanURL;
    @JSONField
    public String scanAppKey;
    @JSONField
    public String BiaoQianCaiZhiName;
    @JSONField
    public String templateContent;
    @JSONField
    public String templateNameF;


    /**
     * Lazily filled by internationalNameDict() and never reset, so a later change to
     * internationalName is not reflected; serialize = false keeps it out of JSON.
     */
    @JSONField(serialize = false)
    public Map<String, String> mInternationalNameDict;

    /**
     * Never returns null, because internationalTextDict always builds a map, possibly empty.
     */
    @JSONField(serialize = false)
    public Map<String, String> internationalNameDict() {
        if (mInternationalNameDict == null) mInternationalNameDict = internationalTextDict(internationalName);
        return mInternationalNameDict;
    }

    /**
     * Fallback used when the stored flag is zero or negative; all 16 low bits set.
     */
    @JSONField(serialize = false)
    static public final int defaultUserTemplateFlag = 0xFFFF;

    /**
     * A stored 0 gives 0xFFFF (65535), and a stored 5 gives 5.
     */
    @JSONField(serialize = false)
    public int userTemplateFlag() {
        return this.userTemplateFlag > 0 ? this.userTemplateFlag : defaultUserTemplateFlag;
    }

    /**
     * Looks up the app's current language code in the parsed map and falls back to templateName
     * when there is no entry or it is empty; the displayTemplateName field is not read here.
     */
    @JSONField(serialize = false)
    public String displayTemplateName() {
        String name = internationalNameDict().get(DzApplication.getLanguage().code);
        if (!StringUtils.isEmpty(name)) return name;
        return templateName;
    }

    @JSONField(serialize = false)
    public String fileName() {
        return templateID + ".wdfx";
    }

    @JSONField(serialize = false)
    public String filePath() {
        return FileUtils.appendSeparator(direPath) + fileName();
    }

    /**
     * For width 40 and height 30.5 this yields "40 x 30.5".
     */
    @JSONField(serialize = false)
    public String sizeStringValue() {
        String w = stringWithFloat(templateWidth) + " x ";
        return w + stringWithFloat(templateHeight);
    }

    /**
     * union receives true when any listed field differs; templateGroup, templateContent and
     * templateNameF are not compared, and the doubles use exact ==. Any other CBase type yields
     * BothChanged.
     */
    @Override
    public Base.CResult compareTo(Base.CBase value) {
        if (value instanceof WdLabelTemplate) {
            WdLabelTemplate lt = (WdLabelTemplate) value;
            return union(!(TextUtils.equals(templateVersion, lt.templateVersion) &&
                    TextUtils.equals(templateID, lt.templateID) &&
                    TextUtils.equals(templateName, lt.templateName) &&
                    TextUtils.equals(internationalName, lt.internationalName) &&
                    TextUtils.equals(displayTemplateName, lt.displayTemplateName) &&
                    TextUtils.equals(direPath, lt.direPath) &&
                    TextUtils.equals(globalId, lt.globalId) &&
                    TextUtils.equals(scanURL, lt.scanURL) &&
                    TextUtils.equals(scanAppKey, lt.scanAppKey) &&
                    TextUtils.equals(BiaoQianCaiZhiName, lt.BiaoQianCaiZhiName) &&
                    userTemplateFlag == lt.userTemplateFlag &&
                    templateWidth == lt.templateWidth &&
                    templateHeight == lt.templateHeight &&
                    templateFlag == lt.templateFlag &&
                    templateType == lt.templateType), false);
        }
        return Base.CResult.BothChanged;
    }

    /**
     * Writes into value, or into a new instance when value is null, and returns it;
     * templateContent, templateNameF and the cached name dictionary are not copied.
     */
    @JSONField(serialize = false)
    public WdLabelTemplate copy(WdLabelTemplate value) {
        if (value == null) {
            value = new WdLabelTemplate();
        }
        value.templateVersion = this.templateVersion;
        value.templateID = this.templateID;
        value.templateName = this.templateName;
        value.internationalName = this.internationalName;
        value.displayTemplateName = this.displayTemplateName;
        value.templateGroup = this.templateGroup;
        value.userTemplateFlag = this.userTemplateFlag;
        value.templateWidth = this.templateWidth;
        value.templateHeight = this.templateHeight;
        value.templateFlag = this.templateFlag;
        value.templateType = this.templateType;
        value.direPath = this.direPath;
        value.globalId = this.globalId;
        value.scanURL = this.scanURL;
        value.scanAppKey = this.scanAppKey;
        value.BiaoQianCaiZhiName = this.BiaoQianCaiZhiName;
        return value;
    }

    /**
     * A direPath with no '/' is taken as the login ID itself; otherwise the tenth '/'-separated
     * piece (index 9) is used. A leading '/' makes index 0 empty, so "/a/b/c/d/e/f/g/h/x" gives
     * "x". Fewer than ten pieces gives null.
     */
    @JSONField(serialize = false)
    public WdAccount account() {
        if (StringUtils.isEmpty(direPath)) return null;
        String loginId = null;
        if (!StringUtils.contains(direPath, "/")) {
            loginId = direPath;
        } else {
            String[] to = direPath.split("/");
            if (to.length > 9) {
                loginId = to[9];
            }
        }
        if (loginId == null) return null;
        return WdAccountManager.shownLoginAccountForDirePath(loginId);
    }

    @JSONField(serialize = false)
    public boolean canRemove() {
        // account() can return null; a template whose direPath resolves to no account cannot be removed.
        WdAccount account = this.account();
        return account != null && account.canUpdateLabelTemplate();
    }

    /**
     * Uses the direPath argument, not the field, and passes the whole path to the account lookup
     * rather than an extracted login ID.
     */
    @JSONField(serialize = false)
    public boolean canUploadToDirePath(String direPath) {
        WdAccount account = WdAccountManager.shownLoginAccountForDirePath(direPath);
        return account != null && account.canUpdateLabelTemplate();
    }

    /**
     * Entries are separated by the literal "|=|", and each entry is "lang=text". For example,
     * "en=Box|=|fr=Carton" gives {en: Box, fr: Carton}. An entry with no '=' or with more than one
     * '=' is dropped, and a repeated language key keeps the last value.
     */
    @JSONField(serialize = false)
    private Map<String, String> internationalTextDict(String internationalName) {
        Map<String, String> internationalDict = new HashMap<>();
        if (!StringUtils.isEmpty(internationalName)) {
            String[] textDicts = internationalName.split("[|]=[|]");
            for (String dict : textDicts) {
                String[] result = dict.split("=");
                if (result.length == 2) {
                    String lang = result[0].trim();
                    String text = result[1].trim();
                    internationalDict.put(lang, text);
                }
            }
        }
        return internationalDict;
    }

    /**
     * Formats to two decimals, then trims trailing zeros. 40 gives "40.00" and then "40", because
     * cutting three characters also drops the decimal separator. 30.5 gives "30.50" and then
     * "30.5", and 12.34 stays as it is.
     */
    @JSONField(serialize = false)
    private String stringWithFloat(double value) {
        String text = String.format("%.2f", value);
        if (text.endsWith("00")) {
            text = text.substring(0, text.length() - 3);
        } else if (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    @JSONField(serialize = false)
    public void addToTemplateList() {
        // Without a directory and an ID there is no list to key into, so nothing is changed.
        if (StringUtils.isEmpty(direPath) || StringUtils.isEmpty(templateID)) return;
        // Same lock as removeFromTemplateList, so a read-modify-save of one directory's list is
        // not interleaved with another.
        synchronized (WdLabelTemplate.class) {
            List<WdLabelTemplate> oldValues = WdLabelTemplateCache.templateListForDirePath(direPath);
            if (oldValues == null) oldValues = new ArrayList<>();
            // Works on copies, so the list returned by the cache is not edited before the save.
            List<WdLabelTemplate> oldList = new ArrayList<>(oldValues);
            List<WdLabelTemplate> newList = new ArrayList<>(oldValues);

            WdLabelTemplate removeItem = null;
            // Only the first entry with the same ID is replaced; any further duplicates stay in
            // the list.
            for (WdLabelTemplate item : oldList) {
                if (StringUtils.equalsNullable(item.templateID, templateID)) {
                    removeItem = item;
                    break;
                }
            }

            if (removeItem != null) {
                newList.remove(removeItem);
            }

            // Appended at the end, so a replaced template moves to the last position.
            newList.add(this);

            // Runs after the add, but this is the same object now in newList, so the inherited group
            // is still saved.
            if (removeItem != null && StringUtils.isEmpty(templateGroup)) {
                templateGroup = removeItem.templateGroup;
            }

            // Reuses the cached container when one exists, so only its items are replaced and its
            // other contents are kept.
            WdLabelTemplates templates = WdLabelTemplateCache.templateListCacheForDirePath(direPath);
            if (templates == null) templates = new WdLabelTemplates();
            templates.items = newList;
            WdLabelTemplateCache.saveWdLabelTemplates(direPath, templates);
        }
    }

    @JSONField(serialize = false)
    public void removeFromTemplateList() {
        // Same guard as addToTemplateList.
        if (StringUtils.isEmpty(direPath) || StringUtils.isEmpty(templateID)) return;
        synchronized (WdLabelTemplate.class) {
            List<WdLabelTemplate> oldValues = WdLabelTemplateCache.templateListForDirePath(direPath);

            if (oldValues != null) {
                List<WdLabelTemplate> list = new ArrayList<>(oldValues);
                WdLabelTemplate removeItem = null;
                for (WdLabelTemplate item : list) {
                    if (StringUtils.equalsNullable(item.templateID, templateID)) {
                        removeItem = item;
                        break;
                    }
                }
                // Edits the cache's own list in place; when no ID matches, removeItem is null and
                // no template entry is removed.
                oldValues.remove(removeItem);
            }

            WdLabelTemplates templates = WdLabelTemplateCache.templateListCacheForDirePath(direPath);
            // With no cached container the method returns here, before any files are deleted.
            if (templates == null) return;
            // If no list was cached, items is set to null.
            templates.items = oldValues;
            WdLabelTemplateCache.saveWdLabelTemplates(direPath, templates);

            WdLabelTemplate template = this;
            // Deletes every file in direPath whose name contains the template ID anywhere,
            // covering the .wdfx file and any companion files named with it.
            List<String> names = FileUtils.listFilesFiltered(direPath, new StringUtils.StringFilter() {
                @Override
                public boolean isNeeded(String fileName) {
                    return StringUtils.contains(fileName, template.templateID);
                }
            });
            if (names != null) for (String name : names) {
                FileUtils.deleteFile(direPath + name);
            }

            OpenedLabels.delete(direPath + templateID + ".wdfx");
        }
    }
}
