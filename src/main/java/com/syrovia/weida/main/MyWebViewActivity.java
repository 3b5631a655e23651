package com.syrovia.weida.main;

import android.content.Context;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzWebViewActivity;

public class MyWebViewActivity extends DzWebViewActivity {
    /**
     *
     * @param context   当前上下文
     */
    public static void start(Context context, boolean is_login, int flag, DzActivity.ResultCallback callback) {
        // The agreement type is passed through a static field that DzWebViewActivity reads, so it must
        // be set before launch and is shared by every later launch.
        DzWebViewActivity.agreementType = flag;
        DzActivity.launch(MyWebViewActivity.class, context, callback);
    }
    public boolean hasOwnTitleBar() {
        return true;
    }
}
