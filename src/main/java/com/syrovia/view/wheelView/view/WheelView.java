/*
 * Items come from a WheelAdapter and are drawn around the vertical center. Dragging changes
 * totalScrollY directly. A fling starts an InertiaTimerTask on a scheduler shared by all wheels.
 * Lifting the finger, or the task's end message, leads to smoothScrollToNearest, which snaps to a
 * whole item and then posts MSG_SELECTED. Redraws, snapping and listener calls run through the
 * main-looper handler. totalScrollY is volatile because the view, with its public getter and
 * setter, is handed to a task running on the scheduler thread.
 */
package com.syrovia.view.wheelView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syrovia.view.wheelView.adapter.WheelAdapter;
import com.syrovia.view.wheelView.interfaces.IPickerViewData;
import com.syrovia.view.wheelView.listener.OnItemSelectedListener;
import com.syrovia.view.wheelView.timer.InertiaTimerTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择一项，停下后对齐到最近的一项并通知OnItemSelectedListener。
 * 滚动位置以相对初始项（initPosition）的像素偏移totalScrollY表示；惯性滑动由InertiaTimerTask推进，
 * 它通过getHandler()发送1000（重绘）和2000（惯性结束，对齐）。
 */
public class WheelView extends View {

    public enum DividerType {
        FILL, WRAP, CIRCLE
    }

    /**
     * MSG_SELECTED is posted only by smoothScrollToNearest, so the listener runs after the snapped
     * offset has been stored.
     */
    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SNAP = 2000;
    private static final int MSG_SELECTED = 3000;
    /**
     * Rows that fit in the measured height; onDraw paints one more row above and below so rows
     * scrolled partly into view are filled.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SNAP:
                    smoothScrollToNearest();
                    break;
                case MSG_SELECTED:
                    onItemSelected();
                    break;
            }
        }
    };

    /**
     * Static, so every WheelView shares this one scheduler thread.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isLoop = true;
    /**
     * The item drawn at the center when totalScrollY is 0; positive scrolling moves toward higher
     * indices.
     */
    private int initPosition;
    private int selectedItem;
    private volatile float totalScrollY;
    private float previousY;
    private long downTime;

    private float textSize;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18sp in pixels via scaledDensity, so the text follows the system font scale.
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the vertical fling speed is used, passed unchanged to the inertia task.
                scrollBy(velocityY);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public boolean isLoop() {
        return isLoop;
    }

    /**
     * 直接显示指定的一项（不通知监听器）。
     */
    public void setCurrentItem(int currentItem) {
        // The listener is not called. Resetting totalScrollY to 0 makes this item the new origin
        // for every later offset.
        selectedItem = currentItem;
        initPosition = currentItem;
        totalScrollY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Example: itemHeight 57.6, initPosition 2, totalScrollY 100 gives 100/57.6 = 1.74,
        // rounded to 2, so index 4.
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        if (isLoop) {
            // Java's % keeps the sign, so the double modulo is needed: with count 3, index -1
            // becomes 2 and index 4 becomes 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        return index;
    }

    public void setTextSize(float sizeSp) {
        textSize = sizeSp * getResources().getDisplayMetrics().scaledDensity;
        requestLayout();
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
        invalidate();
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public int getInitPosition() {
        return initPosition;
    }

    /**
     * Example: 18sp at scaledDensity 2 gives textSize 36, times 1.6 makes 57.6 px per row.
     */
    public float getItemHeight() {
        return textSize * lineSpacingMultiplier;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    private void scrollBy(float velocityY) {
        cancelFuture();
        // Replaces any running inertia task with a new one that starts at once and runs every 5
        // ms.
        future = executor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    /**
     * 对齐到最近的一项，结束后通知选中。
     */
    private void smoothScrollToNearest() {
        // Stops inertia so the task cannot move the wheel after the snap.
        cancelFuture();
        float itemHeight = getItemHeight();
        // Example: totalScrollY 70 with itemHeight 57.6 gives 1.22, rounded to 1, so the target is
        // 57.6.
        float target = Math.round(totalScrollY / itemHeight) * itemHeight;
        if (!isLoop) {
            int count = getItemsCount();
            // Without looping, the offset is limited so the first or last item is centered:
            // initPosition 2 and count 5 allow -115.2 to 115.2.
            float top = -initPosition * itemHeight;
            float bottom = (count - 1 - initPosition) * itemHeight;
            target = Math.max(top, Math.min(bottom, target));
        }
        totalScrollY = target;
        invalidate();
        // Posted rather than called directly, so the listener runs in a later handler turn after
        // the redraw request.
        handler.sendEmptyMessage(MSG_SELECTED);
    }

    private void onItemSelected() {
        selectedItem = getCurrentItem();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(selectedItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; on release it returns true when onFling started
        // inertia.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                // A new touch stops any inertia in progress.
                cancelFuture();
                previousY = event.getRawY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used. Moving the finger up gives a positive dy, which scrolls
                // toward higher indices.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY += dy;
                if (!isLoop) {
                    float itemHeight = getItemHeight();
                    // Dragging may go a quarter row past either end; the snap on release pulls it
                    // back inside.
                    float top = (-initPosition - 0.25f) * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition + 0.25f) * itemHeight;
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            default:
                // After a fling the inertia task snaps when it finishes, so only a plain release
                // snaps here.
                if (!flung) {
                    // 轻点某一项时滚到该项。
                    if (System.currentTimeMillis() - downTime < 120) {
                        // A touch shorter than 120 ms counts as a tap. Example: height 403 and tap
                        // y 320 give an offset of 118.5, which is 2.06 rows, rounded to 2, so
                        // 115.2 px is added.
                        float offset = event.getY() - getHeight() / 2f;
                        totalScrollY += Math.round(offset / getItemHeight()) * getItemHeight();
                    }
                    smoothScrollToNearest();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 57.6 × 7 = 403.2, truncated to 403; resolveSize still obeys the parent's
        // constraint.
        int height = (int) (getItemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private String getContentText(Object item) {
        if (item == null) {
            // A null item is drawn as empty text.
            return "";
        }
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // floor keeps the offset in 0 to itemHeight for negative scrolls too: totalScrollY -10
        // gives change -1 and offset 47.6.
        int change = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - change * itemHeight;
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(textColorOut);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(textColorCenter);
        // half is 4, so nine rows are drawn: the seven visible rows plus one beyond each edge.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + change + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // Without looping, rows past either end are left blank.
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            // Only the row whose center lies within half a row of the view center uses the center
            // paint.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = center ? paintCenter : paintOuter;
            // Shifts the baseline so the glyphs are centered vertically on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(getContentText(adapter.getItem(index)), getWidth() / 2f, baseline, paint);
        }
        paintDivider.setColor(dividerColor);
        // FILL spans the full width; WRAP and CIRCLE both draw from 20% to 80% of the width.
        float left = dividerType == DividerType.FILL ? 0 : getWidth() * 0.2f;
        float right = dividerType == DividerType.FILL ? getWidth() : getWidth() * 0.8f;
        canvas.drawLine(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(left, centerY + itemHeight / 2, right, centerY + itemHeight / 2, paintDivider);
    }
}
