/*
 * A non-clickable header row that shows a title with an optional icon. The int and CharSequence
 * constructors both pass through to the Object-based one without a begin icon, and initView binds
 * the icon and name into layout_item_titlebar.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

/**
 * 标题栏菜单项
 */
public class ItemTitleBar extends ItemBase {

    public ItemTitleBar(int shownNameID) {
        this(null, shownNameID);
    }

    public ItemTitleBar(CharSequence shownName) {
        this(null, shownName);
    }

    public ItemTitleBar(Object beginIcon, Object shownName) {
        super(beginIcon, shownName);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_titlebar, null);
        }

        final ImageView icon_view = convertView.findViewById(R.id.listview_title_icon);
        final TextView name_view = convertView.findViewById(R.id.listview_title_name);
        if (name_view == null) {
            return null;
        }

        // The icon view collapses to GONE unless setViewContent reports that it set the icon, so
        // headers without an icon take no space.
        icon_view.setVisibility(DzView.setViewContent(icon_view, beginIcon) ? View.VISIBLE : View.GONE);

        DzView.setViewContent(name_view, getShownName());

        return convertView;
    }

    /**
     * Returning false keeps the header from acting as a selectable row.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }
}
