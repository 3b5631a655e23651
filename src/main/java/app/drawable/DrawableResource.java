package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import util.Preconditions;

import pool.Initializable;
import pool.PooledHolder;

public abstract class DrawableResource implements PooledHolder , Initializable {
    protected final Drawable drawable;

    public DrawableResource(Drawable drawable) {
        this.drawable = (Drawable)Preconditions.requireNonNull(drawable);
    }

    @Override
    public final Drawable get() {
        // A new drawable from the constant state on each call keeps each caller's bounds and alpha
        // separate; without a constant state, the same instance is returned.
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        return constantState == null ? this.drawable : constantState.newDrawable();
    }

    @Override
    public void initialize() {
        Drawable drawable = this.drawable;
        // Prepares the bitmap, or a GIF's first frame, before the first draw.
        if (drawable instanceof BitmapDrawable bitmapDrawable) {
            bitmapDrawable.getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable gifDrawable) {
            gifDrawable.getFirstFrame().prepareToDraw();
        }

    }
}
