package com.syrovia.view.menu;

import com.syrovia.view.R;

import java.util.List;

/**
 * 样式为Separate（S表示小样式）的单选菜单项，显示所有可选值，并将被选中的值设置成不同的颜色
 * Separate放到下面，和菜单项在一行显示
 */
public class ItemSeparateSValue extends ItemSeparateValue {
    /**
     * @param shownName     菜单项显示名称
     * @param itemValues    菜单项每个值显示的名称
     * @param selectedIndex 被选中项的索引（索引从0开始）
     */
    public ItemSeparateSValue(Object shownName, final int selectedIndex, Object itemValues) {
        // No unsupported indexes.
        this(shownName, selectedIndex, itemValues, null);
    }

    /**
     * 单列表单选值菜单项构造函数
     *
     * @param shownName             菜单项显示名称
     * @param itemValues            菜单项每个值显示的名称
     * @param selectedIndex         被选中项的索引（索引从0开始）
     * @param notSupportedIndexList 不支持的索引列表（索引从0开始）
     */
    public ItemSeparateSValue(Object shownName, final int selectedIndex, Object itemValues, List<Integer> notSupportedIndexList) {
        // The small style never shows a begin icon.
        super(null, shownName, selectedIndex, itemValues, notSupportedIndexList);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.layout_item_separatevalue;
    }

    /**
     * Returning null keeps the value text hidden, since only the separate view shows the choice.
     */
    @Override
    protected Object getShownValue() {
        return null;
    }
}
