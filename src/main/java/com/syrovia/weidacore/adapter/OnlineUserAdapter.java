/*
 * Displays online users grouped under group headings, from a list of OnlineUserMsg entries.
 * getItemViewType returns each entry's own type, or 0 for a header and 3 for a footer view.
 * onCreateViewHolder turns type 1 into a group-name row and any other type into a user row.
 * onBindViewHolder maps the adapter position back to a list index by removing the header offset.
 * It writes "- name -" into group rows, and into user rows the localized group name, in colors
 * that set the signed-in account apart from shared accounts. headerView and footerView together
 * decide the item count, the type mapping and which views holders skip.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.data.OnlineUserMsg;

import java.util.List;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

public class OnlineUserAdapter extends RecyclerView.Adapter {

    private View headerView; // 添加头
    private View footerView; // 添加尾
    private List users;
    private Context context;

    public OnlineUserAdapter(Context context, List users) {
        this.context = context;
        this.users = users;
    }

    public void onUserClick(WdAccountInfo accountInfo) {

    }

    public void setUsers(List users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * The header and footer each add one slot. For example, five users with both views set gives 7
     * items. A null list gives 0 even when a header or footer exists.
     */
    @Override
    public int getItemCount() {//决定元素的数量，要在原有数量上 +1
        //决定RecyclerView的Item个数
        if (users == null) {
            return 0;
        }
        if (headerView == null && footerView == null) {
            //不添加头部或者尾部，只添加数据
            return users.size();
        } else if (headerView == null) {
            //只添加尾
            return users.size() + 1;
        } else if (footerView == null) {
            //只添加头
            return users.size() + 1;
        } else {
            //添加头部和尾部
            return users.size() + 2;
        }
    }

    /**
     * Item ids are the positions themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (users == null) {
            return -1;
        } else {
            if (headerView == null) {
                if (footerView == null) {
                    // 既没有头也没有尾
                    OnlineUserMsg entity = (OnlineUserMsg) users.get(position);
                    if (entity == null) {
                        return -1;
                    }
                    return entity.type;
                } else {
                    // 有尾，无头
                    if (position == users.size()) {//如果到了最后一个，那就是尾部对应的type
                        // The footer takes the slot just past the last entry. With 4 users and no
                        // header, positions 0 to 3 are entries and position 4 is the footer.
                        return 3;
                    } else {
                        OnlineUserMsg entity = (OnlineUserMsg) users.get(position);
                        if (entity == null) {
                            return -1;
                        }
                        return entity.type;
                    }
                }
            } else {
                // 有头
                if (position == 0) {
                    // Type 0 marks the header and 3 the footer. While those views are set,
                    // onCreateViewHolder also maps entry types 0 and 3 to them, so entry types
                    // must avoid those values.
                    return 0;
                }
                // Removes the header slot. With a header, adapter position 3 reads list index 2.
                int currentPosition = position - 1;
                if (footerView == null) {
                    // 有头，无尾
                    OnlineUserMsg entity = (OnlineUserMsg) users.get(currentPosition);
                    if (entity == null) {
                        return -1;
                    }
                    return entity.type;
                } else {
                    // 有头，有尾
                    if (currentPosition == users.size()) {//如果到了最后一个，那就是尾部对应的type
                        return 3;
                    } else {
                        OnlineUserMsg entity = (OnlineUserMsg) users.get(currentPosition);
                        if (entity == null) {
                            return -1;
                        }
                        return entity.type;
                    }
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (users == null) {
            return;
        }
        int currentPosition = position; // 实际
        if (headerView != null) {
            // Removes the header offset. Index -1 is the header and index users.size() is the
            // footer, and the next checks skip both since neither takes data.
            currentPosition = position - 1; // 实际
        }
        if (currentPosition < 0) {
            return;
        }
        if (currentPosition == users.size()) {
            return;
        }
        // 用户信息
        OnlineUserMsg onlineUserMsg = (OnlineUserMsg) users.get(currentPosition);
        if (onlineUserMsg == null) {
            return;
        }
        // 组节点
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            // Group rows only show their name between dashes, for example "- Sales -".
            groupViewHolder.groupNameView.setText(String.format("- %s -", onlineUserMsg.groupName));
            return;
        }

        // 叶子节点
        if (!(holder instanceof UserViewHolder)) {
            return;
        }
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        // nameView is null for holders wrapping the header or footer, because their constructor
        // skips the lookup.
        if (userViewHolder.nameView == null) {
            return;
        }

        WdAccountInfo accountInfo = onlineUserMsg.userInfo;
        if (accountInfo != null) {
            // 设置用户名
            userViewHolder.nameView.setText(getGroupName(accountInfo));
            String ownerUserId = WdAccountConfiguration.getWdOnlineAccount().accountInfo.userID;
            List<WdAccountInfo> childAccountInfoList = WdAccountConfiguration.getWdOnlineAccount().getChildWdAccountInfoList();
            // whether the current account is among the child accounts
            boolean ownerFound = false;
            if (childAccountInfoList != null) {
                // Looks for the signed-in user among the child accounts. On the first match, the
                // row is styled as the owner's own row if its account matches the owner's id, and
                // as a shared account otherwise.
                for (WdAccountInfo sharedAccountInfo : childAccountInfoList) {
                    if (StringUtils.equalsNullable(ownerUserId, sharedAccountInfo.userID)) {
                        ownerFound = true;
                        if ((StringUtils.equalsNullable(ownerUserId, accountInfo.userID))) {
                            // 本人信息背景区分
                            userViewHolder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
                            userViewHolder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
                        } else {
                            // 共享账号背景底纹
                            userViewHolder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
                            userViewHolder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                        }
                        break;
                    }
                }
            }
            if (!ownerFound) {
                // Used when the owner isn't among the child accounts. Only list index 1 gets the
                // owner's colors, and every other user row gets the shared-account colors.
                if (currentPosition == 1) {
                    // 本人信息背景区分(未获取到组信息)
                    userViewHolder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
                    userViewHolder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
                } else {
                    // 共享账号背景底纹
                    userViewHolder.nameView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
                    userViewHolder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                }
            }
        }

        // The click hook is attached even when accountInfo is null, in which case it receives
        // null.
        userViewHolder.nameView.setOnClickListener(view -> {
            onUserClick(accountInfo);
        });
    }

    /**
     * Reads groupNameF as segments separated by "|=|", each split on "/", with the name in the
     * fourth field. The first segment's name is the default. When there are two or more segments,
     * the first segment whose trimmed text starts with the app's language code wins. For example,
     * "X/a/b/One|=|Y/a/b/Two" gives "Two" for code Y and "One" for any code matching neither
     * segment.
     */
    private String getGroupName(WdAccountInfo accountInfo) {
        if (accountInfo == null) {
            return null;
        }
        String fullName = accountInfo.groupNameF;
        if (StringUtils.isEmpty(fullName)) {
            return null;
        }
        // The brackets make each pipe a literal character, so the pattern matches the exact text
        // "|=|".
        String[] archiveSplitArr = fullName.split("[|]=[|]");
        String foreignName = null;
        if (archiveSplitArr.length > 0) {
            if (!StringUtils.isEmpty(archiveSplitArr[0])) {
                String[] arrayTemp = archiveSplitArr[0].split("/");
                if (arrayTemp.length > 3) {
                    foreignName = arrayTemp[3];
                }
            }
        }
        if (archiveSplitArr.length > 1) {
            String systemLanguage = DzApplication.getLanguage().code;
            for (String s : archiveSplitArr) {
                if (!StringUtils.isEmpty(s) && StringUtils.startsWith(s.trim(), systemLanguage)) {
                    String[] arrayTemp = s.split("/");
                    // 不足4段的格式为异常格式，读取异常以及无意义
                    if (arrayTemp.length > 3) {
                        return arrayTemp[3];
                    }
                }
            }
        }
        return foreignName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder is returned only when a header view is set. Otherwise type 0 falls
        // through to the user-row layout.
        if ((headerView != null) && (viewType == 0)) {
            //头部部分不需要绑定数据,直接return一个headerView的holder就好了
            return new UserViewHolder(headerView);
        }


        if ((footerView != null) && (viewType == 3)) {
            //尾部部分不需要绑定数据,直接return一个footerView的holder就好了
            return new UserViewHolder(footerView);
        }
        // Only type 1 uses the group layout. Every other type, including -1 for a null entry, gets
        // a user row.
        if (viewType == 1) {
            // 组节点布局
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_group_name, parent, false);
            return new GroupViewHolder(view);
        } else {
            // 叶子节点布局
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_group_leaf, parent, false);
            return new UserViewHolder(view);
        }
    }

    /**
     * An inner class, so the constructor can compare against headerView and footerView. For those
     * two views nameView stays null.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        public AutoScaleTextView nameView;

        public UserViewHolder(View view) {
            super(view);
            if (view == headerView) {
                return;
            }
            if (view == footerView) {
                return;
            }
            nameView = view.findViewById(ViewIds.item_user_name);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        public AutoScaleTextView groupNameView;

        public GroupViewHolder(View view) {
            super(view);
            if (view == headerView) {
                return;
            }
            if (view == footerView) {
                return;
            }
            groupNameView = view.findViewById(ViewIds.item_group_name);
        }
    }
}
