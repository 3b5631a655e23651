/*
 * Edits a view's GradientDrawable background in place: the stroke only when both width and color
 * are given, the fill only when a color is given; a null view is ignored.
 */
package app.ui.guide;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 界面背景相关辅助方法
 */
public abstract class ViewBackgrounds {

    /**
     * 设置View的GradientDrawable背景的边框和填充颜色，参数为null时不修改对应项
     */
    public static void applyStrokeAndColor(View aView, Integer strokeWidth, Integer strokeColor, Integer color) {
        if (aView != null) {
            // The background must be a GradientDrawable, or the cast throws.
            GradientDrawable gdBg = (GradientDrawable) aView.getBackground();
            if (strokeWidth != null && strokeColor != null) {
                gdBg.setStroke(strokeWidth.intValue(), strokeColor.intValue());
            }
            if (color != null) {
                gdBg.setColor(color);
            }
        }
    }

}
