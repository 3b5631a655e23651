/*
 * Holds the display data for one grid cell: an image of unfixed type, text, colours, padding,
 * optional foreground and background drawables and a click listener, which GridViewAdapter copies
 * onto an ImageTextButton. Fields are public and also have getters and setters, and each
 * constructor with arguments forwards to the eight-argument one, filling defaults for the values
 * it omits.
 */
package com.syrovia.view.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

public class GridData {
    /**
     * Typed Object because GridViewAdapter passes it unchanged to ImageTextButton.setImgResource,
     * so the types it accepts are set by that method.
     */
    public Object image;
    public String text;
    public int textColor;
    /**
     * Constructors that take no tint store -1 here; how that value is read is left to
     * ImageTextButton.setImgTintColor.
     */
    public int imageTintColor;
    public int imagePadding;
    public Drawable imageForeground;
    public Drawable imageBackground;
    public View.OnClickListener onClickListener;



    /**
     * Leaves every field at Java defaults, so references are null and ints are 0, which makes
     * imageTintColor 0 rather than the -1 the other short constructors store.
     */
    public GridData() {
    }

    /**
     * Means no tint (-1), no padding (0) and no foreground or background drawable.
     */
    public GridData(Object image, String text, int textColor, View.OnClickListener onClickListener) {
        this(image, text, -1, 0, null, null, textColor, onClickListener);
    }

    /**
     * Here tint comes before textColor and padding after it, while the full constructor takes tint
     * and padding first, so the delegation reorders the arguments.
     */
    public GridData(Object image, String text, int imageTintColor, int textColor, int imagePadding, View.OnClickListener onClickListener) {
        this(image, text, imageTintColor, imagePadding, null, null, textColor, onClickListener);
    }

    public GridData(Object image, String text, int textColor, int imagePadding, View.OnClickListener onClickListener) {
        this(image, text, -1, imagePadding, null, null, textColor, onClickListener);
    }

    /**
     * The full constructor; every other constructor with arguments delegates here.
     */
    public GridData(Object image,
                    String text,
                    int imageTintColor,
                    int imagePadding,
                    Drawable imageForeground,
                    Drawable imageBackground,
                    int textColor,
                    View.OnClickListener onClickListener) {
        this.image = image;
        this.text = text;
        this.textColor = textColor;
        this.imageTintColor = imageTintColor;
        this.imagePadding = imagePadding;
        this.imageForeground = imageForeground;
        this.imageBackground = imageBackground;
        this.onClickListener = onClickListener;
    }

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public int getImageTintColor() {
        return imageTintColor;
    }

    public void setImageTintColor(int imageTintColor) {
        this.imageTintColor = imageTintColor;
    }

    public int getImagePadding() {
        return imagePadding;
    }

    public void setImagePadding(int imagePadding) {
        this.imagePadding = imagePadding;
    }

    public Drawable getImageForeground() {
        return imageForeground;
    }

    public void setImageForeground(Drawable imageForeground) {
        this.imageForeground = imageForeground;
    }

    public Drawable getImageBackground() {
        return imageBackground;
    }

    public void setImageBackground(Drawable imageBackground) {
        this.imageBackground = imageBackground;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
