/*
 * Shows a list of strings as a horizontal strip of photos inside a menu row, which the user can
 * reorder by dragging. initView builds a FramePhotoListAdapter over mDataList and forwards photo
 * taps to onItemClick. A long press starts a drag on an ItemTouchHelper, whose callback swaps
 * entries in mDataList and notifies the adapter as the item moves. The row reports itself as
 * neither clickable nor enabled.
 */
package com.syrovia.weidacore.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.adapter.FramePhotoListAdapter;
import com.syrovia.weidacore.adapter.OnRecyclerItemClickListener;
import com.syrovia.weidacore.adapter.SwipeRecyclerView;

import java.util.Collections;
import java.util.List;

public class ItemSelectPhotoView extends ItemBase {

    private Context mContext;
    private List<String> mDataList;
    private DzListView  mListView;
    private FramePhotoListAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    public ItemSelectPhotoView(Context context, List<String> dataList) {
        super(null, null);
        mContext = context;
        mDataList = dataList;
    }

    /**
     * Overridable layout hook; the layout it names must contain a SwipeRecyclerView with id
     * rv_photo.
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_frame_photo;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(getLayoutResID(), null);
        }

        // Each bind creates a new layout manager, adapter and touch helper and stores the adapter
        // and helper in mAdapter and mItemTouchHelper.
        SwipeRecyclerView recyclerView = view.findViewById(R.id.rv_photo);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The anonymous subclass routes each photo tap to this row's onItemClick, so overriding
        // that one method is enough to handle taps.
        mAdapter = new FramePhotoListAdapter(mDataList) {
            @Override
            public void onPhotoClick(String data) {
                ItemSelectPhotoView.this.onItemClick(data);
            }
        };
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The inner class reads mItemTouchHelper when the long press happens, not when the
                // listener is created, so it sees the helper assigned just below.
                mItemTouchHelper.startDrag(vh);
            }
        });
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag is allowed in all four directions and swipe is off, whichever layout
                // manager is set.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Adjacent swaps shift every item in between by one. For example, moving from 1 to
                // 3 swaps (1,2) and then (2,3), so the item at 1 ends at 3 and the old items at 2
                // and 3 move down to 1 and 2. Moving from 3 to 1 walks the other way.
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(mDataList, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(mDataList, i, i - 1);
                    }
                }
                // 自定义的adapter中更新
                mAdapter.notifyItemMoved(fromPos, toPos);
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder source, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                //设置不触发长按拖拽事件(长按item之后可以拖动)
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Any active state, drag included, turns the item light gray. clearView sets it
                // back to transparent when the gesture ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);//设置拖拽项颜色
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);//取消拖拽项颜色
            }

        });

        // Attaching connects the callback to this RecyclerView; startDrag relies on the helper
        // being attached.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    /**
     * Empty hook; subclasses override it to receive the data string of the tapped photo.
     */
    public void onItemClick(String data) {
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }
}
