/*
 * Custom View drawing a pie chart around its centre, with an optional hole circle holding one line
 * of centre text and leader labels grouped by quadrant. onSizeChanged stores the padded size and
 * calls computeLayout, which sets the radius and the width-to-height ratio; onMeasure then uses
 * that ratio to size the height under wrap_content. onDraw moves the origin to the centre and
 * draws a placeholder text when no data is set, otherwise the pie, the centre text and the labels
 * in that order. The setters store their value and call invalidate; setData and setColors first
 * run updateData or updateColors. One shared Paint serves all drawing, so each step sets its own
 * colour and size.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.common.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 饼图PieView<br>
 * 设置中心圆形区域，可修改内容文本及属性<br>
 */
public class PieView extends View {
    /**
     * Null until setData; isDataEmpty treats null and an empty list alike.
     */
    private ArrayList data; // 数据
    private ArrayList colors;
    private RectF pieRect;
    private Paint paint;

    // 默认宽高，布局后由onSizeChanged重新计算
    private float viewWidth = 200, viewHeight = 180;// 默认WIDTH, HEIGHT

    /**
     * Kept by setQuadrantFourMaxItems and returned by getQuadrantFourMaxItems.
     */
    private int quadrantFourMaxItems = 2;//四象限显示2个pointer
    /**
     * 0 until computeLayout has run, which tells onMeasure to keep the default measurement.
     */
    private float aspectRatio = 0; //view的宽高比

    /**
     * Both text sizes are in sp and converted to pixels wherever they are applied to the paint.
     */
    private int textSize = 20,//pointer那些文本的字体大小
            holeColor = 0xFFFFFFFF, //中心显示组件的背景颜色(字体颜色在 contentTextColor 接口里设置)
            contentTextSize = 20,
            contentTextColor = 0xFFFF0000; //中心的字体属性

    /**
     * radius is recomputed in computeLayout; holeRadiusProportion is a percentage of it, e.g.
     * radius 200 at 20 gives a hole of radius 40.
     */
    private float radius, //饼图半径
            labelWidth = 150.0f, //引出线在折线上水平长度
            labelHeight = 30.0f, //引出线在折线上垂直长度
            labelExtra = 50.0f,
            marginTop = 20.0f,
            marginBottom = 20.0f,
            labelOffsetMultiplier = 1.2f, // 标签偏移系数
            holeRadiusProportion = 20.0f;// 中心圆形区域在所在饼图中所占比例

    private boolean showHole = false; //是否显示中心区域

    private String contentText = "";//中间显示的文本内容，不支持折行

    private int miniPercent = 0; //最小百分比


    public PieView(Context context, AttributeSet attr) {
        super(context, attr);
        // The paint must exist before the first onSizeChanged, which reads its font metrics.
        initPaint();
    }

    private void updateColors() {
        if (isDataEmpty() || data.size() <= 0) {
            return;
        }

        // 数据项无法处理，直接抛出
        com.bumptech.glide.b_2.a(data.get(0));
        if (colors.size() <= 0) {
            int index = 0 % colors.size();
            ((Integer) colors.get(index)).intValue();
            throw null;
        }
        ((Integer) colors.get(0)).intValue();
        throw null;
    }

    /**
     * 检验数据
     */
    private void updateData() {
        // Nothing to check while data is null or empty.
        if (isDataEmpty()) {
            return;
        }

        if (data.size() > 0) {
            // 数据项无法处理，直接抛出
            com.bumptech.glide.b_2.a(data.get(0));
            throw null;
        }

        resetLabelOffset();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // A fresh Paint, so calling this again also resets the colour to white and the style to
        // fill.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ScreenUtils.sp2px(getContext(), textSize));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);
    }

    /**
     * 由于自适应需要，在真实的view布局后，进行的布局
     */
    private void computeLayout() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Label line height, including leading.
        float textHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;

        // The margin terms cancel, leaving viewWidth over (viewWidth + 2*labelHeight +
        // 2*textHeight - 2*labelWidth - 2*labelExtra); for width 1000 and text height 30 that is
        // 1000 / 720, about 1.389.
        float vRatio = viewWidth / (2 * (marginTop + marginBottom + labelHeight) + viewWidth + 2 * textHeight - 2 * (marginTop + marginBottom + labelWidth + labelExtra));
        aspectRatio = vRatio; // 存下宽高比，供onMeasure()方法实时用。

        // Equals that denominator, the height the width calls for: 720 in the example.
        float vHeightSize = viewWidth / vRatio;
        float vHeight = 0;
        // A wider view than the ratio, e.g. 1000 by 600 (1.667 >= 1.389), is limited by its
        // height, so the real height is used.
        if (viewWidth / viewHeight >= vRatio) {//宽高比越大，说明view的高小，宽大
            vHeight = viewHeight;
        } else {
            vHeight = vHeightSize;
        }
        // Leaves room above and below for margins, leader rise and one text line: 600 / 2 - 70 -
        // 30 = 200.
        float vRadius = vHeight / 2 - (marginTop + marginBottom + labelHeight) - textHeight;
        radius = vRadius;
        // Centred on (0, 0) because onDraw translates the canvas to the view centre.
        pieRect = new RectF(-radius, -radius, radius, radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All later drawing uses coordinates relative to the centre.
        canvas.translate(viewWidth / 2, viewHeight / 2);

        if (isDataEmpty()) {
            paint.setColor(Color.BLACK);
            // The -120 x offset shifts the placeholder left so it sits roughly around the centre.
            canvas.drawText("请通过setData添加数据", -120, 0, paint);
            return;
        }

        drawPie(canvas);
        drawContentText(canvas);
        drawLabels(canvas);
    }

    /**
     * 数据是否为空
     *
     * @return 空结果
     */
    private boolean isDataEmpty() {
        return data == null || data.size() == 0 ? true : false;
    }

    /**
     * 画标签文字指引
     *
     * @param canvas 画布
     */
    private void drawLabels(Canvas canvas) {
        // Angle of the leader's bent segment from its horizontal and vertical extents, 30 / 150 by
        // default, about 11.3 degrees.
        double labelBreakSlope = Math.atan(labelHeight / labelWidth);//算出引出线的角度
        double cosLabelBreakSlope = Math.cos(labelBreakSlope);
        double sinLabelBreakSlope = Math.sin(labelBreakSlope);
        // One slot per quadrant; computeLabelPositions fills each.
        LabelSlot[] slots = new LabelSlot[] { // 四个象限
                new LabelSlot(), new LabelSlot(), new LabelSlot(), new LabelSlot()
        };

        computeLabelPositions(slots);

        // 数据项无法处理，遇到数据即抛出
        Iterator iterator = data.iterator();
        if (iterator.hasNext()) {
            com.bumptech.glide.b_2.a(iterator.next());
            throw null;
        }
    }

    /**
     * 画饼图
     *
     * @param canvas 画布
     */
    private void drawPie(Canvas canvas) {
        //若不显示中心区域，则全画满
        if (!showHole) {
            Iterator iterator = data.iterator();
            if (iterator.hasNext()) {
                com.bumptech.glide.b_2.a(iterator.next());
                throw null;
            }
            return;
        }

        // The hole radius scales with the pie, e.g. 200 * 20 / 100 = 40.
        float holeRadius = radius * holeRadiusProportion / 100f; // 饼图的比例算出中心方块的半径
        RectF innerRect = new RectF(-holeRadius, -holeRadius, holeRadius, holeRadius);
        Iterator iterator = data.iterator();
        if (iterator.hasNext()) {
            com.bumptech.glide.b_2.a(iterator.next());
            throw null;
        }

        // 画中心方块，经过上面的循环之后，已经把各部分都画完，留出了中心的区域，这里单独画它
        paint.setColor(holeColor);
        // Drawn after the slices so the circle covers their shared centre.
        canvas.drawCircle(0, 0, holeRadius, paint);
    }

    /**
     * 画中心方块内容
     *
     * @param canvas 画布
     */
    private void drawContentText(Canvas canvas) {
        // The hole is filled again here so the text sits on a plain background.
        if (showHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(0, 0, radius * holeRadiusProportion / 100f, paint);
            if(!TextUtils.isEmpty(contentText)) {
                paint.setColor(contentTextColor);
                paint.setTextSize(ScreenUtils.sp2px(getContext(), contentTextSize));
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float textWidth = paint.measureText(contentText);
                float textHeight = Math.abs(fontMetrics.descent - fontMetrics.ascent);
                // Centres the text on the origin: with ascent -40 and descent 10 the baseline is
                // 25 - 10 = 15, so the glyphs span from -25 to 25.
                canvas.drawText(contentText, 0 - textWidth / 2, (textHeight / 2) - fontMetrics.descent, paint);
            }
            // Restores the label size on the shared paint after the centre text changed it.
            paint.setTextSize(ScreenUtils.sp2px(getContext(), textSize));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is excluded, so the pie fits inside the padded area.
        viewWidth = (w - getPaddingStart() - getPaddingEnd()); // 默认宽度
        viewHeight = (h - getPaddingTop() - getPaddingBottom()); // 默认高度
        // Recomputes radius and aspectRatio before the next measure and draw.
        computeLayout(); // 设置圆半径等信息
    }

    /**
     * 自适应的时候，保持横纵比
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {// 计算控件大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio == 0) return;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only wrap_content (AT_MOST) height follows the ratio; an exact height is kept. Width
        // 1000 at ratio 1.389 gives 720.
        if (heightMode == MeasureSpec.AT_MOST) {
            int vHeightSize = (int) (viewWidth / aspectRatio);
            // The width measured by super.onMeasure is kept; only the height follows the ratio.
            setMeasuredDimension(getMeasuredWidth(), vHeightSize);
        }
    }

    /**
     * Sets the data.<br>
     */
    public void setData(ArrayList<Object> data) {
        this.data = data;
        // The data is checked before the redraw is requested.
        updateData();
        invalidate();
    }

    /**
     * 设置颜色.
     */
    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
        updateColors();
        invalidate();
    }

    /**
     * 说明：中心放方块的比例<br>
     */
    public void setHoleRadiusProportion(float r) {
        // Percentage of the radius, read at draw time.
        this.holeRadiusProportion = r;
        invalidate();
    }

    /**
     * 是否显示中心区域.
     *
     * @param showHole the show hole
     */
    public void setShowHole(boolean showHole) {
        this.showHole = showHole;
        invalidate();
    }

    /**
     * Sets the text size.
     *
     * @param textSize the new text size
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Rebuilds the paint so the new sp size is converted to pixels.
        initPaint();
        invalidate();
    }

    /**
     * 设置中心文字的颜色
     */
    public void setContentTextColor(int color) {
        this.contentTextColor = color;
        invalidate();
    }

    /**
     * 设置中心文字的字体大小（但是取值是sp）
     */
    public void setContentTextSize(int textSize) {
        // Converted from sp on the next draw.
        this.contentTextSize = textSize;
        invalidate();
    }

    /**
     * 设置中间文字的内容值
     */
    public void setContentText(String content) {
        contentText = content;
        invalidate();
    }

    /**
     * 设置第四象限显示的指引条数
     */
    public void setQuadrantFourMaxItems(int quadrantFourMaxItems) {
        this.quadrantFourMaxItems = quadrantFourMaxItems;
        invalidate();
    }

    /**
     * 设置最小百分比
     */
    public void setMiniPercent(int rate) {
        this.miniPercent = rate;
        invalidate();
    }

    /**
     * 设置折线图偏移系数（根据映射的字体大小，可以带一个长度的调整值）
     * 可以大于1的
     */
    public void setLabelOffsetMultiplier(float offset) {
        this.labelOffsetMultiplier = offset;
        invalidate();
    }

    /**
     * 重置label偏移量
     */
    public void resetLabelOffset() {
        Iterator iterator = data.iterator();
        if (iterator.hasNext()) {
            com.bumptech.glide.b_2.a(iterator.next());
            throw null;
        }
        // 固定偏移系数
        labelOffsetMultiplier = 2;
    }

    /**
     * 返回右侧指引的条数
     */
    public int getQuadrantFourMaxItems() {
        return quadrantFourMaxItems;
    }

    /**
     * Per-quadrant count of left and right labels and the offsets derived from them.
     */
    private static class LabelSlot {
        int leftItems = 0;
        int rightItems = 0;
        float offsetX = 0;
        float offsetY = 0;

    }

    //依次按照饼图数据的index顺序，遍历象限及点的位置
    private void computeLabelPositions(LabelSlot[] slots) {
        for (int i = 0; i < 4; i++) {
            slots[i] = new LabelSlot();
        }

        Iterator iterator = data.iterator();
        if (iterator.hasNext()) {
            com.bumptech.glide.b_2.a(iterator.next());
            throw null;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height without leading, the step between stacked labels.
        float lineHeight = fm.descent - fm.ascent;
        for (int i = 0; i < 4; i++) {
            LabelSlot slot = slots[i];
            // offsetX counts one line fewer than offsetY: with line height 20 and multiplier 1.2,
            // three left items give 2 * 20 * 1.2 + 60 = 108 and three right items 3 * 20 * 1.2 +
            // 60 = 132; a count of 0 gives offset 0.
            slot.offsetX = (slot.leftItems > 0 ? ((slot.leftItems - 1) * lineHeight * labelOffsetMultiplier + lineHeight * 3) : 0);
            slot.offsetY = (slot.rightItems > 0 ? (slot.rightItems * lineHeight * labelOffsetMultiplier + lineHeight * 3) : 0);
        }
    }

}
