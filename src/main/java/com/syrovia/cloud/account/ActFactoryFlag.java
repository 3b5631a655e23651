/*
 * Maps the factory-account permission levels to the integer codes 0 and 1 that getValue returns.
 */
package com.syrovia.cloud.account;

/** 出厂用户标识 */
public enum ActFactoryFlag {
    WdAccountFactoryFlagNone(0),            /// 不能创建出厂账户
    WdAccountFactoryFlagOpenAccess(1),     /// 可以创建出厂账户或出厂用户

    ;

    private final int mValue;
    ActFactoryFlag(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
