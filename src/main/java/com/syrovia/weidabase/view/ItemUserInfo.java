/*
 * Row that shows a user's username in a colour resource, reusing the single-text
 * layout_set_layout.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.cloud.user.User;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemUserInfo extends ItemBase {
    /**
     * A colour resource id, resolved through ResourceUtils on each bind.
     */
    private int mTextColor;

    /**
     * Protected, so only subclasses or this package create it; the colour defaults to
     * DZ_DARK_GRAY_COLOR.
     */
    protected ItemUserInfo(User.UserInfo userInfo) {
        this(userInfo, R.color.DZ_DARK_GRAY_COLOR);
    }

    protected ItemUserInfo(User.UserInfo userInfo, int textColor) {
        // No icon; the UserInfo is kept as itemName.
        super(null, userInfo);
        mTextColor = textColor;
    }


    public User.UserInfo getUserInfo() {
        return (User.UserInfo) itemName;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_set_layout, null);
        }
        TextView v = (TextView) view.findViewById(R.id.text_btn);//R.id.text_btn
        // A null UserInfo throws NullPointerException at the username read below.
        User.UserInfo item = getUserInfo();

        v.setText(item.username);
        v.setTextColor(ResourceUtils.getColor(mTextColor));

        return view;
    }
}
