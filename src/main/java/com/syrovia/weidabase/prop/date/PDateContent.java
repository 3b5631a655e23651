/*
 * Date-content property item that adds nothing to PContent except marking itself as a
 * PropViewItem.
 */
package com.syrovia.weidabase.prop.date;

import com.syrovia.weidabase.prop.PropViewItem;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.content.PContent;

/**
 * 日期内容控制
 */
public class PDateContent extends PContent implements PropViewItem {
    public PDateContent(PropertyGroup owner) {
        super(owner);
    }

}
