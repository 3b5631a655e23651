/*
 * Covers the view with a translucent mask, cuts a clear rectangle over one target view at a time,
 * and draws a message, a tip line and a skip label. showGuides takes two lists paired by index,
 * with index 0 as the current step. layoutGuide turns that step into the highlight rectangle,
 * wrapped text layouts and positions, kept in fields that onDraw only reads. Each finished tap
 * removes the head of both lists and lays out the next step, or calls the close listener on the
 * skip area or after the last step. layoutGuide reads getWidth and getHeight, so showGuides should
 * run after layout.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.res.ColorResources;

import com.syrovia.common.ScreenUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import text.layout.WrappedText;

public class GuideOverlayView extends View {
    // 蒙版相关
    private final int maskColor;
    /**
     * Resolved once in the constructor; the tip and the skip label both use tipPaint, so they
     * share this color.
     */
    private final int tipColor;
    private Paint maskPaint;
    private boolean isLocked = false;

    private TextPaint messagePaint;    // 消息内容画笔
    private TextPaint tipPaint;       // 引导提示画笔

    private Rect highlightRect;
    private RectF highlightRectF; // 临时变量避免GC
    /**
     * CLEAR mode erases pixels wherever maskPaint draws, which is how the highlight hole is cut
     * out of the mask.
     */
    private PorterDuffXfermode clearXfermode;
    
    // 引导内容相关
    private List<View> guideViews;
    /**
     * Both step lists are the caller's own objects from showGuides, or new empty lists for null;
     * taps remove from and clear them, so they must allow removal.
     */
    private List<String> guideTexts;
    private WrappedText messageLayout;    // 消息内容布局
    private WrappedText tipLayout;       // 引导提示布局
    private WrappedText skipLayout;    // 跳过布局
    
    // 绘制位置
    private float messageX, messageY;
    /**
     * Top of the tip row; the skip label and the top of skipRect use the same value.
     */
    private float tipY;
    /**
     * True when the current step has a target view; onDraw cuts the hole only then.
     */
    private boolean hasTarget;

    public GuideOverlayView(Context context) {
        this(context, null);
    }

    public GuideOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskColor = Color.parseColor("#CC000000");
        tipColor = ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR);
        initPaints();
    }

    private void initPaints() {
        // Being clickable makes super.onTouchEvent accept ACTION_DOWN, so the rest of the gesture,
        // including the ACTION_UP handled below, is delivered to this overlay.
        setFocusable(true);
        setClickable(true);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);

        // 使用TextPaint
        messagePaint = new TextPaint();
        messagePaint.setColor(Color.WHITE);
        // Paint text sizes are in pixels and are not scaled by density.
        messagePaint.setTextSize(60);

        tipPaint = new TextPaint();
        tipPaint.setColor(tipColor);
        tipPaint.setTextSize(40);

        // 预创建对象避免GC
        highlightRect = new Rect();
        highlightRectF = new RectF();
        skipRect = new Rect();
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    /**
     * Declared without an initializer, so the Rect created by initPaints during construction is
     * kept; it is the tap area of the skip label in this view's coordinates.
     */
    private Rect skipRect;

    /**
     * Recomputes every drawing field for one step and then invalidates; a null target gives a
     * vertically centered message with no hole, and a null message is drawn as empty text.
     */
    private void layoutGuide(View targetView, String message) {
        if (message == null) message = "";

        int w = getWidth(), h = getHeight();
        // The message wraps at 0.6 of the width starting at 0.2, so it spans the middle 60
        // percent; with w = 1000, messageX is 200 and text ends near 800.
        messageX = (int) (0.2f * w);

        // 高亮区域
        int[] viewLocation = new int[2];
        int[] viewRoot = new int[2];
        // Subtracting this overlay's screen position from the target's converts the target into
        // overlay coordinates wherever the overlay sits.
        this.getLocationOnScreen(viewRoot);
        hasTarget = targetView != null;
        // All pixel values except sideMargin, which is in dp and converted below; interval works
        // out to 120.
        int tipHeight = 60, interval = 2 * tipHeight, buttonHeight = 40, sideMargin = 4, boxMargin = 60;
        int top = 0;
        int bottom = 0;
        if (hasTarget) {
            // 将targetView获得高亮
            targetView.getLocationOnScreen(viewLocation);
            this.highlightRect.left = viewLocation[0] - viewRoot[0];
            this.highlightRect.top = viewLocation[1] - viewRoot[1];
            this.highlightRect.right = this.highlightRect.left + targetView.getWidth();
            this.highlightRect.bottom = this.highlightRect.top + targetView.getHeight();
            // Negative insets grow the rectangle outward by the converted side margin on every
            // side, so the hole leaves a small border around the target.
            highlightRect.inset(-ScreenUtils.dpToPx(getContext(), (float) sideMargin), -ScreenUtils.dpToPx(getContext(), (float) sideMargin));
            // top is the free space above the grown highlight and bottom the space below it; the
            // larger side receives the text.
            top = highlightRect.top;
            bottom = h - highlightRect.bottom;

        }
        // 提示位置
        if (!hasTarget) {
            messageLayout = new WrappedText(messagePaint, message, FontSizes.ptToMmDouble(4.0), 0f, 0f,
                    FontControl.AutoReturnMode.Char,
                    BaseControl.HorizontalAlignment.Left,
                    BaseControl.VerticalAlignment.Top,
                    0.6f * w, 0f
            );
            // Centers the message vertically; with h = 2000 and a content height of 200, messageY
            // is 900 and tipY becomes 900 + 200 + 120 = 1220.
            messageY = (float) ((h - messageLayout.contentHeight) * 0.5);
            tipY = messageY + messageLayout.contentHeight + boxMargin * 2;

            tipLayout = new WrappedText(tipPaint, "点击屏幕继续", FontSizes.ptToMmDouble(4.0), 0f, 0f,
                    FontControl.AutoReturnMode.Char,
                    BaseControl.HorizontalAlignment.Left,
                    BaseControl.VerticalAlignment.Top,
                    0.4f * w, (float) tipHeight
            );
        } else {
            // 根据上下可用空间决定放置
            if (top >= bottom) {
                // Stacks upward from the target: the tip row ends boxMargin above the hole and the
                // message ends 120 px above the tip row, so with a highlight top of 1500 the tip
                // sits at 1400.
                tipY = highlightRect.top - boxMargin - buttonHeight;
                tipLayout = new WrappedText(tipPaint, "点击屏幕继续", FontSizes.ptToMmDouble(4.0), 0f, 0f,
                        FontControl.AutoReturnMode.Char,
                        BaseControl.HorizontalAlignment.Left,
                        BaseControl.VerticalAlignment.Top,
                        0.4f * w, (float) tipHeight
                );
                // The height given to the message is the space above less all gaps, top minus 340
                // px.
                messageLayout = new WrappedText(messagePaint, message, FontSizes.ptToMmDouble(4.0), 0f, 0f,
                        FontControl.AutoReturnMode.Char,
                        BaseControl.HorizontalAlignment.Left,
                        BaseControl.VerticalAlignment.Top,
                        0.6f * w, top - boxMargin - buttonHeight - interval - boxMargin * 2
                );
                // Computed after building the layout because it needs the wrapped content height.
                messageY = (int) (tipY - boxMargin * 2 - messageLayout.contentHeight);


            } else {
                // Stacks downward: the message starts boxMargin below the hole and the tip starts
                // 120 px below the message's end.
                messageY = highlightRect.bottom + boxMargin;

                messageLayout = new WrappedText(messagePaint, message, FontSizes.ptToMmDouble(4.0), 0f, 0f,
                        FontControl.AutoReturnMode.Char,
                        BaseControl.HorizontalAlignment.Left,
                        BaseControl.VerticalAlignment.Top,
                        0.6f * w, bottom - boxMargin - buttonHeight - interval - boxMargin * 2
                );
                tipY = (int) (messageY + messageLayout.contentHeight + boxMargin * 2);

                tipLayout = new WrappedText(tipPaint, "点击屏幕继续", FontSizes.ptToMmDouble(4.0), 0f, 0f,
                        FontControl.AutoReturnMode.Char,
                        BaseControl.HorizontalAlignment.Left,
                        BaseControl.VerticalAlignment.Top,
                        0.4f * w, (float) tipHeight
                );
            }
        }

        // Right-aligned in a box 0.2 of the width wide, so the label ends at the right edge of the
        // message column.
        skipLayout = new WrappedText(tipPaint, "跳过", FontSizes.ptToMmDouble(4.0), 0f, 0f,
                FontControl.AutoReturnMode.Char,
                BaseControl.HorizontalAlignment.Right,
                BaseControl.VerticalAlignment.Top,
                0.2f * w, (float) tipHeight);
        // With messageX at 0.2w this spans 0.6w to 0.8w on the tip row, buttonHeight tall; for w =
        // 1000 it is x 600 to 800 and y tipY to tipY + 40.
        skipRect.left = (int) (messageX + 0.4 * w);
        skipRect.top = (int) tipY;
        skipRect.right = (int) (messageX + 0.6 * w);
        skipRect.bottom = (int) (tipY + buttonHeight);

        invalidate();
    }

    /**
     * Does nothing when both lists are null or empty, leaving the current step as it was. A null
     * list becomes an empty one, so when the lists differ in length the extra steps pair with a
     * null view or null text.
     */
    public void showGuides(List<View> views, List<String> texts) {
        if ((views != null && !views.isEmpty()) || (texts != null && !texts.isEmpty())) {
            this.guideViews = views != null ? views : new ArrayList<View>();
            this.guideTexts = texts != null ? texts : new ArrayList<String>();

            layoutGuide(guideViews.isEmpty() ? null : guideViews.get(0), guideTexts.isEmpty() ? null : guideTexts.get(0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制蒙版
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Mask and hole go into the offscreen layer opened just above, so CLEAR erases only mask
        // pixels and the hole turns transparent when restore composites the layer.
        canvas.drawColor(maskColor);
        if (hasTarget) {
            maskPaint.setXfermode(clearXfermode);
            highlightRectF.left = highlightRect.left;
            highlightRectF.top = highlightRect.top;
            highlightRectF.right = highlightRect.right;
            highlightRectF.bottom = highlightRect.bottom;
            // Radius 0 makes this a plain rectangle matching highlightRect.
            canvas.drawRoundRect(highlightRectF, 0, 0, maskPaint);
            // Cleared so maskPaint does not keep erasing on a later draw.
            maskPaint.setXfermode(null);
        }
        canvas.restore();

        // 绘制消息内容
        if (messageLayout != null) {
            // Text is drawn after restore, outside the mask layer, so CLEAR cannot touch it.
            messageLayout.drawAt(canvas, messagePaint, messageX, messageY);
        }

        // 绘制引导提示
        if (tipLayout != null) {
            tipLayout.drawAt(canvas, tipPaint, messageX, tipY);
        }

        if (skipLayout != null) {
            // Drawn from skipRect.left so the visible label lines up with its tap area.
            skipLayout.drawAt(canvas, tipPaint, skipRect.left, tipY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP advances the guide; other actions go to super, which accepts them because
        // the view is clickable.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Before showGuides both lists are null, and taps are consumed with no effect.
            if (guideViews == null || guideTexts == null)
                return true;
            // 检测是否点击了跳过按钮
            final float x = event.getX(), y = event.getY();
            // Event coordinates are local to this view, the same space as skipRect.
            if (skipRect.contains((int) x, (int) y)) {
                // After a skip or the last step the drawn step stays on screen and the lists stay
                // empty, so each further tap calls onClose again.
                guideViews.clear();
                guideTexts.clear();
                if (guideClickListener != null)
                    guideClickListener.onClose();
            } else {
                if (!guideViews.isEmpty())
                    guideViews.remove(0);
                if (!guideTexts.isEmpty())
                    guideTexts.remove(0);
                // 关闭当前引导
                if (guideViews.isEmpty() && guideTexts.isEmpty()) {
                    if (guideClickListener != null)
                        guideClickListener.onClose();
                } else {
                    // Shows the next pair; a step whose list has run out gets null for that part.
                    layoutGuide(guideViews.isEmpty() ? null : guideViews.get(0), (guideTexts.isEmpty() ? null : guideTexts.get(0)));
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnGuideClickListener {
        void onClose();
    }

    /**
     * Optional; every call site checks it for null.
     */
    private OnGuideClickListener guideClickListener;

    public void setOnGuideClickListener(OnGuideClickListener listener) {
        this.guideClickListener = listener;
    }
}
