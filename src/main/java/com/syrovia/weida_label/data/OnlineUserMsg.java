/*
 * Mutable message that ties an integer type and a group name to a user's info. The values are set
 * together through the constructor or one at a time through the setters.
 */
package com.syrovia.weida_label.data;

import com.syrovia.cloud.user.User;

public class OnlineUserMsg {


    public int type;
    public String groupName;
    /**
     * Holds the given reference itself, since the constructor and setter assign it without
     * copying.
     */
    public User.UserInfo userInfo;

    public OnlineUserMsg(int type, String groupName, User.UserInfo userInfo) {
        this.type = type;
        this.groupName = groupName;
        this.userInfo = userInfo;
    }

    public String getGroupName() {
        return groupName;
    }


    public int getType() {
        return type;
    }


    public User.UserInfo getUserInfo() {
        return userInfo;
    }


    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setUserInfo(User.UserInfo userInfo) {
        this.userInfo = userInfo;
    }


}
