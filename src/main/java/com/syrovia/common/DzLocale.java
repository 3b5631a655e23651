/*
 * Tells whether the default locale lays text out right to left.
 */
package com.syrovia.common;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class DzLocale {
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
