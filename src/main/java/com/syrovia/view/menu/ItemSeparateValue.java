/*
 * A base class for single-choice menu rows that show a name beside an IOSSeparateView of text
 * options. Subclasses provide the layout and the value text. initView binds the name, the
 * unsupported indexes, the options and the selected index. The change listener exists only between
 * onAttachedToWindow and onDetachedFromWindow, and it forwards each change to the overridable
 * onChanged. setSelectedIndex keeps the field, the separate view and the optional value text in
 * step.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.ios.IOSStyleView;

import java.util.List;

/**
 * 样式为Separate的单选菜单项，显示所有可选值，并将被选中的值设置成不同的颜色
 * Separate放到下面，和菜单项在一行显示
 */
public abstract class ItemSeparateValue extends ItemBase {
    /**
     * @param shownName     菜单项显示名称
     * @param itemValues    菜单项每个值显示的名称
     * @param selectedIndex 被选中项的索引（索引从0开始）
     */
    public ItemSeparateValue(Object shownName, final int selectedIndex, Object itemValues) {
        // No begin icon and no unsupported indexes.
        this(null, shownName, selectedIndex, itemValues, null);
    }

    /**
     * 单列表单选值菜单项构造函数
     *
     * @param shownName             菜单项显示名称
     * @param itemValues            菜单项每个值显示的名称
     * @param selectedIndex         被选中项的索引（索引从0开始）
     * @param notSupportedIndexList 不支持的索引列表（索引从0开始）
     */
    public ItemSeparateValue(Object beginIcon, Object shownName, final int selectedIndex, Object itemValues, List<Integer> notSupportedIndexList) {
        super(beginIcon, shownName);
        this.selectedIndex = selectedIndex;
        this.itemContents = itemValues;
        this.notSupportedIndexList = notSupportedIndexList;
    }

    /**
     * 菜单项每个值显示的名称
     */
    public Object itemContents;

    /**
     * 选中项的索引
     */
    public int selectedIndex;

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * 设置选中项的索引
     */
    public void setSelectedIndex(final int index) {
        // Setting the index that is already selected does nothing, which avoids re-selecting the
        // option and rewriting the value text.
        if (selectedIndex != index) {
            selectedIndex = index;
            final IOSSeparateView sep = this.getSeparateView();
            if (sep != null) {
                sep.selectSeparate(index);
                final TextView value_view = this.getChild(R.id.listitem_value);
                if (value_view != null) {
                    // The value text is shown only when setViewContent reports that it set content
                    // from getShownValue; otherwise the text view collapses to GONE.
                    value_view.setVisibility(DzView.setViewContent(value_view, getShownValue()) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * 不支持的索引列表
     */
    public List<Integer> notSupportedIndexList;

    /**
     * Text for the listitem_value view; a subclass may return null.
     */
    protected abstract Object getShownValue();

    protected IOSSeparateView getSeparateView() {
        return this.getChild(R.id.listitem_separate);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.getLayoutResID(), null);
        }

        final AutoScaleTextView name_view = (AutoScaleTextView) convertView.findViewById(R.id.listitem_name);
        // -1 is the sentinel for keeping the layout's own text color.
        if (getNameColor() != -1) {
            name_view.setTextColor(getNameColor());
        }
        final IOSSeparateView separate_view = (IOSSeparateView) convertView.findViewById(R.id.listitem_separate);
        if (name_view == null) {
            return null;
        }

        DzView.setViewContent(name_view, getShownName());
        separate_view.setNotSupportedIndexList(notSupportedIndexList);
        separate_view.setSeparates(itemContents);
        // The options must be set before selecting, so the index refers to the current option
        // list.
        separate_view.selectSeparate(selectedIndex);
        // 名称宽度最多占菜单项宽度的40%
        final View finalConvertView = convertView;
        // Runs after layout so the widths are known; for example, in a 900 px row a name wider
        // than 360 px is narrowed to 360 px, leaving the rest for the options.
        separate_view.post(() -> {
            View parent1 = finalConvertView.findViewById(R.id.list_item);
            if (parent1 == null) {
                return;
            }
            int parentWidth = parent1.getWidth();
            float name_W = name_view.getWidth();
            if (name_W > parentWidth * 0.4f) {
                ViewGroup.LayoutParams layoutParams = name_view.getLayoutParams();
                layoutParams.width = (int) (parentWidth * 0.4f);
                name_view.setLayoutParams(layoutParams);
            }
        });
        return convertView;
    }

    @Override
    protected void onAttachedToWindow(View view) {
        super.onAttachedToWindow(view);

        IOSSeparateView separate_view = getSeparateView();
        if (separate_view != null) {
            // The lambda does not change selectedIndex; the change reaches subclasses only through
            // onChanged, and only while the item still has a view.
            separate_view.setOnChangedListener((changedView, group, selection, changeType) -> {
                if (getView() != null) {
                    onChanged(changedView, group, selection, changeType);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow(View view) {
        // Clears the listener before the base class detaches, so a recycled view cannot report
        // into this item.
        IOSSeparateView separate_view = getSeparateView();
        if (separate_view != null) {
            separate_view.setOnChangedListener(null);
        }
        super.onDetachedFromWindow(view);
    }

    /**
     * Subclasses override this to supply a name text color; -1 leaves it unchanged.
     */
    public int getNameColor() {
        return -1;
    }

    protected void onChanged(View view, int group, int selection, IOSStyleView.OnChangeType changeType) {
    }

    /**
     * Layout inflated for a fresh row; it must contain listitem_name, listitem_separate and
     * list_item.
     */
    protected abstract int getLayoutResID();
}
