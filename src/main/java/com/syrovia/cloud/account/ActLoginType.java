/*
 * Enumerates how a session was logged in, each with a fixed integer code from 0 to 7 exposed by
 * getValue. Code 0 is the unset value. The codes match the constants' declaration order.
 */
package com.syrovia.cloud.account;

/** 账户登录类型 */
public enum ActLoginType {
    WD_LOGIN_TYPE(0),      /// 未定点取值

    WdLoginTypeFactoryByFactoryPSW(1),      /// 通过出厂密码直接登录到的账户
    WdLoginTypeUserByFactoryPSW(2),         /// 通过出厂密码登录到的用户
    WdLoginTypeUserByManagerPSW(3),         /// 通过管理密码登录到的用户
    WdLoginTypeUserByNormalPSW(4),          /// 通过使用密码登录到的用户
    WdLoginTypeOpenAccessWithoutUsers(5),   /// 通过不需要输入任何密码直接访问
    WdLoginTypeOpenAccessWithUsers(6),      /// 通过不需要输入任何密码直接访问，但需要选择用户
    WdLoginTypeReadonly(7),                 /// 通过离线查看的登录类型

    ;

    private final int mValue;
    ActLoginType(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
