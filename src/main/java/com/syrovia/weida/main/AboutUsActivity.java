/*
 * Opens the library's about-us page for this app with showVersionInfo returning true, and offers a
 * static start that launches it with the given parent callback.
 */
package com.syrovia.weida.main;

import android.content.Context;

import com.syrovia.view.DzAboutUsActivity;
import com.syrovia.view.DzActivity;

public class AboutUsActivity extends DzAboutUsActivity {
    public static void start(Context context, DzActivity.ResultCallback parent) {
        DzActivity.launch(AboutUsActivity.class, context, parent);
    }

    protected boolean showVersionInfo() {
        return true;
    }
}
