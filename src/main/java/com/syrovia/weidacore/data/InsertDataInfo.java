package com.syrovia.weidacore.data;

/**
 * 插入取值
 */
public class InsertDataInfo {
    /**
     * Plain holder with no defaults; mIndex is 0 and mType null until set.
     */
    public int mIndex;    //下标
    public String mType;  //类型
}
