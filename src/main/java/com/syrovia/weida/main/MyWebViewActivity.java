package com.syrovia.weida.main;

import android.content.Context;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzWebViewActivity;

public class MyWebViewActivity extends DzWebViewActivity {
    /**
     *
     * @param context   当前上下文
     */
    public static void start(Context context, boolean is_login, int flag, DzActivity.ResultListener callback) {
        // The flags are passed through static fields that DzWebViewActivity reads, so they must be
        // set before launch and are shared by every later launch.
        DzWebViewActivity.sIsLogin = is_login;
        DzWebViewActivity.sFlag = flag;
        DzActivity.launch(MyWebViewActivity.class, context, callback);
    }
    @Override
    public boolean hasOwnTitleBar() {
        return true;
    }
}
