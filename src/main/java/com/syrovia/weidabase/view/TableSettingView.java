/*
 * Shows a maxRow by maxColumn grid of square cells and highlights the top-left block the finger
 * reaches, as a table size picker. Touches go through a GestureDetector whose callbacks keep the
 * finger position in touchX and touchY and call updateVisibleCount, which turns that position into
 * clamped column and row counts and invalidates. onDraw paints highlighted and normal cells, then
 * reports the counts to the listener on every draw. onMeasure fixes the width at 0.8 of the screen
 * and derives cellSize, which both drawing and counting use.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.ColorResources;
import res.Styleables;

import com.syrovia.common.ScreenUtils;
import com.syrovia.view.ResourceUtils;

public class TableSettingView extends View {
    private final Context context;
    protected GestureDetector gestureDetector;
    private final int maxRow;
    private final int maxColumn;
    private final int normalBorderColor;
    private final int highlightBorderColor;
    private final int normalCellColor;
    private final int highlightCellColor;
    /**
     * Read as a float and used directly in pixels; defaults to 8.
     */
    private final float cellMargin;
    /**
     * Read as plain integers in pixels; the default is 16 times the screen density, so 48 at
     * density 3.
     */
    private final int paddingHorizontal;
    private final int paddingVertical;

    /**
     * Initial selection of 2 rows by 3 columns, shown until the first touch.
     */
    private int visibleRows = 2;
    private int visibleColumns = 3;

    /**
     * Paints and rectangles are reused for every cell on every draw.
     */
    private final Paint borderPaint = new Paint();
    private final Paint cellPaint = new Paint();
    private final RectF cellRect = new RectF();
    private final RectF innerRect = new RectF();

    /**
     * Zero until onMeasure runs.
     */
    private int cellSize;

    public TableSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.TableSettingView);
        maxRow = typedArray.getInteger(Styleables.TableSettingView_tsv_maxRow, 10);
        maxColumn = typedArray.getInteger(Styleables.TableSettingView_tsv_maxColumn, 10);
        normalBorderColor = typedArray.getColor(Styleables.TableSettingView_tsv_border_color_normal, ResourceUtils.getColor(ColorResources.DZ_DARK_COLOR));
        highlightBorderColor = typedArray.getColor(Styleables.TableSettingView_tsv_border_color_highlight, ResourceUtils.getColor(ColorResources.DZ_HIGH_COLOR));
        normalCellColor = typedArray.getColor(Styleables.TableSettingView_tsv_cell_color_normal, ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
        highlightCellColor = typedArray.getColor(Styleables.TableSettingView_tsv_cell_color_highlight, ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
        cellMargin = typedArray.getFloat(Styleables.TableSettingView_tsv_cell_margin, 8);
        paddingHorizontal = typedArray.getInteger(Styleables.TableSettingView_tsv_paddingHorizontal, (int) (ScreenUtils.getDensity(context) * 16));
        paddingVertical = typedArray.getInteger(Styleables.TableSettingView_tsv_paddingVertical, (int) (ScreenUtils.getDensity(context) * 16));
        typedArray.recycle();
        // Every callback recounts, so the highlight follows the finger through down, press, scroll
        // and release.
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                updateVisibleCount();
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
                updateVisibleCount();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                updateVisibleCount();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float moveXCount, float moveYCount) {
                // The scroll distance is the previous position minus the current one, so
                // subtracting it keeps touchX and touchY at the finger's current position.
                touchX -= moveXCount;
                touchY -= moveYCount;
                updateVisibleCount();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                updateVisibleCount();
            }

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float xMoveVel, float yMoveVel) {
                updateVisibleCount();
                return false;
            }
        });
    }


    /**
     * Last finger position in this view's coordinates, set first by onDown.
     */
    private float touchX, touchY;

    /**
     * Divides the finger's offset past the padding by one cell plus one gap, rounds up, then
     * clamps to 1 through the maximum. With padding 48, cellSize 80 and margin 8, touchX 200 gives
     * 152 / 88 = 1.73, so 2 columns; a touch inside the padding gives 0 or less and becomes 1.
     */
    public void updateVisibleCount() {
        float totalCellSize = cellSize + cellMargin;
        // Guards the division when cellSize plus the margin is 0 or less.
        if (totalCellSize <= 0) {
            return;
        }
        int count = (int) Math.ceil((touchX - paddingHorizontal) / totalCellSize);
        visibleColumns = (count < 1) ? 1 : count;
        if (visibleColumns > maxColumn) visibleColumns = maxColumn;
        count = (int) Math.ceil((touchY - paddingVertical) / totalCellSize);
        visibleRows = (count < 1) ? 1 : count;
        if (visibleRows > maxRow) visibleRows = maxRow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        borderPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setStyle(Paint.Style.FILL);
        // Zero or negative maximums draw nothing and skip the listener call.
        if (maxColumn <= 0 || maxRow <= 0) return;
        for (int column = 0; column < maxColumn; column++) {
            for (int row = 0; row < maxRow; row++) {
                float stokeSize;
                // Highlighted cells form the block from the top-left corner, visibleColumns wide
                // and visibleRows tall.
                if (column < visibleColumns && row < visibleRows) {
                    borderPaint.setColor(highlightBorderColor);
                    stokeSize = 4;
                    borderPaint.setStrokeWidth(stokeSize);
                    cellPaint.setColor(highlightCellColor);
                } else {
                    borderPaint.setColor(normalBorderColor);
                    stokeSize = 2;
                    borderPaint.setStrokeWidth(stokeSize);
                    cellPaint.setColor(normalCellColor);
                }
                // Cells step by cellSize plus cellMargin from the padding; with the numbers above,
                // column 2 spans x 224 to 304.
                float left = paddingHorizontal + column * (cellSize + cellMargin), top = paddingVertical + row * (cellSize + cellMargin), right = left + cellSize, bottom = top + cellSize;
                cellRect.left = left;
                cellRect.top = top;
                cellRect.right = right;
                cellRect.bottom = bottom;
                // A stroke straddles the rectangle edge, so insetting the fill by half the stroke
                // width starts it at the stroke's inner edge and keeps the border visible.
                innerRect.left = left + (stokeSize / 2);
                innerRect.top = top + (stokeSize / 2);
                innerRect.right = right - (stokeSize / 2);
                innerRect.bottom = bottom - (stokeSize / 2);
                canvas.drawRect(cellRect, borderPaint);
                canvas.drawRect(innerRect, cellPaint);
            }
        }
        // Called on every draw, not only when the counts change, so the listener may receive the
        // same counts many times.
        if (rowOrColumnListener != null) {
            rowOrColumnListener.onRowOrColumnChanged(
                    visibleRows,
                    visibleColumns
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is 0.8 of the screen width whatever the parent allows.
        int maxWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        // Removes both side paddings and maxColumn - 1 gaps, then truncates: for a 1080 px screen,
        // width 864, padding 48, margin 8 and 10 columns give (864 - 96 - 72) / 10 = 69.
        cellSize = (int) ((maxWidth - 2 * paddingHorizontal - (maxColumn - 1) * cellMargin) / maxColumn);
        // Height fits every row; in that example 69 * 10 + 9 * 8 + 96 = 858.
        int height = (int) (cellSize * maxRow + (maxRow - 1) * cellMargin + paddingVertical * 2);
        setMeasuredDimension(maxWidth, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick on each ACTION_DOWN keeps click and accessibility handling; the detector
        // still receives the event next.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
        }
        // onDown returns true, so ACTION_DOWN is consumed and the rest of the gesture comes to
        // this view.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnRowOrColumnChangedListener {
        void onRowOrColumnChanged(int row, int column);
    }

    private OnRowOrColumnChangedListener rowOrColumnListener;

    public void setRowOrColumnChangedListener(OnRowOrColumnChangedListener listener) {
        this.rowOrColumnListener = listener;
    }
}
