/*
 * Adds bottom spacing below the items of a grid's last row and leaves every other offset
 * untouched.
 */
package com.syrovia.weidabase.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int bottomSpacing; // 底部间距

    // 构造方法，用于传递底部间距
    public BottomSpacingItemDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // 当前item的位置
        int itemCount = state.getItemCount(); // 总item数量
        // Class.cast throws ClassCastException unless the RecyclerView uses a GridLayoutManager.
        int spanCount = GridLayoutManager.class.cast(parent.getLayoutManager()).getSpanCount(); // 获取Grid的列数
        // The remainder is the size of a partial last row. With 10 items in 3 spans it is 1, so
        // only position 9 is spaced; with 9 items it is 0, and positions 6 to 8 form the full last
        // row below.
        int rowCount = itemCount % spanCount; // 最后一行的item数量
        // 如果当前item在最后一行，则添加底部间距
        if (rowCount == 0) {
            // 均匀分布，最后一行为最后spanCount个item
            if (position >= itemCount - spanCount) {
                outRect.bottom = bottomSpacing;
            }
        } else {
            // 没有均匀分布，最后一行为最后rowCount个item
            if (position >= itemCount - rowCount) {
                outRect.bottom = bottomSpacing;
            }
        }
    }
}
