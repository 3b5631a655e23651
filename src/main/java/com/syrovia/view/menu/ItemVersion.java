/*
 * A menu row with one text line built from the app name, the version name, the dzview_beian string
 * and the current year, all filled into the dzview_version format string. The item has no icon or
 * name of its own, and the text is rebuilt on every bind, so the year follows the clock.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.R;

/**
 * 显示当前版本信息
 */
public class ItemVersion extends ItemModifier {

    public ItemVersion() {
        super(null, null);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_version, null);
        }

        final TextView version_view = convertView.findViewById(R.id.version);
        if (version_view != null) {
            // Argument order matters: the format string receives the app name, the version name,
            // the beian text and the year, in that order.
            version_view.setText(ResourceUtils.getString(R.string.dzview_version,
                    ResourceUtils.getString(R.string.app_name),
                    DzApplication.getVersionName(false),
                    ResourceUtils.getString(R.string.dzview_beian),
                    DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Year)));
        }

        return convertView;
    }
}
