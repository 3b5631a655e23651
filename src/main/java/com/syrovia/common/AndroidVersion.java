/*
 * Exposes the running device's platform API level through one static accessor.
 */
package com.syrovia.common;

import android.os.Build;

public abstract class AndroidVersion {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

}
