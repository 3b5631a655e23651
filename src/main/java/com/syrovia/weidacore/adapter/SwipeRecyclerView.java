/*
 * A RecyclerView that, on each press, finds the visible child under the finger and keeps its
 * FramePhotoListAdapter.PhotoViewHolder item layout as currentFrame. Before that it scrolls the
 * frame from the previous gesture back by scrollOffset, and every move does the same for
 * currentFrame, resetting scrollOffset to zero. Releasing the touch saves currentFrame as
 * lastFrame for the next press. Every event still goes to RecyclerView's own handling, so normal
 * list scrolling keeps working. The layout manager must be a LinearLayoutManager and the adapter's
 * holders PhotoViewHolder, or the casts throw.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeRecyclerView extends RecyclerView {

    /**
     * Runs with a linear interpolator; computeScroll applies its position to currentFrame.
     */
    private Scroller scroller;
    private Context context;
    /**
     * Horizontal pixels the frame is scrolled by; reverting always scrolls by its negative and
     * sets it back to zero.
     */
    private int scrollOffset = 0;
    private int touchedPosition;

    private FrameLayout currentFrame;
    private FrameLayout lastFrame;
    /**
     * The first press has no earlier frame to restore, so that step is skipped once.
     */
    private boolean firstTouch = true;

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        scroller = new Scroller(context,
                new LinearInterpolator(context, null));
    }

    /**
     * Null-safe horizontal scroll; a frame that was never set is ignored.
     */
    private void scrollViewBy(View v, int offset){
        if(v != null){
            v.scrollBy(offset, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing; while the scroller runs, the frame moves and invalidate asks for
        // another frame until computeScrollOffset returns false.
        if(scroller.computeScrollOffset()){
            currentFrame.scrollBy(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                // Adapter position is the first visible position plus the child index; for
                // example, first visible 5 and a hit on child 2 gives touchedPosition 7. A press
                // over no child keeps the old value.
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if(child.getVisibility() == VISIBLE){
                        child.getHitRect(rect);
                        if (rect.contains(x, y)) {
                            touchedPosition = firstPosition + i;
                            break;
                        }
                    }
                }
                if(firstTouch){
                    firstTouch = false;
                }else{
                    if(lastFrame != null && scrollOffset > 0){
                        scrollViewBy(lastFrame, 0 - scrollOffset);
                        scrollOffset = 0;
                    }
                }

                // Maps the position back to a child index; out of range gives null, and
                // currentFrame then stays unchanged.
                View child = getChildAt(touchedPosition - firstPosition);
                if(child != null){
                    currentFrame = ((FramePhotoListAdapter.PhotoViewHolder)getChildViewHolder(child)).itemLayout;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                scrollViewBy(currentFrame, 0 - scrollOffset);
                scrollOffset = 0;
                break;
            }
            case MotionEvent.ACTION_UP:{
                lastFrame = currentFrame;
                break;
            }
        }
        // Always handed on so that RecyclerView scrolling and flinging still work.
        return super.onTouchEvent(e);
    }
}
