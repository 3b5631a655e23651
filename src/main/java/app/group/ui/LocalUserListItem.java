/*
 * List row for a local user entry that shows the user's group name and, for a selected entry that
 * allows it, a "more" icon. initView inflates the row once and caches its child views in a holder
 * stored as the view tag. On each bind it restyles the name by selection state and attaches click
 * listeners that forward to two abstract callbacks implemented by subclasses.
 */
package app.group.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.common.StringUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidacore.data.LocalUserInfo;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

public abstract class LocalUserListItem extends ItemBase {

    private Activity      activity = null;
    private LocalUserInfo userInfo = null;

    public LocalUserListItem(Activity activity, LocalUserInfo userInfo) {
        super(null, null);

        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view is inflated and its holder created; a recycled view reuses the holder from
        // its tag, avoiding repeated findViewById calls.
        if (view == null) {
            view         = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_local_user, null);
            holder       = new ViewHolder();
            holder.nameView = view.findViewById(ViewIds.item_user_name);
            holder.moreView = view.findViewById(ViewIds.img_group_more);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        LocalUserInfo userInfo = this.userInfo;
        // With no user info the view is returned without any text, colors or listeners being set.
        if (userInfo == null) return view;

        String shownGroupName = userInfo.getShownGroupName();
        // An empty group name leaves the text as it already was.
        if (!StringUtils.isEmpty(shownGroupName)) {
            holder.nameView.setText(shownGroupName);
        }

        if (userInfo.isSelected) {
            holder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
            holder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            // The more icon is shown only when the entry is both selected and has hasMoreView set;
            // its listener is replaced on every bind.
            if (userInfo.hasMoreView) {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClicked(holder.moreView, LocalUserListItem.this.userInfo);
                    }
                });
            } else {
                holder.moreView.setVisibility(View.GONE);
            }
        } else {
            holder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
            holder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            holder.moreView.setVisibility(View.GONE);
        }

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserClicked(LocalUserListItem.this.userInfo);
            }
        });

        return view;
    }

    /**
     * Returns false; the row reacts to taps through the name and more-icon listeners set in
     * initView.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    public static class ViewHolder {
        private AutoScaleTextView nameView;
        private ImageView         moreView;
    }

    public abstract void onUserClicked(LocalUserInfo userInfo);

    public abstract void onMoreClicked(View anchorView, LocalUserInfo anchorUserInfo);
}
