/*
 * Scans an AttributeSet backwards and returns the index of the last attribute with exactly the
 * given name, or -1 for null attrs, an empty name or no match.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.AttributeSet;

public abstract class DzAttributeSet {

    public static int findAttribute(AttributeSet attrs, String name) {
        if (attrs == null || TextUtils.isEmpty(name))
            return -1;

        // 逆序查找
        for (int i = attrs.getAttributeCount() - 1; i >= 0; --i) {
            if (name.equals(attrs.getAttributeName(i)))
                return i;
        }
        return -1;
    }
}
