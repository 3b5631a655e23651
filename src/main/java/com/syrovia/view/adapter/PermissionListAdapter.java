/*
 * Shows one RecyclerView row for each Android permission string, with a readable name, a tip and a
 * status line. Each bind asks PermissionUtils whether the activity holds that permission, so the
 * status text and colour follow the current grant state. Each bind also attaches a click listener
 * that carries the permission string. The listener passed to the constructor is kept in the
 * listener field, whose interface receives the raw permission string.
 */
package com.syrovia.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzArrays;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewColor;
import com.syrovia.view.ViewId;
import com.syrovia.view.ViewLayout;
import com.syrovia.view.ViewString;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限列表适配器
 */
public class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.PermissionViewHolder> {

    private CmActivity activity;
    private List<String> permissions;

    public PermissionListAdapter(CmActivity activity, List<String> permissions, OnPermissionClickListener listener) {
        this.activity = activity;
        // A null or empty list is replaced by a fresh empty list, so the adapter starts with zero
        // rows instead of holding null.
        this.permissions = DzArrays.isEmptyCollection(permissions) ? new ArrayList<String>() : permissions;
        this.listener = listener;
    }

    class PermissionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView nameView;
        private TextView statusView;
        private TextView tipView;
        PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout must provide all four ids; the lookups run once for each inflated
            // row and are reused across binds.
            layout = (LinearLayout) itemView.findViewById(ViewId.item_permission);
            nameView = (TextView) itemView.findViewById(ViewId.permission_name);
            statusView = (TextView) itemView.findViewById(ViewId.permission_status);
            tipView = (TextView) itemView.findViewById(ViewId.permission_tip);
        }
    }

    @Override
    public int getItemCount() {
        return permissions==null ? 0 : permissions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        String permission = permissions.get(position);
        String name = PermissionUtils.getPermissionName(permission);
        String tip = PermissionUtils.getPermissionTip(permission);
        // An empty name or tip leaves whatever text the view already holds instead of clearing it.
        if(!StringUtils.isEmpty(name)) {
            holder.nameView.setText(name);
        }
        // The check runs on every bind with a one-element array, so a rebind after the user
        // changes settings shows the new state; a missing permission gets the go-to-settings text
        // in red.
        if(!PermissionUtils.hasPermissions(this.activity, new String[]{permission})) {
            holder.statusView.setText(ResourceUtils.getString(ViewString.str_goto_setting));
            holder.statusView.setTextColor(ResourceUtils.getColor(ViewColor.iOS_image_red));
        } else {
            holder.statusView.setText(ResourceUtils.getString(ViewString.str_enabled));
            holder.statusView.setTextColor(ResourceUtils.getColor(ViewColor.iOS_separatorDark));
        }
        if(!StringUtils.isEmpty(tip)) {
            holder.tipView.setText(tip);
        }
        // A new listener on each bind ties the click to this row's permission string.
        holder.layout.setOnClickListener(new PermissionItemClickListener(this, permission));
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ViewLayout.layout_permission_item_view, parent, false);
        return new PermissionViewHolder(view);
    }

    /**
     * Set only from the constructor; the callback receives the permission string itself.
     */
    OnPermissionClickListener listener;
    public interface OnPermissionClickListener{
        void onPermissionClick(String permission);
    }
}
