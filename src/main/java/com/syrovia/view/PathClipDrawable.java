/*
 * Wraps a drawable and draws it clipped to a path. setClipPath invalidates the drawable, so the
 * new path takes effect at the next draw.
 */
package com.syrovia.view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * 包装一个Drawable，只在剪裁路径之内绘制它；没有剪裁路径时照常绘制。
 */
class PathClipDrawable extends DrawableWrapper {
    private Path clipPath;

    PathClipDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setClipPath(Path path) {
        clipPath = path;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        if (clipPath == null) {
            super.draw(canvas);
            return;
        }
        // The canvas is saved so that restoreToCount undoes the clip. Without this, later drawing
        // on the same canvas would stay clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
