/*
 * Keeps bitmaps in an LRU cache of 20 entries by default, reached through one lazily created
 * shared instance, and recycles any bitmap the cache drops. Alongside the cache, a per-key
 * reference count tracks users, and a second map, used as a set, marks bitmaps whose total count
 * has fallen to zero. Callers count a use by key, release it by bitmap, which looks up every key
 * holding that bitmap, and later call clearNoReferenceBitmap to drop the marked ones. Removal by
 * key, by file-name prefix or in bulk also clears the matching counts.
 */
package com.syrovia.editor.label.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzCollectionsUtils;
import com.syrovia.common.DzObjectsUtils;
import com.syrovia.common.DzString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageBuffer {
    /**
     * Default capacity in entries, also used when a non-positive size is requested.
     */
    public static final int DEFAULT_MAX_SIZE = 20;
    private static ImageBuffer sDefaultBuffer;

    /**
     * Builds the shared buffer lazily with double-checked locking on the class, so the lock is
     * taken only while the instance is still missing.
     */
    public static ImageBuffer getDefaultImageBuffer() {
        if (sDefaultBuffer == null) {
            synchronized (ImageBuffer.class) {
                if (sDefaultBuffer == null) {
                    sDefaultBuffer = new ImageBuffer();
                }
            }
        }

        return sDefaultBuffer;
    }

    /**
     * Maps keys to bitmaps. One bitmap may sit under several keys, which is why lookups by bitmap
     * return key lists.
     */
    private final LruCache<String, Bitmap> mBuffer;

    /**
     * Holds a reference count per key. A count is raised only for keys already in the cache and
     * dropped by remove(), and a key with no entry counts as zero.
     */
    private final Map<String, Integer> mReferenceCountMap;
    /**
     * Serves as a set of bitmaps whose total count reached zero. Values are always null, and
     * entries wait for clearNoReferenceBitmap.
     */
    private final Map<Bitmap, Object> mNoReferenceBmpMap;

    private ImageBuffer() {
        this(DEFAULT_MAX_SIZE);
    }

    @SuppressWarnings("Guava")
    private ImageBuffer(int maxSize) {
        // A size of 0 or less falls back to 20, since LruCache rejects a non-positive maximum.
        int _MaxSize = maxSize <= 0 ? DEFAULT_MAX_SIZE : maxSize;

        mBuffer = new LruCache<String, Bitmap>(_MaxSize) {
            // Any removal, eviction or replacement recycles the old bitmap (unless the same instance
            // is put again), so callers must not keep drawing a bitmap after its key leaves the cache.
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != newValue) {
                    DzBitmap.recycleSafely(oldValue);
                }
            }
        };
        mReferenceCountMap = new HashMap<>();
        mNoReferenceBmpMap = new HashMap<>();
    }

    /**
     * Counts one more user of the bitmap cached under key and unmarks that bitmap. A null key, or
     * a key not in the cache, changes nothing, and the lookup also makes the entry most recently
     * used.
     */
    public void addOneReference(String key) {
        if (key == null) {
            return;
        }

        Bitmap bmp = mBuffer.get(key);
        if (bmp == null) {
            return;
        }

        mNoReferenceBmpMap.remove(bmp);

        Integer referenceCount = mReferenceCountMap.get(key);
        if (referenceCount == null) {
            mReferenceCountMap.put(key, 1);
        } else {
            mReferenceCountMap.put(key, referenceCount + 1);
        }
    }

    /**
     * Releases one use by summing the positive counts of all keys holding the bitmap and
     * subtracting one. For example, keys a = 2 and b = 0 give 2 - 1 = 1, which is above zero, so
     * the bitmap is unmarked and a drops to 1. At zero or below, force2Remove takes every such key
     * out of the cache, which recycles the bitmap. Otherwise the bitmap is marked and the first
     * positive key is decremented.
     */
    public void removeOneReference(Bitmap bitmap, boolean force2Remove) {
        if (bitmap == null) {
            return;
        }

        List<String> realKeyList = getKeyListByValue(bitmap);
        if (DzCollectionsUtils.isEmpty(realKeyList)) {
            return;
        }

        int referenceCount = 0;
        for (String realKey : realKeyList) {
            if (realKey == null) {
                continue;
            }

            Integer integer = mReferenceCountMap.get(realKey);
            if (integer != null && integer > 0) {
                referenceCount += integer;
            }
        }

        referenceCount--;
        if (referenceCount <= 0) {
            if (force2Remove) {
                mNoReferenceBmpMap.remove(bitmap);
            } else {
                mNoReferenceBmpMap.put(bitmap, null);
            }

            for (String realKey : realKeyList) {
                if (realKey == null) {
                    continue;
                }

                if (force2Remove) {
                    remove(realKey);
                } else {
                    Integer integer = mReferenceCountMap.get(realKey);
                    if (integer != null && integer > 0) {
                        mReferenceCountMap.put(realKey, integer - 1);
                        // Stops after one decrement, so a single call releases only one reference
                        // across all keys.
                        return;
                    }
                }
            }
        } else {
            mNoReferenceBmpMap.remove(bitmap);

            for (String realKey : realKeyList) {
                if (realKey == null) {
                    continue;
                }

                Integer integer = mReferenceCountMap.get(realKey);
                if (integer != null && integer > 0) {
                    mReferenceCountMap.put(realKey, integer - 1);
                    break;
                }
            }
        }
    }

    /**
     * Removes from the cache every key holding a marked bitmap, which recycles those bitmaps, then
     * empties the marks. remove() touches only the cache and the counts, so removing entries while
     * walking the mark set leaves that set unchanged.
     */
    public void clearNoReferenceBitmap() {
        if (!DzCollectionsUtils.isEmpty(mNoReferenceBmpMap)) {
            Set<Bitmap> bitmapSet = mNoReferenceBmpMap.keySet();
            if (!DzCollectionsUtils.isEmpty(bitmapSet)) {
                for (Bitmap bitmap : bitmapSet) {
                    if (bitmap != null) {
                        List<String> realKeyList = getKeyListByValue(bitmap);
                        if (DzCollectionsUtils.isEmpty(realKeyList)) {
                            continue;
                        }

                        for (String realKey : realKeyList) {
                            if (realKey == null) {
                                continue;
                            }

                            remove(realKey);
                        }
                    }
                }
            }
        }
        mNoReferenceBmpMap.clear();
    }

    /**
     * Returns the bitmap previously under the key, which the cache has already recycled unless it is
     * the same instance; null for null arguments or a failed put.
     */
    public Bitmap put(String key, Bitmap value) {
        if (key == null || value == null) {
            return null;
        }

        try {
            return mBuffer.put(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }

        try {
            return mBuffer.get(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public Bitmap remove(String key) {
        if (key == null) {
            return null;
        }

        try {
            Bitmap bmp = mBuffer.remove(key);
            // Dropping the count stops a later put under the same key from inheriting old
            // references. The returned bitmap has already gone through entryRemoved.
            mReferenceCountMap.remove(key);

            return bmp;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clears the cache, so each bitmap goes through entryRemoved, then resets counts and marks.
     */
    public void evictAll() {
        try {
            mBuffer.evictAll();
            mReferenceCountMap.clear();
            mNoReferenceBmpMap.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With LruCache's default size of one per entry, this is the number of cached entries.
     */
    public int size() {
        try {
            return mBuffer.size();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int maxSize() {
        try {
            return mBuffer.maxSize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Removes every entry whose key starts with fileName and returns the removed bitmaps. Keys are
     * gathered first and removed afterwards, so "img" removes "img_1" and "img_2" but not "a_img".
     * On failure it prints the error and returns what was gathered so far.
     */
    public List<Bitmap> removeByMatchFileName(String fileName) {
        List<Bitmap> removeList = new ArrayList<>();

        try {
            Map<String, Bitmap> snapshot = mBuffer.snapshot();
            if (snapshot != null) {
                Set<String> keySet = snapshot.keySet();
                if (keySet != null && keySet.size() > 0) {
                    List<String> removeKeyList = new ArrayList<>();

                    for (String key : keySet) {
                        if (!DzString.isEmpty(key) && key.startsWith(fileName)) {
                            removeKeyList.add(key);
                        }
                    }

                    for (int i = 0; i < removeKeyList.size(); i++) {
                        String key = removeKeyList.get(i);
                        Bitmap remove = remove(key);

                        removeList.add(remove);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return removeList;
    }

    @Override
    public String toString() {
        try {
            return super.toString() + "@{" + mBuffer.toString() + "}";
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return super.toString();
    }

    // ========================================================================
    // protected 方法
    // ========================================================================

    @SuppressWarnings("Guava")
    protected List<String> getKeyListByValue(Bitmap bitmap) {
        // Walks a snapshot copy of the cache and collects each key whose value matches per
        // DzObjectsUtils.sameObject, so the cost grows with cache size. A null bitmap yields an
        // empty list.
        List<String> keyList = new LinkedList<>();

        if (bitmap != null) {
            Map<String, Bitmap> snapshot = mBuffer.snapshot();
            if (!DzCollectionsUtils.isEmpty(snapshot)) {
                Set<Map.Entry<String, Bitmap>> entries = snapshot.entrySet();
                if (!DzCollectionsUtils.isEmpty(entries)) {
                    for (Map.Entry<String, Bitmap> entry : entries) {
                        if (entry != null && DzObjectsUtils.sameObject(bitmap, entry.getValue())) {
                            keyList.add(entry.getKey());
                        }
                    }
                }
            }
        }

        return keyList;
    }
}
