/*
 * Checkable row for choosing a user. The UserInfo object is stored as the item's name, and
 * initView shows the username next to a checked or unchecked icon picked from isClicked().
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.cloud.user.User;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.CheckableBase;
import com.syrovia.weidabase.R;

public class ItemUploadUserInfo extends CheckableBase {
    public ItemUploadUserInfo(User.UserInfo value) {
        // No icon; the UserInfo becomes itemName.
        super(null, value);
    }

    public ItemUploadUserInfo(Object iconKey, User.UserInfo value) {
        super(iconKey, value);
    }

    /**
     * Casts itemName, which both constructors fill with the given UserInfo.
     */
    public User.UserInfo getUserInfo() { return (User.UserInfo) itemName; }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_userinfo_ios, null);
        }

        ImageView selectView = (ImageView) view.findViewById(R.id.select_view);

        TextView nameView = (TextView) view.findViewById(R.id.listitem_name);
        // A layout without the name view yields null before any icon is set.
        if (nameView == null)
            return null;

        // A null UserInfo passes construction but throws NullPointerException at the username read
        // below.
        User.UserInfo userInfo = (User.UserInfo) itemName;

        // The icon reflects the check state at the moment of binding.
        if (isClicked()) {
            DzView.setViewContent(selectView, ResourceUtils.getDrawable(R.drawable.icon_checked_normal));
        } else {
            DzView.setViewContent(selectView, ResourceUtils.getDrawable(R.drawable.icon_unchecked_normal));
        }
        DzView.setViewContent(nameView, userInfo.username);

        return view;
    }

}
