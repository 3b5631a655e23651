/*
 * Shows editor functions as square cells with an icon and a title, both looked up from resource
 * ids in each ImageButtonInfo, and reports taps to an OnFunctionClickListener. The cell side comes
 * straight from the itemSize constructor argument, and the item list passed in is used as it is.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.common.ScreenUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidacore.data.ImageButtonInfo;

import java.util.List;

public class EditorFunctionListAdapter extends RecyclerView.Adapter<EditorFunctionListAdapter.FunctionViewHolder> {

    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public IOSImageView iconView;
        public AutoScaleTextView titleView;

        public FunctionViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(ViewIds.editor_function_item);
            iconView = view.findViewById(ViewIds.editor_function_image);
            titleView = view.findViewById(ViewIds.editor_function_content);
        }
    }

    public interface OnFunctionClickListener {
        void onFunctionClick(ImageButtonInfo imageAction);
    }

    protected int screenWidth;
    protected float density;
    protected List items;
    /**
     * Side length in pixels, applied to both the width and the height of each cell.
     */
    protected int itemSize;
    protected int cellHeight;
    protected int cellWidth;
    protected int imageWidth;
    protected int imageHeight;
    protected int columns;
    protected float contentWidth;
    protected OnFunctionClickListener listener;

    public EditorFunctionListAdapter(Context context, int itemSize, List items, OnFunctionClickListener listener) {
        this.itemSize = itemSize;
        this.listener = listener;
        screenWidth = ScreenUtils.getScreenWidth(context);
        density = ScreenUtils.getDensity(context);
        this.items = items;
        // columns is 0 at this point, so this call only sets contentWidth.
        updateItemSize();
    }

    private void updateItemSize() {
        // Leaves 8 dp of margin on each side; density 3 on a 1080 px screen gives 1032.
        contentWidth = screenWidth - density * 16.0f;
        if (columns > 0) {
            this.cellWidth = this.cellHeight = (int) Math.floor(contentWidth / (float)columns);
            this.imageWidth = this.imageHeight = (int) (this.cellWidth - density * 8 * 2);
        }
    }

    @Override
    public void onBindViewHolder(FunctionViewHolder holder, int position) {
        ImageButtonInfo action = (ImageButtonInfo) items.get(position);
        // Null entries return without updating the holder.
        if (action == null) {
            return;
        }

        ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
        // Every cell is forced to an itemSize square, whatever the layout declares.
        params.width = params.height = this.itemSize;
        holder.itemLayout.setLayoutParams(params);
        holder.itemLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFunctionClick(action);
            }
        });

        // The drawable and the title string are looked up again on each bind from resId and
        // nameId.
        holder.iconView.setImageDrawable(ResourceUtils.getDrawable(action.resId));
        holder.titleView.setText(ResourceUtils.getString(action.nameId));
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_editor_function_item, parent, false);
        return new FunctionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
