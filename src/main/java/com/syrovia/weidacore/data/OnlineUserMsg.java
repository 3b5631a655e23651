/*
 * Plain data holder for one row of the online-user list. The constructor sets all four public
 * fields, and they stay mutable afterwards.
 */
package com.syrovia.weidacore.data;

import com.syrovia.cloud.account.WdAccountInfo;

/**
 * 线上用户列表的一行：type为1时是组标题（groupName），为2时是用户（userInfo）；isSelected标记当前选中的用户。
 */
public class OnlineUserMsg {
    public int type;
    public String groupName;
    public WdAccountInfo userInfo;
    public boolean isSelected;

    public OnlineUserMsg(int type, String groupName, WdAccountInfo userInfo, boolean isSelected) {
        this.type = type;
        this.groupName = groupName;
        this.userInfo = userInfo;
        this.isSelected = isSelected;
    }
}
