/*
 * Applies one scale and one translation to the first child through its scale and translation
 * properties. Pinch gestures, zoomIn and zoomOut all go through setScale, which clamps the value
 * and notifies the listener. Single-finger drags add to the translation. Touches are taken over
 * only while zoom is enabled and either several fingers are down or the content is already scaled,
 * so at scale 1 taps reach the child.
 */
package com.syrovia.weidacore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Label preview container of the print screens: its content (the first child) can be scaled
 * between 0.5 and 3 by a pinch or the zoom buttons and moved by dragging. The listener hears
 * every new scale, so callers can mark the button whose limit has been reached.
 */
public class ZoomLayout extends FrameLayout {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 3f;
    /**
     * Factor for zoomIn and zoomOut. From 1, five zoomIn calls give 1.25, 1.5625, 1.953, 2.441,
     * then 3.05, which is clamped to 3. Four zoomOut calls end at 0.4096, which is clamped to 0.5.
     */
    private static final float STEP = 1.25f;

    public interface OnScaleLimitReachedListener {
        void onScaleLimitReached(float scale);
    }

    private final ScaleGestureDetector scaleDetector;
    private OnScaleLimitReachedListener scaleListener;
    private boolean zoomEnabled = true;
    private float scale = 1f;
    private float translateX, translateY;
    private float lastX, lastY;
    private boolean dragging;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture's factor multiplies the current scale, so successive pinch events
                // compound.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
        if (!enabled) {
            // Disabling zoom also returns the content to scale 1 with no offset.
            resetZoom();
        }
    }

    public void setOnScaleLimitReachedListener(OnScaleLimitReachedListener listener) {
        this.scaleListener = listener;
    }

    public void zoomIn() {
        setScale(scale * STEP);
    }

    public void zoomOut() {
        setScale(scale / STEP);
    }

    public void resetZoom() {
        // Offsets are cleared before setScale because setScale is what applies the transform.
        translateX = 0;
        translateY = 0;
        setScale(1f);
    }

    private void setScale(float newScale) {
        // The scale is clamped to 0.5..3. The listener is called on every change, not only at a
        // limit, so it must compare the value with the bounds itself.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        applyTransform();
        if (scaleListener != null) {
            scaleListener.onScaleLimitReached(scale);
        }
    }

    private void applyTransform() {
        // Only the first child is transformed. With no child the values are kept and applied on a
        // later call.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return;
        }
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setTranslationX(translateX);
        child.setTranslationY(translateY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the gesture from the child. While the scale is not exactly 1, even a
        // single-finger touch is taken so it can drag.
        return zoomEnabled && (ev.getPointerCount() > 1 || scale != 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, so a pinch is tracked while the switch handles
        // dragging.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends dragging until the next ACTION_DOWN, so lifting one finger
                // after a pinch does not move the content.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // The translation follows the finger delta in pixels, not divided by the
                    // scale, and is skipped during a scale gesture. lastX and lastY are updated
                    // either way, so the content does not jump later.
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                    applyTransform();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
