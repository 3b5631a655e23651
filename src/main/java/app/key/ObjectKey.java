/*
 * Wraps any non-null object as a Glide cache key. The wrapped object's equals and hashCode decide
 * in-memory identity, and its toString text feeds the disk cache digest.
 */
package app.key;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
    private final Object key;

    public ObjectKey(Object object) {
        // Rejects null up front, so equals, hashCode and the digest never need to check key.
        this.key = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the string form reaches the digest, so objects with the same toString text give the
        // same disk key.
        messageDigest.update(this.key.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ObjectKey) {
            return this.key.equals(((ObjectKey) object).key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + this.key + '}';
    }

}
