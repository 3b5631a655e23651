/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. Each touch is fed to
 * a gesture detector, whose listener finds the child view under the touch point and passes its
 * ViewHolder to the abstract onItemClick or onItemLongClick. The RecyclerView given to the
 * constructor is the one searched for children, so it should be the same view this listener is
 * added to.
 */
package com.syrovia.weidacore.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Never intercepts. Children still receive their touches, while the detector still sees
        // the whole gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Do nothing
    }

    public abstract void onItemClick(RecyclerView.ViewHolder holder);
    public abstract void onItemLongClick(RecyclerView.ViewHolder holder);

    /**
     * An inner class, so it can reach the enclosing recyclerView and call the abstract callbacks.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap outside every child gives no callback, but still returns true so the detector
            // treats the tap as handled.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (null != view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                onItemClick(holder);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (null != view) {
                // 根据 RecyclerView 和 子View 得到 子 ViewHolder
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                onItemLongClick(holder);
            }
        }
    }

}
