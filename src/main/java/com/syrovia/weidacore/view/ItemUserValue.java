/*
 * A menu row that shows one LocalUserInfo entry as a name label, styled by the entry's selected
 * flag. A "more" icon appears only when the entry is both selected and has a more view. initView
 * inflates the layout only for a new view and caches its two children in a ViewHolder kept as the
 * view tag. It then binds the entry, sending label taps to onItemClick and icon taps to
 * onGroupMore; both are empty hooks for subclasses.
 */
package com.syrovia.weidacore.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.data.LocalUserInfo;

public class ItemUserValue extends ItemBase {

    private LocalUserInfo mLocalUserInfo;

    private Activity mActivity;

    public ItemUserValue(Activity activity, LocalUserInfo localUserInfo) {
        super(null, null);
        mActivity = activity;
        mLocalUserInfo = localUserInfo;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.layout_item_local_user, null);

            holder = new ViewHolder();
            holder.mUserNameView = view.findViewById(R.id.item_user_name);
            holder.mGroupMoreView = view.findViewById(R.id.img_group_more);
            view.setTag(holder);
        } else {
            // A recycled view must come from this same layout, because its tag is cast to
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        // With a null entry the view is returned as inflated or as last bound, with no listeners
        // updated.
        if (mLocalUserInfo == null) return view;

        holder.mUserNameView.setText(mLocalUserInfo.content);

        // Every branch sets background, text color and icon visibility, so a recycled view never
        // carries over another entry's style.
        if (mLocalUserInfo.isSelected) {
            holder.mUserNameView.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
            holder.mUserNameView.setTextColor(ResourceUtils.getColor(R.color.DZ_BASE_COLOR));

            if (mLocalUserInfo.hasMoreView) {
                holder.mGroupMoreView.setVisibility(View.VISIBLE);
                // The listener is set only when the icon is shown; while it is GONE the icon takes
                // no taps.
                holder.mGroupMoreView.setOnClickListener((v) -> onGroupMore(holder.mGroupMoreView, mLocalUserInfo));
            } else {
                holder.mGroupMoreView.setVisibility(View.GONE);
            }
        } else {
            holder.mUserNameView.setBackgroundColor(ResourceUtils.getColor(R.color.DZ_BACKGROUND_COLOR));
            holder.mUserNameView.setTextColor(ResourceUtils.getColor(R.color.DZ_DARK_GRAY_COLOR));
            holder.mGroupMoreView.setVisibility(View.GONE);
        }

        // Label taps report the entry whether or not it is selected.
        holder.mUserNameView.setOnClickListener((v)->{
            onItemClick(mLocalUserInfo);
        });

        return view;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    public void onItemClick(LocalUserInfo localUserInfo) {
    }

    public void onGroupMore(View view, LocalUserInfo localUserInfo) {
    }

    /**
     * Caches the child lookups, so findViewById runs only when a view is first inflated.
     */
    public static class ViewHolder {
        private AutoScaleTextView mUserNameView;
        private ImageView mGroupMoreView;
    }
}
