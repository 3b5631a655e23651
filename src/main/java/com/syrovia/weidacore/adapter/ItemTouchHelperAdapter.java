package com.syrovia.weidacore.adapter;

/**
 * RecyclerView 监听 ItemTouchHelper 的 Adapter
 */
public interface ItemTouchHelperAdapter {
    /**
     * 当两个 Item 位置互换的时候被调用
     *
     * @param fromPosition 这开始时 Item 的 position
     * @param toPosition   这拖动后 Item 的 position
     */
    void onItemDirectSwap(int fromPosition, int toPosition);
}
