/*
 * A Glide cache key that adds nothing to the disk cache digest. It is shared as one instance,
 * created when the class loads.
 */
package app.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    private static final EmptySignature instance;

    static {
        instance = new EmptySignature();
    }

    private EmptySignature() {
    }

    public static EmptySignature getInstance() {
        return instance;
    }

    /**
     * Leaves the digest untouched, so this key contributes no bytes when it is combined with other
     * keys.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }

}
