/*
 * User-creation permission flags with the codes 0, 1 and 64; the codes are not sequential, since
 * self-registration uses 64.
 */
package com.syrovia.cloud.account;

/** 用户标识 */
public enum ActUserFlag {
    WdAccountUserFlagNone(0),            /// 不能创建用户
    WdAccountUserFlagNotOpenAccess(1),   /// 不可以创建用户的公开使用信息
    WdAccountUserFlagSelfRegister(64),   /// 可以自助注册账号

    ;

    private int mValue;
    ActUserFlag(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
