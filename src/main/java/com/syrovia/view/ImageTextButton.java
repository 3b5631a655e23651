/*
 * Compound button that inflates a layout holding an image inside a frame, a text view and three
 * spacer views, all looked up once by bindViews. The constructor applies the XML attributes to
 * those children: drawables, padding, colours and text directly, and spacer, image and text
 * heights as percentages of a base height read from the layout attributes. The public setters
 * change the same children after construction, so the layout must be inflated and bound before any
 * of them runs.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ObjectUtils;
import app.resources2.LayoutRes;

public class ImageTextButton extends LinearLayout {
    private FrameLayout imageLayout;
    private ImageView imageView;
    private TextView textView;
    private View imageTopView;
    private View imageBottomView;
    private View textBottomView;

    /**
     * Inflating with attachToRoot true returns the root passed in, so this holds the button
     * itself.
     */
    View rootView;
    /**
     * Static, so each new instance's constructor overwrites the base height that every
     * ImageTextButton shares.
     */
    static int baseHeight;

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must precede bindViews: the child views only exist once the layout has been inflated
        // into this.
        rootView = LayoutInflater.from(context).inflate(LayoutRes.image_text_button, this, true);

        bindViews();

        // This height from the layout attributes is the 100% reference for the percentage
        // attributes below.
        int scaleFactor = ScreenUtils.getLayoutHeight(context, attrs);
        baseHeight = scaleFactor;

        TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.ImageTextButton, defStyleAttr, 0);
        int indexCount = array.getIndexCount();
        // getIndexCount covers only the attributes that actually have values, so children keep
        // their layout defaults for anything not set.
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            if (index == StyleableRes.ImageTextButton_imageDrawable) {
                int resourceId = array.getResourceId(index, 0);
                // A resource id of 0 means none was given, and the image is left unchanged.
                if (resourceId != 0) imageView.setImageResource(resourceId);
            } else if (index == StyleableRes.ImageTextButton_imageForegroundDrawable) {
                Drawable drawable = array.getDrawable(index);
                if (drawable != null) imageLayout.setForeground(drawable);
            } else if (index == StyleableRes.ImageTextButton_imageBackgroundDrawable) {
                Drawable drawable = array.getDrawable(index);
                if (drawable != null) imageLayout.setBackground(drawable);
            } else if (index == StyleableRes.ImageTextButton_imagePadding) {
                // The value is used directly as pixels on all four sides.
                int padding = array.getInt(index, 0);
                imageView.setPadding(padding, padding, padding, padding);
            } else if (index == StyleableRes.ImageTextButton_text) {
                textView.setText(array.getString(index));
            } else if (index == StyleableRes.ImageTextButton_textColor) {
                textView.setTextColor(array.getColor(index, Color.BLACK));
            } else if (index == StyleableRes.ImageTextButton_imageTintColor) {
                // The attribute tints through a colour filter, while setImgTintColor uses a tint
                // list instead.
                imageView.setColorFilter(array.getColor(index, Color.BLACK));
            } else if (index == StyleableRes.ImageTextButton_imageTop) {
                int percent = array.getInt(index, 0);
                LayoutParams params = (LayoutParams) imageTopView.getLayoutParams();
                // Dividing by 100d keeps the fraction: with base height 200 and 25 percent the
                // spacer is 50 px, where integer division would give 0.
                params.height = (int) (baseHeight * (percent / 100d));
                imageTopView.setLayoutParams(params);
            } else if (index == StyleableRes.ImageTextButton_imageBottom) {
                int percent = array.getInt(index, 0);
                LayoutParams params = (LayoutParams) imageBottomView.getLayoutParams();
                params.height = (int) (baseHeight * (percent / 100d));
                imageBottomView.setLayoutParams(params);
            } else if (index == StyleableRes.ImageTextButton_textBottom) {
                int percent = array.getInt(index, 0);
                LayoutParams params = (LayoutParams) textBottomView.getLayoutParams();
                params.height = (int) (baseHeight * (percent / 100d));
                textBottomView.setLayoutParams(params);
            } else if (index == StyleableRes.ImageTextButton_imageHeight) {
                int percent = array.getInt(index, 0);
                // The image sits inside a FrameLayout, hence these params; width and height share
                // one value, so the image is square.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.height = (int) (baseHeight * (percent / 100d));
                params.width = (int) (baseHeight * (percent / 100d));
                imageView.setLayoutParams(params);
            } else if (index == StyleableRes.ImageTextButton_textHeight) {
                int percent = array.getInt(index, 0);
                // Casts to LinearLayout params, so the text view's parent in the inflated layout
                // must be a LinearLayout.
                LayoutParams params = (LayoutParams) textView.getLayoutParams();
                params.height = (int) (baseHeight * (percent / 100d));
                textView.setLayoutParams(params);
            }
        }
        // Releases the TypedArray; it must not be read after this.
        array.recycle();
    }

    private void bindViews() {
        imageLayout = findViewById(ViewIds.imageLayout);
        imageView = findViewById(ViewIds.imgView);
        textView = findViewById(ViewIds.textView);
        imageTopView = findViewById(ViewIds.image_top);
        imageBottomView = findViewById(ViewIds.image_bottom);
        textBottomView = findViewById(ViewIds.text_bottom);
    }

    public void setImageBackground(Drawable background) {
        if (background != null) imageLayout.setBackground(background);
    }

    public void setImageForeground(Drawable foreground) {
        if (foreground != null) imageLayout.setForeground(foreground);
    }

    public void setImagePadding(int padding) {
        imageView.setPadding(padding, padding, padding, padding);
    }

    public void setImgResource(Object resource) {
        if (resource instanceof Drawable) {
            // Skips the reassignment when the same drawable is already shown; any other resource
            // type goes through ViewUtils.
            if (!ObjectUtils.isEqual(resource, imageView.getDrawable())) {
                imageView.setImageDrawable((Drawable) resource);
            }
        } else {
            ViewUtils.setImageContent(imageView, resource);
        }
    }

    public void setImgTintColor(int color) {
        // A value of -1 leaves the tint as it is; any other value passes through
        // ResourceUtils.getColor first.
        if (color != -1) imageView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(color)));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Takes a resolved ARGB colour, unlike setImgTintColor, which passes its argument through
     * ResourceUtils.
     */
    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        // The value is taken in sp by TextView.setTextSize(float).
        textView.setTextSize(textSize);
    }
}
