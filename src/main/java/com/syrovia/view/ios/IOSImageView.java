/*
 * Tints an image view's picture according to whether it is disabled, pressed, focused, selected or
 * normal. The constructor reads a foreground colour and five state lighting colours from layout
 * attributes, falling back to resource colours. On each drawable state change, the colour for the
 * current state is multiplied with the foreground colour by blendColors. createColorFilter then
 * turns the product into a colour-matrix filter, cached in a map shared by every instance.
 * appliedLightingColor records the last lighting colour used, so a filter is rebuilt only when
 * that colour changes; setting it to 0 forces the next state change to reapply.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.common.ColorValue;
import com.syrovia.view.DzImageView;
import com.syrovia.view.ColorResources;
import com.syrovia.view.StyleableRes;

import java.util.HashMap;

/**
 * 模仿iOS效果的按钮：ImageView
 */
public class IOSImageView extends DzImageView {

    /**
     * Static, so all instances share one cache keyed by the final blended ARGB colour; every read
     * and write goes through synchronized blocks in createColorFilter.
     */
    protected static final HashMap<Integer, ColorFilter> filterCache = new HashMap<Integer, ColorFilter>(7);

    public IOSImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each attribute falls back to the matching resource colour when the layout omits it; the
        // TypedArray is recycled once every value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.IOSImageView);

        Resources res = context.getResources();

        int iOSForegroundColor = res.getColor(ColorResources.iOS_foregroundColor);
        foregroundColor = a.getColor(StyleableRes.IOSImageView_foregroundColor, iOSForegroundColor);

        int iOSLightingColorNormal = res.getColor(ColorResources.iOS_lightingColorNormal);
        lightingColorNormal = a.getColor(StyleableRes.IOSImageView_lightingColorNormal, iOSLightingColorNormal);

        int iOSLightingColorPressed = res.getColor(ColorResources.iOS_lightingColorPressed);
        lightingColorPressed = a.getColor(StyleableRes.IOSImageView_lightingColorPressed, iOSLightingColorPressed);

        int iOSLightingColorFocused = res.getColor(ColorResources.iOS_lightingColorFocused);
        lightingColorFocused = a.getColor(StyleableRes.IOSImageView_lightingColorFocused, iOSLightingColorFocused);

        int iOSLightingColorSelected = res.getColor(ColorResources.iOS_lightingColorSelected);
        lightingColorSelected = a.getColor(StyleableRes.IOSImageView_lightingColorSelected, iOSLightingColorSelected);

        int iOSLightingColorDisabled = res.getColor(ColorResources.iOS_lightingColorDisabled);
        lightingColorDisabled = a.getColor(StyleableRes.IOSImageView_lightingColorDisabled, iOSLightingColorDisabled);

        a.recycle();
    }

    /**
     * For example, 0xFF808080 with 0x80FF0000 gives alpha 128, red 128*255/255 = 128, green 0 and
     * blue 0, that is 0x80800000.
     */
    public static int blendColors(int color1, int color2) {
        // When either colour has 66049 in its low 24 bits, the result is the gray of the other
        // colour with the alphas multiplied, as IOSTextView wants for its text colour;
        // drawableStateChanged puts the marker back for createColorFilter. For example, alphas 255
        // and 128 give 255*128/255 = 128.
        if ((color1 & 0xFFFFFF) == 66049) {
            int gray = ColorValue.toGray(color2);
            return Color.argb((Color.alpha(color1) * Color.alpha(color2)) / 255, gray, gray, gray);
        } else if ((color2 & 0xFFFFFF) == 66049) {
            int gray = ColorValue.toGray(color1);
            return Color.argb((Color.alpha(color1) * Color.alpha(color2)) / 255, gray, gray, gray);
        } else if (color1 == Color.WHITE) {
            return color2;
        } else if (color2 == Color.WHITE) {
            return color1;
        } else {
            return Color.argb((Color.alpha(color1) * Color.alpha(color2)) / 255, (Color.red(color1) * Color.red(color2)) / 255, (Color.green(color1) * Color.green(color2)) / 255, (Color.blue(color1) * Color.blue(color2)) / 255);
        }
    }

    public static ColorFilter createColorFilter(int color) {
        // White needs no tint, so null is returned and setColorFilter(null) removes any filter.
        if (color == Color.WHITE) {
            return null;
        }

        synchronized (filterCache) {
            if (filterCache.containsKey(color)) {
                return filterCache.get(color);
            }
        }

        ColorMatrixColorFilter ret;

        if ((color & 0xFFFFFF) == 66049) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 replaces RGB with luminance; entry 18 is the alpha coefficient of the
            // alpha row (row 3, column 3 of the 4x5 matrix), so alpha is scaled by the colour's
            // alpha/255.
            cm.setSaturation(0);
            cm.getArray()[18] = ((float) ((color >>> 24) & 0xFF)) / 255.0f;
            ret = new ColorMatrixColorFilter(cm);
        } else {
            // Diagonal 4x5 matrix scaling each source channel by the colour's channel/255;
            // 0x80FF0000 keeps red, drops green and blue and scales alpha by 128/255, about 0.502.
            ret = new ColorMatrixColorFilter(new float[] {
                    ((float) ((color >>> 16) & 0xFF)) / 255.0f, 0, 0, 0, 0, 0,
                    ((float) ((color >>> 8) & 0xFF)) / 255.0f, 0, 0, 0, 0, 0,
                    ((float) (color & 0xFF)) / 255.0f, 0, 0, 0, 0, 0,
                    ((float) ((color >>> 24) & 0xFF)) / 255.0f, 0 });
        }

        synchronized (filterCache) {
            filterCache.put(color, ret);
        }

        return ret;

    }

    /**
     * When false, drawableStateChanged returns early and leaves the current filter as it is.
     */
    protected boolean drawableStateChangeable = true;

    /**
     * 当视图按钮被按下、聚焦、选中或者禁用时，是否改变图片颜色
     *
     * @return
     */
    public boolean isDrawableStateChangeable() {
        return drawableStateChangeable;
    }

    protected int foregroundColor;
    protected int lightingColorNormal;
    protected int lightingColorPressed;
    protected int lightingColorFocused;
    protected int lightingColorSelected;
    protected int lightingColorDisabled;

    /**
     * Lighting colour behind the current filter; 0 means none applied yet, so the next state
     * change recomputes it unless the chosen colour is itself 0.
     */
    protected int appliedLightingColor = 0;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (!isDrawableStateChangeable()) {
            // 不允许更换图片颜色
            return;
        }

        Drawable drawable = getDrawable();
        // Stateful drawables such as selectors already vary by state, so they get no tint.
        if ((drawable == null) || drawable.isStateful()) {
            // 图片为空、或者使用了selector，忽略
            return;
        }

        int lightingColor;
        int[] states = getDrawableState();
        // Disabled is checked first; pressed, focused and selected follow in that order and are
        // skipped when their colour is 0, falling through to normal.
        if (!StateSet.stateSetMatches(ENABLED_STATE_SET, states)) {
            lightingColor = lightingColorDisabled;
        } else if ((lightingColorPressed != 0) && StateSet.stateSetMatches(PRESSED_STATE_SET, states)) {
            lightingColor = lightingColorPressed;
        } else if ((lightingColorFocused != 0) && StateSet.stateSetMatches(FOCUSED_STATE_SET, states)) {
            lightingColor = lightingColorFocused;
        } else if ((lightingColorSelected != 0) && StateSet.stateSetMatches(SELECTED_STATE_SET, states)) {
            lightingColor = lightingColorSelected;
        } else {
            lightingColor = lightingColorNormal;
        }

        // Skipping an unchanged state colour avoids rebuilding and resetting the filter on every
        // state event.
        if (lightingColor != appliedLightingColor) {
            appliedLightingColor = lightingColor;
            int color = blendColors(lightingColor, foregroundColor);
            // A grayscale marker in either colour keeps the marker, so the image is desaturated.
            if ((lightingColor & 0xFFFFFF) == 66049 || (foregroundColor & 0xFFFFFF) == 66049) color = (color & 0xFF000000) | 66049;
            setColorFilter(createColorFilter(color));
        }
    }

    /**
     * 前景色
     *
     * @return
     */
    public int getForegroundColor() {
        return foregroundColor;
    }

    /**
     * 禁用时的填充色
     *
     * @return
     */
    public int getLightingColorDisabled() {
        return lightingColorDisabled;
    }

    /**
     * 聚焦时的填充色
     *
     * @return
     */
    public int getLightingColorFocused() {
        return lightingColorFocused;
    }

    /**
     * 正常状态的填充色
     *
     * @return
     */
    public int getLightingColorNormal() {
        return lightingColorNormal;
    }

    /**
     * 按下时的填充色
     *
     * @return
     */
    public int getLightingColorPressed() {
        return lightingColorPressed;
    }

    /**
     * 选中时的填充色
     *
     * @return
     */
    public int getLightingColorSelected() {
        return lightingColorSelected;
    }

    @Override
    public void refreshDrawableState() {
        // Cleared before the super call, which ends in drawableStateChanged, so the filter is
        // reapplied even when the state colour has not changed.
        appliedLightingColor = 0;
        super.refreshDrawableState();
    }

    /**
     * 当视图按钮被按下、聚焦、选中或者禁用时，是否改变图片颜色
     *
     * @param value
     */
    public void setDrawableStateChangeable(boolean value) {
        // Takes effect on the next drawable state change; a filter already set stays in place.
        drawableStateChangeable = value;
    }

    /**
     * 设置图片的前景色
     */
    public void setForegroundColor(int value) {
        if (foregroundColor != value) {
            foregroundColor = value;
            // The state colour may be unchanged, so the record is cleared to force blending with
            // the new foreground.
            appliedLightingColor = 0;
            drawableStateChanged();
        }
    }

    /**
     * 设置禁用时的填充色
     */
    public void setLightingColorDisabled(int value) {
        if (lightingColorDisabled != value) {
            lightingColorDisabled = value;
            // No reset is needed: if this is the active state's colour, it now differs from
            // appliedLightingColor and is reapplied.
            drawableStateChanged();
        }
    }

    /**
     * 设置聚焦时的填充色
     */
    public void setLightingColorFocused(int value) {
        if (lightingColorFocused != value) {
            lightingColorFocused = value;
            drawableStateChanged();
        }
    }

    /**
     * 设置正常状态的填充色
     */
    public void setLightingColorNormal(int value) {
        if (lightingColorNormal != value) {
            lightingColorNormal = value;
            drawableStateChanged();
        }
    }

    /**
     * 设置按下时的填充色
     */
    public void setLightingColorPressed(int value) {
        if (lightingColorPressed != value) {
            lightingColorPressed = value;
            drawableStateChanged();
        }
    }

    /**
     * 设置选中时的填充色
     */
    public void setLightingColorSelected(int value) {
        if (lightingColorSelected != value) {
            lightingColorSelected = value;
            drawableStateChanged();
        }
    }

}
