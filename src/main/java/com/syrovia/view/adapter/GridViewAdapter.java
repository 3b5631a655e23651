/*
 * Binds a list of GridData to grid cells, each an inflated grid_item holding a LinearLayout and an
 * ImageTextButton. Views are recycled through a ViewHolder kept under a keyed tag, and every
 * getView call rewrites all GridData fields, so a recycled cell shows no values from its earlier
 * position. The adapter keeps the caller's list reference, so later edits to that list show up
 * once the grid is told to refresh.
 */
package com.syrovia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ImageTextButton;
import com.syrovia.view.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<GridData> gridDataList;



    public GridViewAdapter(Context context, List<GridData> gridDataList) {
        super();
        this.context = context;
        this.gridDataList = gridDataList;
    }

    @Override
    public int getCount() {
        return gridDataList.size();
    }

    @Override
    public GridData getItem(int position) {
        return gridDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);//xml定义下item的样式
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.itemLayout);
            holder.imageTextButton = convertView.findViewById(R.id.item_button);
            // A keyed tag is used, leaving the view's plain tag free for other uses.
            convertView.setTag( R.string.DzCommon_setTagKey_content, holder);
        } else {
            holder = (ViewHolder) convertView.getTag( R.string.DzCommon_setTagKey_content);
        }
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // On screens with density below 2, such as 1.5, the cell height is forced to sw_dp_76; at
        // density 2 or more the layout's own height is kept.
        if(density < 2){
            ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
            params.height = (int) ResourceUtils.getDimension(R.dimen.sw_dp_76);
            holder.itemLayout.setLayoutParams(params);
        }
        GridData data = getItem(position);
        // The listener goes on the whole cell layout, and setting it on each bind replaces one
        // left by a recycled cell, even when the new value is null.
        holder.itemLayout.setOnClickListener(data.getOnClickListener());
        holder.imageTextButton.setImgResource(data.getImage());
        holder.imageTextButton.setImgTintColor(data.getImageTintColor());
        holder.imageTextButton.setImagePadding(data.getImagePadding());
        holder.imageTextButton.setImageForeground(data.getImageForeground());
        holder.imageTextButton.setImageBackground(data.getImageBackground());
        holder.imageTextButton.setText(data.getText());
        holder.imageTextButton.setTextColor(data.getTextColor());
        return convertView;
    }

    class ViewHolder {
        ImageTextButton imageTextButton;
        LinearLayout itemLayout;
    }
}
