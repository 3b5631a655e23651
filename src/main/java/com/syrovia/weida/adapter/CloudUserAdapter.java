/*
 * Lists cloud users in a RecyclerView, with an optional header view before them and an optional
 * footer view after them. Positions are mapped with a single offset: view type 0 is the header at
 * position 0, type 1 is the footer at the last position, and type 2 is a user row. A user row's
 * index into users is its position minus one when a header exists. Each user row shows the
 * username, highlights the logged-in user, and sends taps to onUserSelected through
 * CloudUserClickListener.
 */
package com.syrovia.weida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

public class CloudUserAdapter extends RecyclerView.Adapter<CloudUserAdapter.CloudUserViewHolder> {
    private Context context;
    private List<User.UserInfo> users;
    private View headerView, footerView;
    private int selectPosition;

    public CloudUserAdapter(Context context, List<User.UserInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // Each non-null header or footer adds one slot; for example, three users with both set
        // give five items.
        if (users == null) return 0;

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

    // View types: 0 = header, 1 = footer, 2 = user item
    @Override
    public int getItemViewType(int position) {
        // Example with a header, a footer and three users: position 0 is type 0, position 4 is
        // type 1, and positions 1 to 3 are type 2.
        if (headerView == null && footerView == null) {
            return 2;
        }
        if (headerView != null && position == 0) {
            return 0;
        }
        if (footerView != null && position == getItemCount() - 1) {
            return 1;
        }

        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it stays with the slot rather than with a user.
        return position;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // The insert position is counted after the footer field is set, so it points at the
        // footer's slot.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    @NonNull
    @Override
    public CloudUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer holders wrap the exact view instances given to the setters rather than
        // inflated views.
        if (headerView != null && viewType == 0) {
            return new CloudUserViewHolder(headerView);
        }
        if (footerView != null && viewType == 1) {
            return new CloudUserViewHolder(footerView);
        }
        // the version's own row: the main program's layout_item_cloud_user names its text otherwise
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.version_layout_item_cloud_user, parent, false);

        return new CloudUserViewHolder(view);
    }

    public void setUsers(List<User.UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CloudUserViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            if (users == null) return;
            holder.nameText.setTextSize(13);
            // With a header present, adapter position 1 maps to users index 0.
            if (headerView != null) {
                --position;
            }
            User.UserInfo userInfo = users.get(position);
            if (userInfo != null) {
                holder.nameText.setText(userInfo.username);
                // The logged-in user, matched by ID through a null-tolerant comparison, gets a
                // white background and the selected colour; every other user gets the default
                // background and dark text.
                if (StringUtils.equalsNullable(LoginManager.getLoginUserID(), userInfo.userID)) {
                    holder.nameText.setBackgroundColor(ResourceUtils.getColor(R.color.white));
                    holder.nameText.setTextColor(ResourceUtils.getColor(R.color.iOS_selectedColor));
                } else {
                    holder.nameText.setBackgroundColor(ResourceUtils.getColor(R.color.MY_BACKGROUND_COLOR));
                    holder.nameText.setTextColor(ResourceUtils.getColor(R.color.iOS_dark_color));
                }
            }
            // The listener is attached even when userInfo is null, in which case a tap reports
            // null.
            holder.nameText.setOnClickListener(new CloudUserClickListener(this, userInfo));
        } else if (getItemViewType(position) == 0) {

        }
    }

    public void setSelectPosition(int position) {
        // Only stored and returned; binding in this class does not read it.
        this.selectPosition = position;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Has an empty body; the click listener calls it, so any reaction has to come from an
     * override.
     */
    public void onUserSelected(User.UserInfo selectedInfo) {

    }

    class CloudUserViewHolder extends RecyclerView.ViewHolder {
        public AutoScaleTextView nameText;

        public CloudUserViewHolder(@NonNull View itemView) {
            super(itemView);
            // Compared against the adapter's current header and footer; for those views nameText
            // stays null, which holds because binding touches nameText only for type 2.
            if (itemView == headerView) {
                return;
            }
            if (itemView == footerView) {
                return;
            }
            nameText = (AutoScaleTextView) itemView.findViewById(R.id.listitem_name);
        }
    }


    /**
     * A tap on a user name reports that user to onUserSelected.
     */
    static class CloudUserClickListener implements View.OnClickListener {
        private final CloudUserAdapter adapter;
        private final User.UserInfo userInfo;

        CloudUserClickListener(CloudUserAdapter adapter, User.UserInfo userInfo) {
            this.adapter = adapter;
            this.userInfo = userInfo;
        }

        @Override
        public void onClick(View v) {
            adapter.onUserSelected(userInfo);
        }
    }
}
