/*
 * Holds one cloud account's login, factory, user and printer-group data, mostly as fastjson
 * fields, with non-serialized helpers that read and edit it. The flag helpers test single bits of
 * factoryFlag and userFlag, and the shown helpers pick the first non-empty of several fields. The
 * printer group name is multi-language text. getDisplayGroupName normalizes groupNameF, each
 * language's text is split on "/" into four slots (device index, printer name, first and second
 * parent group), and the setters rebuild one slot and write the result back into groupNameF.
 * compareTo reports whether two records differ in the fields it compares.
 */
package com.syrovia.cloud.account;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;

import java.util.Map;

public class WdAccountInfo extends Base.CBase {
    /**
     * 登录类型
     */
    @JSONField
    public int loginType;

    /**
     * 工厂标志
     */
    @JSONField
    public int factoryFlag;

    /**
     * 用户标志
     */
    @JSONField
    public int userFlag;

    /**
     * 访问目录路径。
     */
    @JSONField
    public String direPath;

    /**
     * 厂商Id
     */
    @JSONField
    public String factoryID;

    /**
     * 厂商名。
     */
    @JSONField
    public String factoryName;
    @JSONField
    public String factoryNameF;

    /**
     * 厂商手机号。
     */
    @JSONField
    public String factoryPhone;

    /**
     * 厂商头像ID
     */
    @JSONField
    public int factoryAvatarID;

    /**
     * 默认用户。
     */
    @JSONField
    public String defaultUser;

    /**
     * 用户Id
     */
    @JSONField
    public String userID;

    /**
     * 用户登录名。
     */
    @JSONField
    public String loginID;

    /**
     * 用户姓名。
     */
    @JSONField
    public String username;

    public String usernameF;

    /**
     * 用户手机号。
     */
    @JSONField
    public String userPhone;

    /**
     * 用户邮箱。
     */
    @JSONField
    public String userEmail;

    /**
     * 用户头像ID
     */
    @JSONField
    public int userAvatarID;

    /**
     * 用户分组
     */
    @JSONField
    public String groupName;
    /**
     * Multi-language form of the group name. getDisplayGroupName fills it from groupName when it
     * is empty and rewrites it on every call, and setGroupName rebuilds it after editing one
     * language.
     */
    @JSONField
    public String groupNameF;

    /**
     * 用户头像版本。
     */
    @JSONField
    public String avatarVersion;

    /**
     * 打印机设备序号
     */
    @JSONField
    public String displayGroupIndex;

    /**
     * 打印机名称
     */
    @JSONField
    public String displayGroupPrinterName;

    /**
     * 打印机向上一级名称
     */
    @JSONField
    public String displayGroupFirstName;

    /**
     * 打印机向上两级名称
     */
    @JSONField
    public String displayGroupSecondName;

    /**
     * 是否有管理员密码
     */
    @JSONField
    public boolean hasManagePassword;

    /**
     * 普通用户的初始密码
     */
    @JSONField
    public String normalPassword;

    /**
     * 打印机管理员初始密码
     */
    @JSONField
    public String managerPassword;

    /**
     * 是不是公开的厂商
     *
     * @return 是不是公开的厂商
     */
    @JSONField(serialize = false)
    public boolean isOpenAccessFactory() {
        // True when the OpenAccess bit of factoryFlag is set; other bits are ignored.
        return ((this.factoryFlag & ActFactoryFlag.WdAccountFactoryFlagOpenAccess.getValue()) != 0);
    }

    /**
     * 用户是不是走公开厂商：未设置不公开标志位时走公开
     *
     * @return 用户是不是走公开
     */
    @JSONField(serialize = false)
    public boolean isOpenAccessUser() {
        // Inverted test: true when the NotOpenAccess bit is clear, so a user whose userFlag is 0
        // counts as open access.
        return ((this.userFlag & ActUserFlag.WdAccountUserFlagNotOpenAccess.getValue()) == 0);
    }

    /**
     * 是不是自注册用户
     *
     * @return 是不是自注册用户
     */
    @JSONField(serialize = false)
    public boolean isSelfRegisterUser() {
        return ((this.userFlag & ActUserFlag.WdAccountUserFlagSelfRegister.getValue()) != 0);
    }

    /**
     * Returns the multi-language group name and normalizes groupNameF in place on each call; every
     * group-name getter and setter below starts from here.
     */
    @JSONField(serialize = false)
    public String getDisplayGroupName() {

        // An empty groupNameF falls back to groupName; if both are null or empty, the rest runs on
        // an empty string.
        if (StringUtils.isEmpty(this.groupNameF))
            this.groupNameF = this.groupName;
        this.groupNameF = !StringUtils.isEmpty(this.groupNameF) ? this.groupNameF : "";

        // A plain value without "=" is treated as the zh text, so "Shop/P1" becomes "zh=Shop/P1"
        // before parsing.
        if (!this.groupNameF.isEmpty() && !this.groupNameF.contains("=")) {
            this.groupNameF = "zh=" + this.groupNameF;
        }

        // The text is parsed into a language map and rebuilt with the zh entry as the second
        // argument. The result is stored back into groupNameF, so even a read changes a field that
        // compareTo compares.
        Map<String, String> ds = WdAccountUtil.internationalTextDict(this.groupNameF);
        this.groupNameF = WdAccountUtil.internationalWithTextDict(ds, ds.get("zh"));

        return this.groupNameF;
    }

    /**
     * 名称结构是以"/"隔开的。第一个是设备标识符，
     * 第二个是打印机名称，
     * 第三个是向上一级名称，
     * 第四个是向上两级名称。
     *
     * @return 名称列表，不足四项时返回null
     */
    @JSONField(serialize = false)
    public String[] displayGroupNameList() {
        // Uses the app's current language code as the key.
        String[] names = displayGroupNameListForInternationalKey(DzApplication.getLanguage().code);
        // All four slots are required. An entry such as "A/B/C" has only three, so this returns
        // null and every getter below that takes no key returns "".
        if (names != null && names.length >= 4) {
            return names;
        }
        return null;
    }

    /**
     * 名称结构是以"/"隔开的。第一个是设备标识符，
     * 第二个是打印机名称，
     * 第三个是向上一级名称，
     * 第四个是向上两级名称。
     *
     * @return 名称列表
     */
    @JSONField(serialize = false)
    public String[] displayGroupNameListForInternationalKey(String key) {
        // Returns null when the group name has no entry for this language; otherwise splits on "/"
        // with a negative limit, which keeps trailing empty parts, so "A/B//" gives four items.
        String groupName = displayGroupNameForInternationalKey(key);
        if (groupName != null) {
            return groupName.split("/", -1);
        }
        return null;
    }

    /**
     * 设备序号
     */
    @JSONField(serialize = false)
    public String displayGroupIndex() {
        // Reads slot 0 through displayGroupNameList, so it is "" when the current language has no
        // entry or its entry has fewer than four slots.
        String[] names = displayGroupNameList();
        if (names != null && names.length != 0) {
            return names[0];
        }
        return "";
    }

    /**
     * 设备序号
     */
    @JSONField(serialize = false)
    public String displayGroupIndexForInternationalKey(String key) {
        // Works on any length: for a key whose entry is "7" it returns "7", where
        // displayGroupIndex() would give "" because the list has fewer than four slots.
        String[] names = displayGroupNameListForInternationalKey(key);
        if (names != null && names.length != 0) {
            return names[0];
        }
        return "";
    }

    /**
     * 打印机名称
     */
    @JSONField(serialize = false)
    public String displayGroupPrinterName() {
        String[] names = displayGroupNameList();
        if (names != null && names.length > 1) {
            return names[1];
        }
        return "";
    }

    @JSONField(serialize = false)
    public String displayGroupPrinterNameForInternationalKey(String key) {
        // Needs only two slots: an entry "7/P" gives "P".
        String[] names = displayGroupNameListForInternationalKey(key);
        if (names != null && names.length > 1) {
            return names[1];
        }
        return "";
    }


    /**
     * 打印机向上一级组名称
     */
    @JSONField(serialize = false)
    public String displayGroupFirstName() {
        String[] names = displayGroupNameList();
        if (names != null && names.length > 2) {
            return names[2];
        }
        return "";
    }

    /**
     * 打印机向上一级组名称
     */
    @JSONField(serialize = false)
    public String displayGroupFirstNameForInternationalKey(String key) {
        String[] names = displayGroupNameListForInternationalKey(key);
        if (names != null && names.length > 2) {
            return names[2];
        }
        return "";
    }

    /**
     * 打印机向上二级组名称
     */
    @JSONField(serialize = false)
    public String displayGroupSecondName() {
        String[] names = displayGroupNameList();
        if (names != null && names.length > 3) {
            return names[3];
        }
        return "";
    }

    @JSONField(serialize = false)
    public String displayGroupSecondNameForInternationalKey(String key) {
        String[] names = displayGroupNameListForInternationalKey(key);
        if (names != null && names.length > 3) {
            return names[3];
        }
        return "";
    }


    @JSONField(serialize = false)
    public String displayGroupNameForInternationalKey(String key) {
        // Returns null when the group name has no text for this language; calling it also
        // normalizes groupNameF through getDisplayGroupName.
        Map<String, String> ds = WdAccountUtil.internationalTextDict(getDisplayGroupName());
        return ds.get(key);
    }

    /**
     * 设备序号
     */
    @JSONField(serialize = false)
    public void setGroupIndex(String groupIndex, String key) {
        setGroupNameWithValue(groupIndex, 0, key);
    }

    /**
     * 设置指定语言的分组名称，为空则移除该语言
     */
    @JSONField(serialize = false)
    public void setGroupName(String groupName, String key) {
        // Edits the map parsed from the normalized group name. Only groupNameF is rewritten;
        // groupName keeps its old value.
        Map<String, String> ds = WdAccountUtil.internationalTextDict(getDisplayGroupName());
        // A null or empty name removes this language's entry instead of storing an empty one.
        if (!TextUtils.isEmpty(groupName)) {
            ds.put(key, groupName);
        } else {
            ds.remove(key);
        }
        // The zh entry, which may have just been updated, is passed again as the second argument
        // when the text is rebuilt.
        this.groupNameF = WdAccountUtil.internationalWithTextDict(ds, ds.get("zh"));
    }

    /**
     * 打印机名称
     */
    @JSONField(serialize = false)
    public void setGroupPrinterName(String groupPrinterName, String key) {
        setGroupNameWithValue(groupPrinterName, 1, key);
    }

    /**
     * 打印机向上一级组名称
     */
    @JSONField(serialize = false)
    public void setGroupFirstName(String groupFirstName, String key) {
        setGroupNameWithValue(groupFirstName, 2, key);
    }

    /**
     * 打印机向上二级组名称
     */
    @JSONField(serialize = false)
    public void setGroupSecondName(String groupSecondName, String key) {
        setGroupNameWithValue(groupSecondName, 3, key);
    }

    /**
     * Rewrites one of the four slots for one language and keeps the other three. The other slots
     * come from the existing entry for that key, a missing entry or a short list fills them with
     * "", and every slot is trimmed.
     */
    @JSONField(serialize = false)
    public void setGroupNameWithValue(String groupNameValue, int index, String key) {
        String[] names = displayGroupNameListForInternationalKey(key);
        String[] temps = new String[4];
        for (int i = 0; i < 4; i++) {
            // A null value for the target slot keeps the old text there, while "" clears it.
            String name = i == index ? groupNameValue : null;
            if (name == null && names != null && names.length > i) {
                name = names[i];
            }
            if (name == null) {
                name = "";
            }
            temps[i] = name.trim();
        }
        // Example: with entry "7/P/F/S" for key zh, setGroupPrinterName(" Q ", "zh") gives
        // "7/Q/F/S". The joined string always has four slots and is at least "///", so
        // setGroupName never removes the language when called from here.
        setGroupName(TextUtils.join("/", temps), key);
    }

    /**
     * 其中一个显示
     */
    @JSONField(serialize = false)
    public String shownName() {
        // Picks the first non-empty of username, userPhone and userEmail, else "".
        if (!TextUtils.isEmpty(username)) {
            return username;
        }
        if (!TextUtils.isEmpty(userPhone)) {
            return userPhone;
        }
        if (!TextUtils.isEmpty(userEmail)) {
            return userEmail;
        }
        return "";
    }

    /**
     * 登录账号名
     */
    @JSONField(serialize = false)
    public String shownLoginId() {
        if (!TextUtils.isEmpty(loginID)) {
            return loginID;
        }
        return "";
    }

    /**
     * 其中一个显示
     */
    @JSONField(serialize = false)
    public String shownAccountId() {
        // Prefers userID over factoryID and returns "" when both are null or empty.
        if (!TextUtils.isEmpty(userID)) {
            return userID;
        }
        if (!TextUtils.isEmpty(factoryID)) {
            return factoryID;
        }
        return "";
    }

    /**
     * 其中一个显示
     */
    @JSONField(serialize = false)
    public String shownAccountName() {
        // Prefers username over factoryName.
        if (!TextUtils.isEmpty(username)) {
            return username;
        }
        if (!TextUtils.isEmpty(factoryName)) {
            return factoryName;
        }
        return "";
    }

    @Override
    public Base.CResult compareTo(Base.CBase src) {
        if (src instanceof WdAccountInfo) {
            WdAccountInfo tar = (WdAccountInfo) src;
            boolean noChanged = true;
            // noChanged stays true only when every listed field matches. Strings are compared by
            // content, and a null equals only another null, so null and "" differ. factoryNameF,
            // usernameF, the two avatar IDs and avatarVersion are not compared, so a difference
            // only in those reads as unchanged.
            noChanged = (noChanged &&
                    (this.loginType == tar.loginType) &&
                    (this.factoryFlag == tar.factoryFlag) &&
                    (this.userFlag == tar.userFlag) &&
                    TextUtils.equals(this.direPath, tar.direPath) &&
                    TextUtils.equals(this.loginID, tar.loginID) &&
                    TextUtils.equals(this.userID, tar.userID) &&
                    TextUtils.equals(this.username, tar.username) &&
                    TextUtils.equals(this.userPhone, tar.userPhone) &&
                    TextUtils.equals(this.userEmail, tar.userEmail) &&
                    TextUtils.equals(this.factoryID, tar.factoryID) &&
                    TextUtils.equals(this.factoryName, tar.factoryName) &&
                    TextUtils.equals(this.factoryPhone, tar.factoryPhone) &&
                    TextUtils.equals(this.groupName, tar.groupName) &&
                    TextUtils.equals(this.groupNameF, tar.groupNameF) &&
                    TextUtils.equals(this.defaultUser, tar.defaultUser) &&
                    TextUtils.equals(this.normalPassword, tar.normalPassword) &&
                    TextUtils.equals(this.managerPassword, tar.managerPassword) &&
                    TextUtils.equals(this.displayGroupIndex, tar.displayGroupIndex) &&
                    TextUtils.equals(this.displayGroupPrinterName, tar.displayGroupPrinterName) &&
                    TextUtils.equals(this.displayGroupFirstName, tar.displayGroupFirstName) &&
                    TextUtils.equals(this.displayGroupSecondName, tar.displayGroupSecondName) &&
                    (this.hasManagePassword == tar.hasManagePassword));
            return union(!noChanged, false);
        }
        // Any other type, including null, is reported as BothChanged.
        return Base.CResult.BothChanged;
    }

    /**
     * VersionItems list of WdAccountInfo with one additional record held in exInfo.
     */
    public static class WdAccountInfos extends ApiResult.VersionItems<WdAccountInfo> {

        @JSONField
        public WdAccountInfo exInfo;
    }
}
