/*
 * Draws an optional tinted image above one line of centered text, stacking vertical bands whose
 * heights come from five integer weights. Attributes or setters supply the weights, colors and
 * text size. setImageId loads and tints the bitmap, and setImageColor tints one already loaded.
 * onDraw splits the height by the total weight, draws the image as a horizontally centered square
 * in its band, and draws the text centered in the band below the image-bottom band. The setters do
 * not invalidate, so changes show at the next draw.
 */
package com.syrovia.weida_label.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.view.attrs.Styleable;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

public class ImageTextView extends View {


    // 图片
    private Bitmap image;
    // 图片着色
    private int imageColor = 0;
    // 文本 text 字号
    private String text;
    /**
     * The constructor overwrites this with the attribute value, or 0 when the attribute is absent.
     */
    private int textSize = 9;
    // 文本 text 字体颜色
    private int textColor = 0;

    private int spaceTop;
    private int spaceBottom;


    /**
     * 图片所占权值
     */
    private int weightImage;
    private int weightImageBottom;
    private int weightImageTop;
    /**
     * 文字所占权值
     */
    private int weightText;
    /**
     * Counted in the total weight but never drawn, so it only leaves empty space under the text.
     */
    private int weightTextBottom;

    public void setWeightImage(int weightImage) {
        this.weightImage = weightImage;
    }

    public void setWeightImageBottom(int weightImageBottom) {
        this.weightImageBottom = weightImageBottom;
    }

    public void setWeightImageTop(int weightImageTop) {
        this.weightImageTop = weightImageTop;
    }

    public void setWeightText(int weightText) {
        this.weightText = weightText;
    }

    public void setWeightTextBottom(int weightTextBottom) {
        this.weightTextBottom = weightTextBottom;
    }

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ImageTextView);
        // Attributes are read by their index in Styleable.ImageTextView, with colors read as plain
        // integers.
        weightImageTop = a.getInteger(7, 0);
        weightImage = a.getInteger(5, 0);
        weightImageBottom = a.getInteger(6, 0);
        weightText = a.getInteger(8, 0);
        weightTextBottom = a.getInteger(9, 0);
        imageColor = a.getInteger(0, 0);
        textSize = a.getInteger(4, 0);
        textColor = a.getInteger(2, 0);
        spaceTop = a.getInteger(1, 0);
        spaceBottom = a.getInteger(3, 0);
        // Recycled once all values have been copied into fields.
        a.recycle();

    }

    public void setImageColor(int imageColor) {
        this.imageColor = imageColor;
        if (image != null) {
            // Only an image that is already loaded is tinted here; a later setImageId applies the
            // stored color itself.
            DzBitmap.tint(image, imageColor);
        }
    }

    public void setImageId(int imageId) {
        image  = DzBitmap.loadResource(imageId);
        // Tinting is applied whenever imageColor is non-zero. Colors with the alpha bit set are
        // negative as an int, so they are included.
        if (image != null && imageColor != 0) {
            DzBitmap.tint(image, imageColor);
        }
    }

    public void setText(int text) {
        // The argument is a string resource id, resolved to text once here.
        this.text = ResourceUtils.getString(text);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        //权重总值
        int totalWeight = weightImageTop + weightImage + weightImageBottom + weightText + weightTextBottom;
        // With all weights at zero nothing is drawn, which also avoids dividing by zero below.
        if (totalWeight == 0) {
            return;
        }
        //各成分所所占区域的高度
        int segmentImageTop = weightImageTop * height / totalWeight;
        int segmentImage = weightImage * height / totalWeight;
        int segmentImageBottom = weightImageBottom * height / totalWeight;
        int segmentText = weightText * height / totalWeight;
        //画笔
        Paint paint = new Paint();

        //Image
        if (image != null) {
            // The image is a square of side segmentImage; with width 120 and side 40, it starts at
            // x 40.
            int imageLeft = (int)((width - segmentImage) * 0.5);
            RectF rectFImage = new RectF(imageLeft, segmentImageTop, imageLeft + segmentImage, segmentImageTop + segmentImage);
            // The whole bitmap is scaled into the square, so a non-square bitmap is stretched.
            canvas.drawBitmap(image, null, rectFImage, paint);
        }

        //Text
        if (!StringUtils.isEmpty(text)) {
            int textTop = segmentImageTop + segmentImage + segmentImageBottom;
            RectF rectFText = new RectF(0, textTop, width, textTop + segmentText);

            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // 文字基线
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The distance from the band's center to the baseline: with top -20 and bottom 5, it
            // is 25/2 - 5 = 7.5.
            float offset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float baseY = rectFText.centerY() + offset;
            // Centered across the full view width, so long text can run past both edges.
            canvas.drawText(text, rectFText.centerX(), baseY, paint);
        }
    }

}
