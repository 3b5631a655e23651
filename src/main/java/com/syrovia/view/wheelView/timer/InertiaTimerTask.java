/*
 * Each run scrolls a WheelView by one step of a fling velocity, reduces that velocity by 20 toward
 * zero, and posts message 1000 to the wheel's handler. Once the velocity's magnitude is 20 or
 * less, the task cancels the wheel's pending work and posts 2000 instead. On wheels that do not
 * loop, the scroll is held between the first and last item.
 */
package com.syrovia.view.wheelView.timer;

import com.syrovia.view.wheelView.view.WheelView;

import java.util.TimerTask;

/**
 * Timer task that keeps scrolling a WheelView with decaying fling velocity.
 */
public final class InertiaTimerTask extends TimerTask {

    private final float mFirstVelocityY;
    private float mCurrentVelocityY;
    private final WheelView mWheelView;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks the velocity as not yet set; the first run replaces it with
        // mFirstVelocityY, capped at ±2000.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // Moves by velocity/100 per run: a velocity of 2000 gives a step of 20 and reaches 20
        // after 99 runs, so the task stops on the next run.
        int i = (int) (mCurrentVelocityY / 100F);
        float totalScrollY = mWheelView.getTotalScrollY();
        float fi = (float)i;
        mWheelView.setTotalScrollY(totalScrollY - fi);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            // top and total are the offsets of the first and last item from the initial position;
            // for example, position 2, height 50 and 10 items give -100 and 350.
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float total = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            double curScrollY = mWheelView.getTotalScrollY();
            double delt = itemHeight * 0.25D;
            // Within a quarter item of a bound, that bound becomes the offset from before this
            // step, so the clamp below undoes this step's move.
            if(curScrollY - delt< top){
                top=mWheelView.getTotalScrollY()+fi;
            }else if(curScrollY + delt > total){
                total=mWheelView.getTotalScrollY()+fi;
            }
            
            if (mWheelView.getTotalScrollY() <= top) {
            	// 40 decays to 20 at the end of this run, so the next run stops; the -40 below
            	// works the same way.
            	mCurrentVelocityY=40F;
                mWheelView.setTotalScrollY((int)top);
            } else if (mWheelView.getTotalScrollY() >= total) {
                mWheelView.setTotalScrollY((int)total);
                mCurrentVelocityY=-40F;
            }
        }
        // adjust to conform to the inertia
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
