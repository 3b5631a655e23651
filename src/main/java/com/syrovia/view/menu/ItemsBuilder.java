/*
 * Collects list entries into one list in call order and hands that list to a MenuAdapter.
 * beginGroup and endGroup add header and footer entries and reset the per-group state. Each add
 * puts a divider before every item after the first of the current group, unless the group was
 * begun without dividers or addNoDivider is used. The builder's own mode goes to headers, footers
 * and dividers, and to items unless a mode is passed per item.
 */
package com.syrovia.view.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表内容的构建类：按分组加入列表项，每组以ItemListHeader开始、ItemListFooter结束，组内的列表项之间加入分隔线
 * （NoDivider形式的分组或addNoDivider不加），最后生成MenuAdapter。
 */
public class ItemsBuilder {
    /**
     * 没有文字的分组头/尾：不显示文字，也没有上下内边距。
     */
    public static final Object NO_NAME = new Object();
    public static final Object NoPaddingHint = NO_NAME;

    public static final int DEFAULT_STYLE = 0;

    protected final List<ItemBase> items = new ArrayList<>();
    protected ItemMode itemMode;
    protected int style = DEFAULT_STYLE;

    // 当前分组是否在列表项之间加入分隔线，以及当前分组中已经加入的列表项个数。
    protected boolean groupDivider = true;
    protected int groupItemCount = 0;

    public ItemsBuilder() {
        this(ItemMode.Rectangle);
    }

    public ItemsBuilder(ItemMode mode) {
        // A null mode falls back to Rectangle.
        itemMode = mode == null ? ItemMode.Rectangle : mode;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<ItemBase> getItems() {
        return items;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分组
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 开始一个分组，title为null时分组头不显示文字。
     */
    public ItemsBuilder beginGroup(Object title) {
        // A null title becomes NO_NAME; the last argument is true only in Rectangle mode.
        items.add(new ItemListHeader(itemMode, title == null ? NO_NAME : title, itemMode == ItemMode.Rectangle));
        groupDivider = true;
        // Resetting the count means the group's first item gets no divider before it.
        groupItemCount = 0;
        return this;
    }

    public ItemsBuilder beginGroup() {
        return beginGroup(null);
    }

    /**
     * 结束当前分组，footer为null时分组尾不显示文字。
     */
    public ItemsBuilder endGroup(Object footer) {
        items.add(new ItemListFooter(itemMode, footer == null ? NO_NAME : footer, itemMode == ItemMode.Rectangle));
        // Reset here too, so items added between groups start counting from zero.
        groupDivider = true;
        groupItemCount = 0;
        return this;
    }

    public ItemsBuilder endGroup() {
        return endGroup(null);
    }

    /**
     * 开始一个组内不加分隔线的分组。
     */
    public ItemsBuilder beginNoDividerGroup(Object title) {
        beginGroup(title);
        // Must come after beginGroup, which turns dividers back on.
        groupDivider = false;
        return this;
    }

    public ItemsBuilder beginNoDividerGroup() {
        return beginNoDividerGroup(null);
    }

    public ItemsBuilder endNoDividerGroup(Object footer) {
        return endGroup(footer);
    }

    public ItemsBuilder endNoDividerGroup() {
        return endGroup(null);
    }

    public ItemsBuilder beginSection() {
        return beginGroup(null);
    }

    public ItemsBuilder endSection() {
        return endGroup(null);
    }

    public ItemsBuilder beginSubGroup() {
        return beginGroup(null);
    }

    public ItemsBuilder endSubGroup() {
        return endGroup(null);
    }

    public ItemsBuilder beginGroupWithTitle(Object title) {
        return beginGroup(title);
    }

    public ItemsBuilder beginTitledGroup(Object title) {
        return beginGroup(title);
    }

    public ItemsBuilder addHeader(Object title) {
        return beginGroup(title);
    }

    /**
     * 分组头是列表项时，显示该列表项。
     */
    public ItemsBuilder addHeader(ItemBase item) {
        // Goes through add, so unlike addHeader(Object) it adds an ordinary item instead of a
        // group header, and it can get a divider before it.
        return add(item);
    }

    public ItemsBuilder addTitle(Object title) {
        return beginGroup(title);
    }

    public ItemsBuilder endGroupWithFooter(Object footer) {
        return endGroup(footer);
    }

    public ItemsBuilder endGroupWithHint(Object footer) {
        return endGroup(footer);
    }

    public ItemsBuilder endGroupWithTip(Object footer) {
        return endGroup(footer);
    }

    public ItemsBuilder endSectionWithFooter(Object footer) {
        return endGroup(footer);
    }

    public ItemsBuilder endSectionWithHint(Object footer) {
        return endGroup(footer);
    }

    public ItemsBuilder addFooter(Object footer) {
        return endGroup(footer);
    }

    public ItemsBuilder addSectionFooter(Object footer) {
        return endGroup(footer);
    }

    /**
     * 分组头/尾的文字可以是字符串资源ID。
     */
    public ItemsBuilder endGroupWithFooter(int footerId) {
        // The id is boxed to an Integer and stored as the footer object; it is not resolved here.
        return endGroup(footerId);
    }

    public ItemsBuilder endGroupWithTip(int footerId) {
        return endGroup(footerId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 列表项
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 以指定的显示模式加入列表项，当前分组中不是第一项时先加入分隔线。
     */
    public ItemsBuilder addWithMode(ItemBase item, ItemMode mode) {
        // The divider uses the builder's mode, not the item's. Three adds in one group yield A,
        // divider, B, divider, C.
        if (groupDivider && groupItemCount > 0) {
            items.add(new ItemListADivider(itemMode));
        }
        return addNoDivider(item, mode);
    }

    public ItemsBuilder add(ItemBase item) {
        return addWithMode(item, itemMode);
    }

    public ItemsBuilder add(ItemBase item, ItemMode mode) {
        return addWithMode(item, mode);
    }

    public ItemsBuilder addItem(ItemBase item) {
        return add(item);
    }

    public ItemsBuilder addItem(ItemBase item, ItemMode mode) {
        return addWithMode(item, mode);
    }

    public ItemsBuilder addItemWithMode(ItemBase item, ItemMode mode) {
        return addWithMode(item, mode);
    }

    public ItemsBuilder append(ItemBase item) {
        return add(item);
    }

    /**
     * 加入列表项，前面不加分隔线。
     */
    public ItemsBuilder addNoDivider(ItemBase item, ItemMode mode) {
        if (item != null) {
            // A null item is still added and counted; only setItemMode is skipped.
            item.setItemMode(mode);
        }
        items.add(item);
        groupItemCount++;
        return this;
    }

    public ItemsBuilder addNoDivider(ItemBase item) {
        return addNoDivider(item, itemMode);
    }

    /**
     * 加入一段空白。
     */
    public ItemsBuilder addSpace() {
        // A space does not count as a group item, so the next add still gets a divider if the
        // group already has items.
        items.add(new ItemListMargin());
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 生成
    ///////////////////////////////////////////////////////////////////////////

    public MenuAdapter build() {
        // Each call makes a new adapter and passes it the builder's list.
        return new MenuAdapter(items);
    }

    public MenuAdapter getAdapter() {
        return build();
    }

    public MenuAdapter buildAdapter() {
        return build();
    }

    public MenuAdapter createAdapter() {
        return build();
    }

    /**
     * 找到index之前第一个显示内容的列表项（跳过分组头、尾、分隔线等修饰项），返回其位置，没有时返回-1。
     */
    public static int findPrevShown(List<ItemBase> itemList, int index) {
        // Starts just before index, clamped to the list size. With [A, m, B], where m is an
        // ItemModifier, and index 2, it skips m and returns 0; null entries are skipped too.
        for (int i = Math.min(index, itemList.size()) - 1; i >= 0; i--) {
            ItemBase item = itemList.get(i);
            if (item != null && !(item instanceof ItemModifier)) {
                return i;
            }
        }
        return -1;
    }
}
