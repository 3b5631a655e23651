/*
 * Glide ResourceDecoder that accepts every source, casts it to Drawable and wraps it unchanged in
 * a SimpleDrawableResource, ignoring the requested size and options.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;


public class DrawableDecoder implements ResourceDecoder<Object, Drawable> {
    @Override
    public boolean handles(Object source, Options options) {
        return this.isDrawableSupported((Drawable)source, options);
    }

    @Override
    public Resource<Drawable> decode(Object source, int outWidth, int outHeight, Options options) {
        return this.decodeDrawable((Drawable)source, outWidth, outHeight, options);
    }

    /**
     * Returns null only when the source is null, through SimpleDrawableResource.create.
     */
    public Resource<Drawable> decodeDrawable(Drawable source, int width, int height, Options options) {
        return SimpleDrawableResource.create(source);
    }

    /**
     * Returns true for every drawable, so handles never rejects a source.
     */
    public boolean isDrawableSupported(Drawable drawable, Options options) {
        return true;
    }
}
