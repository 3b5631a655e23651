/*
 * A text view that tints its text and its non-stateful compound drawables with one lighting color
 * chosen from its drawable state. drawableStateChanged picks that color by priority, and
 * currentColor caches the last one applied. refreshDrawableState clears the cache, and so do the
 * setters for the base text color and for drawables, so the tint is recomputed. textColor holds
 * the untinted base color that the tint is blended with; it is captured only from a single color,
 * not from a stateful ColorStateList.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.TextView;

import com.syrovia.view.ColorResources;
import com.syrovia.view.DzMarqueeView;
import com.syrovia.view.StyleableRes;

/**
 * 按状态改变文字和图标光照颜色的文本视图。
 */
public class IOSTextView extends DzMarqueeView {
    /**
     * The base text color before tinting, blended with the lighting color in drawableStateChanged.
     */
    protected int textColor;

    /**
     * When false, drawableStateChanged leaves the current text and drawable colors as they are.
     */
    protected boolean drawableStateChangeable = true;

    /**
     * 当前应用的光照颜色，为 0 时会重新计算。
     */
    protected int currentColor = 0;
    /**
     * 普通状态下的光照颜色。
     */
    protected int lightingColorNormal;
    /**
     * 按下状态下的光照颜色。
     * （预设：iOS_lightingColorPressed）
     */
    protected int lightingColorPressed;
    /**
     * 获得焦点时的光照颜色。
     * （预设：iOS_lightingColorFocused）
     */
    protected int lightingColorFocused;
    /**
     * 选中状态下的光照颜色。
     * （预设：iOS_lightingColorSelected）
     */
    protected int lightingColorSelected;
    /**
     * 禁用状态下的光照颜色。
     */
    protected int lightingColorDisabled;

    public IOSTextView(Context context) {
        this(context, null);
    }

    public IOSTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.IOSImageView);
        Resources res = context.getResources();
        int iOS_lightingColorNormal = res.getColor(ColorResources.iOS_lightingColorNormal);
        lightingColorNormal = a.getColor(StyleableRes.IOSImageView_lightingColorNormal, iOS_lightingColorNormal);
        int iOS_lightingColorPressed = res.getColor(ColorResources.iOS_lightingColorPressed);
        lightingColorPressed = a.getColor(StyleableRes.IOSImageView_lightingColorPressed, iOS_lightingColorPressed);
        int iOS_lightingColorFocused = res.getColor(ColorResources.iOS_lightingColorFocused);
        lightingColorFocused = a.getColor(StyleableRes.IOSImageView_lightingColorFocused, iOS_lightingColorFocused);
        int iOS_lightingColorSelected = res.getColor(ColorResources.iOS_lightingColorSelected);
        lightingColorSelected = a.getColor(StyleableRes.IOSImageView_lightingColorSelected, iOS_lightingColorSelected);
        int iOS_lightingColorDisabled = res.getColor(ColorResources.iOS_lightingColorDisabled);
        lightingColorDisabled = a.getColor(StyleableRes.IOSImageView_lightingColorDisabled, iOS_lightingColorDisabled);
        a.recycle();

        // Re-applies the XML text colors through the override below, so textColor captures the
        // base color when it is a single color.
        setTextColor(getTextColors());
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
        refreshDrawableState();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        // A stateful list leaves textColor unchanged, and drawableStateChanged then leaves the
        // text alone so the per-state colors stay in charge.
        if (colors != null && !colors.isStateful()) {
            textColor = colors.getDefaultColor();
        }
        refreshDrawableState();
    }

    public boolean isDrawableStateChangeable() {
        return drawableStateChangeable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!isDrawableStateChangeable()) return;

        // Priority runs disabled, then pressed, focused and selected, each skipped when its color
        // is 0, and normal otherwise. For example, a pressed, selected, enabled view whose pressed
        // color is 0 takes the selected color.
        int[] states = getDrawableState();
        int newColor = lightingColorNormal;
        // Any view that does not match the enabled state takes the disabled color, whatever other
        // states it has.
        if (!StateSet.stateSetMatches(TextView.ENABLED_STATE_SET, states)) {
            newColor = lightingColorDisabled;
        } else if (lightingColorPressed != 0
                && StateSet.stateSetMatches(TextView.PRESSED_STATE_SET, states)) {
            newColor = lightingColorPressed;
        } else if (lightingColorFocused != 0
                && StateSet.stateSetMatches(TextView.FOCUSED_STATE_SET, states)) {
            newColor = lightingColorFocused;
        } else if (lightingColorSelected != 0
                && StateSet.stateSetMatches(TextView.SELECTED_STATE_SET, states)) {
            newColor = lightingColorSelected;
        }

        // The cache stops an unchanged color from being reapplied on every state change; clearing
        // it in refreshDrawableState forces this branch.
        if (newColor != currentColor) {
            currentColor = newColor;

            ColorFilter rectF = IOSImageView.createColorFilter(newColor);
            ColorStateList textList = getTextColors();
            // Only single-color text is blended with the tint, using textColor as the base.
            // Stateful drawables are skipped in the same way below, since they change per state on
            // their own.
            if (textList == null || !textList.isStateful()) {
                int c = IOSImageView.blendColors(textColor, newColor);
                super.setTextColor(c);
            }
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null && drawables.length > 0) {
                for (Drawable drawable : drawables) {
                    if (drawable != null && !drawable.isStateful()) {
                        drawable.setColorFilter(rectF);
                    }
                }
            }
        }
    }

    /**
     * 返回禁用状态下的光照颜色
     */
    public int getLightingColorDisabled() {
        return lightingColorDisabled;
    }

    /**
     * 返回获得焦点时的光照颜色
     */
    public int getLightingColorFocused() {
        return lightingColorFocused;
    }

    /**
     * 返回普通状态下的光照颜色
     */
    public int getLightingColorNormal() {
        return lightingColorNormal;
    }

    /**
     * 返回按下状态下的光照颜色
     */
    public int getLightingColorPressed() {
        return lightingColorPressed;
    }

    /**
     * 返回选中状态下的光照颜色
     */
    public int getLightingColorSelected() {
        return lightingColorSelected;
    }

    @Override
    public void refreshDrawableState() {
        // Clearing the cache makes the next drawableStateChanged reapply the tint even if the
        // chosen color is the same, for example after a new base text color.
        currentColor = 0;
        super.refreshDrawableState();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // mutate() gives each drawable its own state, so the color filter set later does not
        // spread to other users of the same drawable resource.
        if (left != null) {
            left = left.mutate();
        }
        if (top != null) {
            top = top.mutate();
        }
        if (right != null) {
            right = right.mutate();
        }
        if (bottom != null) {
            bottom = bottom.mutate();
        }
        super.setCompoundDrawables(left, top, right, bottom);
        refreshDrawableState();
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // Same as setCompoundDrawables, for the start/end variant.
        if (start != null) {
            start = start.mutate();
        }
        if (top != null) {
            top = top.mutate();
        }
        if (end != null) {
            end = end.mutate();
        }
        if (bottom != null) {
            bottom = bottom.mutate();
        }
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        refreshDrawableState();
    }

    /**
     * 设置是否随状态改变光照颜色
     */
    public void setDrawableStateChangeable(boolean value) {
        // Takes effect at the next state change, and colors already applied stay.
        drawableStateChangeable = value;
    }

    /**
     * 设置禁用状态下的光照颜色
     *
     * @param color 光照颜色
     */
    public void setLightingColorDisabled(int color) {
        // Recomputes at once without clearing currentColor, so nothing changes unless the color
        // chosen for the current state differs from the one applied.
        if (lightingColorDisabled != color) {
            lightingColorDisabled = color;

            drawableStateChanged();
        }
    }

    /**
     * 设置获得焦点时的光照颜色
     *
     * @param color 光照颜色
     */
    public void setLightingColorFocused(int color) {
        if (lightingColorFocused != color) {
            lightingColorFocused = color;

            drawableStateChanged();
        }
    }

    /**
     * 设置普通状态下的光照颜色
     *
     * @param color 光照颜色
     */
    public void setLightingColorNormal(int color) {
        if (lightingColorNormal != color) {
            lightingColorNormal = color;

            drawableStateChanged();
        }
    }

    /**
     * 设置按下状态下的光照颜色
     *
     * @param color 光照颜色
     */
    public void setLightingColorPressed(int color) {
        if (lightingColorPressed != color) {
            lightingColorPressed = color;

            drawableStateChanged();
        }
    }

    /**
     * 设置选中状态下的光照颜色
     *
     * @param color 光照颜色
     */
    public void setLightingColorSelected(int color) {
        if (lightingColorSelected != color) {
            lightingColorSelected = color;

            drawableStateChanged();
        }
    }
}
