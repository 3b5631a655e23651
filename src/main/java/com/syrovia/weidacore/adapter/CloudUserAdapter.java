/*
 * Lists cloud account usernames and highlights the one whose userID matches the current remote
 * account with a white background and base-colour text. An optional footer view adds one item at
 * the end; getItemViewType marks it as type 1 and onCreateViewHolder wraps it as it is, while user
 * rows are type 2 and are inflated from the item layout. Taps call onUserClick, which is empty
 * here, so a subclass has to override it to react.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

public class CloudUserAdapter extends RecyclerView.Adapter<CloudUserAdapter.UserViewHolder> {
    private List users;
    private Context context;
    private View headerView;
    private View footerView;

    public CloudUserAdapter(Context context, List users) {
        this.context = context;
        this.users = users;
    }

    public void setFooterView(View view) {
        footerView = view;
        // The footer is already counted by getItemCount at this point, so the last index is its
        // position.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows even when a header or footer is set.
        if (users == null) return 0;
        // One extra item for each view that is set; 5 users with a footer gives 6.
        if (headerView == null && footerView == null) {
            return users.size();
        } else if (headerView == null && footerView != null) {
            return users.size() + 1;
        } else if (headerView != null && footerView == null) {
            return users.size() + 1;
        } else {
            return users.size() + 2;
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they shift when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null && footerView == null) {
            return 2;
        }
        // When either extra view is set, the last position is type 1; with 5 users and a footer,
        // position 5 is the footer.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            List users = this.users;
            if (users == null) return;
            // With a header set, adapter positions are one ahead of list indexes.
            if (headerView != null) {
                position = position - 1;
            }
            WdAccountInfo user = (WdAccountInfo) users.get(position);
            if (user != null) {
                holder.nameView.setText(user.username);
                // Compared with the userID of the account currently held by
                // WdAccountConfiguration; equalsNullable handles null ids.
                if (StringUtils.equalsNullable(WdAccountConfiguration.getWdRemoteAccount().accountInfo.userID, user.userID)) {
                    holder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
                    holder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
                } else {
                    holder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
                    holder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                }
            }
            // The listener is set even when user is null, and in that case onUserClick receives
            // null.
            holder.nameView.setOnClickListener(v -> onUserClick(user));
        } else if (getItemViewType(position) == 0) {
            return;
        } else if (getItemViewType(position) == 1) {
            return;
        }
    }

    /**
     * Empty hook for subclasses; it runs on the main thread from the row's click listener.
     */
    public void onUserClick(WdAccountInfo user) {

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == 0) {
            return new UserViewHolder(headerView);
        }
        if (footerView != null && viewType == 1) {
            return new UserViewHolder(footerView);
        }
        
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_item_cloud_user, parent, false);
        return new UserViewHolder(v);
    }

    public void setUsers(List users) {
        this.users = users;
        notifyDataSetChanged();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        public AutoScaleTextView nameView;

        public UserViewHolder(View view) {
            super(view);
            // Header and footer views have no name view, so nameView stays null for them.
            if (view == headerView) {
                return;
            }
            if (view == footerView) {
                return;
            }
            nameView = view.findViewById(ViewIds.item_user_name);
        }
    }
}
