package app.drawable;

import android.graphics.drawable.Drawable;

import codec.Options;
import codec.ResourceDecoder;

import pool.PooledHolder;

public class DrawableDecoder implements ResourceDecoder {
    @Override
    public boolean handles(Object source, Options options) {
        // The source is cast to Drawable; any other type throws ClassCastException.
        return this.isDrawableSupported((Drawable)source, options);
    }

    @Override
    public PooledHolder decode(Object source, int outWidth, int outHeight, Options options) {
        return this.decodeDrawable((Drawable)source, outWidth, outHeight, options);
    }

    /**
     * Size and options are ignored; a null source yields null.
     */
    public PooledHolder decodeDrawable(Drawable source, int width, int height, Options options) {
        return SimpleDrawableResource.create(source);
    }

    public boolean isDrawableSupported(Drawable drawable, Options options) {
        return true;
    }
}
