/*
 * Builds the list row showing the app's icon, name and version, inflating layout_item_app_info
 * only when no recycled view is passed in. The icon and name come from the base-class fields
 * beginIcon and itemName, cast here to Integer and String, so they must hold those types or
 * binding throws ClassCastException.
 */
package com.syrovia.view.aboutUs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.view.R;
import com.syrovia.view.RoundImageView;
import com.syrovia.view.menu.ItemBase;

/**
 * App信息项
 */
public class ItemAppInfoValue extends ItemBase {
    public ItemAppInfoValue(int imgRes, String strTitle) {
        super(imgRes, strTitle);
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            Context context = parent.getContext();
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_app_info, null);
        }
        ((RoundImageView) view.findViewById(R.id.appIcon)).setImageResource((Integer) this.beginIcon);
        ((TextView) view.findViewById(R.id.appName)).setText((String) this.itemName);
        TextView version = (TextView) view.findViewById(R.id.version);
        // The version view is optional, so a layout without it just skips the version text.
        if (version != null) {
            version.setText(DzApplication.getVersionName(false));
        }
        return view;
    }
}
