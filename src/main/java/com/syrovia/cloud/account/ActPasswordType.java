/*
 * Gives the three account password kinds the codes 1, 2 and 3, which start at 1 rather than at the
 * ordinal 0.
 */
package com.syrovia.cloud.account;

/** 账户密码类型 */
public enum ActPasswordType {
    WdAccountPasswordTypeFactory(1),    /// 出厂密码
    WdAccountPasswordTypeManager(2),    /// 管理密码
    WdAccountPasswordTypeNormal(3),     /// 使用密码

    ;

    private final int mValue;
    ActPasswordType(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
