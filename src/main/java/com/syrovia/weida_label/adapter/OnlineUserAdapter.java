/*
 * Shows OnlineUserMsg rows as group name rows and user rows, with an optional header view above
 * them and an optional footer view below. getItemCount adds one row for each of headerView and
 * footerView that is set. getItemViewType gives 0 to the header, 3 to the footer and the message's
 * own type otherwise. onBindViewHolder subtracts the header row before indexing the messages. User
 * rows show a name parsed from the user's groupNameF for the current language and are highlighted
 * when that user matches UserManager's last user ID. A tap on a user row calls onUserSelected, an
 * empty method a subclass can override.
 */
package com.syrovia.weida_label.adapter;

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

    /**
     * Null makes getItemCount return 0 and getItemViewType return -1, and onBindViewHolder then
     * binds nothing.
     */
    private List<OnlineUserMsg> messages;
    private Context context;
    /**
     * When set, it is wrapped as the holder for position 0 and adds one row before the messages;
     * footerView likewise adds one row after them.
     */
    private View headerView;
    private View footerView;

    public OnlineUserAdapter(Context context, List<OnlineUserMsg> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        if (messages == null) return 0;
        // Example: with 5 messages and both views set, the count is 7, with the header at 0,
        // messages at 1 to 5 and the footer at 6.
        if (headerView == null && footerView == null) {
            return messages.size();
        } else if (headerView == null && footerView != null) {
            return messages.size() + 1;
        } else if (headerView != null && footerView == null) {
            return messages.size() + 1;
        } else {
            return messages.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (messages == null) return -1;
        OnlineUserMsg msg = null;
        // -1 is returned for a null message; onCreateViewHolder treats it like any type other than
        // 1 and builds a user row.
        int type = -1;

        if (headerView == null) {
            if (footerView == null) {
                msg = messages.get(position);
                if (msg == null) return type;
                type = msg.type;
            } else {
                // With only a footer, it sits one past the last message; with 4 messages, position
                // 4 is the footer and positions 0 to 3 map straight to messages.
                if (position == messages.size())
                    type = 3;
                else {
                    msg = messages.get(position);
                    if (msg == null) return type;
                    type = msg.type;
                }
            }
        } else {
            // The header always takes position 0, and every later position is shifted down by one
            // before the message lookup.
            if (position == 0) type = 0;
            else {
                position--;
                if (footerView == null) {
                    msg = messages.get(position);
                    if (msg == null) return type;
                    type = msg.type;
                } else {
                    // With a header and a footer, the footer check uses messages.size() after
                    // the shift, matching the last row that getItemCount gives.
                    if (position == messages.size())
                        type = 3;
                    else {
                        msg = messages.get(position);
                        if (msg == null) return type;
                        type = msg.type;
                    }
                }
            }
        }

        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (messages == null) return;
        // This removes the header offset. Binding position 0 while a header is set gives -1, the
        // header row, which has no message and is left unbound.
        if (headerView != null) position--;
        if (position < 0) return;
        // The footer row, at index messages.size() after the shift, has no message and is left
        // unbound.
        if (position == messages.size()) return;

        OnlineUserMsg msg = messages.get(position);
        if (msg == null) return;
        if (holder instanceof UserViewHolder) {
            AutoScaleTextView view = ((UserViewHolder) holder).nameView;
            // A UserViewHolder built on the header or footer view skips the findViewById lookup,
            // so its nameView is null and this return leaves it as it is.
            if (view == null) return;
            ((UserViewHolder) holder).nameView.setTextSize(13);
            User.UserInfo user = msg.userInfo;
            if (user == null) {
                // do nothing
            } else {
                ((UserViewHolder) holder).nameView.setText(parseGroupName(user));
                // The user whose ID matches getLastUserID gets a white background and the selected
                // color; others get the base background and dark text. Both branches set both
                // colors, so a recycled row drops an old highlight.
                if (StringUtils.equalsNullable(UserManager.getLastUserID(), user.userID)) {
                    ((UserViewHolder) holder).nameView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
                    ((UserViewHolder) holder).nameView.setTextColor(ResourceUtils.getColor(R.color.iOS_selectedColor));
                } else {
                    ((UserViewHolder) holder).nameView.setBackgroundColor(ResourceUtils.getColor(R.color.MY_BACKGROUND_COLOR));
                    ((UserViewHolder) holder).nameView.setTextColor(ResourceUtils.getColor(R.color.iOS_dark_color));
                }

            }
            ((UserViewHolder) holder).nameView.setOnClickListener(new UserClickListener(this,user));
        } else if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).nameView.setTextSize(13);
            ((GroupViewHolder) holder).nameView.setText(msg.groupName);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // For these view types the stored header or footer view is wrapped directly instead of
        // inflating a layout.
        if (headerView != null && viewType == 0) return new UserViewHolder(headerView);
        if (footerView != null && viewType == 3) return new UserViewHolder(footerView);

        // type 1 is a group name row, anything else a user row
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_group_name, parent, false);
            GroupViewHolder holder = new GroupViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_group_leaf, parent, false);
            UserViewHolder holder = new UserViewHolder(view);
            return holder;
        }
    }

    /**
     * Non-static so the constructor can compare the item view with the adapter's headerView and
     * footerView.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        public AutoScaleTextView nameView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);

            if (itemView == headerView)
                return;
            if (itemView == footerView)
                return;
            nameView = itemView.findViewById(R.id.item_user_name);

        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        public AutoScaleTextView nameView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            if (itemView == headerView)
                return;
            if (itemView == footerView)
                return;
            nameView = itemView.findViewById(R.id.item_group_name);
        }
    }

    /**
     * groupNameF holds entries separated by "|=|"; each entry is a '/' path whose fourth segment
     * is the display name. The entry starting with the current language code wins; otherwise the
     * first entry's name is used, and null is returned if none applies.
     */
    private String parseGroupName(User.UserInfo user) {
        if (user == null) return null;

        String groupNameInfo = user.groupNameF;
        if (StringUtils.isEmpty(groupNameInfo)) return null;

        String groupCodeName = null;
        // The regex matches the three characters literally, so "a|=|b" splits into "a" and "b".
        String[] groups = groupNameInfo.split("[|]=[|]");
        if (groups.length > 0 && !StringUtils.isEmpty(groups[0])
        ) {
            String[] group = groups[0].split("/");

            // Example: "en/x/y/Sales" splits into four parts and gives "Sales"; an entry with
            // fewer than three slashes leaves the fallback null.
            if (group.length > 3) {
                groupCodeName = group[3];
            }
        }

        // The current language code is searched only when there is more than one entry; a single
        // entry always uses the fallback name.
        if (groups.length > 1) {
            String curGroupCode = DzApplication.getLanguage().code;
            for (String groupName : groups) {
                if (StringUtils.isEmpty(groupName)) continue;
                // The prefix test uses the trimmed entry, but the split below uses it untrimmed,
                // so leading spaces stay only in the first segment. Example: with entries
                // "en/x/y/Sales" and "de/x/y/Vertrieb", code "de" returns "Vertrieb" and code "fr"
                // falls back to "Sales".
                boolean isMatch = StringUtils.startsWith(groupName.trim(), curGroupCode);
                if (!isMatch) continue;

                String[] group = groupName.split("/");
                if (group.length > 3)
                    return group[3];
            }
        }

        return groupCodeName;
    }

    /**
     * Replaces the list and asks the view to rebind every row.
     */
    public void setMessages(List<OnlineUserMsg> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Empty here; a subclass can override it to act on the tapped user, which may be null.
     */
    public void onUserSelected(User.UserInfo info) {
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item ID, so an ID follows the row slot rather than the
        // message shown in it.
        return position;
    }


    /**
     * A tap on a user row reports that user to onUserSelected.
     */
    static class UserClickListener implements View.OnClickListener {
        private final OnlineUserAdapter adapter;
        private final User.UserInfo user;

        UserClickListener(OnlineUserAdapter adapter, User.UserInfo user) {
            this.adapter = adapter;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            adapter.onUserSelected(user);
        }
    }
}
