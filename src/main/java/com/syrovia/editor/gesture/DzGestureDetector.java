/*
 * Sorts one touch sequence into stages on top of Android's GestureDetector and reports it through
 * overridable hooks that only log at verbose level. handleTouch is the entry point. Single-finger
 * events go to the detector, whose DetectorListener callbacks move Single to Scroll or finish a
 * tap, long press, double tap or fling. Two fingers drive a pinch zoom from the distance between
 * the first two pointers, and three or more end the current stage and move to Other. A
 * cancel-action copy of the first event, pendingEvent, marks an active sequence; reset clears the
 * stage and handler, fires onFinished and recycles that copy.
 */
package com.syrovia.editor.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLogger;
import com.syrovia.view.ViewHandlers;

public abstract class DzGestureDetector {

    /**
     * Fed only in single-finger stages and with cancel events. Its callbacks land in
     * DetectorListener and act only while the stage still matches.
     */
    protected final GestureDetector gestureDetector;

    public DzGestureDetector(Context context, boolean isLongpressEnabled) {
        gestureDetector = new GestureDetector(context, new DetectorListener());
        setLongpressEnabled(isLongpressEnabled);
    }

    public boolean handleTouch(MotionEvent e) {
        // One copy per sequence, turned into a CANCEL event. It can reset the detector or end the
        // gesture later, and reset recycles it.
        if (pendingEvent == null) {
            pendingEvent = MotionEvent.obtainNoHistory(e);
            pendingEvent.setAction(MotionEvent.ACTION_CANCEL);
        }
        switch (e.getPointerCount()) {
            case 1: {
                switch (stage) {
                    case None:
                        // 单指开始
                        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            // Sending the cancel copy first clears anything the detector kept from
                            // an earlier sequence.
                            gestureDetector.onTouchEvent(pendingEvent); // 先发送取消事件，重置手势检测器
                            stage = MotionStage.Single;
                            // 0 means nothing yet, 1 means show-press was seen, and 2 means a long
                            // press fired.
                            pressLevel = 0;
                            gestureDetector.onTouchEvent(e);
                            onDown2(e);
                            // Created once per sequence, registered with DzApplication and removed
                            // in reset. Message 2 cancels only when the app is not visible;
                            // message 3 always cancels.
                            if (longPressHandler == null) {
                                longPressHandler = ViewHandlers.createHandler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (pendingEvent != null) {
                                            switch (msg.what) {
                                                case 2:
                                                    if (DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                                                        cancelIfActive(pendingEvent);
                                                    }
                                                    break;
                                                case 3:
                                                    cancelIfActive(pendingEvent);
                                                    break;
                                            }
                                        }
                                        return true;
                                    }
                                });
                                DzApplication.registerHandler(longPressHandler);
                            }
                        }
                        break;
                    case Single:
                    case Scroll:
                        gestureDetector.onTouchEvent(e);
                        break;
                }
            }
            break;
            case 2: {
                switch (stage) {
                    case None:
                    case Single:
                    case Scroll: {
                        // Closes the current stage first, for example firing onScrollEnd for a
                        // scroll.
                        endStage(e);

                        float dx = e.getX(0) - e.getX(1);
                        float dy = e.getY(0) - e.getY(1);
                        // Start distance between the first two pointers. For example, (0,0) and
                        // (3,4) give 5, which is at least 4, so Zoom begins. Below 4 the stage
                        // becomes Other and the rest of the sequence is ignored.
                        zoomStartDistance = (float) Math.sqrt(dx * dx + dy * dy);
                        zoomRate = 1;
                        if(zoomStartDistance >= 4) {
                            stage = MotionStage.Zoom;
                            onZoomBegin(e);
                        } else {
                            stage = MotionStage.Other;
                        }
                    }
                    break;
                    case Zoom: {
                        float dx = e.getX(0) - e.getX(1);
                        float dy = e.getY(0) - e.getY(1);
                        double distance = Math.sqrt(dx * dx + dy * dy);
                        // If the pointers come within 4 of each other, the zoom ends with
                        // onZoomEnd and the stage moves to Other.
                        if(distance < 4) {
                            endStage(e);
                            stage = MotionStage.Other;
                        } else {
                            // The rate is relative to the start distance: 100 at the start and 150
                            // now gives 1.5.
                            zoomRate = (float) (distance / zoomStartDistance);
                            onZoom(e, zoomStartDistance, zoomRate);
                        }
                    }
                    break;
                    default:
                    case Other:
                        break;
                }
            }
            break;
            default:
                // Three or more pointers end the current stage once, then the sequence stays in
                // Other.
                if (stage != MotionStage.Other) {
                    endStage(e);
                    stage = MotionStage.Other;
                }
                break;
        }
        // On UP, a Single stage is left alone so the detector can still confirm a tap; Scroll,
        // Zoom and Other end here. CANCEL ends every stage.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelIfActive(e);
                break;
        }
        return true;
    }

    /**
     * Reports the end of the current stage. Single only forwards a cancel to the detector, Scroll
     * reports the last scroll deltas, and Zoom reports the final rate; the last two also reset.
     */
    protected void endStage(MotionEvent e) {
        switch (stage) {
            case None:
                // do nothing
                break;
            case Single:
                if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    gestureDetector.onTouchEvent(e); // 将取消事件交给手势检测器
                }
                break;
            case Scroll:
                onScrollEnd(e, scrollDistanceX, scrollDistanceY);
                reset(e);
                if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    gestureDetector.onTouchEvent(e);
                }
                break;
            case Zoom:
                onZoomEnd(e, zoomStartDistance, zoomRate);
                reset(e);
                break;
            case Other:
                // do nothing
                break;
        }
    }

    /**
     * None and Single end only on CANCEL, and other stages end on any event. Calling reset again
     * after endStage does nothing, because the handler and copy are already gone.
     */
    protected void cancelIfActive(MotionEvent e) {
        if (e != null) {
            switch (stage) {
                case None:
                case Single:
                    if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        endStage(e);
                        reset(e);
                    }
                    break;
                default:
                    endStage(e);
                    reset(e);
                    break;
            }
        }
    }

    /**
     * onFinished fires only while the copy exists, so at most once per sequence.
     */
    protected void reset(MotionEvent e) {
        stage = MotionStage.None;
        if (longPressHandler != null) {
            DzApplication.activityNotifier.removeHandler(longPressHandler);
            longPressHandler = null;
        }
        if (pendingEvent != null) {
            onFinished(e);
            pendingEvent.recycle();
            pendingEvent = null;
        }
    }

    public void setLongpressEnabled(boolean isLongpressEnabled) {
        gestureDetector.setIsLongpressEnabled(isLongpressEnabled);
    }

    public void onDown2(MotionEvent e) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onDown: " + e);
        }
    }

    public void onShowPress2(MotionEvent e) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onShowPress: " + e);
        }
    }

    public void onScrollBegin(MotionEvent e) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onScrollBegin: " + e);
        }
    }

    public void onScroll2(MotionEvent e, float distanceX, float distanceY) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onScroll e: " + e + ", distanceX: " + distanceX + ", distanceY: " + distanceY);
        }
    }

    public void onScrollEnd(MotionEvent e, float distanceX, float distanceY) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onScrollEnd e: " + e + ", distanceX: " + distanceX + ", distanceY: " + distanceY);
        }
    }

    public void onFling2(MotionEvent e, float velocityX, float velocityY) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onFling e: " + e + ", velocityX: " + velocityX + ", velocityY: " + velocityY);
        }
    }

    public void onLongPress2(MotionEvent e) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onLongPress: " + e);
        }
    }

    public void onSingleTap(MotionEvent e, boolean showPressed) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onSingleTap: " + e + ", showPressed: " + showPressed);
        }
    }

    public void onDoubleTap2(MotionEvent e) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onDoubleTap: " + e);
        }
    }

    public void onZoomBegin(MotionEvent e) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onZoomBegin: " + e);
        }
    }

    public void onZoom(MotionEvent e, float zoomStartDistance, float zoomRate) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onZoom e: " + e + ", distance1: " + zoomStartDistance + ", zoomRate: " + zoomRate);
        }
    }

    public void onZoomEnd(MotionEvent e, float zoomStartDistance, float zoomRate) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onZoomEnd e: " + e + ", distance1: " + zoomStartDistance + ", zoomRate: " + zoomRate);
        }
    }

    public void onFinished(MotionEvent e) {
        if (logger.isVerboseEnabled()) {
            logger.verbose("onFinished: " + e);
        }
    }

    protected enum MotionStage {
        None,
        Single,
        Scroll,
        Zoom,
        Other,
    }

    protected float zoomStartDistance = 0.0f;
    protected float zoomRate = 1.0f;
    protected MotionEvent pendingEvent;
    protected MotionStage stage = MotionStage.None;
    protected int pressLevel = 0;
    protected Handler longPressHandler = null;
    protected class DetectorListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press ends the sequence. The later UP then finds stage None and is ignored.
            if (stage == MotionStage.Single) {
                pressLevel = 2;
                onLongPress2(e);
                reset(e);
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (stage == MotionStage.Single) {
                // This level makes onSingleTap report showPressed as true.
                pressLevel = 1;
                onShowPress2(e);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // do nothing (for touch down event)
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // do nothing (for touch up event)
            // @see onSingleTap
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (stage == MotionStage.Single) {
                onSingleTap(e, pressLevel >= 1);
                reset(e);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll in Single switches to Scroll and fires onScrollBegin before
            // onScroll2. Only the latest step's distances are stored, not totals.
            boolean isBegin = false;
            if (stage == MotionStage.Single) {
                stage = MotionStage.Scroll;
                isBegin = true;
            }
            if (stage == MotionStage.Scroll) {
                scrollDistanceX = distanceX;
                scrollDistanceY = distanceY;
                if (isBegin) onScrollBegin(e2);
                onScroll2(e2, distanceX, distanceY);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (stage == MotionStage.Scroll) {
                // A fling closes the scroll with onScrollEnd, then reports the velocity and ends
                // the sequence.
                onScrollEnd(e2, scrollDistanceX, scrollDistanceY);
                onFling2(e2, velocityX, velocityY);
                reset(e2);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (stage == MotionStage.Single) {
                onDoubleTap2(e);
                reset(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // do nothing
            return true;
        }

    } // class DetectorListener

    /**
     * Distances from the latest onScroll step, passed to onScrollEnd.
     */
    protected float scrollDistanceX = 0.0f;
    protected float scrollDistanceY = 0.0f;
    public static final DzLogger logger = DzLogger.getLogger("DzGestureDetector");
}
