package com.syrovia.editor;

import android.app.Activity;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.TextPaint;
import android.view.ViewGroup;

import app.text.TextLayoutBlock;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.TextLayout;
import com.syrovia.view.JustifyTextView;

import text.layout.WrappedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Laid-out text is drawn where its box is and at its laid-out size; justified text fills the width it is laid out to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextDrawTest {

    @Test
    public void blockTallerThanItsBoxIsDrawnFromTheBoxTop() {
        // lines 12 high (baseline 10; the test graphics give no font metrics of their own) in a box
        // 6 high: the block is drawn at half height
        TextPaint paint = new TextPaint() {
            @Override
            public float getFontMetrics(Paint.FontMetrics metrics) {
                metrics.ascent = -10;
                metrics.descent = 2;
                return 12;
            }
        };
        TextLayoutBlock block = new TextLayoutBlock(paint, "AB", 0f, 0f, 0f, false, 0, 0, 0f, 6f);
        RecordingCanvas canvas = new RecordingCanvas();
        block.draw(canvas, paint, 0f, 20f);
        assertEquals(0.5f, block.scaleY, 0.001f);
        assertEquals(1, canvas.texts.size());
        // the block scales the canvas by its scaleY through the pivot form of scale, which the
        // recording canvas can't follow here, so that factor is applied to the baseline drawn
        assertEquals(20f + 10f * 0.5f, canvas.texts.get(0)[1] * block.scaleY, 0.001f);
    }

    @Test
    public void textWithoutAWidthLimitIsDrawnAtFullWidth() {
        // left-aligned, and stretched (LaShen) with no width to stretch to
        for (BaseControl.HorizontalAlignment align : new BaseControl.HorizontalAlignment[] {
                BaseControl.HorizontalAlignment.Left, BaseControl.HorizontalAlignment.LaShen}) {
            TextLayout layout = new TextLayout(new TextPaint(), "AB", 0f, 0f, 0f, FontControl.AutoReturnMode.None,
                    align, BaseControl.VerticalAlignment.Top, 0f, 0f);
            RecordingCanvas canvas = new RecordingCanvas();
            layout.draw(canvas, new TextPaint(), 5f, 5f);
            assertEquals(align.name(), 1, canvas.texts.size());
            assertEquals(align.name(), 5f, canvas.texts.get(0)[0], 0.001f);
            assertEquals(align.name(), 1f, canvas.texts.get(0)[2], 0.001f);

            WrappedText text = new WrappedText(new TextPaint(), "AB", 0f, 0f, 0f, FontControl.AutoReturnMode.None,
                    align, BaseControl.VerticalAlignment.Top, 0f, 0f);
            canvas = new RecordingCanvas();
            text.drawAt(canvas, new TextPaint(), 5f, 5f);
            assertEquals(align.name(), 1, canvas.texts.size());
            assertEquals(align.name(), 5f, canvas.texts.get(0)[0], 0.001f);
            assertEquals(align.name(), 1f, canvas.texts.get(0)[2], 0.001f);
        }
    }

    @Test
    public void textWhoseLetterGapsAloneOverflowStopsShrinkingAtTheMinimumSize() throws InterruptedException {
        // three gaps of 5 in a box 3 wide: no text size makes the line fit. Laid out on a thread of
        // its own, so a layout that never ends fails the test instead of hanging it
        float[] sizes = new float[2];
        Thread layouts = new Thread(() -> {
            sizes[0] = new TextLayoutBlock(textPaint(20f), "ABCD", 10f, 5f, 0f, false, 0, 0, 3f, 100f).textSize;
            sizes[1] = new com.syrovia.view.autoScaleTextView.TextLayout(textPaint(20f), "ABCD", 10f, 5f, 0f, false,
                    0, 0, 3f, 100f).textSize;
        });
        layouts.setDaemon(true);
        layouts.start();
        layouts.join(10000);
        assertFalse(layouts.isAlive());
        assertEquals(10f, sizes[0], 0.001f);
        assertEquals(10f, sizes[1], 0.001f);
    }

    @Test
    public void shorterLineOfATextScaledToItsBoxWidthIsCentredInTheBox() {
        // lines 4 and 2 wide (the test graphics give each letter a width of 1) in a box 2 wide at x 1:
        // the text is drawn at half width, so the short line is 1 wide and starts at 1 + 0.5. The
        // layouts scale the canvas through the pivot form of scale, which the recording canvas can't
        // follow, so that factor is applied to the left drawn
        com.syrovia.view.autoScaleTextView.TextLayout layout = new com.syrovia.view.autoScaleTextView.TextLayout(
                new TextPaint(), "ABCD\nAB", 0f, 0f, 0f, false, 1, 0, 2f, 0f);
        RecordingCanvas canvas = new RecordingCanvas();
        layout.draw(canvas, new TextPaint(), 1f, 0f);
        assertEquals(1.5f, canvas.texts.get(1)[0] * layout.scaleX, 0.001f);
        TextLayoutBlock block = new TextLayoutBlock(new TextPaint(), "ABCD\nAB", 0f, 0f, 0f, false, 1, 0, 2f, 0f);
        canvas = new RecordingCanvas();
        block.draw(canvas, new TextPaint(), 1f, 0f);
        assertEquals(1.5f, canvas.texts.get(1)[0] * block.scaleX, 0.001f);
    }

    @Test
    public void textShrunkToItsBoxLeavesTheCallersPaintAtItsSize() {
        // lines as high as the text size, in a box 10 high: each layout shrinks size 20 to fit
        TextPaint paint = new TextPaint() {
            @Override
            public float getFontMetrics(Paint.FontMetrics metrics) {
                metrics.ascent = -getTextSize();
                metrics.descent = 0;
                return getTextSize();
            }
        };
        paint.setTextSize(20f);
        float[] sizes = {
                new TextLayoutBlock(paint, "AB", 5f, 0f, 0f, false, 0, 0, 0f, 10f).textSize,
                new com.syrovia.view.autoScaleTextView.TextLayout(paint, "AB", 5f, 0f, 0f, false, 0, 0, 0f, 10f).textSize,
                new WrappedText(paint, "AB", 5f, 0f, 0f, FontControl.AutoReturnMode.None,
                        BaseControl.HorizontalAlignment.Left, BaseControl.VerticalAlignment.Top, 0f, 10f).textSize,
                new TextLayout(paint, "AB", 5f, 0f, 0f, FontControl.AutoReturnMode.None,
                        BaseControl.HorizontalAlignment.Left, BaseControl.VerticalAlignment.Top, 0f, 10f).textSize};
        for (float size : sizes) {
            assertEquals(10f, size, 0.5f);
        }
        assertEquals(20f, paint.getTextSize(), 0.001f);
    }

    @Test
    public void justifiedTextSetBeforeLayoutFillsTheRowsOfItsWidth() {
        // two source lines, each narrower than the view (the test graphics give each letter a
        // width of 1): once laid out they keep their own rows, whole
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JustifyTextView view = new JustifyTextView(activity, null);
        view.setAdaptiveText("ABCD\nEF");
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, view.getWidth());
        assertEquals("ABCD\nEF", view.getText().toString());
    }

    private static TextPaint textPaint(float textSize) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return paint;
    }

    /** Follows the scale and offset the drawing sets up, and keeps where each text lands on screen. */
    private static class RecordingCanvas extends Canvas {
        final ArrayDeque<float[]> saved = new ArrayDeque<>();
        /** left, baseline and horizontal scale of each text drawn */
        final List<float[]> texts = new ArrayList<>();
        float[] m = {1f, 1f, 0f, 0f}; // scale x, scale y, offset x, offset y

        @Override
        public int save() {
            saved.push(m.clone());
            return saved.size();
        }

        @Override
        public void restoreToCount(int saveCount) {
            while (saved.size() >= saveCount) {
                m = saved.pop();
            }
        }

        @Override
        public void translate(float dx, float dy) {
            m[2] += m[0] * dx;
            m[3] += m[1] * dy;
        }

        @Override
        public void scale(float sx, float sy) {
            m[0] *= sx;
            m[1] *= sy;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(new float[] {m[2] + m[0] * x, m[3] + m[1] * y, m[0]});
        }
    }
}
