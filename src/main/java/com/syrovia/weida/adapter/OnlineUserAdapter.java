/*
 * Shows online users as a flat list that mixes group-name rows and user rows, with optional header
 * and footer views that shift row positions. Each row's view type comes from its OnlineUserMsg
 * type: 1 builds a group row and other values build user rows. The header takes type 0 and the
 * footer type 3. A user row shows a group name taken from groupNameF and is highlighted by
 * comparing user IDs with UserManager's last user ID. Taps go to onUserSelected, an empty hook for
 * a subclass. setUsers replaces the list and redraws every row.
 */
package com.syrovia.weida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import com.syrovia.weida_label.data.OnlineUserMsg;

import java.util.List;

public class OnlineUserAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<OnlineUserMsg> users;

    /**
     * When non-null, takes adapter position 0 and shifts every list entry down by one.
     */
    private View headerView;

    /**
     * When non-null, takes the position just after the last list entry.
     */
    private View footerView;

    public OnlineUserAdapter(Context context, List<OnlineUserMsg> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // Each non-null extra view adds one row; for example, five users with both a header and a
        // footer give seven rows.
        if (users == null) return 0;
        if (headerView == null && footerView == null){
            return users.size();
        }else if (headerView == null && footerView != null){
            return users.size() + 1;
        }else if (headerView != null && footerView == null){
            return users.size() + 1;
        }else {
            return users.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null entry yields -1, which onCreateViewHolder sends to the user-row
        // layout.
        if (users == null) return -1;
        if (headerView == null){
            if (footerView == null){
                OnlineUserMsg user = users.get(position);
                return user == null ? -1 : user.type;
            }else {
                // Without a header, the footer sits at adapter position users.size().
                if (position == users.size()){
                    return 3;
                }else {
                    OnlineUserMsg user = users.get(position);
                    return user == null ? -1 : user.type;
                }
            }
        }else {
            // With a header, position 0 is always the header, so it needs no list lookup.
            if (position == 0){
                return 0;
            }else {
                position -= 1;
                if (footerView == null){
                    OnlineUserMsg user = users.get(position);
                    return user == null ? -1 : user.type;
                }else {
                    // With a header, the footer is at adapter position users.size() + 1, which
                    // becomes users.size() after the shift above.
                    if (position == users.size()){
                        return 3;
                    }else {
                        OnlineUserMsg user = users.get(position);
                        return user == null ? -1 : user.type;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (users == null) return;
        if (headerView != null) {
            // Converts the adapter position into a list index when a header is present.
            position -= 1;
        }
        // A negative index is the header and an index equal to the list size is the footer;
        // neither has an entry to bind.
        if (position < 0) return;
        if (position == users.size()) return;
        OnlineUserMsg user = users.get(position);
        // A null entry is skipped and leaves the row as it was last drawn.
        if (user == null) return;
        if(holder instanceof UserViewHolder){
            UserViewHolder vh = (UserViewHolder) holder;
            // Holders built on the header or footer view never look up userNameView, so it stays
            // null there.
            if (null == vh.userNameView) return;
            // setTextSize with a plain number uses scaled pixels.
            vh.userNameView.setTextSize(13);
            User.UserInfo userInfo = user.userInfo;
            if (userInfo != null){
                vh.userNameView.setText(getGroupName(userInfo));
                String lastUserID = UserManager.getLastUserID();
                boolean isSelected = false;
                // isSelected becomes true when the last user ID matches any user in the shown
                // online list.
                List<User.UserInfo> userInfoList = UserManager.getShownOnlineUsers();
                if (userInfoList != null){
                    for (User.UserInfo info : userInfoList) {
                        if (StringUtils.equalsNullable(lastUserID, info.userID)) {
                            isSelected = true;
                        }
                    }
                }
                // When the last user is not among the shown users, the row at list index 1 gets
                // the selected style as a fallback, and every other row gets the plain style.
                if (!isSelected){
                    if (position == 1){
                        vh.userNameView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
                        vh.userNameView.setTextColor(ResourceUtils.getColor(R.color.iOS_selectedColor));
                    }else {
                        vh.userNameView.setBackgroundColor(ResourceUtils.getColor(R.color.MY_BACKGROUND_COLOR));
                        vh.userNameView.setTextColor(ResourceUtils.getColor(R.color.iOS_dark_color));
                    }
                }else if (StringUtils.equalsNullable(UserManager.getLastUserID(), userInfo.userID)) {
                    vh.userNameView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
                    vh.userNameView.setTextColor(ResourceUtils.getColor(R.color.iOS_selectedColor));
                } else {
                    vh.userNameView.setBackgroundColor(ResourceUtils.getColor(R.color.MY_BACKGROUND_COLOR));
                    vh.userNameView.setTextColor(ResourceUtils.getColor(R.color.iOS_dark_color));
                }
            }
            // The listener passes userInfo even when it is null, so an override must handle a null
            // user.
            vh.userNameView.setOnClickListener(v -> onUserSelected(userInfo));
        }else if (holder instanceof GroupViewHolder){
            GroupViewHolder vh = (GroupViewHolder) holder;
            vh.groupNameView.setTextSize(13);
            vh.groupNameView.setText(user.groupName);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header and footer are wrapped as they are rather than inflated.
        if (headerView != null && viewType == 0){
            return new UserViewHolder(headerView);
        }else if (footerView != null && viewType == 3){
            return new UserViewHolder(footerView);
        }else if (viewType == 1){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_group_name, parent, false);
            return new GroupViewHolder(inflate);
        }else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_group_leaf, parent, false);
            return new UserViewHolder(inflate);
        }
    }

    /**
     * Also wraps the header and footer views; for those it skips the name lookup.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        public AutoScaleTextView userNameView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            if (itemView == headerView){
                return;
            }
            if (itemView == footerView){
                return;
            }
            userNameView = itemView.findViewById(R.id.item_user_name);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        public AutoScaleTextView groupNameView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            if (itemView == headerView){
                return;
            }
            if (itemView == footerView){
                return;
            }
            groupNameView = itemView.findViewById(R.id.item_group_name);
        }
    }

    // groupNameF holds "|=|"-separated group paths; the group name is the fourth "/" segment.
    // With several paths, the one starting with the current language code is preferred.
    private String getGroupName(User.UserInfo userInfo){
        // A null user or an empty groupNameF returns null, which setText shows as empty text.
        if (userInfo == null) return null;
        String groupName = null;
        String groupNameF = userInfo.groupNameF;
        if (StringUtils.isEmpty(groupNameF)){
            return groupName;
        }
        // The argument is a regular expression in which "[|]" matches a literal pipe, so the text
        // is split on the three characters "|=|".
        String prifix = "[|]=[|]";
        String[] split = groupNameF.split(prifix);
        if (split.length > 0 && !StringUtils.isEmpty(split[0])) {
            // Example: a path p0/p1/p2/p3/p4 splits into five segments and gives the name "p3"; a
            // path with fewer than four segments gives no name.
            String[] sp = split[0].split("/");
            if (sp.length > 3) groupName = sp[3];
        }
        // With a single path, only the first-path result above is used.
        if (split.length > 1) {
            // Each path is trimmed before it is compared with the current language code.
            String current = DzApplication.getLanguage().code;
            for (String groupNamePath : split) {
                if (StringUtils.isEmpty(groupNamePath)) continue;
                // Keeps the name from the first path only when no path starts with the language.
                if (!StringUtils.startsWith(groupNamePath.trim(), current)) continue;
                String[] sp = groupNamePath.split("/");
                if (sp.length > 3) {
                    groupName = sp[3];
                    // The first language-matching path with at least four segments wins; a
                    // matching path with fewer segments is skipped and the search continues.
                    break;
                }
            }
        }
        return groupName;
    }

    public void setUsers(List<OnlineUserMsg> users) {
        // Header and footer settings are kept; only the entries change.
        this.users = users;
        notifyDataSetChanged();
    }

    public void onUserSelected(User.UserInfo user){};

    @Override
    public long getItemId(int position) {
        // Each ID equals the row position, so it changes whenever rows shift.
        return position;
    }

}
