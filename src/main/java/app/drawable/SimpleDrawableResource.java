/*
 * Concrete DrawableResource with nothing to release on recycle, sized from the drawable's
 * intrinsic dimensions.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class SimpleDrawableResource extends DrawableResource {

    @Override
    public void recycle() { }

    private SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Resource<Drawable> create(Drawable drawable) {
        // A null drawable yields null instead of a resource.
        return drawable != null ? new SimpleDrawableResource(drawable) : null;
    }

    @Override
    public int getSize() {
        // Estimates 4 bytes per pixel, e.g. 10x20 gives 800; a zero or negative product from
        // unknown dimensions is raised to 1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public Class getResourceClass() {
        return this.drawable.getClass();
    }
}
