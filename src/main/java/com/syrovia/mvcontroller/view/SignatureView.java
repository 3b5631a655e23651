/*
 * Collects freehand finger strokes as smoothed paths and draws them in black, with undo and redo.
 * A touch down starts a fresh stroke, and moves extend it with quadratic curves. Lifting the
 * finger commits it to the stroke list. undo and redo move the last stroke between the stroke list
 * and the undone list, and any new stroke clears the undone list. getBitmap captures the drawn
 * result through the drawing cache.
 */
package com.syrovia.mvcontroller.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SignatureView extends View
{

    public static class Stroke
    {
        public Path path;
        public Paint paint;

        /**
         * Shares the same Path and Paint objects instead of duplicating them, so both strokes
         * refer to one path.
         */
        public void copyTo(Stroke stroke)
        {
            stroke.path = this.path;
            stroke.paint = this.paint;
        }
    }

    /**
     * Raw lists holding Stroke objects, created lazily on first commit or undo; null means nothing
     * has happened yet.
     */
    private List      strokes;
    private List      undoneStrokes;
    private Stroke    currentStroke;
    private float     lastX, lastY;
    /**
     * Stays 0 until setPaintWidth is called; Android draws a width of 0 as a one-pixel hairline.
     * Only strokes started afterwards use a new width.
     */
    private int paintWidth;

    public SignatureView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Clearing the undone list after a new stroke means redo can no longer bring back strokes
     * undone before it.
     */
    private void commitStroke()
    {
        if (strokes == null) strokes = new ArrayList();
        Stroke stroke = new Stroke();
        currentStroke.copyTo(stroke);

        currentStroke = null;
        strokes.add(stroke);

        if (undoneStrokes != null) undoneStrokes.clear();
    }

    private void createStroke()
    {
        currentStroke = new Stroke();

        currentStroke.path = new Path();
        currentStroke.paint = new Paint();

        currentStroke.paint.setColor(Color.BLACK);
        currentStroke.paint.setStyle(Paint.Style.STROKE);
        currentStroke.paint.setStrokeWidth(paintWidth);
        currentStroke.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void beginStroke(float x, float y)
    {
        createStroke();

        currentStroke.path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Draws a curve controlled by the last accepted point to the midpoint with the new one, which
     * smooths the line. E.g. last (10,10), new (12,13) is ignored (2 and 3 are both under 4); new
     * (20,10) adds a curve ending at (15,10).
     */
    private void extendStroke(float x, float y)
    {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // Ignore movements smaller than 4 pixels in both directions
        if (dx >= 4 || dy >= 4)
        {
            currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void finishStroke()
    {
        // Curves end at midpoints, so this line closes the gap to the last accepted point before
        // the stroke is committed.
        currentStroke.path.lineTo(lastX, lastY);
        commitStroke();
    }

    /**
     * Takes the most recently undone stroke back. The list is only non-empty after undo has run,
     * so strokes already exists here.
     */
    public void redo()
    {
        if (undoneStrokes == null || undoneStrokes.isEmpty())
        {
            return;
        }

        Stroke redoStroke = (Stroke) undoneStrokes.get(undoneStrokes.size() - 1);

        undoneStrokes.remove(redoStroke);
        strokes.add(redoStroke);

        invalidate();
    }

    public void undo()
    {
        if (strokes == null || strokes.isEmpty())
        {
            return;
        }

        if (undoneStrokes == null) undoneStrokes = new ArrayList();

        Stroke undoStrokes = (Stroke) strokes.get(strokes.size() - 1);

        strokes.remove(undoStrokes);
        undoneStrokes.add(undoStrokes);

        invalidate();
    }

    /**
     * Forces the drawing cache on long enough to copy the rendered view, then restores the
     * caller's previous cache setting.
     */
    public Bitmap getBitmap()
    {
        boolean cache = isDrawingCacheEnabled();

        setDrawingCacheEnabled(true);
        buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());

        setDrawingCacheEnabled(cache);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The in-progress stroke is drawn first, so committed strokes paint over it where they
        // overlap.
        if (currentStroke != null) canvas.drawPath(currentStroke.path, currentStroke.paint);
        if (strokes != null)
        {
            for (int i = 0; i < strokes.size(); i++)
            {
                Stroke stroke = (Stroke) strokes.get(i);
                canvas.drawPath(stroke.path, stroke.paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                beginStroke(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                break;
        }

        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    public void setPaintWidth(int width)
    {
        this.paintWidth = width;
    }
}
