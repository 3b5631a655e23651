/*
 * Base Glide Resource holding a non-null Drawable: get hands out a new copy from the drawable's
 * ConstantState when there is one, so callers do not share bounds or state, and initialize
 * prepares the backing bitmap before drawing.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

public abstract class DrawableResource implements Resource<Drawable>, Initializable {
    protected final Drawable drawable;

    public DrawableResource(Drawable drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    public final Drawable get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        // A drawable without a ConstantState is returned as the same shared instance.
        return constantState == null ? this.drawable : constantState.newDrawable();
    }

    @Override
    public void initialize() {
        Drawable drawable = this.drawable;
        // Bitmap drawables and the first frame of GIF drawables are prepared ahead of drawing;
        // other types are left alone.
        if (drawable instanceof BitmapDrawable bitmapDrawable) {
            bitmapDrawable.getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable gifDrawable) {
            gifDrawable.getFirstFrame().prepareToDraw();
        }

    }
}
