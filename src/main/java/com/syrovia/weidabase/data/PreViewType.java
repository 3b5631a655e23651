/*
 * Names the two selection modes, single and multiple, for a preview.
 */
package com.syrovia.weidabase.data;

public enum  PreViewType {

    /**
     * 单选
     */
    SingleSelect,
    /**
     * 多选
     */
    MultiSelect
}
