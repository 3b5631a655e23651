/*
 * Draws an optional bitmap above an optional line of text by stacking five vertical bands, whose
 * heights are shares of the view height set by weight. Weights, colors and text size come from XML
 * attributes in the constructor or from setters. setImageId loads the bitmap and tints it with
 * imageColor, and onDraw recomputes the band heights on each pass.
 */
package com.syrovia.weida.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

public class ImageTextView extends View {
    /**
     * The five weights name the bands from top to bottom: space above the image, the image, space
     * below it, the text, and space below the text.
     */
    private int weightImageTop;
    private int weightImage;
    private int weightImageBottom;
    private int weightText;
    private int weightTextBottom;

    private Bitmap image;
    private int imageColor = 0;
    private int imageGravity;

    private String text;
    private int textSize = 9;
    private int textColor = 0;
    private int textGravity;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by their position in the styleable array, so each index depends on
        // the attribute order within that styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);

        weightImageTop = typedArray.getInteger(7, 0);
        weightImage = typedArray.getInteger(5, 0);
        weightImageBottom = typedArray.getInteger(6, 0);
        weightText = typedArray.getInteger(8, 0);
        weightTextBottom = typedArray.getInteger(9, 0);

        imageColor = typedArray.getInteger(0, 0);
        textSize = typedArray.getInteger(4, 0);
        textColor = typedArray.getInteger(2, 0);

        imageGravity = typedArray.getInteger(1, 0);
        textGravity = typedArray.getInteger(3, 0);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // A zero total would divide by zero below, so nothing is drawn. For height 100 and weights
        // 1, 4, 1, 3, 1 the total is 10, which gives bands of 10, 40, 10 and 30 pixels. The last
        // band only enters the total, and integer division can leave a few pixels unassigned.
        if (weightImageTop + weightImage + weightImageBottom + weightText + weightTextBottom == 0) {
            return;
        }
        // 按权重把控件高度分配给图片上方、图片、图片下方和文字
        int heightImageTop = (height * weightImageTop) / (weightImageTop + weightImage + weightImageBottom + weightText + weightTextBottom);
        int heightImage = (height * weightImage) / (weightImageTop + weightImage + weightImageBottom + weightText + weightTextBottom);
        int heightImageBottom = (height * weightImageBottom) / (weightImageTop + weightImage + weightImageBottom + weightText + weightTextBottom);
        int heightText = (height * weightText) / (weightImageTop + weightImage + weightImageBottom + weightText + weightTextBottom);

        Paint paint = new Paint();

        if (image != null) {
            // The image is a square whose side is the image band height, centered horizontally; a
            // view narrower than that band gives a negative left edge.
            int imageRectLeft = (int) (0.5 * (width - heightImage));
            RectF imageRectF = new RectF(imageRectLeft, heightImageTop, imageRectLeft + heightImage, heightImageTop + heightImage);
            canvas.drawBitmap(image, null, imageRectF, paint);
        }

        if (!StringUtils.isEmpty(text)) {
            RectF textRectF = new RectF(0, heightImageTop + heightImage + heightImageBottom, width, heightImageTop + heightImage + heightImageBottom + heightText);

            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // 获取文字的高度，计算文字y轴坐标,使文字垂直居中
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // This offset is half the font's full height minus its descent, so adding it to the
            // band's center puts the middle of the glyphs on that center.
            float baseLineY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            canvas.drawText(text, textRectF.centerX(), textRectF.centerY() + baseLineY, paint);
        }
    }

    /**
     * Tints the current bitmap in place; a bitmap set later through setImageId is tinted with this
     * color too.
     */
    public void setImageColor(int color) {
        imageColor = color;
        if (image != null) {
            DzBitmap.tint(image, color);
        }
    }

    public void setImageId(int id) {
        image = DzBitmap.loadResource(id);
        // A tint is applied only when imageColor is non-zero. An ARGB value whose alpha is 0x80 or
        // above is negative as an int, and is still applied here.
        if (image != null && imageColor != 0) {
            DzBitmap.tint(image, imageColor);
        }
    }

    /**
     * Takes a string resource id rather than text; an empty result means onDraw draws no text.
     */
    public void setText(int id) {
        text = ResourceUtils.getString(id);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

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
}
