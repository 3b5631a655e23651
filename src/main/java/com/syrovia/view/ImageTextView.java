/*
 * Shows an image above an auto-scaling text, inflated from a fixed layout. The constructor reads
 * the itv_src and itv_text attributes as integer resource ids, sets the image and the string they
 * point to, and gives the text a fixed dark gray colour. The setters replace the image or text
 * later.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import app.resources2.LayoutRes;

/**
 * 带图片和文本的view
 */
public class ImageTextView extends LinearLayout {
    /**
     * Final and assigned in the constructor, so they are set for the view's whole life.
     */
    private final ImageView imageView;
    private final AutoScaleTextView textView;
    private int textResId;
    private int imageResource;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The two-argument inflate attaches the layout to this view.
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_image_text, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.ImageTextView);
        // Read with getInteger, so the attribute holds a plain resource id; 0 is used when it is
        // absent.
        imageResource = ta.getInteger(StyleableRes.ImageTextView_itv_src, 0);
        textResId = ta.getInteger(StyleableRes.ImageTextView_itv_text, 0);

        imageView = findViewById(ViewIds.view_image);
        imageView.setImageResource(imageResource);

        textView = findViewById(ViewIds.view_text);
        textView.setText(ResourceUtils.getString(textResId));
        textView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));

        ta.recycle();
    }

    public void setImageDrawable(Drawable drawable) {
        // Guarded against null, unlike the other setters.
        if(imageView != null) imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int src) {
        imageView.setImageResource(src);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextID(int text) {
        this.textResId = text;
        // setText(int) resolves the id as a string resource.
        textView.setText(text);
    }
}
